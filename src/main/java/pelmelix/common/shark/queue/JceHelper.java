/*
 * Round-trips structs through one shared Gson instance: toBytes writes the JSON text as UTF-8
 * bytes, and fromBytes parses such bytes into a new instance of the requested class.
 */
package pelmelix.common.shark.queue;

import com.google.gson.Gson;
import com.qq.taf.jce.JceStruct;

import java.nio.charset.StandardCharsets;

/** Wire form of a struct: the JSON of its public fields, in UTF-8. */
public class JceHelper {

    /**
     * Gson instances are thread-safe, so one static instance serves every caller.
     */
    private static final Gson gson = new Gson();

    public static byte[] toBytes(JceStruct struct) {
        return gson.toJson(struct).getBytes(StandardCharsets.UTF_8);
    }

    public static <T extends JceStruct> T fromBytes(byte[] data, Class<T> type) {
        return gson.fromJson(new String(data, StandardCharsets.UTF_8), type);
    }
}
