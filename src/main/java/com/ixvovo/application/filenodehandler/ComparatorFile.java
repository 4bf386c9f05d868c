package com.ixvovo.application.filenodehandler;

import com.ixvovo.application.bean.FileNode;

import java.util.Comparator;

/**
 * Newest file first; files with the same time by name.
 */
public class ComparatorFile implements Comparator<FileNode> {

    @Override
    public int compare(FileNode a, FileNode b) {
        // Arguments swapped for newest first. Long.compare cannot overflow the way subtracting
        // times can.
        int byTime = Long.compare(b.getmFileCreateTime(), a.getmFileCreateTime());
        if (byTime != 0) {
            return byTime;
        }
        // A null name sorts as empty, before every other name, instead of throwing.
        String nameA = a.getmFileName() != null ? a.getmFileName() : "";
        String nameB = b.getmFileName() != null ? b.getmFileName() : "";
        return nameA.compareTo(nameB);
    }
}
