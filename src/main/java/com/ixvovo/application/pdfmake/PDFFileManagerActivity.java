package com.ixvovo.application.pdfmake;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.AppSrceenInfo;
import com.ixvovo.application.i4seasonUtil.FileUtil;
import com.ixvovo.application.i4seasonUtil.NotifyCode;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.extreme.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * PDF history: the reports saved in the PDF folder, newest first. Tapping one shares it.
 */
public class PDFFileManagerActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Read once in onCreate; files added or removed while the page is open are not shown.
     */
    private List<File> mPdfFiles = new ArrayList<File>();
    private PDFRegisterReceiver mRegisterBoadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_file_manager);
        setPhoneOrLand();
        ImageView back = (ImageView) findViewById(R.id.app_topbar_left_image);
        TextView title = (TextView) findViewById(R.id.app_topbar_center_text);
        TextView empty = (TextView) findViewById(R.id.pdf_file_empty);
        ListView list = (ListView) findViewById(R.id.pdf_file_list);
        title.setText(Strings.getString(R.string.PDF_Show_History, this));
        empty.setText(Strings.getString(R.string.PDF_History_Empty, this));
        back.setImageResource(R.drawable.app_back_selecter);
        back.setOnClickListener(this);

        loadPdfFiles();
        // The empty text shows only when no PDF was found.
        empty.setVisibility(mPdfFiles.isEmpty() ? View.VISIBLE : View.GONE);
        list.setAdapter(new PdfFileAdapter());
        list.setOnItemClickListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(NotifyCode.DEVICE_STATUS_CHANGE_NOTIFY);
        filter.addAction(NotifyCode.DEVICE_INSERT_NOTIFY);
        mRegisterBoadcastReceiver = new PDFRegisterReceiver();
        // onDestroy unregisters this receiver; registering and unregistering must stay paired.
        UtilTools.registerReceiver(this, mRegisterBoadcastReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mRegisterBoadcastReceiver);
    }

    private void loadPdfFiles() {
        mPdfFiles.clear();
        // listFiles gives null when the folder is missing or unreadable; the list then stays
        // empty.
        File[] files = new File(AppPathInfo.getSavePdfPath()).listFiles();
        if (files != null) {
            for (File file : files) {
                // Folders are skipped; the extension check ignores case, so "Report.PDF" is
                // listed.
                if (file.isFile() && file.getName().toLowerCase().endsWith(".pdf")) {
                    mPdfFiles.add(file);
                }
            }
        }
        // Long.compare avoids the overflow a subtraction of times could give. Example: 2000 and
        // 1000 ms put the 2000 file first.
        Collections.sort(mPdfFiles, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Files with equal times keep their listFiles order, since Collections.sort is
                // stable.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        LogWD.writeMsg(this, 8, "PDF history files: " + mPdfFiles.size());
    }

    private void setPhoneOrLand() {
        if (AppSrceenInfo.getInstance().isPhoneVersion()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.app_topbar_left_image) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mPdfFiles directly, which holds only while the list has no header
        // view.
        FileUtil.shareDoc(mPdfFiles.get(position).getPath(), this);
    }

    private class PdfFileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mPdfFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return mPdfFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled rows get both texts set again, so no old name or date stays.
                convertView = LayoutInflater.from(PDFFileManagerActivity.this).inflate(R.layout.pdf_file_item, parent, false);
            }
            File file = mPdfFiles.get(position);
            ((TextView) convertView.findViewById(R.id.pdf_file_name)).setText(file.getName());
            ((TextView) convertView.findViewById(R.id.pdf_file_date)).setText(UtilTools.getTimeFromLong(file.lastModified()));
            return convertView;
        }
    }

    /** A device status change or a new device sends the user back to the start page. */
    private class PDFRegisterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogWD.writeMsg(this, 8, "PDFFileManagerActivity onReceive() action = " + intent.getAction());
            // The start page is brought forward first, then this page is closed.
            MainFrameHandleInstance.getInstance().showInitActivity(PDFFileManagerActivity.this);
            finish();
        }
    }
}
