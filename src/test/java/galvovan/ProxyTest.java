/*
 * Checks that the profile's proxy settings reach outgoing URL connections: a server socket on a
 * free port accepts one connection, reads its first line and answers with a fixed HTTP response.
 * After the profile names that port, a plain URL is opened and both the body and the request line
 * are checked. Each test ends by removing the profile so no proxy stays in place.
 */
package galvovan;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ProxyTest {

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
    }

    @AfterEach
    void noProxy() throws Exception {
        TestApp.setProfile(null);
    }

    @Test
    void theProfilesProxyCarriesOutgoingConnections() throws Exception {
        // Port 0 lets the system pick a free port, read back with getLocalPort.
        try (ServerSocket proxy = new ServerSocket(0)) {
            CompletableFuture<String> requestLine = CompletableFuture.supplyAsync(() -> {
                try (Socket s = proxy.accept()) {
                    // Only the request line is read; the answer is written without reading the
                    // headers.
                    String line = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII)).readLine();
                    OutputStream out = s.getOutputStream();
                    // Content-Length 2 matches the two bytes "ok" after the blank line.
                    out.write("HTTP/1.0 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    return line;
                } catch (Exception ex) {
                    // A failure becomes the returned text, so the assertion on the request line
                    // shows it.
                    return ex.toString();
                }
            });
            TestApp.setProfile("proxy.enabled=true\nproxy.host=localhost\nproxy.port=" + proxy.getLocalPort() + "\n");
            try (InputStream in = new URL("http://updates.example/version.xml").openStream()) {
                assertEquals("ok", new String(in.readAllBytes(), StandardCharsets.US_ASCII));
            }
            // The request line carries the full URL, the form an HTTP client sends to a proxy
            // rather than to the host itself.
            assertEquals("GET http://updates.example/version.xml HTTP/1.1", requestLine.get());
        }
    }
}
