/*
 * Wraps JPush SDK setup and alias and tag operations. initJpush sets debug logging, initializes
 * the SDK, asks it to delete the alias under the current JPushTag, then increments JPushTag. The
 * alias and tag helpers build a TagAliasBean with action 2 for set and 3 for delete, bump the
 * shared TagAliasOperatorHelper.sequence and hand the bean to the helper singleton.
 */
package com.brinevik.mbank.app.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;

import java.util.Set;

public class JPushUtil {

    /** jpush tag  每次初始化自增 */
    private static int JPushTag = 0;

    public static void initJpush(Context context, boolean isDebug) {
        // 设置开启日志,发布时请关闭日志
        JPushInterface.setDebugMode(isDebug);
        JPushInterface.init(context);
        //清除冗余的别名
        JPushInterface.deleteAlias(context, JPushTag);
        // Incremented after the delete, so the first init deletes under 0 and later alias requests
        // carry 1.
        JPushTag++;
    }

    public static void setJPushAlias(Context context, String aliases) {
        operateAlias(2, aliases, context);
    }

    public static void deleteJPushAlias(Context context) {
        // Deleting needs no alias value, so null is passed.
        operateAlias(3, null, context);
    }

    public static void setJPushTag(Context context, Set<String> tags) {
        operateTag(2, tags, context);
    }

    public static void deleteJPushTag(Context context, Set<String> tags) {
        operateTag(3, tags, context);
    }

    private static void operateAlias(int action, String aliases, Context context) {
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = action;
        TagAliasOperatorHelper.sequence++;
        tagAliasBean.alias = aliases;
        tagAliasBean.isAliasAction = true;
        // Alias requests are keyed by JPushTag, whereas tag requests are keyed by the helper's
        // sequence.
        TagAliasOperatorHelper.getInstance().handleAction(context, JPushTag, tagAliasBean);
    }

    private static void operateTag(int action, Set<String> tags, Context context) {
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = action;
        TagAliasOperatorHelper.sequence++;
        tagAliasBean.tags = tags;
        tagAliasBean.isAliasAction = false;
        TagAliasOperatorHelper.getInstance().handleAction(context, TagAliasOperatorHelper.sequence, tagAliasBean);
    }

    public static String getJPushRegistrationID(final Context context){
        return  JPushInterface.getRegistrationID(context);
    }

    public static void onNotificationClicked(Context context, NotificationMessage notificationMessage){

    }
}
