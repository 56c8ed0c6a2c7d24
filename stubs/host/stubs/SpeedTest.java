// Part of the server stand-in: the speed test's download file and upload sink. Both move real bytes at
// the pace of a link of RATE bytes a second, so that a measurement spans several samples.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

final class SpeedTest {
    static final int RATE = 2 * 1024 * 1024;
    static final int FILE_SIZE = 16 * 1024 * 1024;
    private static final int CHUNK = RATE / 50;

    static void download(HttpExchange ex) throws IOException {
        byte[] chunk = new byte[CHUNK];
        new Random().nextBytes(chunk);
        ex.sendResponseHeaders(200, FILE_SIZE);
        try (OutputStream out = ex.getResponseBody()) {
            for (int sent = 0; sent < FILE_SIZE; sent += CHUNK) {
                out.write(chunk);
                StubServer.SENT.addAndGet(CHUNK);
                pace();
            }
        } catch (IOException closedByClient) {
            // the client stops reading when it has measured enough
        }
    }

    static void upload(HttpExchange ex) throws IOException {
        long total = 0;
        long start = System.currentTimeMillis();
        byte[] buffer = new byte[CHUNK];
        try (InputStream in = ex.getRequestBody()) {
            for (int n; (n = in.read(buffer)) != -1; total += n) {
                StubServer.RECEIVED.addAndGet(n);
                // reads may return less than a chunk: pace by the bytes taken in so far
                Thread.sleep(Math.max(0, start + (total + n) * 1000 / RATE - System.currentTimeMillis()));
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        } catch (IOException closedByClient) {
            // the client may close the stream without reading the answer
        }
        StubServer.send(ex, 200, ("received " + total).getBytes());
    }

    private static void pace() throws IOException {
        try {
            Thread.sleep(1000 * CHUNK / RATE);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }
}
