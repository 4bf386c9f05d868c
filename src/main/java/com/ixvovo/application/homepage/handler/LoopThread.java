/*
 * Runs a drawing loop on its own thread: each pass pulls one frame from the USB or Wi-Fi camera
 * API and decodes it into a bitmap, rotated as Constant asks. The bitmap is then scaled, zoomed
 * and panned and drawn onto the SurfaceHolder's canvas. The same pass watches the frame's take
 * field for the device's photo and record keys and posts messages to mHandler. While recording is
 * on, it also hands unrotated frames to the recorder singleton. Rotation, zoom, pan offsets,
 * recording flags and frame sizes are all shared through static Constant fields. The intended call
 * order is setmHandler, setRunning(true) and then start(); recording starts with startSendRecoder
 * and stops with sendFinishRecoder, after which the recorder's callback finishes the file.
 */
package com.ixvovo.application.homepage.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.renvenix.UStorageDeviceCommandAPI;
import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.jni.UStorageDeviceModule;
import com.serenegiant.usb.Video;
import com.ixvovo.application.homepage.HomepageActivity;
import com.ixvovo.application.homepage.recoder.I4seasonRecoderInstanse;
import com.ixvovo.application.homepage.recoder.RecoderVideoRunable;
import com.ixvovo.application.homepage.view.MicroscopeSurfaceView;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.FileUtil;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.logmanage.LogWD;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

import org.videolan.libvlc.Media;

/**
 * 需要用来显示图片的线程
 */
public class LoopThread extends Thread implements RecoderVideoRunable.RecoderDelegate {

	/**
	 * Also serves as the lock in run, so a frame is never drawn while other code holds the same
	 * holder's lock.
	 */
	private SurfaceHolder surfaceHolder;
	private Context context;
	/**
	 * Volatile so that setRunning(false) from another thread is seen by the loop in run and ends
	 * it.
	 */
	private volatile boolean isRunning;
	/**
	 * The screen size is read once, from the default display, when the thread is built; it is not
	 * updated afterwards.
	 */
	private int srceenWidth;
	private int srceenHeight;
	private Paint paint;
	/**
	 * Edge flag for the record key: it is true while the key is up, turns false after the first
	 * frame with the key down, and turns true again on a frame with take 0.
	 */
	private boolean mDevViceoFirstClick = true;

	/**
	 * One data object is filled again by every fetch, and the photo-key message carries this same
	 * object as its obj.
	 */
	private AOADeviceCameraData aoaDeviceCameraData = new AOADeviceCameraData();

	private boolean isLand;
	private Media media;
	private Handler mHandler;

	/** 录制视频相关参数* */
	private boolean IS_RECODEER = false;
	/**
	 * Path of the file being recorded; onRecoderAddFrameFinish reads it again once recording ends.
	 */
	private String mVideoSavePath;
	/**
	 * Set by sendFinishRecoder and called from onRecoderAddFrameFinish once the recorder reports
	 * that it is done.
	 */
	MicroscopeSurfaceView.finishRecoderInterface finishRecoderInterface;

	public LoopThread(SurfaceHolder surfaceHolder, Context context) {
		this.surfaceHolder = surfaceHolder;
		this.context = context;
		this.isRunning = false;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		srceenWidth = wm.getDefaultDisplay().getWidth();
		srceenHeight = wm.getDefaultDisplay().getHeight();
		paint = new Paint();

	}

