/*
 * Finds a USB storage device and starts the native storage module for it, reporting progress
 * through a single IFileSystemInitSucc callback. A single shared instance tries an Android Open
 * Accessory first, then a USB host (OTG) device, then a virtual disk, each gated by a
 * FunctionSwitch flag. When a device lacks permission, UsbManager is asked for it, and the answer
 * arrives as a broadcast to one of two receivers, which then finish setup or report
 * DEVICE_REQUEST_ERROR. The callback, the UsbManager and the pending permission intent are
 * instance state shared by all these paths, so the two-argument tryAttcheDeviceHandle must run
 * before the receivers or the one-argument overload are used.
 */
package com.ixvovo.application.devicefound;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;

import com.renvenix.logmanage.LogWD;
import com.renvenix.utils.Constants;
import com.jni.AOADeviceHandle.AOADevicePlugHandle;
import com.jni.UStorageDeviceModule;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class UstorageDeviceInstance {
	/**
	 * Set by the two-argument tryAttcheDeviceHandle and then used by every later event; null until
	 * that call.
	 */
	private AOADevicePlugHandle.IFileSystemInitSucc mIFileSystemInitSucc;
	private static UstorageDeviceInstance instance;
	private static Lock mLock = new ReentrantLock();
	
	private UsbManager mUsbManager;
	/**
	 * Passed to requestPermission. It is rebuilt for OTG on each attach broadcast and for AOA in
	 * initAOADeviceModule, and dectoryDeviceModule clears it.
	 */
	private PendingIntent mPermissionIntent;
	
	/**
	 * Stage codes, the first argument of fileSystemInitType: SHOWING_PAGE (0) opens an init, then
	 * FILESYSTEM_INIT_SD_END (5) and FILESYSTEM_INITEND (1) close it in that order.
	 */
	public static int SHOWING_PAGE = 0;
	public static int FILESYSTEM_INITEND = 1;
	public static int FILESYSTEM_INIT_SD_END = 5;
	
	/**
	 * Removal stages; the detach broadcast sends 6 and then 3.
	 */
	public static int DEVICE_PULLOUT = 3;
	public static int DEVICE_SD_PULLOUT = 6;
	public static int INIT_FILESYSTEN_SUCC = 0;
	
	/**
	 * Sent as both stage and status when a permission answer is a refusal or cannot be used.
	 */
	public static int DEVICE_REQUEST_ERROR = -2;
	
	private boolean isPullOut = true;
	
	public final static String ACTION_USB_PERMISSION = "wfd.action.USB_PERMISSION";
	public final static String ACTION_AOA_PERMISSION = "com.smartdisk2.application.action.USB_PERMISSION";
	
	/**
	 * Status paired with FILESYSTEM_INITEND on the virtual path and when the OTG module returns 0;
	 * the OTG path sends -10 for any other return.
	 */
	public static int FILESYSTEM_INITEND_ERR = 10;
	
	public static final String MANUFACTURER = "samplevendor";
	public static final String MODEL = "U-Storage";
	public static final String VERSION = "1.0";
	
	private UstorageDeviceInstance() {}
	
	/**
	 * Double-checked creation: the unlocked check skips the lock once the instance exists, and the
	 * second check under mLock stops two racing callers from each building one.
	 */
	public static UstorageDeviceInstance getInstance() {
		if (instance == null) {
			mLock.lock();
			if (instance == null) {
				instance = new UstorageDeviceInstance();
			}
			mLock.unlock();
		}
		return instance;
	}

	public void tryAttcheDeviceHandle(Context context) {
		// Needs an earlier two-argument call, because the OTG and virtual branches call the stored
		// callback directly.
		tryAttcheDeviceHandle(context, mIFileSystemInitSucc);
	}
	
	public void tryAttcheDeviceHandle(Context context, AOADevicePlugHandle.IFileSystemInitSucc iFileSystemInitSucc){
		mIFileSystemInitSucc = iFileSystemInitSucc;
		mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		// acceptAOADeviceInfo runs before the switch is tested, so the accessory list is read and
		// logged even with AOA off. The order sets priority: an accessory beats a host device, and
		// the virtual disk is used only when neither matched or their switches are off.
		if (acceptAOADeviceInfo(mUsbManager) != null && FunctionSwitch.DEVICE_AOA) {
			Constants.loginDeviceType = Constants.LoginDdevice.USTORAGE_AOADEVICE;
			initAOADeviceModule(context);
		} else if (acceptOTGDeviceInfo(mUsbManager) != null && FunctionSwitch.DEVICE_OTG) {
			// This branch only reports the start stage with type 0 and opens the OTG home page; it
			// neither requests permission nor starts the module.
			mIFileSystemInitSucc.fileSystemInitType(SHOWING_PAGE, INIT_FILESYSTEN_SUCC, 0);
			Constants.loginDeviceType = Constants.LoginDdevice.USTORAGE_OTGDEVICE;
			MainFrameHandleInstance.getInstance().showHomepageOTGCameraActivity(context);
		} else if (FunctionSwitch.DEVICE_VIRTUAL) {
			initVirtualDiskDeviceModule();
		}
	}
	
	
	public void dectoryDeviceModule() {
		// Locks the outer instance, while the receivers lock themselves. With mPermissionIntent
		// cleared, a new one is built on the next attach.
		synchronized (this) {
			UStorageDeviceModule.getInstance().destoryUStorageDeviceModule();
			mPermissionIntent = null;
		}
		
	}
	
	/**
	 * The OTG receiver is registered only with DEVICE_OTG on, and the AOA receiver always.
	 * unRegisterReceiver mirrors this, so the flag must not change between the two calls, or
	 * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered.
	 */
	public void registerReceiver(Context context) { 
		if (FunctionSwitch.DEVICE_OTG) {
			registerOTGReceiver(context);
		} 
		registerAOAReceiver(context);
	}
	
	public void unRegisterReceiver(Context context) {
		if (FunctionSwitch.DEVICE_OTG) {
			unRegisterOTGReceiver(context);
		}
		unRegisterAOAReceiver(context);
	}	
	
	public void initVirtualDiskDeviceModule() {

		// The third argument is the device type: 2 here, 0 on OTG paths and 1 on AOA permission
		// errors.
		mIFileSystemInitSucc.fileSystemInitType(SHOWING_PAGE, INIT_FILESYSTEN_SUCC, 2);
		UStorageDeviceModule.getInstance().initUStorageDeviceModuleWithVirtualDisk();
		// Blocks the calling thread for 500 ms between starting the module and sending the two end
		// stages.
		SystemClock.sleep(500);
		mIFileSystemInitSucc.fileSystemInitType(FILESYSTEM_INIT_SD_END, INIT_FILESYSTEN_SUCC, 2);
		mIFileSystemInitSucc.fileSystemInitType(FILESYSTEM_INITEND, FILESYSTEM_INITEND_ERR, 2);

	}
	
	private UsbDevice acceptOTGDeviceInfo(UsbManager usbManager) {
		// HashMap order is unspecified, so with several devices the one chosen is whichever
		// passing entry the iterator reaches first.
		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
		LogWD.writeMsg(this, 1, "tryAttcheOTGDeviceHandle:checkInfo() deviceList的数量为: " + deviceList.size());
		UsbDevice otgDevice = null;
		Iterator<UsbDevice> iterator = deviceList.values().iterator();  
	    while (iterator.hasNext()) { 
	    	String productName = "";
	        UsbDevice usbDevice = iterator.next();
	        try {
	        	LogWD.writeMsg(this, 1, "getDeviceName: " + usbDevice.getDeviceName() +  "---getManufacturerName: " + usbDevice.getManufacturerName() + "---getProductName: " + usbDevice.getProductName() + "----getVendorId: " + usbDevice.getVendorId());
	            productName = usbDevice.getProductName();
	        } catch (NoSuchMethodError e) { 
	            e.printStackTrace();
	            productName = "error";
	        }
	        int productId = usbDevice.getProductId();
	        // take the first device with a product name that is not Qualcomm and not product id 36940
	        if (productName != null && !"".equals(productName) && (!productName.contains("Qualcomm")) && (productId !=36940)){
	            otgDevice = usbDevice;
	            break;
	        }
	    }
	    LogWD.writeMsg(this, 1, "device: " + otgDevice);
		return otgDevice;
	}

	private void initOTGDeviceModule(Context context, UsbDevice usbDevice) {
		// Request code 0 with the same action makes every call return a PendingIntent matching
		// this one. FLAG_MUTABLE lets the USB service add its result extras.
		mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_MUTABLE);
		tryAttcheOTGDeviceHandle(context, usbDevice);
	}
	
	private void tryAttcheOTGDeviceHandle(Context context, UsbDevice usbDevice) {
		// With permission granted, setup runs at once. Otherwise the answer comes later as an
		// ACTION_USB_PERMISSION broadcast to mUsbReceiver through mPermissionIntent, which must
		// already be set.
		if (mUsbManager.hasPermission(usbDevice)) {
			LogWD.writeMsg(this, 1, "tryAttcheOTGDeviceHandle：OTGDeviceHandle发现OTG设备授权成功！");
			initOTGDeviceHandle(context, usbDevice);
		} else {
			LogWD.writeMsg(this, 1, "tryAttcheOTGDeviceHandle：OTG没有权限，请求授权！");
			mUsbManager.requestPermission(usbDevice, mPermissionIntent);
		}
	}
	
	private void initOTGDeviceHandle(Context context, UsbDevice usbDevice) {
		LogWD.writeMsg(this, 1, "OTG设备插入,"+"系统初始化---");
		// Example: a return of 0 gives stages (5,0,0) then (1,10,0); any other return, such as 2,
		// gives (5,0,0) then (1,-10,0).
		int iConnectSD = UStorageDeviceModule.getInstance().initUStorageDeviceModuleWithOTG(context, usbDevice, mIFileSystemInitSucc);
		mIFileSystemInitSucc.fileSystemInitType(FILESYSTEM_INIT_SD_END, INIT_FILESYSTEN_SUCC, 0);
		if (iConnectSD == 0) {
			mIFileSystemInitSucc.fileSystemInitType(FILESYSTEM_INITEND, FILESYSTEM_INITEND_ERR, 0);
		} else {
			mIFileSystemInitSucc.fileSystemInitType(FILESYSTEM_INITEND, -10, 0);
		}
	}
	
	private void registerOTGReceiver(Context context) {
		// One receiver handles permission answers, attaches and detaches, and tells them apart by
		// action.
		IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		UtilTools.registerReceiver(context, mUsbReceiver, filter);
	}
	
	private void unRegisterOTGReceiver(Context context) {
		if (mUsbReceiver != null) {
			context.unregisterReceiver(mUsbReceiver);
		}
	}

	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogWD.writeMsg(this, 1, "BroadcastReceiver：监听到的广播action： " + action);
			if (ACTION_USB_PERMISSION.equals(action)) {
				// Each synchronized block here locks the receiver object, so its broadcasts run
				// one at a time but are not excluded from dectoryDeviceModule.
				synchronized (this) {
					requestPremissionHandler(context, intent);
				}
			} else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
				LogWD.writeMsg(this, 1, "BroadcastReceiver：" + "action :" + action + ",接收到OTG插入的广播");
				synchronized (this) {
					UsbDevice usbDevice = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE); 
					// Reads mUsbManager, which only tryAttcheDeviceHandle sets.
					LogWD.writeMsg(this, 1,"BroadcastReceiver：" + "device = " + usbDevice + ",是否有权限 :" + mUsbManager.hasPermission(usbDevice));
					if (usbDevice != null) {
						// Rebuilt here because dectoryDeviceModule may have cleared it; the start
						// stage is reported before permission is checked.
						mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_MUTABLE);
						mIFileSystemInitSucc.fileSystemInitType(SHOWING_PAGE, INIT_FILESYSTEN_SUCC, 0);
						tryAttcheOTGDeviceHandle(context, usbDevice);
					}
				}
			} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				synchronized (this){
					UsbDevice usbDevice = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					// Any detach broadcast that carries a device triggers removal, with SD removal
					// (6) reported before device removal (3).
					if (usbDevice != null) {
						LogWD.writeMsg(this, 1,"BroadcastReceiver：" + "监听到OTG拔出的广播");
						mIFileSystemInitSucc.fileSystemInitType(DEVICE_SD_PULLOUT, INIT_FILESYSTEN_SUCC, 0);
						mIFileSystemInitSucc.fileSystemInitType(DEVICE_PULLOUT, INIT_FILESYSTEN_SUCC, 0);
					}
				}
			}
		}
		
		private void requestPremissionHandler(Context context, Intent intent) {
			UsbDevice usbDevice =(UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
				// A granted flag is checked again against hasPermission, and a missing manager or
				// device also counts as failure.
				if (mUsbManager == null || usbDevice == null || !mUsbManager.hasPermission(usbDevice)) {
					mIFileSystemInitSucc.fileSystemInitType(DEVICE_REQUEST_ERROR, DEVICE_REQUEST_ERROR, 0);
					return;
				}
				LogWD.writeMsg(this, 1, "requestPremissionHandler：OTG授权成功！打开通道，device" + usbDevice + ",是否有权限 :"+mUsbManager.hasPermission(usbDevice));
				initOTGDeviceHandle(context, usbDevice);
			} else {
				LogWD.writeMsg(this, 1, "requestPremissionHandler：OTG授权失败！，device" + usbDevice);
				mIFileSystemInitSucc.fileSystemInitType(DEVICE_REQUEST_ERROR, DEVICE_REQUEST_ERROR, 0);
			}
		}
	}; 
	
	
	/*--------------------AOA-------------------*/
	private UsbAccessory acceptAOADeviceInfo(UsbManager usbManager) {
		// Returns the first accessory without comparing it with MANUFACTURER, MODEL or VERSION;
		// its fields are only logged. A null or empty list gives null.
		UsbAccessory[] accessoryList = usbManager.getAccessoryList();
		UsbAccessory usbAccessory = null;
		if (accessoryList != null && accessoryList.length > 0) {
			usbAccessory = accessoryList[0];
			String manufacturer = usbAccessory.getManufacturer();
			String modelName = usbAccessory.getModel();
			String version = usbAccessory.getVersion();
			LogWD.writeMsg(this, 1, "存在符合设备");
			LogWD.writeMsg(this, 1, "manufacturer: " + manufacturer + "---model: " + modelName + "---version: " + version);
		}
		return usbAccessory;
	}
	
	public void initAOADeviceModule(Context context) {
		// The action differs from the OTG one, so this is a separate PendingIntent, and it
		// replaces any OTG intent held in mPermissionIntent.
		mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_AOA_PERMISSION), PendingIntent.FLAG_MUTABLE);
		if (mPermissionIntent == null) {
			return;
		}
		detectUsbDeviceState(context);
	}
	
	private void detectUsbDeviceState(Context context){
		// Reads the accessory list again; if the accessory is gone by now, nothing happens and no
		// callback fires.
		UsbAccessory usbAccessory = acceptAOADeviceInfo(mUsbManager);
		if (usbAccessory != null) {
			LogWD.writeMsg(this, 1, "初始化文件系统");
			attachAOADeviceHandle(usbAccessory, context);
		}
	}
	
	private void attachAOADeviceHandle(UsbAccessory usbAccessory, final Context context) {
		if (mUsbManager.hasPermission(usbAccessory)) { 
			LogWD.writeMsg(this, 1, "AOA 有权限");
			initAOADeviceHandle(context, usbAccessory);
		} else {
			LogWD.writeMsg(this, 1, "AOA 无权限");
			// The answer arrives as ACTION_AOA_PERMISSION at mAOAReceiver.
			mUsbManager.requestPermission(usbAccessory, mPermissionIntent);
		}
	}
	
	private void initAOADeviceHandle(Context context, UsbAccessory accessory) {
		LogWD.writeMsg(this, 1, "AOA设备插入,"+"系统初始化---");
		new SpUtils(context);
		// Unlike the OTG path, no end stages are sent here; the module reports progress through
		// the callback it is given.
		UStorageDeviceModule.getInstance().initUStorageDeviceModuleWithAOA(context, accessory, mIFileSystemInitSucc);
	}
	
	private void registerAOAReceiver(Context context) {
	    // Registered whatever the switches are, so AOA permission answers are received even with
	    // DEVICE_AOA off.
	    IntentFilter filter = new IntentFilter(ACTION_AOA_PERMISSION);  
		UtilTools.registerReceiver(context, mAOAReceiver, filter);
	}
	
	private void unRegisterAOAReceiver(Context context) {
		if (mAOAReceiver != null) {
			context.unregisterReceiver(mAOAReceiver);
		}
	}
	
	private final BroadcastReceiver mAOAReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogWD.writeMsg(this, 1, "BroadcastReceiver：监听到的广播action： " + action);
			if (ACTION_AOA_PERMISSION.equals(action)) {
				synchronized (this) {
					requestPremissionHandler(context, intent);
				}
			} 
		}
		
		private void requestPremissionHandler(Context context, Intent intent) {
			UsbAccessory usbAccessory =(UsbAccessory)intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
			if (usbAccessory == null) {
				// When the broadcast carries no accessory under EXTRA_ACCESSORY, fall back to the
				// first attached accessory, so a grant can still be acted on.
				usbAccessory = UstorageDeviceInstance.this.acceptAOADeviceInfo(mUsbManager);
			}
			if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
				// Same checks as the OTG handler, but errors carry device type 1.
				if (mUsbManager == null || usbAccessory == null || !mUsbManager.hasPermission(usbAccessory)) {
					mIFileSystemInitSucc.fileSystemInitType(DEVICE_REQUEST_ERROR, DEVICE_REQUEST_ERROR, 1);
					return;
				}
				LogWD.writeMsg(this, 1, "requestPremissionHandler：AOA授权成功！打开通道，accessory" + usbAccessory + ",是否有权限 :"+mUsbManager.hasPermission(usbAccessory));
				initAOADeviceHandle(context, usbAccessory);
			} else {
				LogWD.writeMsg(this, 1, "requestPremissionHandler：AOA授权失败！，accessory" + usbAccessory);
				mIFileSystemInitSucc.fileSystemInitType(DEVICE_REQUEST_ERROR, DEVICE_REQUEST_ERROR, 1);
			}
		}
	}; 
}
