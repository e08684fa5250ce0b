// Stands in for the bank's server: the "donut" feeds (sweet feed, knowledge, enterprise, culture)
// with likes, collections, comments, sign-ups and paid content kept in the store.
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

final class DonutHandlers {

    private final BankServer server;
    private final Store store;

    DonutHandlers(BankServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register(Map<String, Endpoint> m) {
        m.put("ttq/querySweetInfo.do", this::sweetFeed);
        m.put("ttq/knowMomentQry.do", this::knowledge);
        m.put("ttq/enterpriseMomentQry.do", this::enterprise);
        m.put("ttq/queryCultureList.do", this::culture);
        m.put("ttq/resourceAddLike.do", this::like);
        m.put("ttq/resourceCollection.do", this::collect);
        m.put("ttq/resourceComment.do", this::comment);
        m.put("ttq/addApply.do", this::apply);
        m.put("ttq/knowMomentDetail.do", c -> detail(c, c.need("PK_ZSQ_INFO")));
        m.put("ttq/enterpriseMomentDetail.do", c -> detail(c, c.need("PK_QYQ_INFO")));
    }

    // ---- lookups ----

    private static final String[][] FEEDS = {{"donut", "PK_TTQ_INFO"}, {"knowledge", "PK_ZSQ_INFO"},
            {"enterprise", "PK_QYQ_INFO"}, {"culture", "PK_ZSQ_INFO"}};

    /** The item with this id in any feed, or an error. */
    private JsonObject item(String id) throws ApiException {
        for (String[] f : FEEDS) {
            JsonObject o = store.find(f[0], f[1], id);
            if (o != null) return o;
        }
        for (JsonElement e : store.list("knowledge")) {
            JsonObject a = findAnswer(e.getAsJsonObject(), id);
            if (a != null) return a;
        }
        throw new ApiException("1199730", "内容不存在或已删除");
    }

    private static JsonObject findAnswer(JsonObject k, String id) {
        JsonArray answers = k.getAsJsonArray("ANSWER_LIST");
        if (answers != null) for (JsonElement a : answers) if (id.equals(Store.str(a.getAsJsonObject(), "PK_ANSWER_INFO"))) return a.getAsJsonObject();
        return null;
    }

    /** The likes or sign-ups of a post as the app lists them: X_USER_NO, X_USER_NAME, X_TIME, PK_X_INFO. */
    private JsonArray people(String coll, String prefix, String id) {
        JsonArray list = new JsonArray();
        for (JsonObject e : where(coll, id)) {
            JsonObject o = new JsonObject();
            o.addProperty(prefix + "_USER_NO", Store.str(e, "USER_NO"));
            o.addProperty(prefix + "_USER_NAME", userName(Store.str(e, "USER_NO")));
            o.addProperty(prefix + "_TIME", Store.str(e, "TIME"));
            o.addProperty("PK_" + prefix + "_INFO", Store.str(e, "PK"));
            o.addProperty("MSG_TYPE", Store.str(e, "MSG_TYPE"));
            o.addProperty("MSG_ID", id);
            list.add(o);
        }
        return list;
    }

    private List<JsonObject> where(String coll, String msgId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.list(coll)) if (msgId.equals(Store.str(e.getAsJsonObject(), "MSG_ID"))) out.add(e.getAsJsonObject());
        return out;
    }

    private boolean has(String coll, String msgId, String userNo) {
        for (JsonObject o : where(coll, msgId)) if (userNo.equals(Store.str(o, "USER_NO"))) return true;
        return false;
    }

    private String userName(String userNo) {
        return Store.str(store.userByNo(userNo), "USER_NAME");
    }

    /** "1" if free, authored by the user or paid by the user. */
    private String payFlag(JsonObject item, String userNo, String id) {
        int amt = amount(item);
        return amt <= 0 || userNo.equals(Store.str(item, "USER_NO")) || has("payments", id, userNo) ? "1" : "0";
    }

