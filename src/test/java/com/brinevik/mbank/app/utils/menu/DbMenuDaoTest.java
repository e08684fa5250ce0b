package com.brinevik.mbank.app.utils.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brinevik.mbank.app.android.sqlite.DBConfig;
import com.brinevik.mbank.app.android.sqlite.DBConstans;
import com.brinevik.mbank.app.android.sqlite.DBHelper;
import com.brinevik.mbank.app.utils.menu.entity.DynamicMenuList;
import com.brinevik.mbank.app.utils.menu.entity.DynamicMenuVo;
import com.brinevik.mbank.app.utils.menu.entity.MenuVoList;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Menus of a queryMenus answer saved through DynamicMenuDao and read back. */
@RunWith(RobolectricTestRunner.class)
public class DbMenuDaoTest {

    /** DATA of a queryMenus answer, as the server sends it. */
    private static final String ANSWER = "{\"ROLE_ID\":\"0\","
            + "\"HOME_LIST\":["
            + "{\"MENU_ID\":\"0101\",\"MENU_NAME\":\"转账汇款\",\"MENU_URL\":\"transfer/index.html\",\"MENU_SORT\":\"1\",\"HAS_CHILD\":\"n\",\"IS_NEED_LOGIN\":\"y\",\"FUNC_DO_WAY\":\"h\",\"IS_FAV\":\"Y\"},"
            + "{\"MENU_ID\":\"0201\",\"MENU_NAME\":\"理财产品\",\"MENU_URL\":\"finance/list.html\",\"MENU_SORT\":\"2\",\"HAS_CHILD\":\"n\",\"IS_NEED_LOGIN\":\"n\",\"FUNC_DO_WAY\":\"h\",\"IS_FAV\":\"Y\"}],"
            + "\"LIST\":["
            + "{\"MENU_CLASS\":\"PM01\",\"MENU_CLASS_NAME\":\"G0\",\"MENU_LIST\":["
            + "{\"MENU_ID\":\"0101\",\"MENU_NAME\":\"转账汇款\",\"MENU_URL\":\"transfer/index.html\",\"MENU_SORT\":\"1\",\"HAS_CHILD\":\"n\",\"IS_NEED_LOGIN\":\"y\",\"MENU_CLASS\":\"pm01\"},"
            + "{\"MENU_ID\":\"0102\",\"MENU_NAME\":\"账户查询\",\"MENU_URL\":\"account/query.html\",\"MENU_SORT\":\"2\",\"HAS_CHILD\":\"n\",\"IS_NEED_LOGIN\":\"y\",\"MENU_CLASS\":\"pm01\"},"
            + "{\"MENU_NAME\":\"没有编号\",\"MENU_CLASS\":\"pm01\"}]},"
            + "{\"MENU_CLASS\":\"PM02\",\"MENU_CLASS_NAME\":\"G0\",\"MENU_LIST\":["
            + "{\"MENU_ID\":\"0201\",\"MENU_NAME\":\"理财产品\",\"MENU_URL\":\"finance/list.html\",\"MENU_SORT\":\"1\",\"HAS_CHILD\":\"n\",\"IS_NEED_LOGIN\":\"n\",\"MENU_CLASS\":\"PM02\"}]}]}";

    private DynamicMenuDao dao;

    @Before
    public void setUp() {
        // As MyApplication.initDBConfig does.
        Context app = RuntimeEnvironment.getApplication();
        DBConfig.Builder builder = new DBConfig.Builder(app);
        builder.setDBVersion(DBConstans.DB_VERSION);
        builder.setDBName(DBConstans.DB_NAME);
        builder.setDBSQL(DBConstans.createSQL());
        DBHelper.getInstance().init(builder.build());
        dao = new DynamicMenuDao();
    }

