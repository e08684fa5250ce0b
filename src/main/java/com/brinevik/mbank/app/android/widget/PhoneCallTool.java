/*
 * Asks the user to confirm dialing a phone number and, on "是", opens the system dialer with that
 * number filled in. showCallDialog stores the context and number in static fields, and makeCall
 * reads them later from the positive button's click handler, so each new dialog overwrites what
 * earlier ones will dial. A reflective AppOps check helper reads the same stored context.
 */
package com.brinevik.mbank.app.android.widget;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;

import com.brinevik.android.dialog.CommentPointDialog;
import com.brinevik.mbank.app.R;
import com.brinevik.utils.ValidateTools;

import java.lang.reflect.Method;

/**
 *打电话
 */
public class PhoneCallTool {
    
    /**
     * Written by showCallDialog and read by makeCall and checkPermission; static, so the most
     * recently built dialog decides the number any open dialog dials.
     */
    private static String mPhotoNumber;
    private static Context mContext;

    public  static final Dialog showCallDialog(final Context context, String photoNumber){
        mContext = context;

        mPhotoNumber = photoNumber;

        // 填写的是数字,弹框提示是否拨号,否则不操作
        if (!ValidateTools.isNumOnly(mPhotoNumber.replace("-", ""))) {
            // Hyphens are removed only for this digit check, and the tel: URI later keeps them;
            // input that is not all digits yields null and no dialog, so callers must handle null.
            return null;
        }

        CommentPointDialog.Builder builder = new CommentPointDialog.Builder(context);
        builder.setTitle("提示")
                .setContent(context.getResources().getString(R.string.dial_or_not))
                .setNegativeButton("否",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        makeCall();
                    }
                });

        // The dialog is returned without being shown; showing it is up to the caller.
        return builder.create();
    }

    private static void makeCall() {
        // 打开拨号界面
        Uri uriTel = Uri.parse("tel:" + mPhotoNumber);

        // ACTION_DIAL only opens the dialer with the number filled in, and the user still has to
        // place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, uriTel);
        mContext.startActivity(intent);
    }

    /**
     * 检查是否有权限
     *
     * @param op 对应AppOps
     * @return checkOp的结果，失败时为0
     */
    private static int checkPermission(int op) {
        // AppOpsManager exists only from API 19; on older versions, or when the reflective call
        // throws, the method falls through and returns 0.
        if (Build.VERSION.SDK_INT >= 19) {
            AppOpsManager manager = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
            try {
                // checkOp(int, int, String) is looked up by reflection and invoked with the
                // calling uid and this app's package name.
                Method method = manager.getClass().getDeclaredMethod("checkOp", int.class, int.class, String.class);
                method.setAccessible(true);
                return (int) method.invoke(manager, op, Binder.getCallingUid(), mContext.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

}
