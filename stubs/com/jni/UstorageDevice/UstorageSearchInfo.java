// Stand-in for the borescope device's SDK (com.jni, com.jnibean): the result of a name search on the device disk.
package com.jni.UstorageDevice;

import com.jnibean.VSFileInfoBean;

import java.util.ArrayList;

public class UstorageSearchInfo {
    public int searchId;
    public ArrayList<VSFileInfoBean> fileList = new ArrayList<VSFileInfoBean>();
}
