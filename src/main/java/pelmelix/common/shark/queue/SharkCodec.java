/*
 * Turns structs into payload bytes and back. The encode side stamps the record's serial with the
 * current encryption switch and encrypts only when it is 1; the decode side undoes this by serial,
 * then parses into the template's class. The cipher must be set through setCipher before any
 * encrypted payload is encoded or decrypted.
 */
package pelmelix.common.shark.queue;

import android.content.Context;

import app.push.PushReply;
import app.wire.request.DeviceRecord;

import com.qq.taf.jce.JceStruct;

import java.nio.charset.StandardCharsets;

import pelmelix.common.f.PayloadEncryption;
import pelmelix.common.tcc.CipherHook;

/**
 * Payloads of the shark channel: a struct's wire form (JceHelper), encrypted with the session key through the
 * cipher hook while encryption is on (PayloadEncryption). A record's serial tells whether its payload is encrypted.
 */
public class SharkCodec {

    /**
     * Static and unsynchronised; while it is unset, any encode with encryption on or decrypt with
     * a nonzero serial throws a NullPointerException.
     */
    private static CipherHook cipher;

    public static void setCipher(CipherHook hook) {
        cipher = hook;
    }

    public static byte[] encodeStruct(Context context, JceStruct request, int cmdId, DeviceRecord record) {
        // A null request yields null and leaves the record's serial untouched.
        return request == null ? null : encodeBytes(context, JceHelper.toBytes(request), cmdId, record);
    }

    public static byte[] encodeBytes(Context context, byte[] data, int cmdId, DeviceRecord record) {
        // The serial is written into the caller's record as a side effect, so the record always
        // tells the receiver how its own payload was produced; the switch is read afresh on every
        // call.
        record.serial = PayloadEncryption.isEnabled() ? 1 : 0;
        if (record.serial == 0) {
            return data;
        }
        // The key comes from whatever session is current at call time; a later refresh does not
        // change payloads already encoded.
        return cipher.encrypt(data, SessionManager.current().encryptKey.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Replies are never encrypted and carry no serial.
     */
    public static byte[] encodeReply(PushReply reply) {
        return JceHelper.toBytes(reply);
    }

    /** Throws when the payload does not decrypt with the key. */
    public static byte[] decrypt(Context context, byte[] key, byte[] payload, int serial) {
        // Only serial 0 passes the payload through; any other value, not just 1, goes to the
        // cipher.
        if (serial == 0) {
            return payload;
        }
        byte[] data = cipher.decrypt(payload, key);
        // The hook signals failure with null, which becomes an exception here, so callers never
        // receive null from decrypt.
        if (data == null) {
            throw new IllegalArgumentException("payload does not decrypt with this key");
        }
        return data;
    }

    /**
     * Decodes the payload into a new struct of the template's class; null without a template. A lenient decode
     * gives null for a body that is no such struct, a strict one throws.
     */
    public static JceStruct decode(Context context, byte[] key, byte[] payload, JceStruct template, boolean lenient,
            int serial) {
        // Decryption runs before the template check, so a bad key throws even when no struct is
        // wanted.
        byte[] data = decrypt(context, key, payload, serial);
        if (template == null) {
            return null;
        }
        try {
            return JceHelper.fromBytes(data, template.getClass());
        } catch (RuntimeException e) {
            // Leniency covers only parse failures; a payload that fails to decrypt throws whatever
            // the mode.
            if (lenient) {
                return null;
            }
            throw e;
        }
    }
}
