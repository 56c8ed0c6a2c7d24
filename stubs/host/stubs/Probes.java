// Part of the server stand-in: the connectivity probes (generate_204 and the check page that
// util/NetworkChecker compares). With the portal switched on, as a captive portal does, every probe is
// redirected to a login page.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

final class Probes {
    /** A captive portal in front of the network: set by a test or the start command. */
    static volatile boolean portal;

    static void generate204(HttpExchange ex) throws IOException {
        if (!redirected(ex)) StubServer.send(ex, 204, new byte[0]);
    }

    static void checkPage(HttpExchange ex) throws IOException {
        if (redirected(ex)) return;
        String name = ex.getRequestURI().getPath().replaceAll(".*/|\\.html$", "");
        String page = "<html><head><title>" + name + "</title></head><body><h1>" + name + "</h1></body></html>";
        StubServer.send(ex, 200, page.getBytes(StandardCharsets.UTF_8));
    }

    static void login(HttpExchange ex) throws IOException {
        String page = "<html><head><title>Login</title></head><body><form method=\"post\">"
                + "<input type=\"submit\" value=\"Log in\"></form></body></html>";
        if ("POST".equals(ex.getRequestMethod())) portal = false;
        StubServer.send(ex, 200, page.getBytes(StandardCharsets.UTF_8));
    }

    private static boolean redirected(HttpExchange ex) throws IOException {
        if (!portal) return false;
        ex.getResponseHeaders().set("Location", "http://" + ex.getRequestHeaders().getFirst("Host") + "/login");
        StubServer.send(ex, 302, new byte[0]);
        return true;
    }
}
