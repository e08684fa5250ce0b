/*
 * Singleton front for menu data: it loads the menu list from the server or from an asset file,
 * stores it through DynamicMenuDao, and serves sorted or filtered lists to screens. loadMenus
 * keeps the caller's callback in a field and refreshes only when ConfigManager flags the "MN"
 * config type as updated. Both the network path and the asset path notify that same field when
 * done, so a later loadMenus call replaces the callback an earlier request will notify. Shortcut
 * menus live in separate favor and edit-favor stores in the DAO, and entries whose isFavDefault is
 * "Y" are kept out of custom writes and deletes.
 */
package com.brinevik.mbank.app.utils.menu;

import android.content.Context;

import com.google.gson.Gson;
import com.brinevik.logs.Logs;
import com.brinevik.mbank.app.utils.UserManager;
import com.brinevik.mbank.app.utils.config.ConfigManager;
import com.brinevik.mbank.app.utils.menu.entity.DynamicMenuList;
import com.brinevik.mbank.app.utils.menu.entity.DynamicMenuVo;
import com.brinevik.mbank.app.utils.menu.entity.MenuVoList;
import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.service.http.APPResponseHandler;
import com.brinevik.service.http.APPRestClient;
import com.brinevik.service.param.YTBaseRequestParams;
import com.brinevik.service.param.YTRequestParams;
import com.brinevik.utils.StringTools;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * MenuManage singleton
 * 
 *  
 */
public class DynamicMenuManage {
    private final static String TAG = "DynamicMenuManage";

    /*----------------------------------------------------
     * static parameter
     *----------------------------------------------------*/
    public static final String PID_MBANK = "02"; // 理财PID
    public static final String PID_LIFE = "03"; // 生活Pid
    public final static String PID_MORE = "04"; // 更多菜单的pid

    public static final String CLASS_HOME = "PM01";//首页
    public static final String CLASS_FINANCE = "PM02";
    public static final String CLASS_CREDITCARD = "PM03";
    public static final String CLASS_LIFE = "PM04";
    public static final String CLASS_MY = "PM05";


    /*----------------------------------------------------
     * constructor
     *----------------------------------------------------*/
    private static DynamicMenuManage shareInstance = null;

    /**
     * Creates the instance on the first call only; the context passed then is kept, and the
     * context given to later calls is ignored.
     */
    public static DynamicMenuManage sharedDynamicMenuManage(Context context) {
        if (null == shareInstance) {
            shareInstance = new DynamicMenuManage(context);
        }
        return shareInstance;
    }

    private MenuComparator menuComparator;
    private Context context;

    /**
     * The DAO built here backs every query below.
     */
    private DynamicMenuManage(Context context) {
        this.context = context;
        menuComparator = new MenuComparator();
        dynamicMenuDao = new DynamicMenuDao();
    }

    /*----------------------------------------------------
     * public methods
     *----------------------------------------------------*/
    /**Callback */
    private LoadMenuCallback loadMenuCallback;

    public static interface LoadMenuCallback {
        void onFinish();
    }
    
    /**
     * 菜单加载接口
     * @param loadMenuCallback
     */
    public void loadMenus(LoadMenuCallback loadMenuCallback) {
        // Kept as a field because requestMenus and getFromAssets read it when they finish instead
        // of taking it as a parameter.
        this.loadMenuCallback = loadMenuCallback;
        // When "MN" is not flagged as updated, no request is made and the callback fires at once.
        if (ConfigManager.getInstance().isConfigTypeUpdate("MN")) {
            requestMenus();
        } else if (this.loadMenuCallback != null) {
            this.loadMenuCallback.onFinish();
        }
    }
    
