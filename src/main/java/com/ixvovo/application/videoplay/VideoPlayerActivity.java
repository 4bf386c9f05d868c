package com.ixvovo.application.videoplay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvovo.application.bean.FileNode;
import com.ixvovo.application.filemanager.handler.InitCameraDataInstance;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.NotifyCode;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.i4seasonUtil.VideoUtils;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.videoplay.handler.VlcPlayHandler;
import com.ixvovo.extreme.R;

/**
 * Plays one video of the file manager's video list. VlcPlayHandler opens and starts the video
 * once the video surface is created and reports the player state through mHandler.
 */
public class VideoPlayerActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private ImageView mPlayPause;
    private TextView mPosition;
    private TextView mLength;
    private SeekBar mSeekBar;
    private VlcPlayHandler mPlayHandler;
    private boolean isSeeking = false;
    private DeviceInsertReceiver mReceiver;

    /**
     * Created with the activity on the main thread, so messages are handled there and may touch
     * the views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constant.VIDEO_PLAY: // playing
                    mPlayPause.setImageResource(R.drawable.ic_video_pause);
                    break;
                case Constant.VIDEO_PAUSE: // paused
                    mPlayPause.setImageResource(R.drawable.ic_video_play);
                    break;
                case Constant.VIDEO_PLAY_COMPLETION: // reached the end
                    mPlayPause.setImageResource(R.drawable.ic_video_play);
                    mSeekBar.setProgress(mSeekBar.getMax());
                    // The position text is copied from the length text, so both show the same time
                    // at the end.
                    mPosition.setText(mLength.getText());
                    break;
                case Constant.HANDLER_MSG_DISPLAY_CURRENT_PLAY_TIME: // one-second tick
                    showPosition(mPlayHandler.getCurrentPosition(), mPlayHandler.getDuration());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        // The extras must hold a position inside the video list of InitCameraDataInstance, or this
        // throws.
        int position = getIntent().getExtras().getInt(Constant.FILENODE_OPEN_POSITION);
        FileNode fileNode = InitCameraDataInstance.getInstance().getFileVideoArray().get(position);
        LogWD.writeMsg(this, 8, "play video: " + fileNode.getmFilePath());

        ImageView back = (ImageView) findViewById(R.id.video_player_back);
        TextView title = (TextView) findViewById(R.id.video_player_title);
        mPlayPause = (ImageView) findViewById(R.id.video_player_play);
        mPosition = (TextView) findViewById(R.id.video_player_position);
        mLength = (TextView) findViewById(R.id.video_player_length);
        mSeekBar = (SeekBar) findViewById(R.id.video_player_seekbar);
        title.setText(fileNode.getmFileName());
        // Shows zero times until the player reports any.
        showPosition(0, 0);
        back.setOnClickListener(this);
        mPlayPause.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);

        // Built here, before the surface exists, so its surface callback starts the playback.
        mPlayHandler = new VlcPlayHandler((SurfaceView) findViewById(R.id.video_player_subtitles),
                (FrameLayout) findViewById(R.id.video_player_frame),
                (SurfaceView) findViewById(R.id.video_player_surface),
                mHandler, fileNode.getmFilePath(), this);

        mReceiver = new DeviceInsertReceiver();
        // Any device insert notification closes this screen; see DeviceInsertReceiver.
        UtilTools.registerReceiver(this, mReceiver, new IntentFilter(NotifyCode.DEVICE_INSERT_NOTIFY));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        mPlayHandler.destory();
        // Drops messages still queued, so none reaches the views after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void showPosition(long position, long length) {
        // While the user drags, ticks leave the bar and the times alone, so the thumb does not
        // jump back.
        if (isSeeking) {
            return;
        }
        // The bar's max is the length itself, so its progress is in the player's time unit and
        // goes straight to seekTo.
        mSeekBar.setMax((int) length);
        mSeekBar.setProgress((int) position);
        mPosition.setText(VideoUtils.timeToStr((int) position));
        mLength.setText(VideoUtils.timeToStr((int) length));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_player_back:
                finish();
                break;
            case R.id.video_player_play:
                // canPause() true is taken as playing, so the button pauses; otherwise it plays.
                if (mPlayHandler.canPause()) {
                    mPlayHandler.pause();
                } else {
                    mPlayHandler.play();
                }
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Only drags update the text here; showPosition sets it for progress changed by the
            // code.
            mPosition.setText(VideoUtils.timeToStr(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Cleared before seeking, so the next tick shows the new position.
        isSeeking = false;
        mPlayHandler.seekTo(seekBar.getProgress());
    }

    private class DeviceInsertReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogWD.writeMsg(this, 8, "VideoPlayerActivity onReceive() action = " + intent.getAction());
            finish();
        }
    }
}
