// Stand-in for the UVC camera library's USB watcher (com.serenegiant.usb): lists the USB devices Android's UsbManager
// reports and tells its listener, on the main looper, when one is attached or detached. Devices already attached
// when it registers are reported as attached.
package com.serenegiant.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class USBMonitor {

    /**
     * Only attach and detach exist here, while the library's listener also has onConnect,
     * onDisconnect and onCancel, and this stub never asks for USB permission.
     */
    public interface OnDeviceListener {
        void onAttach(UsbDevice device);

        void onDettach(UsbDevice device);
    }

    private final Context mContext;
    private final UsbManager mUsbManager;
    private final OnDeviceListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mRegistered;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device == null) {
                return;
            }
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                mListener.onAttach(device);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                mListener.onDettach(device);
            }
        }
    };

    public USBMonitor(Context context, OnDeviceListener listener) {
        mContext = context;
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        mListener = listener;
    }

    public void register() {
        if (mRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        mContext.registerReceiver(mReceiver, filter);
        mRegistered = true;
        for (final UsbDevice device : getDeviceList()) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mRegistered) {
                        mListener.onAttach(device);
                    }
                }
            });
        }
    }

    public void unregister() {
        if (mRegistered) {
            mContext.unregisterReceiver(mReceiver);
            mRegistered = false;
        }
    }

    /** The attached USB devices, in device-name order. */
    public List<UsbDevice> getDeviceList() {
        List<UsbDevice> devices = new ArrayList<>(mUsbManager.getDeviceList().values());
        Collections.sort(devices, new Comparator<UsbDevice>() {
            @Override
            public int compare(UsbDevice a, UsbDevice b) {
                return a.getDeviceName().compareTo(b.getDeviceName());
            }
        });
        return devices;
    }

    public boolean hasPermission(UsbDevice device) {
        return mUsbManager.hasPermission(device);
    }
}