    public void requestMenus() {
        // The server is told the login state as "1" or "0".
        YTRequestParams params = new YTBaseRequestParams(0);
        if (UserManager.getInstance().isLogin()) {
            params.put("IS_LOGIN", "1");
        } else {
            params.put("IS_LOGIN", "0");
        }
        // One fresh key per request, given both to the response handler and to the post call.
        String key = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("common/queryMenus.do"), params, new APPResponseHandler<MenuVoList>(MenuVoList.class, key) {
            @Override
            public void onSuccess(MenuVoList menuList) {
                // The raw response is saved as the "MN" config before the body is checked; stored
                // menus are replaced only when the list, its data list and its home list are all
                // non-null.
                ConfigManager.getInstance().updateLocalConfig("MN", getResponseString());
                if (menuList != null && menuList.getDataList() != null && menuList.getHomeList() != null) {
                    // Old menus are deleted before the new ones are added, and the home list is
                    // then written as the default favor list.
                    dynamicMenuDao.deleteAllMenus();
                    dynamicMenuDao.addMenu(menuList);
                    //设置默认收藏菜单
                    dynamicMenuDao.addFavorMenuList(menuList.getHomeList());
                }
                if (loadMenuCallback != null) {
                    loadMenuCallback.onFinish();
                }
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                // A failed request still fires the callback so the caller can continue; stored
                // menus are left as they were.
                if (loadMenuCallback != null) {
                    loadMenuCallback.onFinish();
                }
            }
            
            @Override
            public void onFinish() {
                super.onFinish();
            }
        }, key);
    }

    // 据PID查询菜单列表
    public ArrayList<DynamicMenuVo> getMenuListByPid(String pid) {
        // A null or empty pid returns null rather than an empty list; other results are sorted in
        // place by MenuComparator.
        if (pid == null || pid.equals(""))
            return null;
        List<DynamicMenuVo> list = dynamicMenuDao.queryMenusByPid(pid);
        Collections.sort(list, menuComparator);
        return (ArrayList<DynamicMenuVo>) list;
    }
    
    /**
     * 快捷菜单
     * @param pid
     * @return
     */
    public ArrayList<DynamicMenuVo> getFavorMenuList(String pid) {

        // Keeps at most the first 7 menus after sorting: 10 stored menus yield the first 7, while
        // 4 yield all 4.
        List<DynamicMenuVo> favList = new ArrayList<>();
        List<DynamicMenuVo> list = dynamicMenuDao.queryDefaultFavorMenus(pid);
        DynamicMenuSortUtil.sort(list);

        for (int i = 0; i < 7; i++) {
            if(list.size()<=i){
                break;
            }
            DynamicMenuVo record = list.get(i);
            favList.add(record);
        }

        // Logging only; the returned list is not changed here.
        for (DynamicMenuVo dynamicMenuVo: favList
             ) {
            Logs.d(TAG, "-->isFavDefault:" + dynamicMenuVo.getIsFavDefault() + ", innerOrd:" + dynamicMenuVo.getMenuSort());
        }

        return (ArrayList<DynamicMenuVo>)favList;
    }

    /**
     * 加载编辑快捷菜单
     * @param pid
     * @return
     */
    public ArrayList<DynamicMenuVo> getEditFavorMenus(String pid) {
        // Returned in the DAO's order, without sorting.
        return (ArrayList<DynamicMenuVo>) dynamicMenuDao.queryEditFavorMunus(pid);
    }

    /**
     * 添加编辑快捷菜单信息
     * @param list
     * @param pid
     */
    public void addEditFavorMenu(ArrayList<DynamicMenuVo> list, String pid) {
        // Old entries for pid are deleted first, so an empty list clears the store. Each entry is
        // saved with its list index as position, so [A, B] stores A at 0 and B at 1.
        dynamicMenuDao.deleteEditFavorMenu(pid);
        if (list.size() <= 0)
            return;
        for (int i = 0; i < list.size(); i++) {
            DynamicMenuVo bean = list.get(i);
            dynamicMenuDao.addEditFavorMenu(bean, i, pid);
        }
    }

    /**
     * 加载默认快捷菜单到编辑快捷菜单
     * @param pid
     */
    public void loadDefaultMenuToFavor(String pid) {
        // Replaces the edit-favor store for pid with the custom home menus.
        List<DynamicMenuVo> defaultMenus =  dynamicMenuDao.queryCustomHomeMenus();
        addEditFavorMenu((ArrayList<DynamicMenuVo>)defaultMenus,pid);
    }

    /**
     * 查询可添加的快捷菜单列表
     * @return
     */
    public ArrayList<DynamicMenuVo> getCanAddMenuList() {
        List<DynamicMenuVo> canAddMenuList = dynamicMenuDao.queryCanAddFavorMenus();
        return (ArrayList<DynamicMenuVo>) canAddMenuList;
    }

    /**
     * 查询所有的menu
     * @return
     */
    public ArrayList<DynamicMenuVo> getAllMenu() {
        List<DynamicMenuVo> allMenuList = dynamicMenuDao.queryAllMenus();
        Logs.e("zzp","全部菜单个数："+allMenuList.size());
        return (ArrayList<DynamicMenuVo>) allMenuList;
    }
    
    /**
     * 保存自定义首页菜单
     * @param list
     */
    public void addCustomFavorMenus(List<DynamicMenuVo> list) {
        // Null or empty input writes nothing. Entries with isFavDefault "00" or "Y" are skipped,
        // and the rest go to addFavorMenuList even if none remain.
        if (list == null || list.size() == 0)
            return;
        List<DynamicMenuVo> customFavorMenus = new ArrayList<>();
        for (DynamicMenuVo dynamicMenuVo : list) {
            if ("00".equals(dynamicMenuVo.getIsFavDefault())||"Y".equals(dynamicMenuVo.getIsFavDefault())) {//默认菜单不更新
                
            } else {
                customFavorMenus.add(dynamicMenuVo);
            }
        }
        dynamicMenuDao.addFavorMenuList(customFavorMenus);
    }

    /**
     * 删除所有快捷菜单
     */
    public void deleteAllCustomFavorMenu() {
        dynamicMenuDao.deleteAllCustomFavorMenus();
    }

    /**
     * 删除自定义快捷菜单
     * @param bean
     */
    public void deleteCustomFavorMenu(DynamicMenuVo bean) {
        // A null bean is ignored, and a bean with isFavDefault "Y" is not deleted.
        if (bean == null)
            return;
        if (bean.getIsFavDefault().equals("Y")) {//默认菜单不删除
            
        } else {
            dynamicMenuDao.deleteCustomFavorMenu(bean);
        }
    }

    /**
     * A menu has children when querying by its menu id as pid returns a non-empty list.
     */
    public boolean isHasChildMenu(DynamicMenuVo bean) {
        List<DynamicMenuVo> list = dynamicMenuDao.queryMenusByPid(bean.getMenuId());
        return null != list && 0 != list.size();
    }

    public ArrayList<DynamicMenuVo> getMenuListByKeyword(String keyword) {
        List<DynamicMenuVo> list = dynamicMenuDao.queryMenusByKeyword(keyword);
        // Keyword results are sorted in place by DynamicMenuSortUtil.
        DynamicMenuSortUtil.sort(list);
        return (ArrayList<DynamicMenuVo>)list;
    }

    public ArrayList<String> queryHistoryKeywords() {
        return (ArrayList<String>) dynamicMenuDao.queryHistoryKeywords();
    }

    public void clearHistoryKeywords() {
        dynamicMenuDao.clearHistoryKeywords();
    }

    public void addMenuGroupFilter(String group) {
        // An empty group is ignored, and a group equal to the DAO's default group is not added as
        // a filter.
        if (StringTools.isEmpty(group))
            return;
        if (group.equals(dynamicMenuDao.queryDefaultMenuGroup())) {
            return;
        }
        dynamicMenuDao.addMenuGroupFilter(group);
    }

    public void clearMenuGroupFilter() {
        dynamicMenuDao.clearMenuGroupFilter();
    }

    /**
     * 菜单排序
     *  
     */
    public class MenuComparator implements Comparator<DynamicMenuVo> {
        @Override
        public int compare(DynamicMenuVo arg0, DynamicMenuVo arg1) {
            // Equal sort values compare as 0. Unparsable values are logged, ordered after
            // parsable ones and equal among themselves.
            Integer order0 = parseMenuSort(arg0);
            Integer order1 = parseMenuSort(arg1);
            if (order0 == null || order1 == null) {
                // Example: sort values "3" and "x" give -1, so "3" sorts first; "x" and "y" give
                // 0.
                return order0 == null ? (order1 == null ? 0 : 1) : -1;
            }
            return order0.compareTo(order1);
        }

        /**
         * Any exception, including a null sort string, non-digit text or a null vo, is logged and
         * becomes null; "12" parses to 12.
         */
        private Integer parseMenuSort(DynamicMenuVo vo) {
            try {
                return Integer.valueOf(vo.getMenuSort());
            } catch (Exception e) {
                Logs.d("PID_COMPARE0", "arg " + (vo == null ? null : vo.getMenuSort()));
                Logs.d("PID_COMPARE0", "arg " + (vo == null ? null : vo.getMenuId()));
                return null;
            }
        }
    }

    private DynamicMenuDao dynamicMenuDao;

    /**
     * Reads only the first line of the asset as the JSON body. If reading fails, json stays null
     * and Gson returns null, so the stored menus are kept.
     */
    public void getFromAssets(String fileName){
        String json = null;
        Gson gson  = null;
        try {
            InputStreamReader isr = new InputStreamReader(context.getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(isr);
            json = bufReader.readLine();
        } catch (Exception e) {
            e.printStackTrace();
        }
        gson = new Gson();
        // A parsed list replaces the stored menus as one group. The callback fires whatever the
        // result.
        DynamicMenuList menuList = gson.fromJson(json,DynamicMenuList.class);
        if(menuList != null){
            dynamicMenuDao.deleteAllMenus();
            // The new rows are written under the menu class the parsed list carries.
            dynamicMenuDao.addMenuList(menuList, menuList.getMenuClass());
        }

        if(loadMenuCallback!=null){
            loadMenuCallback.onFinish();
        }
    }

    /**
     * 查询全部menu（roleId 未使用）
     * @param roleId
     * @return
     */
    public ArrayList<DynamicMenuVo> queryMenusByRoleId(String roleId) {
        List<DynamicMenuVo> list = dynamicMenuDao.queryAllMenus();
        return (ArrayList<DynamicMenuVo>)list;
    }

    /**
     * roleId is not used; the custom home menus are returned.
     */
    public  ArrayList<DynamicMenuVo> queryHomeMenus(String roleId){
        List<DynamicMenuVo> list =  dynamicMenuDao.queryCustomHomeMenus();
        return (ArrayList<DynamicMenuVo>)list;
    }

    public ArrayList<DynamicMenuList> queryGroup(){
        // Each group's name and id come back as a DynamicMenuList entry.
        List<DynamicMenuList> list =  dynamicMenuDao.getGroupnameAndGroupid();
        return (ArrayList<DynamicMenuList>)list;
    }

    public ArrayList<DynamicMenuVo> queryAllMenu(String groupid){
        // Menus of one group id, in the DAO's order.
        List<DynamicMenuVo> list = dynamicMenuDao.queryGroupMenus(groupid);
        return (ArrayList<DynamicMenuVo>)list;
    }


}
