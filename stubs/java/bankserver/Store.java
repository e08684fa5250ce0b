// Stands in for the bank's server: its data store. Each collection is one JSON file in the data
// directory (seeded from stubs/bankserver-data on first start); changes are written straight back.
package bankserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

final class Store {

    static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    final File dataDir;
    private final Map<String, JsonElement> loaded = new HashMap<>();
    private final AtomicLong idSeq = new AtomicLong(System.currentTimeMillis() % 1000000L);

    Store(File dataDir) throws IOException {
        this.dataDir = dataDir;
        if (!new File(dataDir, "users.json").exists()) {
            File seed = findSeedDir();
            if (seed == null) throw new IOException("seed data stubs/bankserver-data not found (set -Dbankserver.seed)");
            copyTree(seed, dataDir);
            // the pages load the bridge script the app carries (src/main/assets beside the seed's stubs/)
            File bridge = new File(seed, "../../src/main/assets/jsbridge-1.0.4.js");
            if (bridge.isFile()) {
                Files.copy(bridge.toPath(), new File(dataDir, "web/page/jsbridge-1.0.4.js").toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** -Dbankserver.seed, else stubs/bankserver-data in the working directory or one of its parents. */
    private static File findSeedDir() {
        String prop = System.getProperty("bankserver.seed");
        if (prop != null) return new File(prop);
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File s = new File(d, "stubs/bankserver-data");
            if (new File(s, "users.json").isFile()) return s;
        }
        return null;
    }

    private static void copyTree(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            String[] names = from.list();
            if (names != null) for (String n : names) copyTree(new File(from, n), new File(to, n));
        } else {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** A collection (JSON array file), loaded on first use. */
    synchronized JsonArray list(String name) {
        JsonElement e = load(name);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            loaded.put(name, e);
        }
        return e.getAsJsonArray();
    }

    /** A JSON object file (config, menus). */
    synchronized JsonObject object(String name) {
        JsonElement e = load(name);
        if (e == null || !e.isJsonObject()) {
            e = new JsonObject();
            loaded.put(name, e);
        }
        return e.getAsJsonObject();
    }

    /** A JSON file as it is, or null. */
    synchronized JsonElement raw(String name) {
        return load(name);
    }

    private JsonElement load(String name) {
        JsonElement e = loaded.get(name);
        if (e == null) {
            File f = new File(dataDir, name + ".json");
            if (!f.isFile()) return null;
            try {
                e = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            } catch (IOException ex) {
                throw new IllegalStateException("cannot read " + f, ex);
            }
            loaded.put(name, e);
        }
        return e;
    }

    /** Writes a collection back to its file. */
    synchronized void save(String name) {
        JsonElement e = loaded.get(name);
        if (e == null) return;
        try {
            Files.write(new File(dataDir, name + ".json").toPath(), GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            throw new IllegalStateException("cannot write " + name, ex);
        }
    }

    /** Adds a row to a collection and saves it. */
    synchronized void add(String name, JsonObject row) {
        list(name).add(row);
        save(name);
    }

    /** First row of a collection whose field equals value, or null. */
    synchronized JsonObject find(String name, String field, String value) {
        if (value == null) return null;
        for (JsonElement e : list(name)) {
            JsonObject o = e.getAsJsonObject();
            if (value.equals(str(o, field))) return o;
        }
        return null;
    }

    JsonObject userByNo(String userNo) {
        return find("users", "USER_NO", userNo);
    }

    JsonObject userByPhone(String phone) {
        return find("users", "PHONE", phone);
    }

    /** A new unique key with a prefix. */
    String newId(String prefix) {
        return prefix + new SimpleDateFormat("yyyyMMdd").format(new Date()) + idSeq.incrementAndGet();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A field as a string ("" when absent or null). */
    static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
