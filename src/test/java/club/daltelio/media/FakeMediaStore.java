/*
 * Stands in for the device media store during tests. `install` empties the rows and registers the
 * provider under the `media` authority. `addImage` and `addVideo` then add one map per file,
 * sharing the common columns built by `row`. `query` picks the image or video list from the URI
 * path, orders the rows newest first, and copies out only the asked columns. Rows live in static
 * lists, so `install` must come before adding rows for each test.
 */
package club.daltelio.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's media store for a test run (authority "media"): image and video rows describing
 * files made for the run, answered for any projection the app asks.
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Static, because Robolectric creates the provider instance itself while the tests add rows
     * through static calls.
     */
    private static final List<Map<String, Object>> images = new ArrayList<>();
    private static final List<Map<String, Object>> videos = new ArrayList<>();

    /**
     * Clears both lists, so rows added before this call are lost; call it first in each test.
     */
    public static void install() {
        images.clear();
        videos.clear();
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    /**
     * Stores `added` as a boxed Long, which the cast in `query`'s sort depends on.
     */
    private static Map<String, Object> row(File file, String mime, int width, int height, long added) {
        Map<String, Object> row = new HashMap<>();
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        row.put(MediaStore.MediaColumns.DATE_ADDED, added);
        // The id counts the rows in both lists, so ids are unique across images and videos. For
        // example, after two images and one video the next id is 4. It restarts at 1 after
        // `install`.
        row.put(MediaStore.MediaColumns._ID, (long) (images.size() + videos.size() + 1));
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        row.put(MediaStore.MediaColumns.WIDTH, width);
        row.put(MediaStore.MediaColumns.HEIGHT, height);
        return row;
    }

    public static void addImage(File file, String mime, int width, int height, long added) {
        images.add(row(file, mime, width, height, added));
    }

    public static void addVideo(File file, int width, int height, long durationMs, long added) {
        Map<String, Object> row = row(file, "video/mp4", width, height, added);
        // Only video rows have a `DURATION`; asking for it on an image row gives null.
        row.put(MediaStore.Video.VideoColumns.DURATION, durationMs);
        videos.add(row);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any path without `/video/` is answered from the image rows.
        List<Map<String, Object>> rows = uri.getPath().contains("/video/") ? videos : images;
        // The cursor takes the caller's projection as its columns; a column the row lacks comes
        // out as null. The selection, its arguments and `sortOrder` are not applied.
        MatrixCursor cursor = new MatrixCursor(projection);
        List<Map<String, Object>> sorted = new ArrayList<>(rows);
        // Newest `DATE_ADDED` first. For example, rows added at 100 and 200 come back as 200, then
        // 100.
        sorted.sort((a, b) -> Long.compare((Long) b.get(MediaStore.MediaColumns.DATE_ADDED), (Long) a.get(MediaStore.MediaColumns.DATE_ADDED)));
        for (Map<String, Object> row : sorted) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
