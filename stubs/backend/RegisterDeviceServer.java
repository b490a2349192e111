// Stand-in for the app's backend, which can't be had here: a small HTTP server on this machine that
// takes POST /RegisterDevice, keeps each JSON body and answers 200.
// Start it with: java -cp target/classes backend.RegisterDeviceServer [port]
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RegisterDeviceServer {
    private final HttpServer server;
    private final List<String> registrations = new CopyOnWriteArrayList<>();

    public RegisterDeviceServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/RegisterDevice", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    exchange.sendResponseHeaders(405, -1);
                    exchange.close();
                    return;
                }
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                registrations.add(body);
                System.out.println("RegisterDevice " + body);
                byte[] reply = "{\"ok\":true}".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, reply.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
            }
        });
        server.start();
    }

    /** The address to give the app as its remote host. */
    public String getAddress() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public List<String> getRegistrations() {
        return registrations;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        RegisterDeviceServer server = new RegisterDeviceServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("RegisterDevice server at " + server.getAddress());
    }
}
