/*
 * Reads and writes named files in a directory, the external storage root unless replaced. Access
 * is gated by the external storage state captured once at construction. Writing needs the mounted
 * read-write state; reading is also done only when that state allowed writing, and returns null
 * otherwise.
 */
package lib.android.paypal.com.magnessdk.storage;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import lib.android.paypal.com.magnessdk.MagnesUtil;

public class FileStorage {
    private File directory;
    private boolean readable = false;
    private boolean writable = false;

    public FileStorage() {
        updateStorageState();
        directory = Environment.getExternalStorageDirectory();
    }

    private void updateStorageState() {
        // Mounted gives read and write, and mounted read-only gives read only. Every other state,
        // such as removed or unmounted, gives neither.
        switch (Environment.getExternalStorageState()) {
            case Environment.MEDIA_MOUNTED:
                readable = true;
                writable = true;
                break;
            case Environment.MEDIA_MOUNTED_READ_ONLY:
                readable = true;
                writable = false;
                break;
            default:
                readable = writable = false;
        }
    }

    public void setDirectory(String dir) {
        directory = new File(dir);
    }

    public void writeFile(String fileName, byte[] content) throws IOException {
        if (readable && writable) {
            FileOutputStream fos = null;
            try {
                // mkdirs creates any missing parents; if it fails and the path is not already a
                // directory, the write is skipped without an error.
                if (directory.mkdirs() || directory.isDirectory()) {
                    File f = new File(directory, fileName);
                    // An existing file of that name is overwritten, not appended to.
                    fos = new FileOutputStream(f);
                    fos.write(content);
                }
            } finally {
                MagnesUtil.closeQuietly(FileStorage.class, fos);
            }
        }
    }

    public String readFile(String fileName) throws IOException {
        String output = null;
        byte[] block = new byte[1024];
        if (writable) {
            FileInputStream fileInputStream = null;
            try {
                File f = new File(directory, fileName);
                // A missing file throws FileNotFoundException to the caller; the stream is still
                // closed in finally.
                fileInputStream = new FileInputStream(f);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                int length = fileInputStream.read(block, 0, block.length);
                while (length != -1) {
                    outputStream.write(block, 0, length);
                    length = fileInputStream.read(block, 0, block.length);
                }
                // Bytes are decoded as UTF-8 only after the whole file is collected, so multi-byte
                // characters split across 1024-byte chunks decode correctly.
                output = new String(outputStream.toByteArray(), "UTF-8");
            } finally {
                MagnesUtil.closeQuietly(FileStorage.class, fileInputStream);
            }
        }
        return output;
    }
}
