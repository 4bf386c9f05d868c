package com.ixvovo.application.setting.maincv;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.bean.WSChooseBean;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.setting.SettingActivity;
import com.ixvovo.application.setting.adapter.WSChooseAdapter;
import com.ixvovo.application.setting.view.WsCenterView;
import com.ixvovo.extreme.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Language page: one row per language Strings offers, the current one checked. Choosing a row
 * switches the app language (Strings persists it and broadcasts the change) and goes back.
 */
public class WSLanguageCV extends WsCenterView implements AdapterView.OnItemClickListener {

    private Context mContext;
    private List<WSChooseBean> mWsChooseBeans = new ArrayList<WSChooseBean>();

    public WSLanguageCV(Context context) {
        super(context);
        mContext = context;
        String current = Strings.getLanguage();
        // Rows follow the order of Strings.LANGUAGES, so a list position indexes mWsChooseBeans
        // directly.
        for (String language : Strings.LANGUAGES) {
            WSChooseBean bean = new WSChooseBean();
            bean.setWSChTitle(getLanguageName(language));
            bean.setWSChInfo(language);
            // Only the row whose code equals the current language is checked; if the current one
            // is not in LANGUAGES, no row is.
            bean.setChSelect(language.equals(current));
            mWsChooseBeans.add(bean);
        }
        mSettingListview.setAdapter(new WSChooseAdapter(context, mWsChooseBeans, null));
        mSettingListview.setOnItemClickListener(this);
    }

    /**
     * A language without a case here shows its raw code as its title.
     */
    private String getLanguageName(String language) {
        switch (language) {
            case "english":
                return Strings.getString(R.string.Settings_Language_English, mContext);
            case "schinese":
                return Strings.getString(R.string.Settings_Language_SChinese, mContext);
            default:
                return language;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String language = mWsChooseBeans.get(position).getWSChInfo();
        LogWD.writeMsg(this, 8, "choose language: " + language);
        // Picking the language already in use skips setLanguage, so nothing is persisted or
        // broadcast, but the page still closes. Without a handler (setmHandler not called), the
        // language changes and the page stays.
        if (!language.equals(Strings.getLanguage())) {
            Strings.setLanguage(mContext, language);
        }
        // what 1 pops this page off the settings stack
        if (mHandler != null) {
            mHandler.sendEmptyMessage(SettingActivity.HANDLER_MESSAGE_CONTENTVIEW_REMOVE);
        }
    }
}
