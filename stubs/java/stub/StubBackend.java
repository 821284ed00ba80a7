package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stub backend (stubs/): a small working replacement for the app's server, which can't be had here.
 * It listens on 127.0.0.1 only and computes its answers from its data files (stubs/data) and from
 * the requests: pairing codes and sessions, the bootstrap catalogue (backup URLs encrypted with the
 * stream key), an XMLTV guide around the current time, ad pods, resolve-stream redirects, and it
 * records heartbeats, ad events, stream failures and tracker hits. POST /stub/confirm?code=N stands
 * in for the user's phone confirming a pairing code; GET /stub/events answers the recorded requests,
 * one a line; POST /stub/revoke ends every session issued. State is kept in memory.
 */
public final class StubBackend {

    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final Path data;
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codeByDevice = new HashMap<>();
    private final Map<String, String> tokenByCode = new HashMap<>();
    private final Map<String, String> deviceByToken = new HashMap<>();
    private int devices;

    public StubBackend(Path data, int port) throws IOException {
        this.data = data;
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        String keystore = System.getProperty("stub.keystore");
        this.server = keystore == null ? HttpServer.create(address, 0) : https(address, keystore);
        this.server.createContext("/", this::handle);
    }

    /** Starts the stub on a free port (0) or the given one; data defaults to stubs/data. */
    public static StubBackend start(int port) throws IOException {
        StubBackend stub = new StubBackend(Paths.get(System.getProperty("stub.data", "stubs/data")), port);
        stub.server.start();
        return stub;
    }

