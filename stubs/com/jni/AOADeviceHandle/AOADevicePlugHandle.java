// Stand-in for the borescope device's SDK (com.jni, com.jnibean): the plug callback the SDK reports device events through.
package com.jni.AOADeviceHandle;

public interface AOADevicePlugHandle {

    /**
     * type: 0x00 device in (rec = camera mark), 0x01 device init end (rec = camera count), 0x03 device out end,
     * 0x04 card in, 0x05 card init end, 0x06 card out, 0x09 temperature (rec = degrees C).
     * deviceType: 0 OTG, 1 AOA, 2 virtual disk.
     */
    interface IFileSystemInitSucc {
        void fileSystemInitType(int type, int rec, int deviceType);
    }
}
