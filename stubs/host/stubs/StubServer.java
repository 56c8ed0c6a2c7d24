// Stand-in for the servers that the app calls over the network (speed test, connectivity probes, the SDK's
// shark server). One JDK HttpServer on 127.0.0.1:80; stubs/hosts maps the app's host names here
// (-Djdk.net.hosts.file). It computes each answer from the request. Tests start it in-process; main() runs it alone.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class StubServer {
    public static final String ADDRESS = System.getProperty("stub.address", "127.0.0.1");
    public static final int PORT = 80;
    /** Bytes sent to and received from clients, for the traffic counters of the host. */
    public static final AtomicLong SENT = new AtomicLong();
    public static final AtomicLong RECEIVED = new AtomicLong();
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress(ADDRESS, PORT), 50);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", StubServer::notFound);
        server.createContext("/generate_204", Probes::generate204);
        server.createContext("/gjsmall/net/mmgr.html", Probes::checkPage);
        server.createContext("/login", Probes::login);
        server.createContext("/msoft/misc/QQDoctor.apk", SpeedTest::download);
        server.createContext("/netspeedtest", SpeedTest::upload);
        server.createContext("/shark", SharkEndpoint::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
    }

    /** Puts a captive portal in front of the probes, or takes it away. */
    public static void setCaptivePortal(boolean on) {
        Probes.portal = on;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stub server on " + ADDRESS + ":" + PORT);
    }

    static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, new byte[0]);
    }

    static byte[] readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            byte[] body = in.readAllBytes();
            RECEIVED.addAndGet(body.length);
            return body;
        }
    }

    static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        SENT.addAndGet(body.length);
    }
}
