package com.ixvovo.application.setting.maincv;

import android.content.Context;
import android.widget.TextView;

import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.setting.view.CenterView;
import com.ixvovo.extreme.R;

/**
 * Contact page opened from the About page.
 */
public class WsAboutConnectionCv extends CenterView {

    public WsAboutConnectionCv(Context context) {
        super(context);
        // Inflating with this view as root attaches the layout here, so findViewById below can
        // find the text.
        getInflater().inflate(R.layout.ws_about_connection, this);
        TextView content = (TextView) findViewById(R.id.app_about_connection_content);
        // Read through Strings, so the text is in the app language at the time the page is built.
        content.setText(Strings.getString(R.string.Settings_About_Connection_Content, context));
    }
}
