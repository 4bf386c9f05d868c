// Stand-in for the borescope device's SDK (com.jni, com.jnibean): the command handle of an attached device. Camera
// frames come from DeviceFrames, paced by the configured frame interval; formats, sizes and intervals are the stand-in's
// own small table. The device disk (vs* calls) is the folder named by the system property device.storage.
package com.jni;

import android.os.SystemClock;

import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.jni.AOADeviceHandle.AOADeviceCameraInterval;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.jni.AOADeviceHandle.AOADeviceCameraRunTimes;
import com.jni.AOADeviceHandle.AOADeviceCameraType;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.jni.AOADeviceHandle.AOADevicePartInfo;
import com.jni.UstorageDevice.UstorageSearchInfo;
import com.jni.tool.ToolCreatePdf3;
import com.jnibean.FTATimeInfoBean;
import com.jnibean.VSDiskInfoBean;
import com.jnibean.VSFileInfoBean;
import com.jnibean.VSFileInfoObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class StorageDeviceCommand {
    /** Format types (1 MJPEG, 2 YUV, 5 I420) with their sizes and frame intervals (100 ns units); the first is the default. */
    private static final int[] TYPES = {1, 2, 5};
    private static final int[][][] SIZES = {{{640, 480}, {1280, 720}, {1920, 1080}}, {{640, 480}}, {{640, 480}, {1280, 720}}};
    private static final int[][] INTERVALS = {{333333, 666666}, {666666}, {666666, 1000000}};
    /** File types of vsTypeFileList: 0 all, 1 pictures, 2 videos, 3 audio, 4 documents. */
    private static final String[][] FILE_TYPES = {{""}, {".jpg", ".jpeg", ".png", ".bmp", ".gif"},
            {".mp4", ".avi", ".mov", ".3gp", ".mkv"}, {".mp3", ".wav", ".aac", ".m4a"}, {".pdf", ".txt", ".doc", ".docx", ".xls", ".xlsx"}};

    private final UStorageDeviceModule module;
    volatile boolean gone;
    volatile boolean cardOut;
    private int format = TYPES[0], width = SIZES[0][0][0], height = SIZES[0][0][1], interval = INTERVALS[0][0];
    private long nextFrameAt;
    private boolean fsStopped;
    private int diskFormat;

    StorageDeviceCommand(UStorageDeviceModule module) {
        this.module = module;
    }

    /** The frame's byte count with the JPEG in out.data; 0 when no frame is due or there is none; -1 once the device is gone. */
    public int cameraGet(AOADeviceCameraData out) {
        int w, h;
        synchronized (this) {
            if (gone) {
                return -1;
            }
            if (SystemClock.uptimeMillis() < nextFrameAt) {
                return 0;
            }
            w = width;
            h = height;
        }
        byte[] jpeg = DeviceFrames.next(w, h);
        if (jpeg == null) {
            out.data = null;
            return 0;
        }
        synchronized (this) {
            nextFrameAt = SystemClock.uptimeMillis() + interval / 10000;
            out.type = format;
        }
        out.data = jpeg;
        out.mode = 0;
        module.takeKeys(out);
        return jpeg.length;
    }

    /** The stand-in has one camera; its Wi-Fi stream is the same one. */
    public int cameraWifiGet(AOADeviceCameraData out) {
        return cameraGet(out);
    }

    public synchronized int cameraConfigGet(AOADeviceCameraConfig out, int mark) {
        if (gone || mark != UStorageDeviceModule.CAMERA_MARK) {
            return -1;
        }
        out.bFormatType = format;
        out.wWidth = width;
        out.wHeight = height;
        out.dwFrameInterval = interval;
        return 0;
    }

    /** Takes the config only when the table has that format, size and interval; -1 otherwise. */
    public synchronized int cameraConfigSet(AOADeviceCameraConfig in, int mark) {
        int t = typeIndex(in.bFormatType);
        if (gone || mark != UStorageDeviceModule.CAMERA_MARK || t < 0 || sizeIndex(t, in.wWidth, in.wHeight) < 0
                || !hasInterval(t, in.dwFrameInterval)) {
            return -1;
        }
        format = in.bFormatType;
        width = in.wWidth;
        height = in.wHeight;
        interval = in.dwFrameInterval;
        nextFrameAt = 0;
        UStorageDeviceModule.log("camera config set " + in);
        return 0;
    }

    /** Fills the format's default resolution and appends all its resolutions to list. */
    public synchronized int cameraResolutionGet(AOADeviceCameraResolution defaultOut, ArrayList<AOADeviceCameraResolution> list,
                                                int formatType, int mark) {
        int t = typeIndex(formatType);
        if (gone || mark != UStorageDeviceModule.CAMERA_MARK || t < 0) {
            return -1;
        }
        for (int[] size : SIZES[t]) {
            AOADeviceCameraResolution resolution = new AOADeviceCameraResolution();
            resolution.wWidth = size[0];
            resolution.wHeight = size[1];
            resolution.dwDefaultFrameInterval = INTERVALS[t][0];
            list.add(resolution);
        }
        defaultOut.wWidth = SIZES[t][0][0];
        defaultOut.wHeight = SIZES[t][0][1];
        defaultOut.dwDefaultFrameInterval = INTERVALS[t][0];
        return 0;
    }

    /** Appends the frame intervals of a format and size to list. */
    public synchronized int cameraIntervalGet(ArrayList<AOADeviceCameraInterval> list, int formatType, int w, int h, int mark) {
        int t = typeIndex(formatType);
        if (gone || mark != UStorageDeviceModule.CAMERA_MARK || t < 0 || sizeIndex(t, w, h) < 0) {
            return -1;
        }
        for (int value : INTERVALS[t]) {
            AOADeviceCameraInterval item = new AOADeviceCameraInterval();
            item.Interval = value;
            list.add(item);
        }
        return 0;
    }

    /** Appends the format types to list. */
    public synchronized int cameraTypeGet(ArrayList<AOADeviceCameraType> list, int mark) {
        if (gone || mark != UStorageDeviceModule.CAMERA_MARK) {
            return -1;
        }
        for (int type : TYPES) {
            AOADeviceCameraType item = new AOADeviceCameraType();
            item.Type = type;
            list.add(item);
        }
        return 0;
    }

    public int cameraGetruntimes(AOADeviceCameraRunTimes out, int mark) {
        if (gone || mark != UStorageDeviceModule.CAMERA_MARK) {
            return -1;
        }
        out.StartTime = module.starts();
        out.usedTimes = module.usedMinutes();
        return 0;
    }

    public int aoaGetFirmInfo(AOADeviceFirmInfo out) {
        if (gone) {
            return -1;
        }
        module.fillFirmInfo(out);
        return 0;
    }

    /** Builds the report PDF: 0, -2 when a picture given is not a readable JPEG, -1 when it cannot be written. */
    public int pdfCreate3(ToolCreatePdf3 tool) {
        return ReportPdf.create(tool);
    }

    /*-------------------- device disk --------------------*/

    /** The device disk is one partition. */
    public int vsAcceptPartInfoList(int cardID, ArrayList<AOADevicePartInfo> out, int timeoutms) {
        if (file("/") == null) {
            return -1;
        }
        out.add(new AOADevicePartInfo());
        return 0;
    }

    /** Appends the files and folders of a folder, in name order. */
    public int vsAcceptFileList(String path, ArrayList<VSFileInfoBean> out) {
        List<File> files = children(path);
        if (files == null) {
            return -1;
        }
        return page(files, order(0), 0, files.size(), out);
    }

    /**
     * Appends one page of a folder, folders before files. sortType: 0 name ascending, 1 name descending, 2 time
     * ascending, 3 time descending, 4 size ascending, 5 size descending.
     */
    public int vsSortFileList(String path, int position, int length, int sortType, ArrayList<VSFileInfoBean> out) {
        List<File> files = children(path);
        return files == null ? -1 : page(files, order(sortType), position, length, out);
    }

    /** Appends one page of all files of a type (see FILE_TYPES) on the disk. */
    public int vsTypeFileList(int type, int begin, int length, int sortType, ArrayList<VSFileInfoBean> out) {
        File root = file("/");
        if (root == null || type < 0 || type >= FILE_TYPES.length) {
            return -1;
        }
        List<File> found = new ArrayList<File>();
        walk(root, found, null, FILE_TYPES[type]);
        return page(found, order(sortType), begin, length, out);
    }

    /** Appends every file and folder under filePath whose name holds key (any case) to info.fileList. */
    public int vsSearch(String key, int t8SearchId, String filePath, UstorageSearchInfo info) {
        File folder = file(filePath);
        if (folder == null || !folder.isDirectory() || key == null) {
            return -1;
        }
        List<File> found = new ArrayList<File>();
        walk(folder, found, key.toLowerCase(), null);
        info.searchId = t8SearchId;
        return page(found, order(0), 0, found.size(), info.fileList);
    }

    /** 0 and the entry filled in, or -1 with the bean left as it was. */
    public int vsAcceptFileInfo(String path, VSFileInfoBean out) {
        File f = file(path);
        if (f == null || !f.exists()) {
            return -1;
        }
        fill(out, f);
        return 0;
    }

    /** mode 1 reads an existing file, mode 2 writes (creating the file). */
    public int vsOpenFile(String path, int mode, VSFileInfoObject out) {
        File f = file(path);
        if (f == null || (mode == 1 && !f.isFile()) || (mode == 2 && f.isDirectory()) || mode < 1 || mode > 2) {
            return -1;
        }
        try {
            out.mFile = new RandomAccessFile(f, mode == 1 ? "r" : "rw");
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public long vsSeekFile(VSFileInfoObject object, long pos) {
        try {
            object.mFile.seek(pos);
            return pos;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    /** Bytes read, 0 at the end of the file, -1 on error. */
    public int vsReadFile(VSFileInfoObject object, byte[] buffer, int size) {
        try {
            int read = object.mFile.read(buffer, 0, Math.min(size, buffer.length));
            return Math.max(read, 0);
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    public int vsWriteFile(VSFileInfoObject object, byte[] buffer, int length) {
        try {
            object.mFile.write(buffer, 0, length);
            return length;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    public int vsCloseFile(VSFileInfoObject object) {
        try {
            object.mFile.close();
            object.mFile = null;
            return 0;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    /** Creates an empty file with the given times (seconds); -1 when it exists already. */
    public int vsCreateFile(String path, FTATimeInfoBean times) {
        File f = file(path);
        try {
            if (f == null || !(f.getParentFile().isDirectory() || f.getParentFile().mkdirs()) || !f.createNewFile()) {
                return -1;
            }
            Files.getFileAttributeView(f.toPath(), BasicFileAttributeView.class).setTimes(
                    FileTime.from(times.getmModifyTime(), TimeUnit.SECONDS), null, FileTime.from(times.getmCreateTime(), TimeUnit.SECONDS));
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public int vsDeleteFile(String path) {
        File f = file(path);
        return f != null && f.isFile() && f.delete() ? 0 : -1;
    }

    public int vsDeleteDir(String path) {
        File f = file(path);
        return f != null && f.isDirectory() && delete(f) ? 0 : -1;
    }

    public int vsRenameFile(String from, String to) {
        File source = file(from);
        File target = file(to);
        return source != null && target != null && source.exists() && !target.exists() && source.renameTo(target) ? 0 : -1;
    }

    /** The device has one disk; sizes are those of the storage folder's file system. */
    public int vsDiskInfo(int diskIndex, VSDiskInfoBean out) {
        File root = file("/");
        if (root == null) {
            return -1;
        }
        out.mTotalSize = root.getTotalSpace();
        out.mAvailSize = root.getUsableSpace();
        out.mUsedSize = out.mTotalSize - out.mAvailSize;
        out.mPartNumb = 1;
        return 0;
    }

    /** Empties the disk and keeps the format code for vsGetDiskFormat. */
    public int vsFormatDisk(int diskIndex, int format, String volumeName) {
        List<File> files = children("/");
        if (files == null) {
            return -1;
        }
        boolean ok = true;
        for (File f : files) {
            ok &= delete(f);
        }
        diskFormat = format;
        UStorageDeviceModule.log("disk formatted, format " + format);
        return ok ? 0 : -1;
    }

    /** The format code of the last vsFormatDisk, 0 before any. */
    public int vsGetDiskFormat(int diskIndex) {
        return gone ? -1 : diskFormat;
    }

    public int vsInitFileSystem(int diskIndex) {
        fsStopped = false;
        return file("/") == null ? -1 : 0;
    }

    /** Disk calls fail until vsInitFileSystem. */
    public int vsStopFileSystem(int diskIndex) {
        fsStopped = true;
        return 0;
    }

    public int changeToPower() {
        UStorageDeviceModule.log("changeToPower");
        return gone ? -1 : 0;
    }

    public int changeToPowerSleepTime() {
        UStorageDeviceModule.log("changeToPowerSleepTime");
        return gone ? -1 : 0;
    }

    private static int typeIndex(int formatType) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i] == formatType) {
                return i;
            }
        }
        return -1;
    }

    private static int sizeIndex(int t, int w, int h) {
        for (int i = 0; i < SIZES[t].length; i++) {
            if (SIZES[t][i][0] == w && SIZES[t][i][1] == h) {
                return i;
            }
        }
        return -1;
    }

    private static boolean hasInterval(int t, int value) {
        for (int v : INTERVALS[t]) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    private static File root() {
        String folder = System.getProperty("device.storage");
        File root = folder != null ? new File(folder) : new File(System.getProperty("java.io.tmpdir"), "device-storage");
        root.mkdirs();
        return root.getAbsoluteFile();
    }

    /** The disk path as a file of the storage folder; null while the disk cannot be used. */
    private File file(String path) {
        if (gone || cardOut || fsStopped || path == null) {
            return null;
        }
        return new File(root().getPath() + "/" + path);
    }

    private List<File> children(String path) {
        File folder = file(path);
        File[] files = folder == null ? null : folder.listFiles();
        return files == null ? null : Arrays.asList(files);
    }

    /** Collects files under folder whose name holds key (files and folders) or ends with one of suffixes (files). */
    private static void walk(File folder, List<File> found, String key, String[] suffixes) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName().toLowerCase();
            if (key != null && name.contains(key)) {
                found.add(f);
            }
            for (int i = 0; suffixes != null && f.isFile() && i < suffixes.length; i++) {
                if (name.endsWith(suffixes[i])) {
                    found.add(f);
                    break;
                }
            }
            if (f.isDirectory()) {
                walk(f, found, key, suffixes);
            }
        }
    }

    /** Folders first, then files, each by the sort type; null for an unknown sort type. */
    private static Comparator<File> order(int sortType) {
        Comparator<File> by;
        switch (sortType / 2) {
            case 0:
                by = Comparator.comparing((File f) -> f.getName().toLowerCase());
                break;
            case 1:
                by = Comparator.comparingLong(File::lastModified);
                break;
            case 2:
                by = Comparator.comparingLong(File::length);
                break;
            default:
                return null;
        }
        return Comparator.comparing(File::isFile).thenComparing(sortType % 2 == 1 ? by.reversed() : by);
    }

    private int page(List<File> files, Comparator<File> order, int position, int length, ArrayList<VSFileInfoBean> out) {
        if (order == null || position < 0) {
            return -1;
        }
        List<File> sorted = new ArrayList<File>(files);
        Collections.sort(sorted, order);
        for (int i = position; i < sorted.size() && i - position < length; i++) {
            out.add(fill(new VSFileInfoBean(), sorted.get(i)));
        }
        return 0;
    }

    private VSFileInfoBean fill(VSFileInfoBean bean, File f) {
        String path = f.getAbsolutePath().substring(root().getPath().length()).replace(File.separatorChar, '/');
        bean.mFilePath = path.isEmpty() ? "/" : path;
        bean.mFileName = path.isEmpty() ? "/" : f.getName();
        bean.mIsFile = f.isFile();
        bean.mFileSize = bean.mIsFile ? f.length() : 0;
        bean.mModifyTime = f.lastModified() / 1000;
        return bean;
    }

    private static boolean delete(File f) {
        File[] files = f.isDirectory() ? f.listFiles() : null;
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        return f.delete();
    }
}
