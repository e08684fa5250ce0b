/*
 * Sorts a menu list in place with a YTComparator built for DynamicMenuVo; the manager uses it for
 * shortcut and keyword lists.
 */
package com.brinevik.mbank.app.utils.menu;

import com.brinevik.mbank.app.utils.menu.entity.DynamicMenuVo;
import com.brinevik.utils.YTComparator;

import java.util.Collections;
import java.util.List;

public class DynamicMenuSortUtil {

    /**
     * 按 YTComparator 排序
     * @param object
     */
    public static void sort(List<DynamicMenuVo> object) {
        Collections.sort(object, new YTComparator(DynamicMenuVo.class));
    }

}
