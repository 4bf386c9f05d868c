// Stand-in for the borescope device's SDK (com.jni, com.jnibean): the device's firmware identity.
package com.jni.AOADeviceHandle;

public class AOADeviceFirmInfo {
    public String modelName;
    public String manuFacture;
    public String fwVersion;
    public String sn;

    public String getModelName() {
        return modelName;
    }

    public String getManuFacture() {
        return manuFacture;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public String getSn() {
        return sn;
    }
}
