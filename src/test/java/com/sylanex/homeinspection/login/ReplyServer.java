/*
 * Runs an HTTPS server on the loopback address, port 443, whose one handler answers every request.
 * The handler records the request path in calls, reads and discards the body, and replies with the
 * configured status and text or with 404. The constructor starts the server at once, and stop
 * releases the port.
 */
package com.sylanex.homeinspection.login;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A server in the stand-in server's place (stop that first) for a backend that answers badly: the calls to
 * one path (every path for null) get this status and text, the rest 404. The paths called are kept.
 */
public final class ReplyServer {

    /**
     * The server's handler thread fills this list while a test reads it, hence a copy-on-write
     * list; paths are added in arrival order, repeats included.
     */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    private final HttpsServer server;

    public ReplyServer(String path, int status, String text) throws Exception {
        // The key pair comes from the PKCS12 file named by javax.net.ssl.trustStore, the store the
        // JVM's default SSL setup trusts; the password falls back to empty when its property is
        // unset.
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        // Binding port 443 fails while another server still holds it, so any server on that port
        // must be stopped first; a backlog of 0 leaves the queue length to the system default.
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            String called = exchange.getRequestURI().getPath();
            calls.add(called);
            // The request body is drained before answering even though nothing reads it.
            exchange.getRequestBody().readAllBytes();
            // With path "/reset", a call to "/reset" gets the given status and text, and a call to
            // "/x" gets 404 with "not found"; a null path answers every call.
            boolean answered = path == null || path.equals(called);
            byte[] body = (answered ? text : "not found").getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells the server that no body follows, so an empty text sends headers
            // only, and writing the empty array afterwards writes nothing.
            exchange.sendResponseHeaders(answered ? status : 404, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
