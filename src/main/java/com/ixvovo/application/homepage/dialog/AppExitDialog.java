/*
 * Shows a confirmation dialog before leaving the app, with a title, a message and two buttons
 * whose texts come from Strings using the stored context. onCreate sets the layout first, then
 * initView looks up the views and fills their text, then initListener makes this dialog the click
 * listener of both buttons. The listeners can only be attached once initView has found the views.
 * Cancel only closes the dialog; OK closes it and then ends the app's own process.
 */
package com.ixvovo.application.homepage.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvovo.application.Language.Strings;
import com.ixvovo.extreme.R;

public class AppExitDialog extends Dialog implements View.OnClickListener {

    private TextView mAppExitTitle;
    private TextView mAppExitContent;
    private TextView mAppExitCancel;
    private TextView mAppExitOk;
    private Context mContext;

    /**
     * This constructor leaves mContext null, and initView still passes mContext to
     * Strings.getString; only the themed constructor stores the context.
     */
    public AppExitDialog(Context context) {
        super(context);
    }

    public AppExitDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.dialog_app_exit_file);
        initView();
        initListener();
    }

    private void initView() {
        mAppExitTitle = (TextView) findViewById(R.id.dialog_app_exit_title);
        mAppExitContent = (TextView) findViewById(R.id.dialog_app_exit_content);
        mAppExitCancel = (TextView) findViewById(R.id.dialog_bottom_button_cancel);
        mAppExitOk = (TextView) findViewById(R.id.dialog_bottom_button_ok);

        mAppExitTitle.setText(Strings.getString(R.string.App_Exit_Title, mContext));
        mAppExitContent.setText(Strings.getString(R.string.App_Exit_Title_Content, mContext));
        mAppExitCancel.setText(Strings.getString(R.string.App_Button_Cancel, mContext));
        mAppExitOk.setText(Strings.getString(R.string.App_Button_OK, mContext));

    }

    private void initListener() {
        mAppExitCancel.setOnClickListener(this);
        mAppExitOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the two button ids are handled; a click from any other view does nothing.
        switch (view.getId()){
            case R.id.dialog_bottom_button_cancel:
                dismiss();
                break;
            case R.id.dialog_bottom_button_ok:
                dismiss();
                // Killing the process with its own pid ends the whole app at once, without
                // finishing activities first.
                android.os.Process.killProcess(android.os.Process.myPid());
                break;

        }


    }
}
