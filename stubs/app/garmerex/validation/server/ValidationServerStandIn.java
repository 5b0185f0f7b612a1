// Stand-in for the device-validation server that assets/lib.properties points at (http://127.0.0.1:47321/validation/...):
// it takes the POSTed JSON report and answers 200 {"result":"NOT_AUTHENTIC"}, or 400 when the body is not JSON.
package app.garmerex.validation.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidationServerStandIn {

    private final HttpServer server;

    public ValidationServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/validation", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int status = 200;
                String answer = "{\"result\":\"NOT_AUTHENTIC\"}";
                try {
                    new JSONObject(readBody(exchange.getRequestBody()));
                } catch (JSONException e) {
                    status = 400;
                    answer = "{\"message\":\"Body is not JSON\"}";
                }
                byte[] out = answer.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(status, out.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
            }
        });
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
