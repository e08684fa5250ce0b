// Stands in for the bank's server: users — SMS codes, login (SMS, token, WeChat, gesture),
// registration, profile, head image, address book, gesture password and logout.
package bankserver;

import bankserver.BankServer.ApiException;
import bankserver.BankServer.Call;
import bankserver.BankServer.Endpoint;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

final class UserHandlers {

    /** Wrong-gesture answers of login/userLogin.do and easy/checkGesture.do. */
    static final String GESTURE_LOGIN_WRONG = "手势密码输入错误";
    static final String GESTURE_CHECK_WRONG = "手势验证失败!";

    /** SMS codes stay valid for five minutes. */
    private static final long SMS_VALID_MS = 5 * 60 * 1000L;

    private final BankServer server;
    private final Store store;
    /** phone|type -> {code, issued time}. */
    private final Map<String, String[]> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, String> lastSms = new ConcurrentHashMap<>();
    /** device -> phone (and UNIONID) verified by checkRegisterInfo, waiting for employeeRegister. */
    private final Map<String, String[]> pendingRegistration = new ConcurrentHashMap<>();

    UserHandlers(BankServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register(Map<String, Endpoint> m) {
        m.put("common/smsCodeSend.do", this::smsCodeSend);
        m.put("login/newUserLogin.do", this::newUserLogin);
        m.put("login/userLogin.do", this::gestureLogin);
        m.put("login/afterWechatLogin.do", this::afterWechatLogin);
        m.put("login/loginOut.do", c -> {
            c.logout();
            return new JsonObject();
        });
        m.put("register/checkRegisterInfo.do", this::checkRegisterInfo);
        m.put("register/employeeRegister.do", this::employeeRegister);
        m.put("user/loginUserInfoQuery.do", this::myCenterInfo);
        m.put("user/userInfoQuery.do", this::userInfoQuery);
        m.put("user/updateUserInfo.do", this::updateUserInfo);
        m.put("common/uploadHeadImg.do", this::uploadHeadImg);
        m.put("user/userListQueryForName.do", this::addressByName);
        m.put("user/userListQueryForDept.do", this::addressByDept);
        m.put("easy/checkGesture.do", this::checkGesture);
        m.put("easy/setGestureFingerPwd.do", this::setGesture);
    }

    String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    // ---- SMS codes ----

    /** TYPE 6 login (registered phones only), 5 register, 1 WeChat bind; the SMS gateway's part: one line on stdout. */
    private JsonElement smsCodeSend(Call c) throws ApiException {
        String phone = c.need("PHONE");
        String type = c.need("TYPE");
        if (!phone.matches("1\\d{10}")) throw new ApiException("1199708", "手机号格式错误");
        if ("6".equals(type) && store.userByPhone(phone) == null) throw new ApiException("1199703", "该手机号未注册");
        String code = String.format("%06d", Crypto.randomInt(1000000));
        smsCodes.put(phone + "|" + type, new String[]{code, String.valueOf(System.currentTimeMillis())});
        lastSms.put(phone, code);
        System.out.println("SMS phone=" + phone + " type=" + type + " code=" + code);
        return new JsonObject();
    }

    /** True if code is the unexpired code last sent to phone for one of the types. */
    private boolean smsValid(String phone, String code, String... types) {
        for (String t : types) {
            String[] issued = smsCodes.get(phone + "|" + t);
            if (issued != null && issued[0].equals(code)
                    && System.currentTimeMillis() - Long.parseLong(issued[1]) < SMS_VALID_MS) return true;
        }
        return false;
    }

    private void checkSms(String phone, String code, String... types) throws ApiException {
        if (!smsValid(phone, code, types)) throw new ApiException("1199704", "短信验证码错误或已失效");
    }

    // ---- login ----

    /** LOGIN_TYPE 1 SMS code, 0 saved token (fast login), 3 WeChat bind with SMS code. */
    private JsonElement newUserLogin(Call c) throws ApiException {
        String phone = c.need("LOGIN_ID");
        JsonObject user = store.userByPhone(phone);
        String type = c.param("LOGIN_TYPE");
        if ("0".equals(type)) {
            if (user == null || Store.str(user, "TOKEN").isEmpty() || !Store.str(user, "TOKEN").equals(c.param("OLD_TOKEN"))) {
                throw new ApiException("006", "登录信息已失效，请重新登录");
            }
        } else if ("1".equals(type) || "3".equals(type)) {
            String code = c.need("SMSCODE");
            if (user == null) throw new ApiException("1199703", "该手机号未注册");
            checkSms(phone, code, "1".equals(type) ? "6" : "1");
            if ("3".equals(type)) user.addProperty("UNIONID", c.need("UNIONID"));
            smsCodes.remove(phone + "|" + ("1".equals(type) ? "6" : "1"));
        } else {
            throw new ApiException("1199705", "不支持的登录方式");
        }
        return login(c, user);
    }

    /** Gesture login: LOGIN_PWD is SM2(gesture), checked against the stored gesture hash. */
    private JsonElement gestureLogin(Call c) throws ApiException {
        JsonObject user = store.userByPhone(c.need("LOGIN_ID"));
        if (user == null) throw new ApiException("1199703", "该手机号未注册");
        if (!"3".equals(c.param("LOGIN_TYPE"))) throw new ApiException("1199705", "不支持的登录方式");
        verifyGesture(user, c.need("LOGIN_PWD"), GESTURE_LOGIN_WRONG);
        return login(c, user);
    }

    /** A user bound to UNIONID logs in; an unknown UNIONID answers DEVICE_STATUS "0" (bind first). */
    private JsonElement afterWechatLogin(Call c) throws ApiException {
        JsonObject user = store.find("users", "UNIONID", c.need("UNIONID"));
        if (user == null) {
            JsonObject out = new JsonObject();
            out.addProperty("DEVICE_STATUS", "0");
            return out;
        }
        return login(c, user);
    }

    /** New token, login time and session; answers the UserInfoVo. */
    private JsonObject login(Call c, JsonObject user) {
        user.addProperty("TOKEN", Crypto.randomHex());
        user.addProperty("LAST_LOGIN_TIME", Store.now());
        if (!c.param("DEVICE_ID").isEmpty()) user.addProperty("DEVICE_ID", c.param("DEVICE_ID"));
        store.save("users");
        c.login(user);
        return userInfo(user);
    }

    private JsonObject userInfo(JsonObject u) {
        JsonObject dept = store.find("depts", "DEPT_NO", Store.str(u, "DEPT_NO"));
        JsonObject o = new JsonObject();
        o.addProperty("USER_ID", Store.str(u, "PHONE"));
        o.addProperty("LOGIN_ID", Store.str(u, "PHONE"));
        for (String f : new String[]{"USER_NO", "USER_NAME", "TOKEN", "SEX", "POSITION", "ROLE_ID", "DEALER_ID",
                "DEPT_NO", "LAST_LOGIN_TIME", "LANDLINE_NUMBER", "DEVICE_ID"}) {
            o.addProperty(f, Store.str(u, f));
        }
        o.addProperty("IMAGEURL", Store.str(u, "IMG_URL"));
        o.addProperty("FILE_PATH", Store.str(u, "IMG_URL"));
        o.addProperty("USER_DEPT", Store.str(u, "DEPT_NO"));
        o.addProperty("DEPT_NAME", Store.str(dept, "DEPT_NAME"));
        o.addProperty("EMAIL_ADDRESS", Store.str(u, "EMAIL"));
        o.addProperty("IS_CHANGEPWD", "0");
        o.addProperty("IS_INUSER", "0");
        o.addProperty("DEVICE_STATUS", "1");
        o.addProperty("IS_BAND_WECHAT", Store.str(u, "UNIONID").isEmpty() ? "0" : "1");
        o.addProperty("SIGN_FLAG", Store.str(u, "GESTURE").isEmpty() ? "0" : "1");
        return o;
    }

    // ---- registration ----

    /** PHONE_REGISTER_STATUS "0" registered, "1" new; remembers the verified phone for employeeRegister. */
    private JsonElement checkRegisterInfo(Call c) throws ApiException {
        String phone = c.need("PHONE");
        String unionId = c.param("UNIONID");
        checkSms(phone, c.need("SMSCODE"), unionId.isEmpty() ? "5" : "1");
        boolean registered = store.userByPhone(phone) != null;
        if (!registered) pendingRegistration.put(c.deviceKey(), new String[]{phone, unionId});
        JsonObject out = new JsonObject();
        out.addProperty("PHONE_REGISTER_STATUS", registered ? "0" : "1");
        return out;
    }

    /** Creates the employee for the phone verified on this device, logs it in. */
    private JsonElement employeeRegister(Call c) throws ApiException {
        String[] pending = pendingRegistration.get(c.deviceKey());
        if (pending == null) throw new ApiException("1199702", "请先验证手机号");
        String userNo = c.need("USER_NO");
        if (store.userByNo(userNo) != null) throw new ApiException("1199701", "该工号已注册");
        if (store.userByPhone(pending[0]) != null) throw new ApiException("1199702", "该手机号已注册");
        String sex = c.param("SEX").isEmpty() ? "M" : c.param("SEX");
        JsonObject u = new JsonObject();
        u.addProperty("USER_NO", userNo);
        u.addProperty("USER_NAME", c.need("EMP_NAME"));
        u.addProperty("PHONE", pending[0]);
        u.addProperty("NAME_INITIAL", initial(c.param("EMP_NAME")));
        u.addProperty("SEX", sex);
        u.addProperty("DEPT_NO", Store.str(store.object("config"), "NEW_USER_DEPT"));
        u.addProperty("GROUP_NO", "");
        u.addProperty("POSITION", "员工");
        u.addProperty("ROLE_ID", "02");
        u.addProperty("EMAIL", c.param("EMAIL"));
        u.addProperty("LANDLINE_NUMBER", c.param("LANDLINE_NUMBER"));
        u.addProperty("UNIONID", !pending[1].isEmpty() ? pending[1] : c.param("UNIONID"));
        u.addProperty("BEANS", "100");
        u.addProperty("IMG_URL", "img/head/default_" + sex.toLowerCase() + ".png");
        if (!c.param("IMG_CODE").isEmpty()) u.addProperty("IMG_URL", saveHeadImage(userNo, c.param("IMG_CODE")));
        store.add("users", u);
        pendingRegistration.remove(c.deviceKey());
        return login(c, u);
    }

    /** Upper-case first letter of an ASCII name, else "#" (the store keeps NAME_INITIAL for others). */
    private static String initial(String name) {
        char ch = name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
        return ch >= 'A' && ch <= 'Z' ? String.valueOf(ch) : "#";
    }

    // ---- profile ----

    /** CNT_TD = the user's beans, CNT_LIKED = likes given, CNT_COL = items collected. */
    private JsonElement myCenterInfo(Call c) throws ApiException {
        JsonObject u = c.requireUser();
        String no = Store.str(u, "USER_NO");
        JsonObject o = new JsonObject();
        o.addProperty("CNT_TD", Store.str(u, "BEANS"));
        o.addProperty("CNT_LIKED", String.valueOf(count("likes", "USER_NO", no)));
        o.addProperty("CNT_COL", String.valueOf(count("collections", "USER_NO", no)));
        o.addProperty("USER_NO", no);
        o.addProperty("IMG_URL", Store.str(u, "IMG_URL"));
        o.addProperty("USER_NAME", Store.str(u, "USER_NAME"));
        o.addProperty("DEPT_NO", Store.str(u, "DEPT_NO"));
        o.addProperty("DEPT_NAME", Store.str(store.find("depts", "DEPT_NO", Store.str(u, "DEPT_NO")), "DEPT_NAME"));
        o.addProperty("POSITION", Store.str(u, "POSITION"));
        o.addProperty("SEX", Store.str(u, "SEX"));
        return o;
    }

    private int count(String coll, String field, String value) {
        int n = 0;
        for (JsonElement e : store.list(coll)) if (value.equals(Store.str(e.getAsJsonObject(), field))) n++;
        return n;
    }

    private JsonElement userInfoQuery(Call c) throws ApiException {
        c.requireUser();
        JsonObject u = store.userByNo(c.need("PER_USER_NO"));
        if (u == null) throw new ApiException("1199706", "用户不存在");
        JsonObject o = new JsonObject();
        o.addProperty("PER_USER_NAME", Store.str(u, "USER_NAME"));
        o.addProperty("PER_USER_NO", Store.str(u, "USER_NO"));
        o.addProperty("PER_IMG_URL", Store.str(u, "IMG_URL"));
        o.addProperty("PER_DEPT_NO", Store.str(u, "DEPT_NO"));
        o.addProperty("PER_DEPT_NAME", Store.str(store.find("depts", "DEPT_NO", Store.str(u, "DEPT_NO")), "DEPT_NAME"));
        o.addProperty("PER_POSITION", Store.str(u, "POSITION"));
        o.addProperty("PER_PHONE", Store.str(u, "PHONE"));
        o.addProperty("PER_LANDLINE_NUMBER", Store.str(u, "LANDLINE_NUMBER"));
        o.addProperty("PER_EMAIL_ADDRESS", Store.str(u, "EMAIL"));
        o.addProperty("PER_ESEX", Store.str(u, "SEX"));
        return o;
    }

    /** Updates the logged-in user's contact fields; a new phone must be free and well-formed. */
    private JsonElement updateUserInfo(Call c) throws ApiException {
        JsonObject u = c.requireUser();
        String phone = c.param("PHONE");
        if (!phone.isEmpty() && !phone.equals(Store.str(u, "PHONE"))) {
            if (!phone.matches("1\\d{10}")) throw new ApiException("1199708", "手机号格式错误");
            if (store.userByPhone(phone) != null) throw new ApiException("1199702", "该手机号已注册");
            u.addProperty("PHONE", phone);
        }
        String email = c.param("EMAIL");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiException("1199709", "邮箱格式错误");
        if (c.params.containsKey("EMAIL")) u.addProperty("EMAIL", email);
        if (c.params.containsKey("LANDLINE_NUMBER")) u.addProperty("LANDLINE_NUMBER", c.param("LANDLINE_NUMBER"));
        store.save("users");
        return new JsonObject();
    }

    private JsonElement uploadHeadImg(Call c) throws ApiException {
        JsonObject u = c.requireUser();
        u.addProperty("IMG_URL", saveHeadImage(Store.str(u, "USER_NO"), c.need("IMG_CODE")));
        store.save("users");
        JsonObject o = new JsonObject();
        o.addProperty("IMAGEURL", Store.str(u, "IMG_URL"));
        return o;
    }

    /** Stores a base64 PNG as web/img/head/<userNo>_<n>.png and returns its relative path. */
    private String saveHeadImage(String userNo, String base64) throws ApiException {
        byte[] png;
        try {
            png = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            throw new ApiException("1199710", "头像数据错误");
        }
        if (png.length < 8 || (png[0] & 0xff) != 0x89 || png[1] != 'P' || png[2] != 'N' || png[3] != 'G') {
            throw new ApiException("1199710", "头像须为PNG图片");
        }
        String rel = "img/head/" + userNo + "_" + System.currentTimeMillis() + ".png";
        File f = new File(server.files.webDir, rel);
        f.getParentFile().mkdirs();
        try {
            Files.write(f.toPath(), png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return rel;
    }

    // ---- address book ----

    private JsonElement addressByName(Call c) throws ApiException {
        c.requireUser();
        Map<String, JsonArray> groups = new TreeMap<>((a, b) -> a.equals("#") ? (b.equals("#") ? 0 : 1) : b.equals("#") ? -1 : a.compareTo(b));
        for (JsonElement e : store.list("users")) {
            JsonObject u = e.getAsJsonObject();
            String letter = Store.str(u, "NAME_INITIAL");
            if (letter.isEmpty()) letter = initial(Store.str(u, "USER_NAME"));
            JsonObject row = addressRow(u);
            row.addProperty("DEPT_NAME", Store.str(store.find("depts", "DEPT_NO", Store.str(u, "DEPT_NO")), "DEPT_NAME"));
            row.addProperty("DEPT_NO", Store.str(u, "DEPT_NO"));
            groups.computeIfAbsent(letter, k -> new JsonArray()).add(row);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("GROUP_TYPE", g.getKey());
            o.add("GROUPUSERLIST", g.getValue());
            list.add(o);
        }
        return CommonHandlers.listOf("ALLUSERLISTFORNAME", list);
    }

    private JsonElement addressByDept(Call c) throws ApiException {
        c.requireUser();
        JsonArray list = new JsonArray();
        for (JsonElement d : store.list("depts")) {
            JsonObject dept = d.getAsJsonObject();
            JsonArray members = new JsonArray();
            for (JsonElement e : store.list("users")) {
                JsonObject u = e.getAsJsonObject();
                if (Store.str(u, "DEPT_NO").equals(Store.str(dept, "DEPT_NO"))) members.add(addressRow(u));
            }
            JsonObject o = new JsonObject();
            o.addProperty("DEPT_NAME", Store.str(dept, "DEPT_NAME"));
            o.addProperty("DEPT_NO", Store.str(dept, "DEPT_NO"));
            o.addProperty("DEPT_IMG", Store.str(dept, "DEPT_IMG"));
            o.addProperty("DEPT_CNT", String.valueOf(members.size()));
            o.add("DEPTUSERLIST", members);
            list.add(o);
        }
        return CommonHandlers.listOf("ALLUSERLISTFORDEPT", list);
    }

    private static JsonObject addressRow(JsonObject u) {
        JsonObject row = new JsonObject();
        row.addProperty("USER_NAME", Store.str(u, "USER_NAME"));
        row.addProperty("USER_NO", Store.str(u, "USER_NO"));
        row.addProperty("IMG_URL", Store.str(u, "IMG_URL"));
        row.addProperty("POSITION", Store.str(u, "POSITION"));
        row.addProperty("SEX", Store.str(u, "SEX"));
        return row;
    }

    // ---- gesture password ----

    /** IS_OPENSIGNAL "1" sets the gesture (SIGNALDATA = SM2(gesture)), "0" turns it off. */
    private JsonElement setGesture(Call c) throws ApiException {
        JsonObject u = c.requireUser();
        if (!c.param("LOGIN_ID").isEmpty() && !c.param("LOGIN_ID").equals(Store.str(u, "PHONE"))) {
            throw new ApiException("1199706", "用户不一致");
        }
        if ("1".equals(c.param("IS_OPENSIGNAL"))) {
            u.addProperty("GESTURE", gestureHash(u, decryptGesture(c.need("SIGNALDATA"))));
        } else {
            u.addProperty("GESTURE", "");
        }
        store.save("users");
        return new JsonObject();
    }

    private JsonElement checkGesture(Call c) throws ApiException {
        JsonObject u = store.userByPhone(c.need("LOGIN_ID"));
        if (u == null) throw new ApiException("1199703", "该手机号未注册");
        verifyGesture(u, c.need("SIGNALDATA"), GESTURE_CHECK_WRONG);
        return new JsonObject();
    }

    /**
     * A wrong gesture is answered with its text as both RET_CODE and RET_MSG: the app counts wrong
     * attempts by matching both (login and check use different texts).
     */
    private void verifyGesture(JsonObject u, String sm2Hex, String wrongText) throws ApiException {
        if (Store.str(u, "GESTURE").isEmpty()) throw new ApiException("1199707", "未设置手势密码");
        String gesture;
        try {
            gesture = new String(Crypto.sm2Decrypt(sm2Hex), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new ApiException(wrongText, wrongText);
        }
        if (!gestureHash(u, gesture).equals(Store.str(u, "GESTURE"))) {
            throw new ApiException(wrongText, wrongText);
        }
    }

    private static String decryptGesture(String sm2Hex) throws ApiException {
        try {
            return new String(Crypto.sm2Decrypt(sm2Hex), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new ApiException("1199707", "手势数据错误");
        }
    }

    private static String gestureHash(JsonObject u, String gesture) {
        return Crypto.sm3Hex(Store.str(u, "USER_NO") + "|" + gesture);
    }
}
