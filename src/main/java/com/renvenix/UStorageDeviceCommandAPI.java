package com.renvenix;

import android.content.Context;

import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.jni.StorageDeviceCommand;
import com.jni.UStorageDeviceModule;
import com.jnibean.VSFileInfoBean;
import com.renvenix.logmanage.LogWD;
import com.renvenix.utils.Constants;

import java.io.File;

/**
 * Device commands the screens use, sent through the command handle of the attached device. Every
 * call reads the handle afresh; while there is none (no device attached) the int calls return
 * NO_DEVICE.
 */
public class UStorageDeviceCommandAPI {
    private static final int NO_DEVICE = -1;
    private static UStorageDeviceCommandAPI instance;

    /**
     * synchronized, so concurrent first calls share one instance.
     */
    public static synchronized UStorageDeviceCommandAPI getInstance() {
        if (instance == null) {
            instance = new UStorageDeviceCommandAPI();
        }
        return instance;
    }

    /**
     * Prepares the paths the module needs: EXTENDSD_PATH becomes the root of the phone's removable
     * storage (the first secondary external storage), with a trailing slash. Safe to call on every
     * start.
     */
    public void initiStorageDeviceManagerDll(Context context) {
        File[] dirs = context.getExternalFilesDirs(null);
        // Index 0 is the primary storage, so the search starts at 1. Entries for storage that is
        // not available can be null and are skipped; only the first usable one counts.
        for (int i = 1; dirs != null && i < dirs.length; i++) {
            if (dirs[i] == null) {
                continue;
            }
            String path = dirs[i].getAbsolutePath();
            // Example: "/storage/sdcard1/Android/data/pkg/files" gives "/storage/sdcard1/".
            // Without a secondary storage, EXTENDSD_PATH keeps its previous value.
            int end = path.indexOf("/Android/data/");
            Constants.EXTENDSD_PATH = (end > 0 ? path.substring(0, end) : path) + "/";
            break;
        }
        LogWD.writeMsg(this, 1, "EXTENDSD_PATH: " + Constants.EXTENDSD_PATH);
    }

    /** 0 with firmInfo filled in, otherwise an error code. */
    public int getFirmwareInfo(AOADeviceFirmInfo firmInfo) {
        // The handle is read on every call because the device can be detached between calls.
        StorageDeviceCommand cmd = UStorageDeviceModule.getInstance().gStorageCommandHandle;
        if (cmd == null) {
            LogWD.writeMsg(this, 1, "getFirmwareInfo: no device");
            return NO_DEVICE;
        }
        int errCode = cmd.aoaGetFirmInfo(firmInfo);
        LogWD.writeMsg(this, 1, "getFirmwareInfo errCode: " + errCode);
        return errCode;
    }

    /** The frame's byte count (> 0) with the JPEG in data, 0 when no frame is ready, < 0 when the device is gone. */
    public int cameraGet(AOADeviceCameraData data) {
        StorageDeviceCommand cmd = UStorageDeviceModule.getInstance().gStorageCommandHandle;
        return cmd == null ? NO_DEVICE : cmd.cameraGet(data);
    }

    /** Same as cameraGet, for a camera that streams over Wi-Fi. */
    public int cameraWifiGet(AOADeviceCameraData data) {
        StorageDeviceCommand cmd = UStorageDeviceModule.getInstance().gStorageCommandHandle;
        return cmd == null ? NO_DEVICE : cmd.cameraWifiGet(data);
    }

    /** True when a file or folder exists at path on the device disk. */
    public boolean isFileExistAtPath(String path) {
        StorageDeviceCommand cmd = UStorageDeviceModule.getInstance().gStorageCommandHandle;
        // Only the return code matters; the filled bean is discarded. With no device, this is
        // false.
        return cmd != null && cmd.vsAcceptFileInfo(path, new VSFileInfoBean()) == 0;
    }
}
