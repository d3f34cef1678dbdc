/*
 * Stand-in for the game's app server, which is not rebuilt: a plain HTTP server on the JDK's
 * com.sun.net.httpserver that answers POST /notification/reg.php with 200, and keeps and prints
 * the form fields of each registration it receives. It compiles for the tests only.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AppServerStandIn {

    /** The form fields of each registration received, in order. */
    public final BlockingQueue<Map<String, String>> registrations = new LinkedBlockingQueue<Map<String, String>>();

    private final HttpServer server;

    /** Listens on this machine's loopback address, at the given port. */
    public AppServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/notification/reg.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int status = 405;
                if ("POST".equals(exchange.getRequestMethod())) {
                    String body = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), "UTF-8")).readLine();
                    Map<String, String> fields = new LinkedHashMap<String, String>();
                    for (String pair : body == null ? new String[0] : body.split("&")) {
                        String[] nameAndValue = pair.split("=", 2);
                        fields.put(URLDecoder.decode(nameAndValue[0], "UTF-8"),
                                nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], "UTF-8") : "");
                    }
                    System.out.println("App server stand-in received a registration: " + fields);
                    registrations.add(fields);
                    status = 200;
                }
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
