// Stands in for the bank's server: the common endpoints — version check, menus, start page, cache
// versions, banners, portal messages, tamper codes and the offline package list.
package bankserver;

import bankserver.BankServer.ApiException;
import bankserver.BankServer.Call;
import bankserver.BankServer.Endpoint;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class CommonHandlers {

    private final BankServer server;
    private final Store store;
    /** Sign codes handed out by prevTamperCodeGet, per device, until checked. */
    private final Map<String, List<String>> tamperCodes = new ConcurrentHashMap<>();

    CommonHandlers(BankServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register(Map<String, Endpoint> m) {
        m.put("common/appVersion.do", this::appVersion);
        m.put("common/queryMenus.do", this::queryMenus);
        m.put("common/queryStartPage.do", c -> listOf("LIST", store.list("startpages")));
        m.put("login/queryCache.do", this::queryCache);
        m.put("common/queryBackgroundImage.do", this::banners);
        m.put("easy/portalMessage.do", this::portalMessages);
        m.put("common/prevTamperCodeGet.do", this::tamperCodeGet);
        m.put("common/prevTamperCodeCheck.do", this::tamperCodeCheck);
        m.put("common/getOfflinePackages.do", c -> listOf("LIST", server.files.packageList()));
    }

    static JsonObject listOf(String name, JsonArray list) {
        JsonObject o = new JsonObject();
        o.add(name, list);
        return o;
    }

    // ---- version ----

    void setLatestVersion(String version, int force) {
        JsonObject cfg = store.object("config");
        cfg.addProperty("LATEST_VERSION", version);
        cfg.addProperty("FORCE_UPDATE", force);
        store.save("config");
    }

    private JsonElement appVersion(Call c) throws ApiException {
        String clientVer = c.need("APP_VER_NO");
        JsonObject cfg = store.object("config");
        String latest = Store.str(cfg, "LATEST_VERSION");
        JsonObject out = new JsonObject();
        boolean older = compareVersions(clientVer, latest) < 0;
        out.addProperty("IS_NEED_UPD", older ? Store.str(cfg, "FORCE_UPDATE") : "0");
        out.addProperty("APP_VER_NO", latest);
        out.addProperty("APP_VER_DESC", Store.str(cfg, "APP_VER_DESC"));
        out.addProperty("APP_VER_URL", server.serviceBaseUrl() + "/" + Store.str(cfg, "APP_VER_PATH"));
        return out;
    }

    /** Dotted numeric comparison ("1.2.10" > "1.2.9"); missing parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parse(String s) {
        String d = s.replaceAll("\\D.*", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    // ---- menus ----

    /**
     * HOME_LIST and LIST groups; menus with ROLES are shown only to logged-in users of those roles.
     * ROLE_ID is the user's role, "0" for a guest.
     */
    private JsonElement queryMenus(Call c) {
        JsonObject user = "1".equals(c.param("IS_LOGIN")) ? c.user() : null;
        String role = user == null ? "0" : Store.str(user, "ROLE_ID");
        JsonObject menus = store.object("menus");
        JsonObject out = new JsonObject();
        out.addProperty("ROLE_ID", role);
        out.add("HOME_LIST", visibleMenus(menus.getAsJsonArray("HOME_LIST"), role));
        JsonArray groups = new JsonArray();
        for (JsonElement g : menus.getAsJsonArray("LIST")) {
            JsonObject group = g.getAsJsonObject().deepCopy();
            group.add("MENU_LIST", visibleMenus(group.getAsJsonArray("MENU_LIST"), role));
            groups.add(group);
        }
        out.add("LIST", groups);
        return out;
    }

    private static JsonArray visibleMenus(JsonArray in, String role) {
        JsonArray out = new JsonArray();
        if (in == null) return out;
        for (JsonElement e : in) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            JsonArray roles = m.has("ROLES") ? m.remove("ROLES").getAsJsonArray() : null;
            if (roles == null || roles.contains(new com.google.gson.JsonPrimitive(role))) out.add(m);
        }
        return out;
    }

    /** Cache versions: MN = hash of the menu data, BN = banners, GG = portal messages, QD = start pages. */
    private JsonElement queryCache(Call c) {
        JsonArray list = new JsonArray();
        String[][] kinds = {{"MN", "menus"}, {"BN", "banners"}, {"GG", "messages"}, {"QD", "startpages"}};
        for (String[] k : kinds) {
            JsonElement data = store.raw(k[1]);
            JsonObject o = new JsonObject();
            o.addProperty("CACHE_TYPE", k[0]);
            o.addProperty("CACHE_ID", Crypto.md5Hex(String.valueOf(data).getBytes(java.nio.charset.StandardCharsets.UTF_8)).substring(0, 8));
            list.add(o);
        }
        return listOf("LIST", list);
    }

    // ---- home ----

    /** Banners of BANNER_CODE (and the user's dealer, when given), in SORT order. */
    private JsonElement banners(Call c) {
        String code = c.param("BANNER_CODE");
        String dealer = c.param("DEALER_ID");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : store.list("banners")) {
            JsonObject b = e.getAsJsonObject();
            if (!code.isEmpty() && !code.equals(Store.str(b, "BANNER_CODE"))) continue;
            String bd = Store.str(b, "DEALER_ID");
            if (!bd.isEmpty() && !bd.equals(dealer)) continue;
            rows.add(b);
        }
        rows.sort((a, b) -> Integer.compare(parse(Store.str(a, "SORT")), parse(Store.str(b, "SORT"))));
        JsonArray list = new JsonArray();
        for (JsonObject b : rows) list.add(b);
        return listOf("LIST", list);
    }

    /** Portal messages, newest first, paged by NEXT_KEY (1-based) and PAGE_SIZE. */
    private JsonElement portalMessages(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : store.list("messages")) rows.add(e.getAsJsonObject());
        rows.sort((a, b) -> Store.str(b, "UPDATE_TIME").compareTo(Store.str(a, "UPDATE_TIME")));
        JsonObject out = page(rows, c.param("NEXT_KEY"), c.param("PAGE_SIZE"), "MESSAGE_LIST");
        return out;
    }

    /** One page of rows with TOTAL_NUM, PAGE_NUM (rows on this page) and NEXT_KEY ("" on the last page). */
    static JsonObject page(List<JsonObject> rows, String nextKey, String pageSize, String listName) {
        int pg = Math.max(1, parse(nextKey.isEmpty() ? "1" : nextKey));
        int size = Math.max(1, parse(pageSize.isEmpty() ? "10" : pageSize));
        JsonArray list = new JsonArray();
        for (int i = (pg - 1) * size; i < Math.min(rows.size(), pg * size); i++) list.add(rows.get(i));
        JsonObject out = new JsonObject();
        out.addProperty("TOTAL_NUM", String.valueOf(rows.size()));
        out.addProperty("PAGE_NUM", String.valueOf(list.size()));
        out.addProperty("NEXT_KEY", pg * size < rows.size() ? String.valueOf(pg + 1) : "");
        out.add(listName, list);
        return out;
    }

    // ---- tamper check ----

    private JsonElement tamperCodeGet(Call c) {
        List<String> codes = new ArrayList<>();
        JsonArray arr = new JsonArray();
        for (int i = 0; i < 4; i++) {
            String code = Crypto.randomHex().substring(0, 16);
            codes.add(code);
            arr.add(code);
        }
        tamperCodes.put(c.deviceKey(), codes);
        return listOf("signCode", arr);
    }

    /**
     * SIGN_INFOn must be SM3(codeN|RND_CODEn|certMd5) for the four codes this device was given; codes are single-use.
     * Without a certificate MD5 (config APP_CERT_MD5) every check is refused.
     */
    private JsonElement tamperCodeCheck(Call c) throws ApiException {
        List<String> codes = tamperCodes.remove(c.deviceKey());
        if (codes == null) throw new ApiException("1199711", "请先获取随机码");
        String certMd5 = Store.str(store.object("config"), "APP_CERT_MD5");
        for (int i = 0; i < 4; i++) {
            String rnd = c.param("RND_CODE" + (i + 1));
            String expected = Crypto.sm3Hex(codes.get(i) + "|" + rnd + "|" + certMd5);
            if (certMd5.isEmpty() || rnd.isEmpty() || !expected.equalsIgnoreCase(c.param("SIGN_INFO" + (i + 1)))) {
                throw new ApiException("1199712", "防篡改校验失败");
            }
        }
        return new JsonObject();
    }
}
