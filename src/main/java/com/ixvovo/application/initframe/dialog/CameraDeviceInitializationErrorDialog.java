package com.ixvovo.application.initframe.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvovo.application.Language.Strings;
import com.ixvovo.extreme.R;

/**
 * Shows the camera initialisation error text it is given; OK closes it.
 */
public class CameraDeviceInitializationErrorDialog extends Dialog {

    /**
     * Kept for the localised button label.
     */
    private Context mContext;
    private String mContent;

    public CameraDeviceInitializationErrorDialog(Context context, int theme, String content) {
        super(context, theme);
        this.mContext = context;
        this.mContent = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_camera_init_error);
        TextView content = (TextView) findViewById(R.id.dialog_camera_error_content);
        TextView ok = (TextView) findViewById(R.id.dialog_bottom_button_ok);
        // Shown exactly as given; null shows an empty text.
        content.setText(mContent);
        ok.setText(Strings.getString(R.string.App_Button_OK, mContext));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK only closes the dialog; the caller decides what happens next.
                dismiss();
            }
        });
    }
}
