// Stands in for the bank's server: the files it serves — H5 pages and images from <data>/web, the
// H5 cache lists (R.version, R/R.<n>.conf) computed from them, and offline packages it zips and signs.
package bankserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class StaticFiles {

    private final BankServer server;
    final File webDir;
    private final File offlineDir;
    private final Map<String, String> listedMd5 = new ConcurrentHashMap<>();

    StaticFiles(BankServer server) {
        this.server = server;
        this.webDir = new File(server.store.dataDir, "web");
        this.offlineDir = new File(server.store.dataDir, "offline");
    }

    /** A path under the service base: R.version, R/R.n.conf, offline/<no>_<ver>.zip, a web file or a package file. */
    byte[] servicePath(String path) {
        if (path.equals("R.version")) return text(rVersion());
        if (path.matches("R/R\\.\\d+\\.conf")) {
            List<File> blocks = blocks();
            int n = Integer.parseInt(path.substring(4, path.length() - 5));
            return n < blocks.size() ? text(blockConf(blocks.get(n), n == 0)) : null;
        }
        if (path.startsWith("offline/") && path.endsWith(".zip")) {
            String name = path.substring(8, path.length() - 4);
            for (JsonElement e : server.store.list("offline/packages")) {
                JsonObject p = e.getAsJsonObject();
                if (name.equals(Store.str(p, "OFL_PACK_NO") + "_" + Store.str(p, "OFL_PACK_VERSION"))) return packageZip(p);
            }
            return null;
        }
        byte[] b = webFile(path);
        return b != null ? b : packageFile(path);
    }

    /** A file of an offline package, fetched online (getModuleContent falls back to this). */
    private byte[] packageFile(String path) {
        File[] packs = offlineDir.listFiles(File::isDirectory);
        if (packs == null) return null;
        Arrays.sort(packs);
        for (File pack : packs) {
            try {
                File f = new File(pack, path);
                if (f.getCanonicalPath().startsWith(pack.getCanonicalPath() + File.separator) && f.isFile()) {
                    return Files.readAllBytes(f.toPath());
                }
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }

    /** A file under the web folder, or null (never outside it). */
    byte[] webFile(String path) {
        try {
            File f = new File(webDir, path);
            if (!f.getCanonicalPath().startsWith(webDir.getCanonicalPath() + File.separator) || !f.isFile()) return null;
            return Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            return null;
        }
    }

    // ---- H5 cache: block 0 = files directly in web/page, block k = k-th sub-folder of web/page ----

    private List<File> blocks() {
        List<File> blocks = new ArrayList<>();
        File page = new File(webDir, "page");
        blocks.add(page);
        File[] subs = page.listFiles(File::isDirectory);
        if (subs != null) {
            Arrays.sort(subs);
            blocks.addAll(Arrays.asList(subs));
        }
        return blocks;
    }

    /** Line i = version of block i (a hash of its conf, so it changes when any of its files does). */
    String rVersion() {
        StringBuilder sb = new StringBuilder();
        List<File> blocks = blocks();
        for (int i = 0; i < blocks.size(); i++) {
            sb.append(Crypto.md5Hex(text(blockConf(blocks.get(i), i == 0))), 0, 12).append('\n');
        }
        return sb.toString();
    }

    /** "path=md5" lines; paths start with "/" and are relative to the service base. */
    private String blockConf(File block, boolean topOnly) {
        List<File> found = new ArrayList<>();
        collect(block, topOnly, found);
        StringBuilder sb = new StringBuilder();
        for (File f : found) {
            String rel = webDir.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
            try {
                sb.append('/').append(rel).append('=').append(Crypto.md5Hex(Files.readAllBytes(f.toPath()))).append('\n');
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }

    private static void collect(File dir, boolean topOnly, List<File> out) {
        File[] fs = dir.listFiles();
        if (fs == null) return;
        Arrays.sort(fs);
        for (File f : fs) {
            if (f.isFile()) out.add(f);
            else if (!topOnly) collect(f, false, out);
        }
    }

    // ---- offline packages ----

    void setListedMd5(String packNo, String md5) {
        if (md5 == null) listedMd5.remove(packNo);
        else listedMd5.put(packNo, md5);
    }

    /** The package list for getOfflinePackages.do, each with its download URL and zip MD5. */
    JsonArray packageList() {
        JsonArray out = new JsonArray();
        for (JsonElement e : server.store.list("offline/packages")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            String no = Store.str(p, "OFL_PACK_NO");
            String md5 = listedMd5.get(no);
            p.addProperty("RES_MD5", md5 != null ? md5 : Crypto.md5Hex(packageZip(p)));
            p.addProperty("RES_URL", server.serviceBaseUrl() + "/offline/" + no + "_" + Store.str(p, "OFL_PACK_VERSION") + ".zip");
            out.add(p);
        }
        return out;
    }

    /**
     * The package as the app unpacks it into PackageCache: entries "<no>_<ver>/web-app.zip" (the
     * files of offline/<no>/ under the service path, e.g. "embank/page/...": the app serves them
     * by URL path relative to the server root, its service base minus the last segment),
     * "<no>_<ver>/info.json"
     * {package_id, version} and "<no>_<ver>/sign.json" {res_sign, info_sign, sign_alg:"MD5"}.
     */
    byte[] packageZip(JsonObject p) {
        String no = Store.str(p, "OFL_PACK_NO");
        String ver = Store.str(p, "OFL_PACK_VERSION");
        try {
            ByteArrayOutputStream webApp = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(webApp)) {
                File root = new File(offlineDir, no);
                List<File> found = new ArrayList<>();
                collect(root, false, found);
                for (File f : found) {
                    put(z, BankServer.SERVICE_PATH.substring(1) + "/" + root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/'),
                            Files.readAllBytes(f.toPath()));
                }
            }
            JsonObject info = new JsonObject();
            info.addProperty("package_id", no);
            info.addProperty("version", ver);
            byte[] infoBytes = info.toString().getBytes(StandardCharsets.UTF_8);
            JsonObject sign = new JsonObject();
            sign.addProperty("res_sign", Crypto.md5Hex(webApp.toByteArray()));
            sign.addProperty("info_sign", Crypto.md5Hex(infoBytes));
            sign.addProperty("sign_alg", "MD5");
            ByteArrayOutputStream outer = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(outer)) {
                String dir = no + "_" + ver + "/";
                put(z, dir + "web-app.zip", webApp.toByteArray());
                put(z, dir + "info.json", infoBytes);
                put(z, dir + "sign.json", sign.toString().getBytes(StandardCharsets.UTF_8));
            }
            return outer.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Entries carry a fixed time so the same files always give the same zip (and MD5). */
    private static void put(ZipOutputStream z, String name, byte[] data) throws IOException {
        ZipEntry e = new ZipEntry(name);
        e.setTime(946684800000L);
        z.putNextEntry(e);
        z.write(data);
        z.closeEntry();
    }

    // ---- images ----

    /** Writes a tiny solid-colour PNG for every relative image path the data names that has no file yet. */
    void generateImages() {
        File[] fs = server.store.dataDir.listFiles((d, n) -> n.endsWith(".json"));
        if (fs == null) return;
        for (File f : fs) {
            JsonElement root = server.store.raw(f.getName().substring(0, f.getName().length() - 5));
            if (root != null) images(root);
        }
    }

    private void images(JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) images(x);
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) images(x.getValue());
        } else if (e.isJsonPrimitive()) {
            String s = e.getAsString();
            if (s.matches("[\\w./-]+\\.(png|jpg|jpeg|gif)") && !s.contains("..")) {
                File f = new File(webDir, s.startsWith("/") ? s.substring(1) : s);
                if (!f.exists()) writePng(f, s.hashCode());
            }
        }
    }

    static void writePng(File f, int seed) {
        try {
            f.getParentFile().mkdirs();
            BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            Color c = new Color(0x404040 | (seed & 0xbfbfbf));
            for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) img.setRGB(x, y, c.getRGB());
            ImageIO.write(img, "png", f);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".html") || p.endsWith(".htm")) return "text/html; charset=utf-8";
        if (p.endsWith(".js")) return "application/javascript; charset=utf-8";
        if (p.endsWith(".css")) return "text/css; charset=utf-8";
        if (p.endsWith(".json")) return "application/json; charset=utf-8";
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".pdf")) return "application/pdf";
        if (p.endsWith(".mp4")) return "video/mp4";
        if (p.endsWith(".zip")) return "application/zip";
        return "text/plain; charset=utf-8";
    }
}
