/*
 * Picks the permission set for the running SDK level: media images on API 33 and up, external
 * storage read and write below that. It then requests only the missing permissions under request
 * code 1001. When that request comes back with any denial, and a requested permission reports that
 * the system would not show a rationale, a dialog offers to open this app's settings page.
 * Subclasses call `hasMissingPermissions` and then `requestRequiredPermissions`. The result
 * handler stores its dialog in `permissionDialog` for the button listeners.
 */
package com.jalnenor.userfeedback.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.feedback.util.UiUtils;

import com.jalnenor.userfeedback.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends BaseActivity {
    private static final String TAG = "PermissionActivity";
    /**
     * Checked and requested only below API 33.
     */
    public static final String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Checked and requested only on API 33 and up.
     */
    public static final String[] mediaPermissions = {Manifest.permission.READ_MEDIA_IMAGES};
    /**
     * The last dialog built by the result handler. Both button listeners dismiss through this
     * field, reading it at click time.
     */
    public AlertDialog permissionDialog;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty arrays come back when the request is interrupted, and that case falls through to
        // the toast.
        if (permissions.length > 0 && grantResults.length > 0) {
            // Must equal the code used in `requestRequiredPermissions`; any other code is ignored.
            if (requestCode == 1001) {
                boolean forbidden = false;
                boolean allGranted = true;
                // Stops at the first result that is not granted. Results of granted and denied
                // give `allGranted` false at index 1.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                }
                // A false rationale after a denial means the system will not show the prompt
                // again, so the only route left is the settings page. The first requested
                // permission reporting false sets `forbidden`.
                if (!allGranted) {
                    for (String p : permissions) {
                        if (!shouldShowRequestPermissionRationale(p)) {
                            forbidden = true;
                            break;
                        }
                    }
                }
                if (forbidden && !allGranted) {
                    View.OnClickListener onButtonClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (permissionDialog != null) permissionDialog.dismiss();
                            Context context = PermissionActivity.this;
                            if (context != null) {
                                try {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // The "package" URI with this package name opens this app's
                                    // own details page rather than the general settings list.
                                    intent.setData(Uri.fromParts("package", PermissionActivity.this.getPackageName(), null));
                                    context.startActivity(intent);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };
                    View.OnClickListener onCancelClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (permissionDialog != null) permissionDialog.dismiss();
                        }
                    };
                    DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    };
                    AlertDialog dialog = new AlertDialog.Builder(PermissionActivity.this).create();
                    View view = LayoutInflater.from(PermissionActivity.this).inflate(R.layout.dialog_permissions, null);
                    dialog.setView(view);
                    dialog.show();
                    UiUtils.initDialog(PermissionActivity.this, dialog, view);
                    TextView textView = view.findViewById(R.id.dialog_title);
                    textView.setText(getString(R.string.storage_permission));
                    TextView yes = view.findViewById(R.id.yes);
                    yes.setOnClickListener(onButtonClickListener);
                    TextView no = view.findViewById(R.id.no);
                    no.setOnClickListener(onCancelClickListener);
                    dialog.setOnDismissListener(onDismissListener);

                    // Saved after the dialog is built, so the listeners above find it when
                    // clicked.
                    permissionDialog = dialog;
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.storage_permission), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取需要申请的权限
     * @return list
     */
    public final List<String> getMissingPermissions() {
        List<String> missingPermissions = new ArrayList<>();
        // TIRAMISU is API 33, where image access is its own permission.
        boolean atLeastTiramisu = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
        if (atLeastTiramisu) {
            for (String permission : mediaPermissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    missingPermissions.add(permission);
                }
            }
        } else {
            for (String permission : storagePermissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    missingPermissions.add(permission);
                }
            }
        }
        // An empty list means every permission for this SDK level is already granted.
        return  missingPermissions;
    }

    /**
     * 是否需要申请权限
     */
    public boolean hasMissingPermissions() {
        // Calls the same check as `requestRequiredPermissions`, so the two agree on what is
        // missing.
        List<String> missingPermissions = getMissingPermissions();
        boolean isNeedRequestPermissions = !missingPermissions.isEmpty();
        Log.d(TAG, "isNeedRequestPermissions = " + isNeedRequestPermissions);
        return isNeedRequestPermissions;
    }

    public void requestRequiredPermissions() {
        List<String> missingPermissions = getMissingPermissions();
        boolean needRequestPermissions = !missingPermissions.isEmpty();
        Log.d(TAG, "needRequestPermissions = " + needRequestPermissions);
        if (needRequestPermissions) {
            // The array holds only the permissions still missing, so granted ones are not asked
            // again.
            String[] permissions = missingPermissions.toArray(new String[missingPermissions.size()]);
            int requestCode = 1001;
            validateRequestPermissionsRequestCode(requestCode);
            requestPermissions(permissions, requestCode);
        }
    }
}
