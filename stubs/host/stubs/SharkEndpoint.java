// Part of the server stand-in: the SDK's shark server, the peer of pelmelix.common.shark.queue.SharkNetwork.
// JSON over HTTP: POST /shark/session opens a session (guid and payload key); POST /shark/batch takes records,
// decrypts and decodes each payload, answers each request by its command id with the same seqNo, and hands back
// the pushes queued for that device (push() queues one, as a test does). Acknowledgements and push replies are
// recorded. Commands: 1103 push reply, 3651 feature report (items kept per device), 1202 free Wi-Fi lookup (in
// stubs/shared-wifi.txt); any other is answered with UNKNOWN_COMMAND. Each command handled prints one line, what
// it answered ("[server] shark 1202 free Wi-Fi: CafeCorner password found, Home Office none").
package stubs;

import com.gardatra.util.TeaCipher;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class SharkEndpoint {
    /** Answer code of a command that the server does not know. */
    public static final int UNKNOWN_COMMAND = -404;
    static final int UNKNOWN_SESSION = -401;

    private static final Gson gson = new Gson();
    private static final Map<String, String> keys = new ConcurrentHashMap<>();
    private static final Map<String, List<JsonObject>> pushes = new ConcurrentHashMap<>();
    private static final AtomicInteger seq = new AtomicInteger();
    /** Push ids acknowledged by devices, in arrival order. */
    public static final List<Long> acks = new CopyOnWriteArrayList<>();
    /** Push replies (command 1103) received: their cmdId, result and payload. */
    public static final List<JsonObject> pushReplies = new CopyOnWriteArrayList<>();
    /** Feature items (command 3651) reported by each device, by guid. */
    public static final Map<String, List<JsonObject>> features = new ConcurrentHashMap<>();
    /** Set, the server takes batches but neither handles nor answers their records, as a server that hangs. */
    public static volatile boolean mute;
    /** Records taken while mute. */
    public static final AtomicInteger dropped = new AtomicInteger();

    static void handle(HttpExchange ex) throws IOException {
        JsonObject in = JsonParser.parseString(new String(StubServer.readBody(ex), StandardCharsets.UTF_8))
                .getAsJsonObject();
        JsonObject out = new JsonObject();
        if (ex.getRequestURI().getPath().endsWith("/session")) {
            String guid = in.has("guid") && !in.get("guid").getAsString().isEmpty()
                    ? in.get("guid").getAsString() : UUID.randomUUID().toString();
            String key = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            keys.put(guid, key);
            out.addProperty("guid", guid);
            out.addProperty("key", key);
        } else {
            String guid = in.get("guid").getAsString();
            String key = keys.get(guid);
            if (key == null) {
                out.addProperty("code", UNKNOWN_SESSION);
            } else {
                JsonArray replies = new JsonArray();
                for (JsonElement e : in.getAsJsonArray("records")) {
                    JsonObject reply = mute ? null : dispatch(guid, key, e.getAsJsonObject());
                    if (reply != null) replies.add(reply);
                    if (mute) dropped.incrementAndGet();
                }
                List<JsonObject> held = pushes.remove(guid);
                if (held != null) held.forEach(replies::add);
                out.add("replies", replies);
            }
        }
        StubServer.send(ex, 200, gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    /** Answers one record; an acknowledgement of a push gets no answer. */
    private static JsonObject dispatch(String guid, String key, JsonObject record) {
        int cmd = record.get("code").getAsInt();
        JsonObject owner = record.getAsJsonObject("owner");
        long pushId = owner == null ? 0 : owner.get("stamp").getAsLong();
        if (pushId != 0 && cmd != 1103) {
            acks.add(pushId);
            return null;
        }
        boolean encrypted = record.get("serial").getAsInt() == 1;
        JsonObject body = decode(key, encrypted, record.get("payload"));
        JsonObject answer = null;
        int rank = 0;
        String said;
        switch (cmd) {
            case 1103:
                pushReplies.add(body);
                answer = new JsonObject();
                answer.add("cmdId", body.get("cmdId"));
                answer.addProperty("result", 0);
                said = "push reply to " + body.get("cmdId") + ": result 0";
                break;
            case 3651:
                List<JsonObject> items = features.computeIfAbsent(guid, g -> new CopyOnWriteArrayList<>());
                body.getAsJsonArray("items").forEach(item -> items.add(item.getAsJsonObject()));
                answer = new JsonObject();
                said = "feature report: kept " + body.getAsJsonArray("items").size() + " items";
                break;
            case 1202:
                List<String> notes = new ArrayList<>();
                answer = freeWifi(body, notes);
                said = "free Wi-Fi: " + String.join(", ", notes);
                break;
            default:
                rank = UNKNOWN_COMMAND;
                said = "unknown command: " + UNKNOWN_COMMAND;
        }
        System.out.println("[server] shark " + cmd + " " + said);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", cmd);
        reply.addProperty("level", record.get("flags").getAsInt());
        reply.addProperty("rank", rank);
        reply.addProperty("serial", encrypted ? 1 : 0);
        if (answer != null) reply.add("payload", encode(key, encrypted, answer));
        return reply;
    }

    /**
     * The requested networks found in the data file (same SSID and BSSID), each with its password and flags; notes
     * gets each requested network's SSID and whether its password was found.
     */
    private static JsonObject freeWifi(JsonObject request, List<String> notes) {
        List<String> known;
        try {
            known = Files.readAllLines(Paths.get("stubs", "shared-wifi.txt"), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        JsonArray found = new JsonArray();
        for (JsonElement e : request.getAsJsonArray("networks")) {
            JsonObject ap = e.getAsJsonObject();
            String note = ap.get("ssid").getAsString() + " none";
            for (String line : known) {
                String[] f = line.split("\t");
                if (!line.startsWith("#") && f.length == 6 && f[0].equals(ap.get("ssid").getAsString())
                        && f[1].equalsIgnoreCase(ap.get("bssid").getAsString())) {
                    JsonObject match = ap.deepCopy();
                    match.addProperty("security", Integer.parseInt(f[2]));
                    match.addProperty("password", f[3]);
                    match.addProperty("enabled", "1".equals(f[4]));
                    match.addProperty("pending", "1".equals(f[5]));
                    found.add(match);
                    note = ap.get("ssid").getAsString() + " password found";
                }
            }
            notes.add(note);
        }
        JsonObject answer = new JsonObject();
        answer.add("networks", found);
        return answer;
    }

    /** Queues a push for the device with this guid; its next batch gets it. Push id 0 makes it one-way. */
    public static void push(String guid, long pushId, int cmdId, String json) {
        JsonObject record = new JsonObject();
        record.addProperty("code", cmdId);
        record.addProperty("flags", seq.incrementAndGet());
        record.addProperty("serial", 1);
        record.add("payload", encode(keys.get(guid), true, JsonParser.parseString(json).getAsJsonObject()));
        JsonObject owner = new JsonObject();
        owner.addProperty("stamp", pushId);
        record.add("owner", owner);
        pushes.computeIfAbsent(guid, g -> new CopyOnWriteArrayList<>()).add(record);
    }

    private static JsonObject decode(String key, boolean encrypted, JsonElement payload) {
        if (payload == null || payload.isJsonNull()) return new JsonObject();
        byte[] data = gson.fromJson(payload, byte[].class);
        if (encrypted) data = TeaCipher.xxteaDecrypt(data, key.getBytes(StandardCharsets.UTF_8));
        return data.length == 0 ? new JsonObject()
                : JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static JsonElement encode(String key, boolean encrypted, JsonObject body) {
        byte[] data = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        if (encrypted) data = TeaCipher.xxteaEncrypt(data, key.getBytes(StandardCharsets.UTF_8));
        return gson.toJsonTree(data);
    }

    private SharkEndpoint() {
    }
}
