// Stand-in for the borescope device's SDK (com.jni, com.jnibean): an open file of the device disk.
package com.jnibean;

import java.io.RandomAccessFile;

public class VSFileInfoObject {
    /** Set by vsOpenFile, cleared by vsCloseFile. */
    public RandomAccessFile mFile;
}
