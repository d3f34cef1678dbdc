/*
 * Posts this app's GCM registration ID, together with app and locale details, to the app server as
 * a URL-encoded form and reports the outcome as a string. The call blocks on the network, so it
 * has to run off the main thread. An IOException from encoding or transport becomes a failure
 * message rather than an exception. A status other than 200 becomes "Post Failure. Status:
 * <code>".
 */
package com.tallenor.knightfighter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ShareExternalServer {  
     /** 
     * Share the GCM registration ID obtained from GCM to the Master App Server. 
     *  
     * @param context 
     * @param regId 
     * @return "YES" on success, otherwise a failure description 
     */  
     public String shareRegIdWithAppServer( final Context context,  final String regId) {  
		  String result;
          try  {  
        	   // This check only logs a malformed URL; execution continues and the post is
        	   // attempted anyway.
        	   try {
        		   new URL(Config.APP_SERVER_URL);
        		   } 
        	   catch (MalformedURLException e) {    
        		   Log.e("AppUtil", "URL Connection Error: "  
                         + Config.APP_SERVER_URL, e);         	 	             
        		   }
        	   // Initialized to null so the finally block can tell whether a client was created
        	   // before shutting it down.
        	   HttpClient httpclient = null;
        	   try{
        		   httpclient = new DefaultHttpClient();  
        		   HttpPost httppost = new HttpPost(Config.APP_SERVER_URL);
        		   String package_name = context.getApplicationContext().getPackageName(); 
        		   String app_name = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        		   String app_version = "";
        		   try {
        		       // If the lookup fails, app_version stays "" and is still sent.
        		       app_version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

        		   } catch (PackageManager.NameNotFoundException e) {
        		       e.printStackTrace();
        		   }
        		   // Country comes from the current locale, e.g. "US"; it can be empty when the
        		   // locale has no country.
        		   String Country_code = context.getApplicationContext().getResources().getConfiguration().locale.getCountry();  
                   List<NameValuePair> postParameters = new ArrayList<NameValuePair>();        	        
        	       postParameters.add(new BasicNameValuePair("app_name",app_name));  
        	       postParameters.add(new BasicNameValuePair("app_package",package_name));  
        	       postParameters.add(new BasicNameValuePair("app_version",app_version));  
        	       postParameters.add(new BasicNameValuePair("app_platform","android"));  
        	       // The user fields are always sent as empty strings.
        	       postParameters.add(new BasicNameValuePair("user_id",""));  
        	       postParameters.add(new BasicNameValuePair("user_name",""));  
        	       postParameters.add(new BasicNameValuePair("user_email",""));  
        	       postParameters.add(new BasicNameValuePair("user_country",Country_code));  
        	       postParameters.add(new BasicNameValuePair("user_text",""));  
                   postParameters.add(new BasicNameValuePair("reg_id",regId));  
        	       // The UrlEncodedFormEntity constructor can throw UnsupportedEncodingException,
        	       // an IOException caught by the outer handler.
        	       httppost.setEntity(new UrlEncodedFormEntity(postParameters));    
        	       HttpResponse response = httpclient.execute(httppost);  
        	       int   status = response.getStatusLine().getStatusCode();  
        	       // Only exactly 200 counts as success; for example, 500 gives "Post Failure.
        	       // Status: 500".
        	       if (status == HttpStatus.SC_OK) {  
        	    	   
            		   result = "YES";  
            		   } 
        	       else {  
        	    	   result = "Post Failure. Status: " + status;  
        	    	   }
                   }      
        	   catch(Throwable th){  
                   // Rethrown unchanged, so the finally block still shuts down the client.
                   // IOExceptions reach the outer catch, and other throwables propagate to the
                   // caller.
                   throw th;  
                   }  
        	   finally {
        		   // Closes the client's connections, including the unread response.
        		   if (httpclient != null)
        			   httpclient.getConnectionManager().shutdown();
        	   }
         } catch (final IOException e) {  
        	 result = "Post Failure. Error in sharing with App Server.";  
        	 Log.e("AppUtil", "Error in sharing with App Server: " + e);  
         }
         			return result;    
     } 
}
