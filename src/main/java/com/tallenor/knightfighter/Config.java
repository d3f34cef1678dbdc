package com.tallenor.knightfighter;

/**
 * Keys read from each GCM message's extras; all four must be present for a notification.
 */
public interface Config {
	
	// Used to receive message on server once registered on GCM server
	static final String APP_SERVER_URL = "http://push.example/notification/reg.php";
	
	// Google Project ID
	static final String GOOGLE_PROJECT_ID = "YOUR_GOOGLE_PROJECT_ID"; 
	
	// Internal Use: Name of message parameters that will be read from GCM message
	static final String MESSAGE_TITLE = "title";
	static final String MESSAGE_KEY = "message";
	static final String MESSAGE_URL = "imgurl";
	static final String MESSAGE_LINK = "adlink";

}
