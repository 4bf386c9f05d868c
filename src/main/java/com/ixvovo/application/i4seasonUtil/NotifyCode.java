/*
 * String constants naming the device-status, language-change, device-insert and temperature
 * notifications, plus a temperature-value key; senders and receivers must match this exact text.
 */
package com.ixvovo.application.i4seasonUtil;

public class NotifyCode {
    public static final String DEVICE_STATUS_CHANGE_NOTIFY = "DeviceStatusChangeNotifyReflash";
    public static final String LANGUAGE_CHANGE_NOTIFY = "languageChangeNotify";
    public static final String DEVICE_INSERT_NOTIFY = "DeviceInsert";
    public static final String DEVICE_TEMPERATURE_NOTIFY = "Device_Temperature";
    public static final String DEVICE_TEMPERATURE_VALUE = "DEVICE_TEMPERATURE_VALUE";
}
