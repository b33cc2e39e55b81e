// Stand-in for the metrics server: an HTTP receiver on the loopback address that prints each report it gets.
// Start: java -cp stand-in-server.jar standin.MetricsReceiver [port] (default 8081).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import com.sun.net.httpserver.HttpServer;

public class MetricsReceiver {

    /** Starts a receiver that hands "path body" of each POST to the consumer; port 0 takes a free port. */
    public static HttpServer start(int port, Consumer<String> reports) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0;) {
                    body.write(buffer, 0, n);
                }
            }
            reports.accept(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(body.toByteArray(), StandardCharsets.UTF_8));
            byte[] answer = "OK".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        http.start();
        return http;
    }

    public static void main(String[] args) throws IOException {
        HttpServer http = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081, System.out::println);
        System.out.println("Metrics receiver on http://127.0.0.1:" + http.getAddress().getPort() + "/");
    }
}