    public String base() {
        return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * With the system property stub.keystore (a PKCS12 key store, password "stubpass") the stub
     * speaks HTTPS: the app downloads its update APK over HTTPS only.
     */
    private static HttpServer https(InetSocketAddress address, String keystore) throws IOException {
        char[] password = "stubpass".toCharArray();
        try (InputStream in = Files.newInputStream(Paths.get(keystore))) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(address, 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            return server;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** Stands in for the user confirming the code on the phone: the next poll gets a session token. */
    public synchronized String confirm(String code) {
        if (!codeByDevice.containsValue(code)) return null;
        return tokenByCode.computeIfAbsent(code, c -> {
            String token = "session-" + Long.toHexString(random.nextLong());
            for (Map.Entry<String, String> e : codeByDevice.entrySet()) {
                if (e.getValue().equals(c)) deviceByToken.put(token, e.getKey());
            }
            return token;
        });
    }

    /** Ends every session: the next bootstrap or heartbeat answers INVALID_SESSION, pairing starts over. */
    private synchronized int revoke() {
        int sessions = deviceByToken.size();
        deviceByToken.clear();
        tokenByCode.clear();
        return sessions;
    }

    /** Pairs a device at once (for tests that start behind pairing) and returns its session token. */
    public synchronized String pairedSession() {
        String device = "tv-" + (++devices);
        String code = newCode();
        codeByDevice.put(device, code);
        return confirm(code);
    }

    private String newCode() {
        return String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath();
            Map<String, String> query = query(uri.getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            events.add(ex.getRequestMethod() + " " + path + (body.isEmpty() ? "" : " " + body));
            switch (path) {
                case "/api/v1/tv/init-pairing": json(ex, 200, initPairing(JsonParser.parseString(body).getAsJsonObject())); break;
                case "/stub/confirm": {
                    String token = confirm(query.get("code"));
                    send(ex, token == null ? 404 : 200, "text/plain", token == null ? "unknown code" : "confirmed");
                    break;
                }
                // The copy is taken under the synchronized list's lock.
                case "/stub/events": send(ex, 200, "text/plain", String.join("\n", new ArrayList<>(events)) + "\n"); break;
                case "/stub/revoke": send(ex, 200, "text/plain", "revoked " + revoke() + " sessions"); break;
                case "/api/v1/tv/bootstrap": {
                    if (!deviceByToken.containsKey(query.get("session_token"))) json(ex, 401, status("INVALID_SESSION"));
                    else json(ex, 200, bootstrap());
                    break;
                }
                case "/api/v1/tv/heartbeat": {
                    JsonObject req = JsonParser.parseString(body).getAsJsonObject();
                    JsonObject res = status(deviceByToken.containsKey(str(req, "session_token")) ? "OK" : "INVALID_SESSION");
                    res.addProperty("ad_free_active", catalog().get("ad_free_active").getAsBoolean());
                    json(ex, 200, res);
                    break;
                }
                case "/api/v1/tv/request-ad-pod": json(ex, 200, adPod(JsonParser.parseString(body).getAsJsonObject())); break;
                case "/api/v1/tv/ad-event": json(ex, 200, adEvent(JsonParser.parseString(body).getAsJsonObject())); break;
                case "/api/v1/tv/stream-failed": json(ex, 200, status("OK")); break;
                case "/api/v1/tv/resolve-stream": resolveStream(ex, query.get("channel_id")); break;
                case "/epg.xml": send(ex, 200, "application/xml", xmltv()); break;
                default:
                    if (path.startsWith("/live/")) send(ex, 200, "application/vnd.apple.mpegurl", playlist(path));
                    else if (path.startsWith("/files/")) file(ex, path.substring("/files/".length()));
                    else if (path.startsWith("/media/")) send(ex, 200, "video/mp4", clip());
                    else if (path.startsWith("/track/")) send(ex, 204, "text/plain", "");
                    else send(ex, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e));
        }
    }

    private synchronized JsonObject initPairing(JsonObject req) {
        String device = str(req, "device_uid");
        if (device == null || !codeByDevice.containsKey(device)) {
            device = "tv-" + (++devices);
            codeByDevice.put(device, newCode());
        }
        String code = codeByDevice.get(device);
        JsonObject catalog = catalog();
        JsonObject res = status(tokenByCode.containsKey(code) ? "PAIRED" : "PENDING");
        res.addProperty("device_uid", device);
        res.addProperty("pairing_code", code);
        res.addProperty("qr_code_deep_link", "tg://resolve?domain=" + catalog.get("bot").getAsString() + "&start=" + code);
        res.add("poll_interval_sec", catalog.get("poll_interval_sec"));
        res.addProperty("session_token", tokenByCode.get(code));
        return res;
    }

    private JsonObject bootstrap() {
        JsonObject res = catalog();
        String key = res.get("stream_aes_key").getAsString();
        for (JsonElement folder : res.getAsJsonArray("folders")) {
            for (JsonElement channel : folder.getAsJsonObject().getAsJsonArray("channels")) {
                JsonObject ch = channel.getAsJsonObject();
                JsonArray encrypted = new JsonArray();
                for (JsonElement url : ch.remove("backup_urls").getAsJsonArray()) encrypted.add(encrypt(url.getAsString(), key));
                ch.add("backup_urls_enc", encrypted);
            }
        }
        if (!res.has("status")) res.addProperty("status", "OK");
        res.addProperty("epg_xmltv_url", base() + "/epg.xml");
        res.add("epg_xmltv_urls", new JsonArray());
        for (String own : new String[]{"epg", "bot", "poll_interval_sec", "programme_minutes"}) res.remove(own);
        return res;
    }

    /** Base64(IV ‖ AES/CBC/PKCS5(url)), as the app's stream-key manager reads *_enc fields. */
    private String encrypt(String url, String hexKey) {
        try {
            byte[] key = new byte[hexKey.length() / 2];
            for (int i = 0; i < key.length; i++) key[i] = (byte) Integer.parseInt(hexKey.substring(2 * i, 2 * i + 2), 16);
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] enc = cipher.doFinal(url.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[16 + enc.length];
            System.arraycopy(iv, 0, out, 0, 16);
            System.arraycopy(enc, 0, out, 16, enc.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject adPod(JsonObject req) {
        JsonObject slot = read("ads.json").getAsJsonObject(str(req, "slot_type"));
        JsonObject res = status(slot == null ? "NO_ADS" : "OK");
        JsonArray ads = new JsonArray();
        JsonArray tags = new JsonArray();
        if (slot != null) {
            for (JsonElement ad : slot.getAsJsonArray("ads")) {
                JsonObject a = ad.getAsJsonObject();
                a.addProperty("impression_token", "imp-" + a.get("ad_id").getAsLong() + "-" + Long.toHexString(random.nextLong()));
                ads.add(a);
            }
            for (JsonElement tag : slot.getAsJsonArray("vast_tags")) {
                JsonObject t = tag.getAsJsonObject();
                t.addProperty("impression_token", "imp-v-" + Long.toHexString(random.nextLong()));
                tags.add(t);
            }
        }
        res.add("ads", ads);
        res.add("vast_tags", tags);
        return res;
    }

    private JsonObject adEvent(JsonObject req) {
        JsonObject res = status("OK");
        if ("REMOTE_OK_CLICK".equals(str(req, "event_type"))) {
            res.addProperty("coupon_deep_link", "https://t.me/" + catalog().get("bot").getAsString() + "?start=coupon-" + str(req, "impression_token"));
            res.addProperty("coupon_text", "Coupon " + str(req, "impression_token"));
        }
        return res;
    }

    private void resolveStream(HttpExchange ex, String channelId) throws IOException {
        for (JsonElement folder : catalog().getAsJsonArray("folders")) {
            for (JsonElement channel : folder.getAsJsonObject().getAsJsonArray("channels")) {
                JsonObject ch = channel.getAsJsonObject();
                if (ch.get("channel_id").getAsString().equals(channelId)) {
                    JsonArray backups = ch.getAsJsonArray("backup_urls");
                    String url = backups.size() > 0 ? backups.get(0).getAsString() : str(ch, "stream_url");
                    if (url == null) break;
                    ex.getResponseHeaders().add("Location", url);
                    send(ex, 302, "text/plain", "");
                    return;
                }
            }
        }
        send(ex, 404, "text/plain", "unknown channel");
    }

    /** Programmes of the data file's titles, back to back around now, for each channel with a tvg id. */
    private String xmltv() {
        JsonObject catalog = read("catalog.json");
        long slot = catalog.get("programme_minutes").getAsLong() * 60_000L;
        long start = System.currentTimeMillis() / slot * slot - slot;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n");
        for (Map.Entry<String, JsonElement> e : catalog.getAsJsonObject("epg").entrySet()) {
            xml.append("<channel id=\"").append(e.getKey()).append("\"><display-name>").append(e.getKey()).append("</display-name></channel>\n");
            JsonArray titles = e.getValue().getAsJsonArray();
            for (int i = 0; i < 6; i++) {
                long from = start + i * slot;
                xml.append("<programme start=\"").append(format.format(from)).append("\" stop=\"").append(format.format(from + slot))
                        .append("\" channel=\"").append(e.getKey()).append("\"><title>").append(titles.get(i % titles.size()).getAsString())
                        .append("</title><desc>").append(titles.get(i % titles.size()).getAsString()).append(" (stub guide)</desc></programme>\n");
            }
        }
        return xml.append("</tv>\n").toString();
    }

    /** A live HLS playlist of the channel, one minute a segment (the stub's clip). */
    private String playlist(String path) {
        return "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:60\n#EXT-X-MEDIA-SEQUENCE:" + System.currentTimeMillis() / 60_000
                + "\n#EXTINF:60.0,\n" + base() + "/media" + path.replace(".m3u8", ".mp4") + "\n";
    }

    /**
     * The stub's media clip: a minute of a 440 Hz tone, made here as 8 kHz 8-bit PCM in a WAV
     * container. ExoPlayer recognises it by its content, so it plays under the .mp4 names and the
     * video/mp4 type that the catalogue and the VAST media choice ask for.
     */
    private static byte[] clip() {
        int rate = 8000;
        int length = 60 * rate;
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + length).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(length);
        for (int i = 0; i < length; i++) wav.put((byte) ((i * 440 / rate) % 2 == 0 ? 0x60 : 0xA0));
        return wav.array();
    }

    private void file(HttpExchange ex, String name) throws IOException {
        Path file = data.resolve(name).normalize();
        if (!file.startsWith(data) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".xml") ? "application/xml"
                : name.endsWith(".html") ? "text/html" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        byte[] bytes = Files.readAllBytes(file);
        if (type.startsWith("application/xml") || type.equals("text/html")) {
            bytes = new String(bytes, StandardCharsets.UTF_8).replace("${base}", base()).getBytes(StandardCharsets.UTF_8);
        }
        send(ex, 200, type, bytes);
    }

    private JsonObject catalog() {
        return read("catalog.json");
    }

    private JsonObject read(String name) {
        try {
            String text = new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8).replace("${base}", base());
            JsonObject obj = JsonParser.parseString(text).getAsJsonObject();
            obj.remove("_about");
            return obj;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject status(String status) {
        JsonObject obj = new JsonObject();
        obj.addProperty("status", status);
        return obj;
    }

    private static String str(JsonObject obj, String key) {
        JsonElement e = obj.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(java.net.URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void json(HttpExchange ex, int code, JsonObject body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", new Gson().toJson(body));
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, code == 204 || body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }

    /** Runs the stub on the given port (default 8080) until stopped. */
    public static void main(String[] args) throws IOException {
        StubBackend stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub backend on " + stub.base());
    }
}