    private static int amount(JsonObject item) {
        String a = Store.str(item, "AMT");
        return a.matches("\\d+") ? Integer.parseInt(a) : 0;
    }

    /** Adds the author's name/picture and the like/collect counts and flags of the viewer. */
    private void decorate(JsonObject r, String id, String viewer) {
        JsonObject author = store.userByNo(Store.str(r, "USER_NO"));
        r.addProperty("USER_NAME", Store.str(author, "USER_NAME"));
        r.addProperty("IMG_URL", Store.str(author, "IMG_URL"));
        r.addProperty("SEX", Store.str(author, "SEX"));
        r.addProperty("DEPT_NAME", Store.str(store.find("depts", "DEPT_NO", Store.str(author, "DEPT_NO")), "DEPT_NAME"));
        r.addProperty("CNT_LIKED", String.valueOf(where("likes", id).size()));
        r.addProperty("IS_LIKED", has("likes", id, viewer) ? "1" : "0");
        r.addProperty("CNT_COLLECTED", String.valueOf(where("collections", id).size()));
        r.addProperty("IS_COLLECTED", has("collections", id, viewer) ? "1" : "0");
        r.addProperty("CNT_COMMENTED", String.valueOf(where("comments", id).size()));
    }

    /** A file this server serves, as a full URL under its own address (the data keeps it relative). */
    private String fileUrl(String path) {
        return path.isEmpty() ? path : server.serviceBaseUrl() + "/" + path;
    }

    /** A knowledge item or answer with its video, cover and attachments as full URLs. */
    private void fileUrls(JsonObject r) {
        for (String f : new String[]{"MSG_FILE_PATH", "MSG_IMG_PATH"}) {
            if (r.has(f)) r.addProperty(f, fileUrl(Store.str(r, f)));
        }
        if (r.has("FILE_SOURCE_LIST")) {
            for (JsonElement e : r.getAsJsonArray("FILE_SOURCE_LIST")) {
                JsonObject file = e.getAsJsonObject();
                file.addProperty("RES_PATH", fileUrl(Store.str(file, "RES_PATH")));
            }
        }
    }