	@Override
	public void run() {
		// isRunning is read in a busy loop; doDraw sleeps 10 ms only when there is no data, so
		// with data frames are fetched back to back. A failed frame ends only that frame.
		while (isRunning) {
			try {
				synchronized (surfaceHolder) {
					doDraw();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	Bitmap bitmap;

	/**
	 * A positive length means a frame was fetched. A length of zero sleeps 10 ms. A negative
	 * length returns at once without drawing or sleeping.
	 */
	private void doDraw() {
		com.renvenix.logmanage.LogWD.writeMsg(this,8,"请求画面");
		Canvas canvas = null;
		int dataLenth;

		if (!Constant.IS_WIFI_CAMERA) {
			dataLenth = UStorageDeviceCommandAPI.getInstance().cameraGet(aoaDeviceCameraData);
		} else {
			dataLenth = UStorageDeviceCommandAPI.getInstance().cameraWifiGet(aoaDeviceCameraData);
		}
		if (dataLenth > 0) {
			// This returns before the canvas is locked, so no canvas is left locked on this path.
			if (aoaDeviceCameraData.data == null) {
				LogWD.writeMsg(this,2,"没有数据");
				SystemClock.sleep(10);
				return;
			}
			canvas = surfaceHolder.lockCanvas(null);

			LogWD.writeMsg(this,2,"aoaDeviceCameraData.data.length："+aoaDeviceCameraData.data.length);

			// Take values as read here: 1 is the photo key, 2 the record key, 3 both, 0 none. The
			// photo message is sent on every frame that reports 1 or 3, with no edge check.
			if (aoaDeviceCameraData.take == 1 || aoaDeviceCameraData.take == 3) {
				LogWD.writeMsg(this,2,"物理拍摄按键按下");
				Message mssage = Message.obtain();
				mssage.what = HomepageActivity.DEVICE_TAKE_PHOTO_CLICK;
				mssage.obj = aoaDeviceCameraData;
				mHandler.sendMessage(mssage);
			}

			Log.d("LoopThread","物理按键: "+aoaDeviceCameraData.take);
			if (aoaDeviceCameraData.take == 2 || aoaDeviceCameraData.take == 3) {
				LogWD.writeMsg(this,2,"物理录制按键按下");
				// Only the first frame of a record-key press sends a click; while the key is held,
				// later frames send nothing.
				if(mDevViceoFirstClick){
					Message recordKeyMessage = Message.obtain();
					recordKeyMessage.what = HomepageActivity.DEVICE_TAKE_VIDEO_CLICK;
					mHandler.sendMessage(recordKeyMessage);
				}
				mDevViceoFirstClick = false;
			}
			if(aoaDeviceCameraData.take == 0) {
				// Example: takes 2, 2, 0 send a click on the first frame, and a second click on
				// the third if Constant.IS_RECODER_VIDEO is true by then.
				if (!mDevViceoFirstClick && Constant.IS_RECODER_VIDEO) {
					LogWD.writeMsg(this,2,"物理录制按键按下");
					Message recordKeyMessage = Message.obtain();
					recordKeyMessage.what = HomepageActivity.DEVICE_TAKE_VIDEO_CLICK;
					mHandler.sendMessage(recordKeyMessage);
				}
				mDevViceoFirstClick = true;
			}

			// The frame's mode is forwarded on every frame, not only when it changes.
			if (mHandler != null) {
				Message filterModeCmdMessage = mHandler.obtainMessage(0x08,
						aoaDeviceCameraData.mode);
				mHandler.sendMessage(filterModeCmdMessage);
			}
			// byteToBitmap also stores the unrotated size in Constant.BITMAP_WIDTH/HEIGHT, and the
			// recorder call below decodes the same bytes again without rotation.
			Bitmap bitmap = byteToBitmap(aoaDeviceCameraData.data);
			LogWD.writeMsg(this,2,"转化完成");
			if (bitmap == null) {
				// An undecodable frame is skipped; a locked canvas is still posted.
				if (canvas != null) {
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
				return;
			}
			// 录制视频
			videoRecorder(aoaDeviceCameraData.data);

			int imgWidth = bitmap.getWidth();
			int imgHeight = bitmap.getHeight();
			Constant.mCurrentWidth = imgHeight;

			// A rotate count of 1 or 3 swaps the sides: a 640x480 bitmap with count 1 gives a
			// recording size of 480x640. Any other count leaves both values unchanged.
			if (Constant.CAMERA_ROTATE_TIMES == 0 || Constant.CAMERA_ROTATE_TIMES == 2) {
				Constant.RECODER_VIDEO_WIDTH = imgWidth;
				Constant.RECODER_VIDEO_HEIGHT = imgHeight;
			} else if (Constant.CAMERA_ROTATE_TIMES == 1 || Constant.CAMERA_ROTATE_TIMES == 3) {
				Constant.RECODER_VIDEO_WIDTH = imgHeight;
				Constant.RECODER_VIDEO_HEIGHT = imgWidth;
			}

			LogWD.writeMsg(this,2,"srceenHeight" + srceenHeight + "---width: " + imgWidth + "---height" + imgHeight);
			double roateNumberWidth;
			double roateNumberHeight;

			// Both sides get the same factor, computed from the screen height and the image
			// height, so the aspect ratio is kept; for example, a factor of 2.0 turns 640x480 into
			// 1280x960.
			if (Constant.IS_ROTATE_LAND) {
				roateNumberWidth = UtilTools.getRoundDecimal(srceenHeight, imgHeight, 4);
				roateNumberHeight = roateNumberWidth;
				imgWidth = (int) (imgWidth * roateNumberWidth);
				imgHeight = (int) (imgHeight * roateNumberHeight);
				LogWD.writeMsg(this,2,"width: " + imgWidth + "---height" + imgHeight);
			}

			// 缩放后的画面偏移量
			float offsetX = 0;
			float offsetY = 0;
			// A zoom above 1.0 enlarges the image and applies the pan offsets. At 1.0 or below the
			// offsets are reset to zero, so the next zoom starts centred; for example, a zoom of
			// 1.5 turns 1280x960 into 1920x1440.
			if (Constant.CAMERA_SCALING > 1.0) {
				imgWidth = (int) (imgWidth * Constant.CAMERA_SCALING);
				imgHeight = (int) (imgHeight * Constant.CAMERA_SCALING);
				offsetX = Constant.roateX;
				offsetY = Constant.roateY;

			} else {
				Constant.roateX = 0;
				Constant.roateY = 0;
			}

			// lockCanvas gives null when the surface is gone; then there is nothing to draw on.
			if (canvas == null) {
				return;
			}
			// SRC mode with a transparent color wipes the previous frame, so the bars around a
			// smaller image do not keep old pixels.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
			double roundDecimal = UtilTools.getRoundDecimal(srceenWidth, imgWidth, 4);
			// In landscape, unless the zoom is more than 0.1 past the width factor, the image is
			// stretched to the full screen width and centred vertically; pan offsets are ignored
			// here. Example: screen height 1080 and scaled height 900 give top 90 and bottom 990.
			if (isLand && (!(Constant.CAMERA_SCALING > (roundDecimal + 0.1)))) {
				LogWD.writeMsg(this,2,"roundDecimal: " + roundDecimal);
				imgHeight = (int) (imgHeight * roundDecimal);
				LogWD.writeMsg(this,2,"width: " + imgWidth + "---height" + imgHeight);
				canvas.drawBitmap(bitmap, null, new RectF(0, (srceenHeight - imgHeight) / 2,
						srceenWidth, ((srceenHeight - imgHeight) / 2 + imgHeight)), paint);

			} else {
				if (Constant.IS_ROTATE_LAND) {
					LogWD.writeMsg(this,2,"roundDecimal: " + roundDecimal);
					LogWD.writeMsg(this,2,"srceenWidth: " + srceenWidth + "---srceenHeight" + srceenHeight);
					LogWD.writeMsg(this,2,"width: " + imgWidth + "---height" + imgHeight);
					// An image shorter than the screen, with little or no zoom, is stretched to
					// the full screen height and centred horizontally plus the offsets; otherwise
					// it is centred at its scaled size.
					if (srceenHeight > imgHeight
							&& ((Constant.CAMERA_SCALING < (roundDecimal + 0.1)) || Constant.CAMERA_SCALING <= 1.0)) {

						canvas.drawBitmap(
								bitmap,
								null,
								new RectF(((srceenWidth - imgWidth) / 2) + offsetX, 0
										+ offsetY, ((srceenWidth + imgWidth) / 2)
										+ offsetX, srceenHeight + offsetY), paint);
						LogWD.writeMsg(this,2,"111Constant.CAMERA_SCALING: " + Constant.CAMERA_SCALING + "---roundDecimal: " + roundDecimal);
					} else {
						canvas.drawBitmap(
								bitmap,
								null,
								new RectF(((srceenWidth - imgWidth) / 2) + offsetX,
										((srceenHeight - imgHeight) / 2) + offsetY,
										((srceenWidth + imgWidth) / 2) + offsetX,
										(srceenHeight - (srceenHeight - imgHeight) / 2)
										+ offsetY), paint);
						LogWD.writeMsg(this,2,"222Constant.CAMERA_SCALING: " + Constant.CAMERA_SCALING + "---roundDecimal: " + roundDecimal);
					}

				} else {
					// Grouped as (narrower than the screen and zoom below the width factor plus
					// 0.1) or (wider than the screen and no zoom); either case fills the screen
					// width and centres the image vertically.
					if ((srceenWidth > imgWidth
							&& (Constant.CAMERA_SCALING < (roundDecimal + 0.1)) ||
							(srceenWidth < imgWidth && Constant.CAMERA_SCALING <= 1.0))) {
						LogWD.writeMsg(this,2,"roundDecimal: " + roundDecimal);
						imgHeight = (int) (imgHeight * roundDecimal);
						LogWD.writeMsg(this,2,"srceenWidth: " + srceenWidth + "---srceenHeight" + srceenHeight);
						LogWD.writeMsg(this,2,"width: " + imgWidth + "---height" + imgHeight);
						LogWD.writeMsg(this,2,"v: " + (((srceenHeight - imgHeight) / 2) + offsetY) + "---v1" + (((srceenHeight + imgHeight) / 2) + offsetY) + "---y" + offsetY);

						canvas.drawBitmap(
								bitmap,
								null,
								new RectF(0 + offsetX,
										((srceenHeight - imgHeight) / 2) + offsetY,
										srceenWidth + offsetX, ((srceenHeight + imgHeight) / 2)
										+ offsetY), paint);
					} else {
						// Centred at its scaled size and shifted by the pan offsets; for example,
						// a screen width of 1080 and an image width of 1620 give a left edge of
						// -270 plus offsetX.
						canvas.drawBitmap(
								bitmap,
								null,
								new RectF(((srceenWidth - imgWidth) / 2) + offsetX,
										((srceenHeight - imgHeight) / 2) + offsetY,
										((srceenWidth + imgWidth) / 2) + offsetX,
										((srceenHeight + imgHeight) / 2) + offsetY), paint);
					}

				}
			}
			// Only reached with a non-null canvas, because a null canvas returned earlier.
			surfaceHolder.unlockCanvasAndPost(canvas);
		}
		else if (dataLenth == 0) {
			LogWD.writeMsg(this,2,"没有数据");
			SystemClock.sleep(10);
		}

	}

	/**
	 * While recording, calls alternate on Constant.IS_RECODER_DATA, so every second call passes
	 * the data to Video.setRawYuv; the logged errCode is always 0.
	 */
	private void sendRecoderData(byte[] data)
	{
		if (Constant.IS_RECODER_VIDEO)
		{
			if(Constant.IS_RECODER_DATA==0){
				Constant.IS_RECODER_DATA =1;
				Video.getInstance().setRawYuv(data);
				int errCode = 0;
				LogWD.writeMsg(this,16,"jpeg2videoWrite errCode: " + errCode);
			} else {
				Constant.IS_RECODER_DATA =0;
			}
		}
	}

	/**
	 * Decodes at full size (inSampleSize 1). The unrotated size goes into
	 * Constant.BITMAP_WIDTH/HEIGHT, and a rotated copy is made only when Constant.CAMERA_ROTATE is
	 * not 0. Bytes that cannot be decoded give null and leave the stored size unchanged.
	 */
	public Bitmap byteToBitmap(byte[] imgByte) {
		InputStream input = null;
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		input = new ByteArrayInputStream(imgByte);
		SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(BitmapFactory.decodeStream(
				input, null, options));
		bitmap = softRef.get();
		try {
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bitmap == null) {
			return null;
		}

		Constant.BITMAP_HEIGHT = bitmap.getHeight();
		Constant.BITMAP_WIDTH = bitmap.getWidth();
		if (Constant.CAMERA_ROTATE == 0.0f) {
			return bitmap;
		} else {
			return rotateBitmap(bitmap, Constant.CAMERA_ROTATE);
		}
	}
	/**
	 * The source is recycled only when createBitmap returned a new object, so the bitmap returned
	 * is never one that was recycled.
	 */
	private Bitmap rotateBitmap(Bitmap origin, float alpha) {
		if (origin == null) {
			return null;
		}
		int width = origin.getWidth();
		int height = origin.getHeight();
		Matrix matrix = new Matrix();
		matrix.setRotate(alpha);
		// 围绕原地进行旋转
		Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
		if (newBM.equals(origin)) {
			return newBM;
		}
		origin.recycle();
		return newBM;
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	public boolean isLand() {
		return isLand;
	}

	public void setLand(boolean isLand) {
		this.isLand = isLand;
	}

	/**
	 * Besides storing the media, runs cameraConfigGet for Constant.CAMERA_MARK on a separate
	 * thread, filling a config object that is local to that thread.
	 */
	public void setMedia(Media media) {
		this.media = media;
		new Thread() {
			@Override
			public void run() {
				AOADeviceCameraConfig config = new AOADeviceCameraConfig();
				UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraConfigGet(config, Constant.CAMERA_MARK);
			};
		}.start();
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	/**
	 * video recorder
	 */
	public void startSendRecoder() {
		// Each ':' becomes '_', because the timestamp becomes part of the file name.
		String timestamp = UtilTools.getMsecTimeFromLong(System.currentTimeMillis());
		timestamp = timestamp.replace(":", "_");
		// On Android 10 and up the video goes to the app's own Movies folder, and any file with
		// the same name is deleted and created anew. On older versions the path is also published
		// at once in Constant.RECODER_VIDEO_PATH.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			//安卓10至上
			String videoDirPath =  context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath();

			File videoDir = new File(videoDirPath);
			if (!videoDir.exists()) {
				videoDir.mkdirs();
			}
			File videoFile = new File(videoDirPath, "Video_" + timestamp +  Constant.SAVE_VIDEO_SUFFIX);
			if (videoFile.exists()) {
				videoFile.delete();
			}
			try {
				videoFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mVideoSavePath = videoFile.getAbsolutePath();
		}
		else {

			final String savePath = AppPathInfo.getSaveCameraDataPath() + File.separator
					+ "Video_" + timestamp + Constant.SAVE_VIDEO_SUFFIX;
			LogWD.writeMsg(this,16,"take photo savePath: " + savePath);
			mVideoSavePath = savePath;
			Constant.RECODER_VIDEO_PATH = savePath;
		}


		// The recorder is sized from the unrotated size of the last decoded frame, which matches
		// the unrotated frames that videoRecorder adds. The flag is set only after startRecoder,
		// so no frame is added before the recorder has started.
		I4seasonRecoderInstanse.getInstance().startRecoder(Constant.BITMAP_WIDTH, Constant.BITMAP_HEIGHT, false, false, mVideoSavePath,this);
		IS_RECODEER = true;
		LogWD.writeMsg(this,16,"startAviVideoRecord: ");

	}


	@Override
	public void onRecoderAddFrameFinish(boolean status) {
		LogWD.writeMsg(this,16,"onRecoderAddFrameFinish: "+status);
		// Only on Android 10 and up does the private file get copied out and deleted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			File videoFile = new File(mVideoSavePath);
			FileUtil.copyPrivateToPictures(context, videoFile.getAbsolutePath(), videoFile.getName());
			videoFile.delete();

			// After the copy, the published path uses the same file name under the shared
			// camera-data folder.
			Constant.RECODER_VIDEO_PATH = AppPathInfo.getSaveCameraDataPath() + File.separator
					+ videoFile.getName();
		}
		if (finishRecoderInterface != null)
			finishRecoderInterface.finish();
	}

	/**
	 * doDraw calls this only after byteToBitmap has decoded the same bytes, so this second decode
	 * gives the unrotated frame for the recorder.
	 */
	private void videoRecorder(byte[] mediaByte) {
		if (IS_RECODEER){
			Bitmap bitmap = byteToBitmapUnrotated(mediaByte);
			LogWD.writeMsg(this,16,"videoRecorder: ");
			LogWD.writeMsg(this,2,"录制中 width: "+bitmap.getWidth()+" x  height: "+bitmap.getHeight());
			I4seasonRecoderInstanse.getInstance().addRecoderFrame(bitmap);
		}
	}

	public Bitmap byteToBitmapUnrotated(byte[] imgByte) {
		InputStream input = null;
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		input = new ByteArrayInputStream(imgByte);
		SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(BitmapFactory.decodeStream(
				input, null, options));
		bitmap = softRef.get();
		try {
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}


	/**
	 * The callback is stored before stopRecoder is called, so the finish callback can find it.
	 * Clearing the flag first stops the draw loop from adding frames while the recorder stops.
	 */
	public void sendFinishRecoder(MicroscopeSurfaceView.finishRecoderInterface finish) {
		this.finishRecoderInterface=finish;
		IS_RECODEER=false;
		I4seasonRecoderInstanse.getInstance().stopRecoder();
		LogWD.writeMsg(this,16,"sendFinishRecoder: ");
	}
}
