// Stand-in for the borescope device's SDK (com.jni, com.jnibean): the device module. It attaches the stand-in device
// (AOA, OTG or virtual disk), reports the plug events through IFileSystemInitSucc on its own worker thread and offers the
// device's physical inputs (keys, temperature, card and device removal) as public methods for tests and tries.
package com.jni;

import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.os.SystemClock;
import android.util.Log;

import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.jni.AOADeviceHandle.AOADevicePlugHandle;
import com.jni.logmanage.LogManagerWD;

import java.util.ArrayDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class UStorageDeviceModule {
    /** The camera mark the device reports with its insert event; camera calls must pass it back. */
    static final int CAMERA_MARK = 0;
    private static final int DEVICE_INPUT = 0x00, DEVICE_INPUT_END = 0x01, DEVICE_OUTPUT = 0x02, DEVICE_OUTPUT_END = 0x03,
            CARD_INPUT = 0x04, CARD_INPUT_END = 0x05, CARD_OUTPUT = 0x06, TEMPERATURE = 0x09;

    public static String APP_SDCARD;
    private static UStorageDeviceModule instance;

    /** The attached device's command handle; null while no device is attached. */
    public StorageDeviceCommand gStorageCommandHandle;
    /** SDK logging: 0 off, 1 on. */
    public int sdk_switch;

    private AOADevicePlugHandle.IFileSystemInitSucc callback;
    private int deviceType;
    private String modelName = "SIM-CAM";
    /** The key presses not yet handed to a frame, oldest first: {take, zoom, zoom_change} each. */
    private final ArrayDeque<int[]> keys = new ArrayDeque<>();
    private int starts;
    private long firstStart;
    private final ExecutorService events = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "device-events");
            thread.setDaemon(true);
            return thread;
        }
    });

    private UStorageDeviceModule() {
    }

    public static synchronized UStorageDeviceModule getInstance() {
        if (instance == null) {
            instance = new UStorageDeviceModule();
        }
        return instance;
    }

    /** Attaches the AOA device and reports device in, device init end (rec = number of cameras), card in, card init end. */
    public synchronized int initUStorageDeviceModuleWithAOA(Context context, UsbAccessory accessory,
                                                            AOADevicePlugHandle.IFileSystemInitSucc iFileSystemInitSucc) {
        callback = iFileSystemInitSucc;
        if (accessory == null) {
            return -1;
        }
        if (attach(1)) {
            post(DEVICE_INPUT, CAMERA_MARK);
            post(DEVICE_INPUT_END, DeviceFrames.list() == null ? 0 : 1);
            post(CARD_INPUT, 0);
            post(CARD_INPUT_END, 0);
        }
        return 0;
    }

    /** Attaches an OTG device; the caller reports the plug events itself. 0 on success. */
    public synchronized int initUStorageDeviceModuleWithOTG(Context context, UsbDevice device,
                                                            AOADevicePlugHandle.IFileSystemInitSucc iFileSystemInitSucc) {
        callback = iFileSystemInitSucc;
        if (device == null) {
            return -1;
        }
        attach(0);
        return 0;
    }

    public synchronized int initUStorageDeviceModuleWithVirtualDisk() {
        attach(2);
        return 0;
    }

    public synchronized void destoryUStorageDeviceModule() {
        if (gStorageCommandHandle != null) {
            gStorageCommandHandle.gone = true;
            gStorageCommandHandle = null;
            log("device module destroyed");
        }
    }

    public synchronized void pressShutterKey() {
        keys.add(new int[]{1, 0, 0});
    }

    public synchronized void pressRecordKey() {
        keys.add(new int[]{2, 0, 0});
    }

    /** The zoom key: zoom in (zoom = 2) and the next zoom ratio (zoom_change = 1), so the ratio label moves on. */
    public synchronized void pressZoomKey() {
        keys.add(new int[]{0, 2, 1});
    }

    public synchronized void pressZoomChangeKey() {
        keys.add(new int[]{0, 0, 1});
    }

    public synchronized void reportTemperature(int celsius) {
        if (live() != null) {
            post(TEMPERATURE, celsius);
        }
    }

    /** The card leaves: its disk calls fail from now on. */
    public synchronized void removeCard() {
        StorageDeviceCommand command = live();
        if (command != null) {
            command.cardOut = true;
            post(CARD_OUTPUT, 0);
        }
    }

    /** The device leaves: card out, device out, device out end; frames report the loss until the module is destroyed. */
    public synchronized void removeDevice() {
        StorageDeviceCommand command = live();
        if (command != null) {
            command.gone = true;
            post(CARD_OUTPUT, 0);
            post(DEVICE_OUTPUT, 0);
            post(DEVICE_OUTPUT_END, 0);
        }
    }

    public synchronized void setModelName(String name) {
        modelName = name;
    }

    /** Hands the oldest key press not yet handed on to this frame (none: all 0); one press a frame. */
    synchronized void takeKeys(AOADeviceCameraData out) {
        int[] key = keys.isEmpty() ? new int[3] : keys.poll();
        out.take = key[0];
        out.zoom = key[1];
        out.zoom_change = key[2];
    }

    synchronized void fillFirmInfo(AOADeviceFirmInfo out) {
        out.modelName = modelName;
        out.manuFacture = "Stand-in Devices";
        out.fwVersion = "SIM-1.0.0";
        out.sn = "SIM00000001";
    }

    synchronized int starts() {
        return starts;
    }

    /** Minutes since the first start in this process. */
    synchronized int usedMinutes() {
        return starts == 0 ? 0 : (int) ((SystemClock.elapsedRealtime() - firstStart) / 60000);
    }

    static void log(String msg) {
        if (getInstance().sdk_switch != 0 && LogManagerWD.LOG_SWITCH != 0) {
            Log.d("DeviceSDK", msg);
        }
    }

    /** A new handle unless a device is attached and present already (then nothing is reported again). */
    private boolean attach(int type) {
        if (live() != null) {
            return false;
        }
        deviceType = type;
        gStorageCommandHandle = new StorageDeviceCommand(this);
        keys.clear();
        if (starts++ == 0) {
            firstStart = SystemClock.elapsedRealtime();
        }
        log("device attached, type " + type + ", start " + starts);
        return true;
    }

    private StorageDeviceCommand live() {
        StorageDeviceCommand command = gStorageCommandHandle;
        return command == null || command.gone ? null : command;
    }

    private void post(final int type, final int rec) {
        final AOADevicePlugHandle.IFileSystemInitSucc target = callback;
        final int device = deviceType;
        if (target == null) {
            return;
        }
        events.execute(new Runnable() {
            @Override
            public void run() {
                target.fileSystemInitType(type, rec, device);
            }
        });
    }
}