    private List<JsonObject> newestFirst(String coll, String typeFilter) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : store.list(coll)) {
            JsonObject o = e.getAsJsonObject();
            if (typeFilter.isEmpty() || typeFilter.equals(Store.str(o, "MSG_TYPE"))) rows.add(o);
        }
        rows.sort((a, b) -> Store.str(b, "PUB_TIME").compareTo(Store.str(a, "PUB_TIME")));
        return rows;
    }

    // ---- feeds ----

    /**
     * The sweet feed: the donut posts plus the knowledge and enterprise items (id in PK_TTQ_INFO),
     * newest first, up to QUERY_TIME when given, each with its likes, comments and sign-ups.
     */
    private JsonElement sweetFeed(Call c) throws ApiException {
        String viewer = Store.str(c.requireUser(), "USER_NO");
        String until = c.param("QUERY_TIME");
        List<JsonObject> rows = new ArrayList<>();
        for (String[] f : new String[][]{FEEDS[0], FEEDS[1], FEEDS[2]}) {
            for (JsonElement e : store.list(f[0])) {
                JsonObject src = e.getAsJsonObject();
                if (until.matches("\\d{4}-\\d{2}-\\d{2}.*") && Store.str(src, "PUB_TIME").compareTo(until) > 0) continue;
                rows.add(sweetItem(src, Store.str(src, f[1]), viewer));
            }
        }
        rows.sort((a, b) -> Store.str(b, "PUB_TIME").compareTo(Store.str(a, "PUB_TIME")));
        return CommonHandlers.page(rows, c.param("NEXT_KEY"), c.param("PAGE_SIZE"), "SWEET_LIST");
    }

    private JsonObject sweetItem(JsonObject src, String id, String viewer) {
        JsonObject author = store.userByNo(Store.str(src, "USER_NO"));
        JsonObject r = new JsonObject();
        r.addProperty("PK_TTQ_INFO", id);
        for (String f : new String[]{"USER_NO", "SUB_NO", "SUB_TYPE", "SUB_NAME", "MSG_TYPE", "MSG_CONTENT", "PUB_TIME",
                "PUB_LOCATION", "CLUB_IMG", "COM_IMG", "AMT"}) {
            r.addProperty(f, Store.str(src, f));
        }
        r.addProperty("URL_TITLE", src.has("URL_TITLE") ? Store.str(src, "URL_TITLE") : Store.str(src, "MSG_TITLE"));
        r.addProperty("USER_NAME", Store.str(author, "USER_NAME"));
        r.addProperty("USER_IMG", Store.str(author, "IMG_URL"));
        r.addProperty("SEX", Store.str(author, "SEX"));
        r.addProperty("DEPT_IMG", Store.str(store.find("depts", "DEPT_NO", Store.str(author, "DEPT_NO")), "DEPT_IMG"));
        JsonArray pics = new JsonArray();
        JsonArray paths = src.has("IMG_LIST") ? src.getAsJsonArray("IMG_LIST") : new JsonArray();
        // the item's file first (a lesson's video: the app plays IMG_LIST[0]), then the cover picture
        if (!src.has("IMG_LIST") && !Store.str(src, "MSG_FILE_PATH").isEmpty()) paths.add(Store.str(src, "MSG_FILE_PATH"));
        if (!src.has("IMG_LIST") && !Store.str(src, "MSG_IMG_PATH").isEmpty()) paths.add(Store.str(src, "MSG_IMG_PATH"));
        // pictures, videos and PDFs are files; a link post's path is an H5 page route and stays as it is
        boolean files = Store.str(src, "MSG_TYPE").matches("0[1-4]|1[23]|21");
        for (int i = 0; i < paths.size(); i++) {
            JsonObject p = new JsonObject();
            p.addProperty("PK_TTQ_RES_INFO", id + "_" + i);
            p.addProperty("MSG_ID", id);
            p.addProperty("RES_PATH", files ? fileUrl(paths.get(i).getAsString()) : paths.get(i).getAsString());
            pics.add(p);
        }
        r.add("IMG_LIST", pics);
        JsonArray liked = people("likes", "LIKED", id);
        for (int i = 0; i < liked.size(); i++) {
            liked.get(i).getAsJsonObject().addProperty("PUB_USER_NO", Store.str(src, "USER_NO"));
        }
        r.add("LIKED_LIST", liked);
        r.addProperty("CNT_LIKED", String.valueOf(liked.size()));
        JsonArray comments = new JsonArray();
        for (JsonObject cm : where("comments", id)) {
            JsonObject o = cm.deepCopy();
            o.addProperty("COM_USER_NAME", userName(Store.str(cm, "COM_USER_NO")));
            o.addProperty("ANS_USER_NAME", userName(Store.str(cm, "ANS_USER_NO")));
            comments.add(o);
        }
        r.add("COMMENT_LIST", comments);
        JsonArray applies = people("applies", "APPLY", id);
        r.add("APPLY_LIST", applies);
        r.addProperty("CNT_APPLIED", String.valueOf(applies.size()));
        // "1": the post takes sign-ups (the app shows the sign-up button; APPLY_LIST tells who signed up)
        r.addProperty("IS_APPLY", "1".equals(Store.str(src, "IS_APPLY_OPEN")) ? "1" : "0");
        r.addProperty("PAY_FLAG", payFlag(src, viewer, id));
        return r;
    }

    /** Knowledge circle (MSG_TYPE filter optional: 21 lessons, 22 ideas, 23 Q&A), with answers. */
    private JsonElement knowledge(Call c) throws ApiException {
        String viewer = Store.str(c.requireUser(), "USER_NO");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject k : newestFirst("knowledge", c.param("MSG_TYPE"))) {
            JsonObject r = k.deepCopy();
            String id = Store.str(k, "PK_ZSQ_INFO");
            decorate(r, id, viewer);
            fileUrls(r);
            r.addProperty("PAY_FLAG", payFlag(k, viewer, id));
            r.addProperty("LGN_USER_NO", viewer);
            JsonArray answers = new JsonArray();
            if (k.has("ANSWER_LIST")) {
                for (JsonElement a : k.getAsJsonArray("ANSWER_LIST")) {
                    JsonObject ar = a.getAsJsonObject().deepCopy();
                    decorate(ar, Store.str(ar, "PK_ANSWER_INFO"), viewer);
                    fileUrls(ar);
                    ar.addProperty("PK_ZSQ_INFO", id);
                    answers.add(ar);
                }
            }
            r.add("ANSWER_LIST", answers);
            rows.add(r);
        }
        return CommonHandlers.page(rows, c.param("NEXT_KEY"), c.param("PAGE_SIZE"), "LIST");
    }

    /** Enterprise moments, MSG_TYPE filter optional; SORT_TYPE "1" = most liked first, else newest. */
    private JsonElement enterprise(Call c) throws ApiException {
        String viewer = Store.str(c.requireUser(), "USER_NO");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject q : newestFirst("enterprise", c.param("MSG_TYPE"))) {
            JsonObject r = q.deepCopy();
            String id = Store.str(q, "PK_QYQ_INFO");
            decorate(r, id, viewer);
            if ("1".equals(Store.str(q, "IS_ANONYMOUS"))) {
                r.addProperty("USER_NAME", "匿名");
                r.addProperty("IMG_URL", "");
            }
            r.addProperty("IS_CHECKED", "1");
            r.addProperty("PAY_FLAG", payFlag(q, viewer, id));
            rows.add(r);
        }
        if ("1".equals(c.param("SORT_TYPE"))) {
            rows.sort((a, b) -> Integer.compare(Integer.parseInt(Store.str(b, "CNT_LIKED")), Integer.parseInt(Store.str(a, "CNT_LIKED"))));
        }
        return CommonHandlers.page(rows, c.param("NEXT_KEY"), c.param("PAGE_SIZE"), "LIST");
    }

    private JsonElement culture(Call c) throws ApiException {
        String viewer = Store.str(c.requireUser(), "USER_NO");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject k : newestFirst("culture", "")) {
            JsonObject r = k.deepCopy();
            decorate(r, Store.str(k, "PK_ZSQ_INFO"), viewer);
            rows.add(r);
        }
        return CommonHandlers.page(rows, c.param("NEXT_KEY"), c.param("PAGE_SIZE"), "CULTURE_LIST");
    }

    // ---- actions ----

    /** One like per user and item; a second like changes nothing. */
    private JsonElement like(Call c) throws ApiException {
        String user = Store.str(c.requireUser(), "USER_NO");
        String id = c.need("MSG_ID");
        item(id);
        if (!has("likes", id, user)) store.add("likes", row(id, c.param("MSG_TYPE"), user));
        JsonObject out = new JsonObject();
        out.addProperty("CNT_LIKED", String.valueOf(where("likes", id).size()));
        return out;
    }

    /** COL_TYPE "1" collects, "0" removes the collection. */
    private JsonElement collect(Call c) throws ApiException {
        String user = Store.str(c.requireUser(), "USER_NO");
        String id = c.need("MSG_ID");
        item(id);
        String colType = c.need("COL_TYPE");
        if ("1".equals(colType)) {
            if (!has("collections", id, user)) store.add("collections", row(id, c.param("MSG_TYPE"), user));
        } else if ("0".equals(colType)) {
            synchronized (store) {
                JsonArray all = store.list("collections");
                for (int i = all.size() - 1; i >= 0; i--) {
                    JsonObject o = all.get(i).getAsJsonObject();
                    if (id.equals(Store.str(o, "MSG_ID")) && user.equals(Store.str(o, "USER_NO"))) all.remove(i);
                }
                store.save("collections");
            }
        } else {
            throw new ApiException("1199731", "收藏类型错误");
        }
        JsonObject out = new JsonObject();
        out.addProperty("IS_COLLECTED", has("collections", id, user) ? "1" : "0");
        return out;
    }

    /** COM_TYPE "01" comments the item, "02" replies to COMMENT_ID (its author becomes ANS_USER_NO). */
    private JsonElement comment(Call c) throws ApiException {
        String user = Store.str(c.requireUser(), "USER_NO");
        String id = c.need("MSG_ID");
        item(id);
        String content = c.need("COM_CONTENT");
        String type = c.param("COM_TYPE").isEmpty() ? "01" : c.param("COM_TYPE");
        JsonObject cm = new JsonObject();
        cm.addProperty("PK_COMMENTS_INFO", store.newId("COM"));
        cm.addProperty("MSG_ID", id);
        cm.addProperty("COM_USER_NO", user);
        cm.addProperty("COM_CONTENT", content);
        cm.addProperty("COM_TIME", Store.now());
        cm.addProperty("COM_TYPE", type);
        cm.addProperty("ANS_USER_NO", "");
        if ("02".equals(type)) {
            JsonObject replied = store.find("comments", "PK_COMMENTS_INFO", c.need("COMMENT_ID"));
            if (replied == null || !id.equals(Store.str(replied, "MSG_ID"))) throw new ApiException("1199732", "回复的评论不存在");
            cm.addProperty("ANS_USER_NO", Store.str(replied, "COM_USER_NO"));
        }
        store.add("comments", cm);
        JsonObject out = new JsonObject();
        out.addProperty("PK_COMMENTS_INFO", Store.str(cm, "PK_COMMENTS_INFO"));
        return out;
    }

    /** Signs the user up once for an item that takes sign-ups (IS_APPLY_OPEN "1"). */
    private JsonElement apply(Call c) throws ApiException {
        String user = Store.str(c.requireUser(), "USER_NO");
        String id = c.need("MSG_ID");
        JsonObject it = item(id);
        if (!"1".equals(Store.str(it, "IS_APPLY_OPEN"))) throw new ApiException("1199733", "该活动不接受报名");
        if (has("applies", id, user)) throw new ApiException("1199734", "您已报名");
        store.add("applies", row(id, c.param("MSG_TYPE"), user));
        return new JsonObject();
    }

    /**
     * PAY_FLAG_QRY "1": PAY_FLAG and IS_COLLECTED of the viewer. Otherwise pays AMT beans to the
     * author (once); too few beans fails.
     */
    private JsonElement detail(Call c, String id) throws ApiException {
        JsonObject user = c.requireUser();
        String userNo = Store.str(user, "USER_NO");
        JsonObject it = item(id);
        if (!"1".equals(c.param("PAY_FLAG_QRY")) && "0".equals(payFlag(it, userNo, id))) {
            synchronized (store) {
                int beans = Integer.parseInt("0" + Store.str(user, "BEANS").replaceAll("\\D", ""));
                int amt = amount(it);
                if (beans < amt) throw new ApiException("1199735", "甜豆余额不足");
                user.addProperty("BEANS", String.valueOf(beans - amt));
                JsonObject author = store.userByNo(Store.str(it, "USER_NO"));
                if (author != null) {
                    author.addProperty("BEANS", String.valueOf(Integer.parseInt("0" + Store.str(author, "BEANS").replaceAll("\\D", "")) + amt));
                }
                store.save("users");
                JsonObject p = row(id, Store.str(it, "MSG_TYPE"), userNo);
                p.addProperty("AMT", String.valueOf(amt));
                store.add("payments", p);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("PAY_FLAG", payFlag(it, userNo, id));
        out.addProperty("IS_COLLECTED", has("collections", id, userNo) ? "1" : "0");
        out.addProperty("AMT", String.valueOf(amount(it)));
        return out;
    }

    private JsonObject row(String id, String msgType, String user) {
        JsonObject o = new JsonObject();
        o.addProperty("PK", store.newId("R"));
        o.addProperty("MSG_ID", id);
        o.addProperty("MSG_TYPE", msgType);
        o.addProperty("USER_NO", user);
        o.addProperty("TIME", Store.now());
        return o;
    }
}
