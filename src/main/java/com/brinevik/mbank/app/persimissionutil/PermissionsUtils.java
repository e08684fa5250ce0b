/*
 * Process-wide singleton that checks runtime permissions, requests the missing ones and reports
 * the outcome to one IPermissionsResult callback. chekPermissions stores the callback and request
 * code. Below API 23, or with nothing missing, it reports success at once; otherwise it opens the
 * system dialog, and the caller's screen must forward its onRequestPermissionsResult here. That
 * method matches the stored code, reports pass or forbit, and clears the callback so each answer
 * is delivered once. alertPromptJump stands apart and opens an app-settings prompt built on
 * NewFingerprintDialog.
 */
package com.brinevik.mbank.app.persimissionutil;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.newdialog.NewFingerprintDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime-permission helper: asks for the permissions not yet held and reports back through
 * IPermissionsResult (all granted: passPermissons, else forbitPermissons). The screen that asked
 * hands its onRequestPermissionsResult on to {@link #onRequestPermissionsResult}.
 */
public class PermissionsUtils {

    /**
     * Only one pending request is held: a second chekPermissions before the answer replaces the
     * callback and code of the first.
     */
    private static PermissionsUtils permissionsUtils;

    private IPermissionsResult permissionsResult;
    /**
     * -1 until the first check.
     */
    private int requestCode = -1;

    private PermissionsUtils() {
    }

    public static synchronized PermissionsUtils getInstance() {
        if (permissionsUtils == null) {
            permissionsUtils = new PermissionsUtils();
        }
        return permissionsUtils;
    }

    /**
     * Checks the permissions; those not held are requested with requestCode, through the fragment
     * when one is given (so that its onRequestPermissionsResult is called), else the activity.
     */
    public void chekPermissions(Activity context, String[] permissions, int requestCode, Fragment fragment,
                                IPermissionsResult permissionsResult) {
        // Stored before any branch, so the immediate-pass paths below also leave them set.
        this.permissionsResult = permissionsResult;
        this.requestCode = requestCode;
        // Before Android 6.0 (API 23) permissions are granted at install time, so success is
        // reported without any check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            permissionsResult.passPermissons(requestCode);
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Only permissions not yet granted are requested; for example, asking for camera and
            // storage with camera already granted requests only storage.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            permissionsResult.passPermissons(requestCode);
        } else if (fragment != null) {
            // Going through the fragment delivers the answer to the fragment's
            // onRequestPermissionsResult, otherwise it goes to the activity's.
            fragment.requestPermissions(missing.toArray(new String[0]), requestCode);
        } else {
            ActivityCompat.requestPermissions(context, missing.toArray(new String[0]), requestCode);
        }
    }

    /** Answer of the system dialog for the last chekPermissions; other request codes are ignored. */
    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        // Ignores answers that arrive after the callback was cleared, or that carry another
        // request code.
        if (permissionsResult == null || requestCode != this.requestCode) {
            return;
        }
        // Empty grantResults (an interrupted request) count as denied, and a single denied entry
        // makes the whole request denied.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        // The field is cleared before the call, so a chekPermissions made from inside the callback
        // installs its own callback without it being wiped afterwards.
        IPermissionsResult callback = permissionsResult;
        permissionsResult = null;
        if (granted) {
            callback.passPermissons(requestCode);
        } else {
            // Passes this so the callback can go on to call alertPromptJump.
            callback.forbitPermissons(requestCode, this);
        }
    }

    /**
     * "Go to settings" prompt. Shown only when alterFlag is true; noButtonFlag shows the cancel
     * button; finishOnCancel closes the activity when the user cancels.
     */
    public void alertPromptJump(final Activity activity, String message, String noText, String yesText,
                                boolean noButtonFlag, boolean alterFlag, final boolean finishOnCancel) {
        // With alterFlag false nothing is shown and nothing happens.
        if (!alterFlag) {
            return;
        }
        final NewFingerprintDialog dialog = new NewFingerprintDialog(activity, R.style.fingerprint_dialog_style);
        dialog.setImageFlag(false);
        dialog.setTitleFlag(true);
        dialog.setNoButtonFlag(noButtonFlag);
        // The gap view follows the visibility of the cancel button.
        dialog.setDialogGapFlag(noButtonFlag);
        dialog.setTitle("温馨提示");
        // The back key cannot close the prompt either, so the user has to pick a button.
        dialog.setCancelable(false);
        dialog.setMessage(message);
        // A null noText or yesText keeps the layout's label, since the listener setters ignore
        // null text.
        dialog.setNoOnclickListener(noText, new NewFingerprintDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                dialog.dismiss();
                if (finishOnCancel) {
                    activity.finish();
                }
            }
        });
        dialog.setYesOnclickListener(yesText, new NewFingerprintDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                dialog.dismiss();
                // Opens the system details page of this app, where permissions can be granted by
                // hand; the activity stays open.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            }
        });
        dialog.show();
    }

    public interface IPermissionsResult {
        void passPermissons(int requestCode);

        void forbitPermissons(int requestCode, PermissionsUtils permissionsUtils);
    }
}
