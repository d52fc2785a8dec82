/*
 * Stand-in for the SDK server's deduction endpoint (pay_url), which takes the game coins from the
 * player's balance and delivers the order. Not the server: a small HTTP server on 127.0.0.1 at a free
 * port that checks the fields of the deduction request and answers code 200 only once a test's own
 * call has set it to pay; by default it answers that the order is unpaid.
 */
package com.torvato.sdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeductionServer {

    private static final String[] FIELDS = {"amt", "my_order_no", "vpay_token", "ts", "partner_pay_data", "access_token"};
    private final HttpServer server;
    private volatile boolean paying;
    /** The fields of each request, in order. */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public DeductionServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> fields = new HashMap<String, String>();
                for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    String[] keyValue = pair.split("=", 2);
                    fields.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
                }
                requests.add(fields);
                String answer = paying ? "{\"code\":200,\"msg\":\"delivered\"}" : "{\"code\":402,\"msg\":\"unpaid\"}";
                for (String field : FIELDS) {
                    if (fields.get(field) == null || fields.get(field).isEmpty()) {
                        answer = "{\"code\":400,\"msg\":\"" + field + " is missing\"}";
                    }
                }
                byte[] body = answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/pay";
    }

    /** For tests only: deliver every complete order from now on. */
    public void setPaying(boolean paying) {
        this.paying = paying;
    }

    public void stop() {
        server.stop(0);
    }
}
