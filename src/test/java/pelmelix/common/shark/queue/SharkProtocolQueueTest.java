/*
 * Exercises SharkProtocolQueue against SharkEndpoint on StubServer. A request comes back to the
 * shared callback with its reply, an unknown command comes back with the endpoint's error code,
 * and a request the endpoint drops ends with the queue's timeout once the clock passes it. A push
 * sent twice reaches its listener once while both copies are acknowledged, and SharkCodec decodes
 * its own output only with the key it encoded under. Setup installs an XXTEA cipher hook and
 * enables payload encryption before the queue is configured and started.
 */
package pelmelix.common.shark.queue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;
import app.push.PushReply;
import app.wire.request.DeviceRecord;
import com.gardatra.util.TeaCipher;
import com.qq.taf.jce.JceStruct;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import pelmelix.common.PELMELIXContext;
import pelmelix.common.f.PayloadEncryption;
import pelmelix.common.shark.core.error.ErrorCodes;
import pelmelix.common.tcc.CipherHook;
import sdk.shark.SharkCallback;
import stubs.SharkEndpoint;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SharkProtocolQueueTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
    /**
     * Every completion, whether reply, error or timeout, is queued as cmdId, retCode and data, so
     * the tests can block on it.
     */
    private final SharkCallback callback = (seqNo, cmdId, retCode, dataRetCode, data) ->
            results.add(new Object[] {cmdId, retCode, data});
    private SharkProtocolQueue queue;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        PELMELIXContext.init(app);
        // The codec encrypts and decrypts through this hook, which is wired to XXTEA in both
        // directions.
        SharkCodec.setCipher(new CipherHook() {
            @Override
            public byte[] encrypt(byte[] input, byte[] key) {
                return TeaCipher.xxteaEncrypt(input, key);
            }

            @Override
            public byte[] decrypt(byte[] input, byte[] key) {
                return TeaCipher.xxteaDecrypt(input, key);
            }
        });
        PayloadEncryption.setEnabled(true);
        queue = new SharkProtocolQueue();
        queue.setContext(app);
        queue.setConfig(new SharkConfig("http://shark.gardatra.com/shark", "test", false, 180000, 300000));
        queue.start(false, "test");
    }

    @After
    public void tearDown() {
        // Unmutes the endpoint so a test that muted it does not leave it silent for the next.
        SharkEndpoint.mute = false;
        StubServer.stop();
    }

    private Object[] send(int cmdId, JceStruct request, long timeoutMs) throws InterruptedException {
        // Only the command id, request, reply template, callback and timeout vary; the other
        // arguments stay zero or null.
        queue.sendProtocol(0, 0, 0, 0, 0, cmdId, request, null, new PushReply(), 0, callback, null, timeoutMs, 0);
        // Waits at most 10 s. A null means no callback came, and indexing into it then fails the
        // test.
        return results.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void repliesReachTheCallbackAndUnansweredRequestsTimeOut() throws Exception {
        PushReply reply = new PushReply();
        reply.cmdId = 4321;
        reply.result = 1;
        // Sends command 1103 with cmdId 4321 in the request. The reply carries 4321 back, and the
        // endpoint's log records it too.
        Object[] r = send(1103, reply, 5000);
        assertEquals(0, r[1]);
        assertEquals(4321, ((PushReply) r[2]).cmdId);
        assertEquals(4321, SharkEndpoint.pushReplies.get(SharkEndpoint.pushReplies.size() - 1).get("cmdId").getAsInt());

        // 9999 is not a command the endpoint handles, so its error code comes back with no data.
        r = send(9999, reply, 5000);
        assertEquals(SharkEndpoint.UNKNOWN_COMMAND, r[1]);
        assertNull(r[2]);

        SharkEndpoint.mute = true;
        // Keeps the endpoint's drop count before sending, to tell when this request has arrived
        // and been dropped.
        int dropped = SharkEndpoint.dropped.get();
        queue.sendProtocol(0, 0, 0, 0, 0, 1103, reply, null, new PushReply(), 0, callback, null, 2000, 0);
        // Advances the clock only after the drop, so the timeout runs against a request already
        // sent.
        for (int i = 0; i < 100 && SharkEndpoint.dropped.get() == dropped; i++) {
            Thread.sleep(100);
        }
        // Three seconds passes the 2000 ms timeout given to this request.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        r = results.poll(10, TimeUnit.SECONDS);
        assertEquals(1103, r[0]);
        assertEquals(ErrorCodes.TIMEOUT, r[1]);
    }

    @Test
    public void aPushReachesItsListenerOnceAndIsAcknowledged() throws Exception {
        BlockingQueue<PushReply> pushes = new LinkedBlockingQueue<>();
        // Registers a listener for push command 4500 before any push is sent.
        queue.cacheCallback(0, 4500, new PushReply(), 0, (seqNo, pushId, cmdId, data) -> {
            pushes.add((PushReply) data);
            return null;
        }, false);
        // Runs a first exchange before pushing; the pushes are addressed by the queue's guid.
        send(1103, new PushReply(), 5000);
        // nanoTime gives a push id that no earlier push in the run used.
        long pushId = System.nanoTime();
        // The same push id is sent twice: the listener must see it once, and the endpoint must get
        // two acks.
        for (int i = 0; i < 2; i++) {
            SharkEndpoint.push(queue.getGuid(), pushId, 4500, "{\"cmdId\":7,\"result\":3}");
        }
        // The heartbeat comes after both pushes are queued, and the listener is waited on right
        // after.
        queue.heartbeat();
        assertEquals(3, pushes.poll(10, TimeUnit.SECONDS).result);
        for (int i = 0; i < 100 && SharkEndpoint.acks.stream().filter(id -> id == pushId).count() < 2; i++) {
            Thread.sleep(100);
        }
        assertEquals(2, SharkEndpoint.acks.stream().filter(id -> id == pushId).count());
        // Nothing more arrives within a second, so the repeat was acknowledged but not delivered
        // again.
        assertNull(pushes.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void codecRoundTripsAStructAndRefusesAWrongKey() {
        // Saves the current session so the finally block can put it back for the other tests.
        SessionManager.Session old = SessionManager.current();
        SessionManager.Session session = new SessionManager.Session();
        // A 16-character key, the 16 bytes an XXTEA key takes.
        session.encryptKey = "0123456789abcdef";
        SessionManager.set(session);
        PushReply reply = new PushReply();
        reply.cmdId = 3;
        reply.payload = new byte[] {1, 2, 3};
        DeviceRecord record = new DeviceRecord();
        byte[] wire = SharkCodec.encodeStruct(app, reply, 1103, record);
        // Decoding with the same key and the serial the encode wrote into the record must give
        // back the struct.
        PushReply back = (PushReply) SharkCodec.decode(app, session.encryptKey.getBytes(), wire, new PushReply(), false,
                record.serial);
        assertEquals(3, back.cmdId);
        assertArrayEquals(reply.payload, back.payload);
        try {
            // A different key must be refused with IllegalArgumentException; returning normally
            // reaches fail().
            SharkCodec.decode(app, "fedcba9876543210".getBytes(), wire, new PushReply(), false, record.serial);
            fail();
        } catch (IllegalArgumentException expected) {
        } finally {
            SessionManager.set(old);
        }
    }
}
