// Stands in for the bank's server: the endpoints of the old "customer" and "my" tab pages — the
// data-report approval list, the to-do count and the points of the logged-in user.
package bankserver;

import bankserver.BankServer.ApiException;
import bankserver.BankServer.Call;
import bankserver.BankServer.Endpoint;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class HomeHandlers {

    /** BILLSTATUS of an approval still waiting (审核中). */
    static final String STATUS_PENDING = "204";

    private final Store store;

    HomeHandlers(BankServer server) {
        this.store = server.store;
    }

    void register(Map<String, Endpoint> m) {
        m.put("dataReport/queryDataReportApproval.do", this::approvals);
        m.put("backlog/countBackLog.do", this::countBackLog);
        m.put("points/queryUserInfo.do", this::points);
    }

    /** The user's approvals, newest first, paged by CURRENT_PAGE (1-based) and PAGE_SIZE, as LIST. */
    private JsonElement approvals(Call c) throws ApiException {
        String no = Store.str(c.requireUser(), "USER_NO");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : store.list("approvals")) {
            if (no.equals(Store.str(e.getAsJsonObject(), "USER_NO"))) rows.add(e.getAsJsonObject());
        }
        rows.sort((a, b) -> Store.str(b, "CREATE_TIME").compareTo(Store.str(a, "CREATE_TIME")));
        return CommonHandlers.page(rows, c.param("CURRENT_PAGE"), c.param("PAGE_SIZE"), "LIST");
    }

    /** STATUS "1" and the number of USER_NO's approvals still pending as UNDONE_COUNT. */
    private JsonElement countBackLog(Call c) throws ApiException {
        c.requireUser();
        String no = c.need("USER_NO");
        int n = 0;
        for (JsonElement e : store.list("approvals")) {
            JsonObject a = e.getAsJsonObject();
            if (no.equals(Store.str(a, "USER_NO")) && STATUS_PENDING.equals(Store.str(a, "BILLSTATUS"))) n++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("STATUS", "1");
        o.addProperty("UNDONE_COUNT", String.valueOf(n));
        return o;
    }

    /** The logged-in user's points as POINT_VAL ("" when none). */
    private JsonElement points(Call c) throws ApiException {
        String no = Store.str(c.requireUser(), "USER_NO");
        JsonObject o = new JsonObject();
        o.addProperty("POINT_VAL", Store.str(store.find("points", "USER_NO", no), "POINT_VAL"));
        return o;
    }
}
