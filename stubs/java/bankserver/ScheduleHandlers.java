// Stands in for the bank's server: schedules (query, add) and the dept / group / employee pickers.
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

final class ScheduleHandlers {

    private final Store store;

    ScheduleHandlers(BankServer server) {
        this.store = server.store;
    }

    void register(Map<String, Endpoint> m) {
        m.put("schedule/querySchedule.do", this::query);
        m.put("schedule/addSchedule.do", this::add);
        m.put("ttq/queryDept.do", c -> {
            c.requireUser();
            return CommonHandlers.listOf("DEPT_LIST", pick("depts", null, null, "DEPT_NO", "DEPT_NAME"));
        });
        m.put("ttq/queryGroup.do", c -> {
            c.requireUser();
            return CommonHandlers.listOf("GROUP_LIST", pick("groups", "DEPT_NO", c.param("DEPT_NO"), "GROUP_NO", "GROUP_NAME"));
        });
        m.put("ttq/queryEmployee.do", this::employees);
    }

    /** Rows of a collection (optionally where field = value), keeping only the named fields. */
    private JsonArray pick(String coll, String field, String value, String... keep) {
        JsonArray out = new JsonArray();
        for (JsonElement e : store.list(coll)) {
            JsonObject o = e.getAsJsonObject();
            if (field != null && !value.isEmpty() && !value.equals(Store.str(o, field))) continue;
            JsonObject r = new JsonObject();
            for (String k : keep) r.addProperty(k, Store.str(o, k));
            out.add(r);
        }
        return out;
    }

    /** Employees (users) of a dept and, if given, a group. */
    private JsonElement employees(Call c) throws ApiException {
        c.requireUser();
        String dept = c.param("DEPT_NO"), group = c.param("GROUP");
        JsonArray out = new JsonArray();
        for (JsonElement e : store.list("users")) {
            JsonObject u = e.getAsJsonObject();
            if (!dept.isEmpty() && !dept.equals(Store.str(u, "DEPT_NO"))) continue;
            if (!group.isEmpty() && !group.equals(Store.str(u, "GROUP_NO"))) continue;
            JsonObject r = new JsonObject();
            r.addProperty("EMPLOYEE_NO", Store.str(u, "USER_NO"));
            r.addProperty("EMPLOYEE_NAME", Store.str(u, "USER_NAME"));
            out.add(r);
        }
        return CommonHandlers.listOf("EMPLOYEE_LIST", out);
    }

    /**
     * Schedules of SCHEDULE_DATE, narrowed to MANANGER_NO, else SEL_GROUP, else DEPT_NO; with none
     * of these a manager (ROLE_ID 01) sees all, others their own dept. Newest first, paged.
     */
    private JsonElement query(Call c) throws ApiException {
        JsonObject user = c.requireUser();
        String date = c.param("SCHEDULE_DATE");
        String field, value;
        if (!c.param("MANANGER_NO").isEmpty()) {
            field = "USER_NO";
            value = c.param("MANANGER_NO");
        } else if (!c.param("SEL_GROUP").isEmpty()) {
            field = "GROUP_NO";
            value = c.param("SEL_GROUP");
        } else if (!c.param("DEPT_NO").isEmpty()) {
            field = "DEPT_NO";
            value = c.param("DEPT_NO");
        } else if ("01".equals(Store.str(user, "ROLE_ID"))) {
            field = null;
            value = null;
        } else {
            field = "DEPT_NO";
            value = Store.str(user, "DEPT_NO");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : store.list("schedules")) {
            JsonObject s = e.getAsJsonObject();
            if (!date.isEmpty() && !date.equals(Store.str(s, "SCHEDULE_DATE"))) continue;
            if (field != null && !value.equals(Store.str(s, field))) continue;
            JsonObject r = s.deepCopy();
            r.addProperty("USER_NAME", Store.str(store.userByNo(Store.str(s, "USER_NO")), "USER_NAME"));
            r.addProperty("TYPE_NAME", Store.str(store.object("config").getAsJsonObject("TASK_TYPES"), Store.str(s, "TASK_TYPE")));
            rows.add(r);
        }
        rows.sort((a, b) -> Store.str(b, "CREATE_TIME").compareTo(Store.str(a, "CREATE_TIME")));
        return CommonHandlers.page(rows, c.param("NEXT_KEY"), c.param("PAGE_SIZE"), "SCHEDULE_LIST");
    }

    /** Adds a schedule of the logged-in user: TASK_TYPE (a known type), TASK_CONTENT, SCHEDULE_DATE (yyyy-MM-dd). */
    private JsonElement add(Call c) throws ApiException {
        JsonObject user = c.requireUser();
        String type = c.need("TASK_TYPE");
        if (!store.object("config").getAsJsonObject("TASK_TYPES").has(type)) throw new ApiException("1199720", "日程类型不存在");
        String date = c.need("SCHEDULE_DATE");
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) throw new ApiException("1199721", "日期格式错误");
        JsonObject s = new JsonObject();
        s.addProperty("PK_SCHEDULE_INFO", store.newId("SCH"));
        s.addProperty("USER_NO", Store.str(user, "USER_NO"));
        s.addProperty("DEPT_NO", Store.str(user, "DEPT_NO"));
        s.addProperty("GROUP_NO", Store.str(user, "GROUP_NO"));
        s.addProperty("TASK_TYPE", type);
        s.addProperty("TASK_CONTENT", c.need("TASK_CONTENT"));
        s.addProperty("SCHEDULE_DATE", date);
        s.addProperty("CREATE_TIME", Store.now());
        store.add("schedules", s);
        JsonObject out = new JsonObject();
        out.addProperty("PK_SCHEDULE_INFO", Store.str(s, "PK_SCHEDULE_INFO"));
        return out;
    }
}
