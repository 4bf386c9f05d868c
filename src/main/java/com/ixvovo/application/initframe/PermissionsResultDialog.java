package com.ixvovo.application.initframe;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.ixvovo.application.Language.Strings;
import com.ixvovo.extreme.R;

/**
 * Shown when a storage or media permission was refused. It names the permissions still missing
 * and offers the app's system settings page or leaving the app.
 */
public class PermissionsResultDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept because getContext() would return the themed wrapper the Dialog builds around the
     * context. That wrapper is never an Activity, so the exit check below would always fail.
     */
    private Context mContext;

    public PermissionsResultDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permissions_result);
        TextView content = (TextView) findViewById(R.id.dialog_permissions_content);
        TextView settings = (TextView) findViewById(R.id.dialog_bottom_button_ok);
        TextView exit = (TextView) findViewById(R.id.dialog_bottom_button_cancel);
        // Built once, when the dialog is created; a permission granted while it is showing does
        // not change the text.
        content.setText(getMissingText());
        settings.setText(Strings.getString(R.string.Permissions_Dialog_Settings, mContext));
        exit.setText(Strings.getString(R.string.Permissions_Dialog_Exit, mContext));
        settings.setOnClickListener(this);
        exit.setOnClickListener(this);
    }

    /** The same permissions InitFrameActivity asks for, listed while still denied. */
    private String getMissingText() {
        String[] permissions;
        int[] names;
        // From Android 13 on, the media permissions are asked for instead of storage. In each
        // branch names[i] labels permissions[i], so both arrays must keep the same length and
        // order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
            names = new int[]{R.string.Permissions_Dialog_Read_Images, R.string.Permissions_Dialog_Read_Video};
        } else {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            names = new int[]{R.string.Permissions_Dialog_Read_Storage, R.string.Permissions_Dialog_Write_Storage};
        }
        StringBuilder text = new StringBuilder(Strings.getString(R.string.Permissions_Dialog_Content, mContext));
        // When nothing is denied any more, only the intro text is shown.
        for (int i = 0; i < permissions.length; i++) {
            if (mContext.checkSelfPermission(permissions[i]) == PackageManager.PERMISSION_DENIED) {
                text.append("\n- ").append(Strings.getString(names[i], mContext));
            }
        }
        return text.toString();
    }

    @Override
    public void onClick(View view) {
        // Closed first, so its window is gone before the activity finishes or the settings page
        // covers it.
        dismiss();
        switch (view.getId()) {
            case R.id.dialog_bottom_button_ok:
                // The start page checks the permissions again when it comes back to the front.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", mContext.getPackageName(), null));
                mContext.startActivity(intent);
                break;
            case R.id.dialog_bottom_button_cancel:
                // With a context that is not an Activity, Exit only closes the dialog.
                if (mContext instanceof Activity) {
                    ((Activity) mContext).finish();
                }
                break;
        }
    }
}