    /** What DynamicMenuManage.requestMenus does with a successful answer. */
    private void save(String answer) {
        MenuVoList menuList = new Gson().fromJson(answer, MenuVoList.class);
        dao.deleteAllMenus();
        dao.addMenu(menuList);
        dao.addFavorMenuList(menuList.getHomeList());
    }

    private static List<String> ids(List<DynamicMenuVo> menus) {
        List<String> ids = new ArrayList<>();
        for (DynamicMenuVo vo : menus) {
            ids.add(vo.getMenuId());
        }
        return ids;
    }

    @Test
    public void savesMenusOfAnswerAndReadsThemBack() {
        save(ANSWER);

        // home
        List<DynamicMenuVo> home = dao.queryCustomHomeMenus();
        assertEquals(listOf("0101", "0201"), ids(home));
        assertEquals("转账汇款", home.get(0).getMenuName());
        assertEquals("transfer/index.html", home.get(0).getMenuUrl());
        assertEquals("Y", home.get(0).getIsNeedLogin());

        // groups: class kept as ID, menu group as GROUP_ID; the menu without an id is skipped
        List<DynamicMenuList> groups = dao.getGroupnameAndGroupid();
        assertEquals(2, groups.size());
        assertEquals("PM01", groups.get(0).getMenuClass());
        assertEquals("G0", groups.get(0).getMenuGroup());
        assertEquals("G0", dao.queryDefaultMenuGroup());
        assertEquals(listOf("0101", "0102"), ids(dao.queryGroupMenus("PM01")));
        assertEquals(listOf("0201"), ids(dao.queryGroupMenus("PM02")));
        assertEquals("账户查询", dao.getMenuById("0102").getMenuName());

        // favourites: the home menus copied into a user's edit list, read back in list order
        List<DynamicMenuVo> favourites = new ArrayList<>(home);
        java.util.Collections.reverse(favourites);
        for (int i = 0; i < favourites.size(); i++) {
            dao.addEditFavorMenu(favourites.get(i), i, "13800001234");
        }
        assertEquals(listOf("0201", "0101"), ids(dao.queryEditFavorMunus("13800001234")));
        assertTrue(dao.queryEditFavorMunus("13900005678").isEmpty());

        // search history: most searched first
        assertEquals(listOf("0201"), ids(dao.queryMenusByKeyword("理财")));
        dao.queryMenusByKeyword("转账");
        dao.queryMenusByKeyword("转账");
        assertEquals(listOf("转账", "理财"), dao.queryHistoryKeywords());
        dao.clearHistoryKeywords();
        assertTrue(dao.queryHistoryKeywords().isEmpty());
    }

    @Test
    public void newAnswerReplacesMenusButKeepsUserData() {
        save(ANSWER);
        dao.addEditFavorMenu(dao.getMenuById("0102"), 0, "13800001234");
        dao.queryMenusByKeyword("账户");

        save("{\"ROLE_ID\":\"0\",\"HOME_LIST\":[{\"MENU_ID\":\"0102\",\"MENU_NAME\":\"账户查询\"}],"
                + "\"LIST\":[{\"MENU_CLASS\":\"PM01\",\"MENU_CLASS_NAME\":\"G1\",\"MENU_LIST\":["
                + "{\"MENU_ID\":\"0102\",\"MENU_NAME\":\"账户查询\",\"MENU_CLASS\":\"PM01\"}]}]}");

        assertEquals(listOf("0102"), ids(dao.queryAllMenus()));
        assertEquals(listOf("0102"), ids(dao.queryCustomHomeMenus()));
        assertEquals(1, dao.getGroupnameAndGroupid().size());
        assertEquals("G1", dao.queryDefaultMenuGroup());
        // per-user favourites and search history are not part of the menu answer
        assertEquals(listOf("0102"), ids(dao.queryEditFavorMunus("13800001234")));
        assertEquals(listOf("账户"), dao.queryHistoryKeywords());
    }

    private static List<String> listOf(String... values) {
        return java.util.Arrays.asList(values);
    }
}
