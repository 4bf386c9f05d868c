package com.ixvovo.application;

import android.app.Application;

import com.ixvovo.application.devicefound.UstorageDeviceInstance;
import com.ixvovo.application.i4seasonUtil.SpUtils;

/**
 * The process-wide application: hands out the shared preferences wrapper and registers the USB
 * receivers (AOA permission, OTG attach/detach) once for the whole process.
 */
public class WDApplication extends Application {
    private static WDApplication instance;
    private SpUtils spUtils;

    public static WDApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;
        spUtils = new SpUtils(this);
        // Registered here, so once for the life of the process.
        UstorageDeviceInstance.getInstance().registerReceiver(this);
    }

    public SpUtils getSpUtils() {
        return spUtils;
    }
}
