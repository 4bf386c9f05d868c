package com.renvenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixvovo.application.Rig;
import com.ixvovo.application.devicefound.UstorageDeviceInstance;
import com.renvenix.bean.FileInfo;
import com.renvenix.bean.ProccessPointInfo;
import com.renvenix.bean.UsbDiskInfo;
import com.renvenix.filemanager.i4seasonfilemanager.I4seasonFileDevices;
import com.renvenix.filemanager.i4seasonfilemanager.I4seasonFileOpt;
import com.renvenix.utils.Constants;
import com.renvenix.utils.Constants.FileClassifiesType;
import com.renvenix.utils.Constants.FileListSortType;

import android.support.v4.provider.DocumentFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** The device storage helpers against the stand-in device's disk (device.storage), attached as the app attaches it. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    /**
     * Sort codes passed as the fourth argument of the list and search calls.
     */
    private static final int NAME_UP = FileListSortType.FileListSortTypeWithNameAscending.getSortType();
    private static final int NAME_DOWN = FileListSortType.FileListSortTypeWithNameDescending.getSortType();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File disk;
    private File local;
    private byte[] data;
    private final I4seasonFileOpt opt = new I4seasonFileOpt();

    @Before
    public void plugIn() throws IOException {
        disk = tmp.newFolder("disk");
        new File(disk, "DCIM").mkdir();
        // Set before the device is attached, so that its disk is this temp folder.
        System.setProperty("device.storage", disk.getPath());
        data = new byte[700 * 1024];
        // A fixed seed gives the same bytes on every run. 700 KB is large enough that a cancelled
        // transfer stops below 100 percent.
        new Random(7).nextBytes(data);
        local = tmp.newFile("clip.mp4");
        Files.write(local.toPath(), data);
        Rig.plugAccessory();
        UstorageDeviceInstance.getInstance().tryAttcheDeviceHandle(Rig.app(), (type, rec, deviceType) -> {
        });
    }

    @After
    public void unplug() throws Exception {
        Rig.unplug();
        // The property, sn and EXTENDSD_PATH are static and would leak into the next test.
        System.clearProperty("device.storage");
        I4seasonFileDevices.sn = null;
        Constants.EXTENDSD_PATH = "";
    }

    private static List<String> names(List<FileInfo> files) {
        List<String> names = new ArrayList<>();
        for (FileInfo file : files) {
            names.add(file.getFileName());
        }
        return names;
    }

    @Test
    public void writeAndReadBackWithProgress() throws Exception {
        ProccessPointInfo up = new ProccessPointInfo();
        // Both offsets are 0, so the whole file is sent.
        assertEquals(0, opt.writeFileFromPath(local.getPath(), "/DCIM/clip.mp4", 0, 0, up));
        assertEquals(100, up.getProcess());
        assertEquals(data.length, up.getCurSize());
        // Only the final file is left in the folder.
        assertEquals(List.of("clip.mp4"), Arrays.asList(new File(disk, "DCIM").list()));
        FileInfo info = opt.getFileInfoForPath("/DCIM/clip.mp4");
        assertEquals(data.length, info.getFileSize());
        // The device keeps modify times in seconds, and lastModified is in milliseconds.
        assertEquals(local.lastModified() / 1000, info.getModifyTime());

        File back = new File(tmp.getRoot(), "phone/clip.mp4");
        ProccessPointInfo down = new ProccessPointInfo();
        assertEquals(0, opt.readFileFromPath("/DCIM/clip.mp4", back.getPath(), 0, 0, down));
        assertEquals(100, down.getProcess());
        assertEquals(data.length, down.getFileSize());
        assertArrayEquals(data, Files.readAllBytes(back.toPath()));
        // The missing phone folder is made, and nothing besides the file is left in it.
        assertEquals(List.of("clip.mp4"), Arrays.asList(back.getParentFile().list()));
    }

    @Test
    public void listTypeListSearchDiskInfoAndSerial() throws Exception {
        new File(disk, "Video").mkdir();
        new File(disk, "$RECYCLE.BIN").mkdir();
        Files.write(new File(disk, "a.jpg").toPath(), new byte[1]);
        Files.write(new File(disk, "c.mp4").toPath(), new byte[3]);
        Files.write(new File(disk, "DCIM/b.JPG").toPath(), new byte[2]);

        // $RECYCLE.BIN never shows in a listing.
        assertEquals(List.of("DCIM", "Video", "a.jpg", "c.mp4"), names(opt.getFileListForPath("/", 0, -1, NAME_DOWN, false)));
        assertEquals(List.of("Video", "DCIM"), names(opt.getFileListForPath("/", 0, 2, NAME_DOWN, false)));
        assertEquals(List.of("c.mp4", "a.jpg"), names(opt.getFileListForPath("/", 3, 5, NAME_DOWN, false)));
        FileInfo folder = opt.getFileInfoForPath("/DCIM/");
        // The trailing slash is dropped from a folder's path.
        assertEquals("/DCIM", folder.getFilePath());
        assertFalse(folder.isFile());

        int pictures = FileClassifiesType.FileTypeWithPicture.getFileType();
        // The picture type matches .JPG as well as .jpg, and it looks into subfolders.
        assertEquals(List.of("a.jpg", "b.JPG"), names(opt.getFileListForType(pictures, 0, 10, NAME_UP, false)));
        assertEquals(List.of("b.JPG"), names(opt.getFileListForType(pictures, 1, 10, NAME_UP, false)));
        assertEquals(List.of("b.JPG", "a.jpg"), names(opt.getFileListForSearchPath("/", "jpg", 0, -1, NAME_DOWN, false)));
        assertEquals(List.of("a.jpg"), names(opt.getFileListForSearchPath("/", "jpg", 1, 1, NAME_DOWN, false)));
        assertEquals("/DCIM/b.JPG", opt.getFileListForSearchPath("/DCIM", "B.", 0, 5, NAME_UP, true).get(0).getFilePath());

        UsbDiskInfo diskInfo = new UsbDiskInfo();
        assertEquals(0, I4seasonFileDevices.getDiskInfo(diskInfo, 0));
        assertEquals(disk.getTotalSpace(), diskInfo.getDiskAllSize());
        assertEquals(diskInfo.getDiskAllSize(), diskInfo.getDiskUsedSize() + diskInfo.getDiskAvailSize());
        assertEquals("SIM00000001", I4seasonFileDevices.getI4seasonDeviceSN());
    }

    @Test
    public void missingFilesAndCancelLeaveNothingHalfDone() throws Exception {
        File phone = tmp.newFolder("phone");
        assertTrue(opt.readFileFromPath("/DCIM/none.mp4", new File(phone, "none.mp4").getPath(), 0, 0, new ProccessPointInfo()) != 0);
        assertEquals(-1, opt.writeFileFromPath(new File(phone, "gone.mp4").getPath(), "/DCIM/gone.mp4", 0, 0, new ProccessPointInfo()));
        // A missing path gives a FileInfo with no name, not null.
        assertNull(opt.getFileInfoForPath("/DCIM/none.mp4").getFileName());
        assertEquals(List.of(), opt.getFileListForPath("/none", 0, -1, NAME_UP, false));
        assertEquals(0, phone.list().length);

        byte[] old = {1, 2, 3};
        Files.write(new File(disk, "DCIM/clip.mp4").toPath(), old);
        ProccessPointInfo cancelled = new ProccessPointInfo();
        // Cancelled before it starts, the call still returns 0 and the old file on the disk stays
        // as it was.
        cancelled.setIsCancel(true);
        assertEquals(0, opt.writeFileFromPath(local.getPath(), "/DCIM/clip.mp4", 0, 0, cancelled));
        assertTrue(cancelled.getProcess() < 100);
        assertArrayEquals(old, Files.readAllBytes(new File(disk, "DCIM/clip.mp4").toPath()));
        // A later full write then replaces the file and leaves no other entry in the folder.
        assertEquals(0, opt.writeFileFromPath(local.getPath(), "/DCIM/clip.mp4", 0, 0, new ProccessPointInfo()));
        assertEquals(List.of("clip.mp4"), Arrays.asList(new File(disk, "DCIM").list()));
        assertArrayEquals(data, Files.readAllBytes(new File(disk, "DCIM/clip.mp4").toPath()));

        cancelled = new ProccessPointInfo();
        cancelled.setIsCancel(true);
        assertEquals(0, opt.readFileFromPath("/DCIM/clip.mp4", new File(phone, "clip.mp4").getPath(), 0, 0, cancelled));
        assertTrue(cancelled.getProcess() < 100);
        // A cancelled read leaves nothing at the destination.
        assertFalse(new File(phone, "clip.mp4").exists());
    }

    @Test
    public void resumedTransfersCompleteTheFileAndFailedRenamesAreErrors() throws Exception {
        ProccessPointInfo up = new ProccessPointInfo();
        up.setIsCancel(true);
        assertEquals(0, opt.writeFileFromPath(local.getPath(), "/DCIM/clip.mp4", 0, 0, up));
        // Restarting at the byte count reached so far completes the file byte for byte.
        assertEquals(0, opt.writeFileFromPath(local.getPath(), "/DCIM/clip.mp4", 0, up.getCurSize(), new ProccessPointInfo()));
        assertArrayEquals(data, Files.readAllBytes(new File(disk, "DCIM/clip.mp4").toPath()));

        File back = new File(tmp.getRoot(), "phone/clip.mp4");
        ProccessPointInfo down = new ProccessPointInfo();
        down.setIsCancel(true);
        assertEquals(0, opt.readFileFromPath("/DCIM/clip.mp4", back.getPath(), 0, 0, down));
        assertEquals(0, opt.readFileFromPath("/DCIM/clip.mp4", back.getPath(), 0, down.getCurSize(), new ProccessPointInfo()));
        assertArrayEquals(data, Files.readAllBytes(back.toPath()));

        File taken = new File(tmp.getRoot(), "phone/taken.mp4");
        // The target is a folder with content, so the finished download can't take its name and
        // the call returns -1.
        new File(taken, "keep").mkdirs();
        assertEquals(-1, opt.readFileFromPath("/DCIM/clip.mp4", taken.getPath(), 0, 0, new ProccessPointInfo()));
    }

    @Test
    public void extendSdDownloadMakesMissingFolders() throws Exception {
        Files.write(new File(disk, "DCIM/clip.mp4").toPath(), data);
        File sd = tmp.newFolder("sd");
        Files.write(new File(sd, "note").toPath(), new byte[1]);
        // Must end in a slash and contain the destination path.
        Constants.EXTENDSD_PATH = sd.getPath() + "/";
        DocumentFile tree = DocumentFile.fromFile(sd);
        // The missing Scope folder is made through the tree.
        assertEquals(0, opt.readFileFromPath2ExtendSD(tree, Rig.app(), "/DCIM/clip.mp4", sd + "/Scope/clip.mp4", 0, 0, new ProccessPointInfo()));
        assertArrayEquals(data, Files.readAllBytes(new File(sd, "Scope/clip.mp4").toPath()));
        // "note" is a file, so no folder can be made under it.
        assertEquals(-1, opt.readFileFromPath2ExtendSD(tree, Rig.app(), "/DCIM/clip.mp4", sd + "/note/clip.mp4", 0, 0, new ProccessPointInfo()));
    }
}
