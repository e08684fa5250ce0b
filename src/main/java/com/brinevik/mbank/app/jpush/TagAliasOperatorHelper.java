package com.brinevik.mbank.app.jpush;

import android.content.Context;

import com.brinevik.logs.Logs;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;

/**
 * Sets or deletes the JPush alias / tags. Actions: 2 set, 3 delete (the codes JPushUtil passes),
 * under the caller's sequence number.
 */
public class TagAliasOperatorHelper {

    private static final String TAG = "TagAliasOperatorHelper";

    public static final int ACTION_SET = 2;
    public static final int ACTION_DELETE = 3;

    /** Sequence number of the last operation; callers bump it before each operation. */
    public static int sequence = 1;

    private static TagAliasOperatorHelper instance;

    /**
     * Lazily created once; synchronized so that two threads cannot both create it.
     */
    public static synchronized TagAliasOperatorHelper getInstance() {
        if (instance == null) {
            instance = new TagAliasOperatorHelper();
        }
        return instance;
    }

    /** Performs the alias or tag action of the bean under the given sequence number. */
    public void handleAction(Context context, int seq, TagAliasBean bean) {
        // With a null context or bean nothing is done and nothing is logged.
        if (context == null || bean == null) {
            return;
        }
        // isAliasAction picks which pair of JPush calls runs. tags is not read for alias actions,
        // and alias is not read for tag actions.
        if (bean.isAliasAction) {
            switch (bean.action) {
                case ACTION_SET:
                    // JPush returns seq with the result of this operation, so the caller can match
                    // the answer to this call.
                    JPushInterface.setAlias(context, seq, bean.alias);
                    break;
                case ACTION_DELETE:
                    // Takes no alias: whatever alias is set is removed.
                    JPushInterface.deleteAlias(context, seq);
                    break;
                // Any code other than 2 or 3 only logs a warning and makes no JPush call.
                default:
                    Logs.w(TAG, "unsupported alias action " + bean.action);
                    break;
            }
        } else {
            switch (bean.action) {
                case ACTION_SET:
                    // setTags replaces the whole tag set; deleteTags removes only the given tags.
                    JPushInterface.setTags(context, seq, bean.tags);
                    break;
                case ACTION_DELETE:
                    JPushInterface.deleteTags(context, seq, bean.tags);
                    break;
                default:
                    Logs.w(TAG, "unsupported tag action " + bean.action);
                    break;
            }
        }
    }

    /** One alias or tag operation. */
    public static class TagAliasBean {
        public int action;
        public Set<String> tags;
        public String alias;
        public boolean isAliasAction;
    }
}
