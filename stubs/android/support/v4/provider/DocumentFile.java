// Stand-in for the support library's DocumentFile (android.support.v4.provider): a document over a java.io.File.
package android.support.v4.provider;

import android.net.Uri;

import java.io.File;
import java.io.IOException;

public class DocumentFile {
    private File mFile;

    private DocumentFile(File file) {
        mFile = file;
    }

    public static DocumentFile fromFile(File file) {
        return new DocumentFile(file);
    }

    /** The child document with this name, or null. */
    public DocumentFile findFile(String displayName) {
        File child = new File(mFile, displayName);
        return child.exists() ? new DocumentFile(child) : null;
    }

    /** Creates an empty child file named displayName; null when this is not a folder or the file can't be made. */
    public DocumentFile createFile(String mimeType, String displayName) {
        File child = new File(mFile, displayName);
        try {
            if (mFile.isDirectory() && child.createNewFile()) {
                return new DocumentFile(child);
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    /** Creates a child folder named displayName; null when it can't be made. */
    public DocumentFile createDirectory(String displayName) {
        File child = new File(mFile, displayName);
        return child.mkdir() ? new DocumentFile(child) : null;
    }

    public Uri getUri() {
        return Uri.fromFile(mFile);
    }

    public boolean delete() {
        return mFile.delete();
    }

    /** Renames the document inside its folder; on success it names the new file. */
    public boolean renameTo(String displayName) {
        File target = new File(mFile.getParentFile(), displayName);
        if (mFile.renameTo(target)) {
            mFile = target;
            return true;
        }
        return false;
    }
}
