// Stands in for the bank's server: HTTPS on the JDK's built-in server (loopback only, as mbank.example
// with the certificate build/tls.sh makes) and the wire protocol of CryptoUtil and APPRestClient (README, "Wire protocol") (SM2/SM4 request and answer, RET_CODE envelope, JSESSIONID sessions).
package bankserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BankServer {

    static final String SERVICE_PATH = "/embank";
    static final String RESOURCE_PATH = "/poc_resource/file";
    static final String COLLECT_PATH = "/forward/transMsg";
    static final String CRASH_PATH = "/ff/transMsg";
    /** The host its certificate names; the client resolves it to this machine (src/test/hosts). */
    static final String HOST = "mbank.example";

    /** One endpoint: gets the call, returns DATA or throws ApiException. */
    interface Endpoint {
        JsonElement handle(Call call) throws ApiException;
    }

    /** A failure answer {"RET_CODE":code,"RET_MSG":msg}. */
    static final class ApiException extends Exception {
        final String code;

        ApiException(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: its parameters and session. */
    final class Call {
        final Map<String, String> params;
        String sessionId;
        String newCookie;

        Call(Map<String, String> params, String sessionId) {
            this.params = params;
            this.sessionId = sessionId;
        }

        String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        String need(String name) throws ApiException {
            String v = param(name).trim();
            if (v.isEmpty()) throw new ApiException("1199700", "缺少参数 " + name);
            return v;
        }

        /** The logged-in user, or null. */
        JsonObject user() {
            String userNo = sessionId == null ? null : sessions.get(sessionId);
            return userNo == null ? null : store.userByNo(userNo);
        }

        JsonObject requireUser() throws ApiException {
            JsonObject u = user();
            if (u == null) throw new ApiException("101", "会话已超时，请重新登录");
            return u;
        }

        /** Starts a new session for the user; the answer sets its cookie. */
        void login(JsonObject user) {
            if (sessionId != null) sessions.remove(sessionId);
            sessionId = Crypto.randomHex();
            sessions.put(sessionId, Store.str(user, "USER_NO"));
            newCookie = sessionId;
        }

        void logout() {
            if (sessionId != null) sessions.remove(sessionId);
        }

        /** Identifies the client device (common params), for state kept between calls before login. */
        String deviceKey() {
            String d = param("DEVICE_ID");
            if (d.isEmpty()) d = param("CLIENT_NO");
            return d.isEmpty() ? "session:" + sessionId : d;
        }
    }

    final Store store;
    final StaticFiles files;
    private final HttpsServer http;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final UserHandlers users;
    private final CommonHandlers common;
    private final List<String> clickUploads = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> crashUploads = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private BankServer(int port, File dataDir) throws IOException {
        store = new Store(dataDir);
        http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(tls()));
        files = new StaticFiles(this);
        users = new UserHandlers(this);
        common = new CommonHandlers(this);
        users.register(endpoints);
        common.register(endpoints);
        new ScheduleHandlers(this).register(endpoints);
        new DonutHandlers(this).register(endpoints);
        new HomeHandlers(this).register(endpoints);
        files.generateImages();
        http.createContext(SERVICE_PATH + "/", this::service);
        http.createContext(RESOURCE_PATH + "/", ex -> {
            String path = ex.getRequestURI().getPath().substring(RESOURCE_PATH.length() + 1);
            byte[] b = files.webFile(path);
            send(ex, b == null ? 404 : 200, StaticFiles.contentType(path), b == null ? new byte[0] : b, null);
        });
        // The app joins its upload paths to the collect base, so a crash upload may arrive as
        // /forward/transMsg/ff/transMsg: /ff/transMsg anywhere in the path files it as a crash.
        http.createContext(COLLECT_PATH, ex -> {
            if (ex.getRequestURI().getPath().contains(CRASH_PATH)) collect(ex, crashUploads, "crashes.log");
            else collect(ex, clickUploads, "clicks.log");
        });
        http.createContext(CRASH_PATH, ex -> collect(ex, crashUploads, "crashes.log"));
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** The key and certificate of build/tls.sh (system property bankserver.keystore). */
    private static SSLContext tls() throws IOException {
        char[] pass = "bankserver".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("bankserver.keystore", "target/tls/server.p12"))) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port) with its data in dataDir. */
    public static BankServer start(int port, File dataDir) throws IOException {
        return new BankServer(port, dataDir);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        File dir = new File(args.length > 1 ? args[1] : "target/bankserver");
        BankServer s = start(port, dir);
        System.out.println("Stand-in bank server: service " + s.serviceBaseUrl() + ", resource " + s.resourceBaseUrl()
                + ", collect " + s.collectBaseUrl() + ", data " + dir.getAbsolutePath());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String serviceBaseUrl() {
        return "https://" + HOST + ":" + port() + SERVICE_PATH;
    }

    public String resourceBaseUrl() {
        return "https://" + HOST + ":" + port() + RESOURCE_PATH;
    }

    public String collectBaseUrl() {
        return "https://" + HOST + ":" + port() + COLLECT_PATH;
    }

    public void stop() {
        http.stop(0);
    }

    // ---- test hooks ----

    /** The last SMS code issued to a phone (any type), or null. */
    public String lastSmsCode(String phone) {
        return users.lastSmsCode(phone);
    }

    /** Latest app version; older clients get IS_NEED_UPD = force (1 optional, 2 forced). */
    public void setLatestVersion(String version, int force) {
        common.setLatestVersion(version, force);
    }

    /** Lists a package with this RES_MD5 instead of its zip's real MD5 (null = real MD5 again). */
    public void setListedPackageMd5(String packNo, String md5) {
        files.setListedMd5(packNo, md5);
    }

    /** The folder of served pages and images (R.version is computed from it on every request). */
    public File webDir() {
        return files.webDir;
    }

    /** Click-event bodies uploaded to the collect URL, as received (decrypted if encrypted). */
    public List<String> clickUploads() {
        return new ArrayList<>(clickUploads);
    }

    /** Crash-log bodies uploaded to a path holding /ff/transMsg. */
    public List<String> crashUploads() {
        return new ArrayList<>(crashUploads);
    }

    /** Every request answered, in order: method, path and status. */
    public List<String> received() {
        return new ArrayList<>(received);
    }

    // ---- HTTP ----

    private void service(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(SERVICE_PATH.length());
            while (path.startsWith("/")) path = path.substring(1);
            path = path.replaceAll("/+", "/");
            Endpoint ep = endpoints.get(path);
            if (ep != null) {
                api(ex, ep);
                return;
            }
            byte[] b = files.servicePath(path);
            send(ex, b == null ? 404 : 200, StaticFiles.contentType(path), b == null ? new byte[0] : b, null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        }
    }

    private void api(HttpExchange ex, Endpoint ep) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        String key = null;
        String json = body;
        if (!body.isEmpty() && !body.startsWith("{") && !body.startsWith("[")) {
            try {
                String[] opened = Crypto.openRequest(body);
                key = opened[0];
                json = opened[1];
            } catch (Exception e) {
                sendEnvelope(ex, failure("999998", "报文解密失败"), null, null);
                return;
            }
        }
        Map<String, String> params = new HashMap<>();
        try {
            if (!json.isEmpty()) {
                JsonElement p = JsonParser.parseString(json);
                if (p.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : p.getAsJsonObject().entrySet()) {
                        JsonElement v = e.getValue();
                        params.put(e.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                    }
                }
            }
        } catch (RuntimeException e) {
            sendEnvelope(ex, failure("999997", "报文格式错误"), key, null);
            return;
        }
        Call call = new Call(params, cookie(ex, "JSESSIONID"));
        JsonObject env;
        try {
            JsonElement data = ep.handle(call);
            env = new JsonObject();
            env.addProperty("RET_CODE", "000000");
            env.addProperty("RET_MSG", "");
            env.add("DATA", data == null || data instanceof JsonNull ? new JsonObject() : data);
        } catch (ApiException e) {
            env = failure(e.code, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            env = failure("999999", "系统繁忙: " + e);
        }
        sendEnvelope(ex, env, key, call.newCookie);
    }

    private static JsonObject failure(String code, String msg) {
        JsonObject env = new JsonObject();
        env.addProperty("RET_CODE", code);
        env.addProperty("RET_MSG", msg);
        return env;
    }

    /** Plain envelope, or base64(iv||SM4) with the request's key when the request was encrypted. */
    private void sendEnvelope(HttpExchange ex, JsonObject env, String key, String cookie) throws IOException {
        String text = Store.GSON.toJson(env);
        String type = "application/json; charset=utf-8";
        if (key != null) {
            try {
                text = Crypto.sm4Encrypt(key, text);
                type = "text/plain; charset=utf-8";
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        send(ex, 200, type, text.getBytes(StandardCharsets.UTF_8), cookie);
    }

    /** Analytics and crash uploads: kept in memory and in the data dir; answers {"status":"true"}. */
    private void collect(HttpExchange ex, List<String> into, String logName) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        String key = null;
        if (!body.isEmpty() && !body.startsWith("{") && !body.startsWith("[")) {
            try {
                String[] opened = Crypto.openRequest(body);
                key = opened[0];
                body = opened[1];
            } catch (Exception e) {
                // not encrypted with the protocol: keep the text as sent
            }
        }
        boolean ok = !body.isEmpty();
        if (ok) {
            into.add(body);
            File dir = new File(store.dataDir, "collect");
            dir.mkdirs();
            try (OutputStream os = new java.io.FileOutputStream(new File(dir, logName), true)) {
                os.write((Store.now() + " " + ex.getRequestURI().getPath() + " " + body.replace('\n', ' ') + "\n")
                        .getBytes(StandardCharsets.UTF_8));
            }
        }
        String answer = "{\"status\":\"" + ok + "\"}";
        try {
            if (key != null) answer = Crypto.sm4Encrypt(key, answer);
        } catch (Exception e) {
            throw new IOException(e);
        }
        send(ex, 200, key != null ? "text/plain; charset=utf-8" : "application/json; charset=utf-8",
                answer.getBytes(StandardCharsets.UTF_8), null);
    }

    private static String cookie(HttpExchange ex, String name) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String h : headers) {
            for (String part : h.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) return kv[1];
            }
        }
        return null;
    }

    private void send(HttpExchange ex, int status, String type, byte[] body, String cookie) throws IOException {
        received.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        if (cookie != null) ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + cookie + "; Path=/");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
