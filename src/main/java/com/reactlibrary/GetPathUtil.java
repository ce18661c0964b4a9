/*
 * Turns a content Uri into a filesystem path by reading the MediaStore DATA column. getPath
 * chooses one of three lookups from the API level and the kind of Uri: a direct resolver query, a
 * CursorLoader query on the Uri itself, or, for document Uris, a query on the external images
 * table using the numeric part of the document id. Each lookup reads only the first row. It
 * returns null when the cursor is null or no id can be parsed.
 */
package com.reactlibrary;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

public class GetPathUtil {

    /**
     * 描述：主接口，获取文件绝对路径
     */
    public static String getPath(final Context context, final Uri uri) {
        // Below API 11 the resolver is queried directly. API 11 to 18, and Uris that are not
        // document Uris, use a CursorLoader, and document Uris on 19 and above go through the
        // document id.
        if (Build.VERSION.SDK_INT < 11) {
            return getDataFromContentUri(context, uri);
        }
        if (Build.VERSION.SDK_INT < 19 || !DocumentsContract.isDocumentUri(context, uri)) {
            return getDataViaCursorLoader(context, uri);
        }

        return getDataFromDocumentId(context, uri);
    }

    //loader读取本地路径
    private static String getDataViaCursorLoader(Context context, Uri uri) {
        String[] myProjection = new String[]{MediaStore.Images.Media.DATA};

        CursorLoader myCursorLoader = new CursorLoader(context, uri, myProjection,
                null, null, null);
        // loadInBackground runs the query synchronously on the calling thread, and the loader is
        // never registered with a LoaderManager.
        Cursor myCursor = myCursorLoader.loadInBackground();
        String pathString = null;
        if (myCursor != null) {
            myCursor.moveToFirst();

            int columnIndex = myCursor
                    .getColumnIndex(myProjection[0]);
            pathString = myCursor.getString(columnIndex);
            myCursor.close();
        }
        return pathString;
    }

    //系统版本低于11时读取本地路径
    private static String getDataFromContentUri(Context context, Uri uri) {
        String[] myProjection = new String[]{MediaStore.Images.Media.DATA};

        Cursor myCursor = context.getContentResolver().query(uri, myProjection, null, null, null);
        String pathString = null;

        if (myCursor != null) {
            myCursor.moveToFirst();

            int columnIndex = myCursor
                    .getColumnIndex(myProjection[0]);
            pathString = myCursor.getString(columnIndex);
            myCursor.close();
        }
        return pathString;
    }

    //系统版本大于等于19时通过文档ID读取本地路径
    @TargetApi(19)
    private static String getDataFromDocumentId(Context context, Uri uri) {
        String[] myProjection = new String[]{MediaStore.Images.Media.DATA};

        // The document id is split on ':' and the part after the first colon is used as the image
        // row id, so "image:42" gives "42". An id with no colon returns null.
        String wholeID = DocumentsContract.getDocumentId(uri);
        String[] idParts = wholeID.split(":");
        if (idParts.length < 2) {
            return null;
        }
        String id = idParts[1];

        String sel = MediaStore.Images.Media._ID + "=?";

        // Only the external images table is searched, matching the parsed id against _ID.
        // pathString stays null when moveToFirst finds no row.
        Cursor myCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                myProjection, sel, new String[]{id}, null);
        String pathString = null;

        int columnIndex = myCursor
                .getColumnIndex(myProjection[0]);
        if (myCursor.moveToFirst()) {
            pathString = myCursor.getString(columnIndex);
        }

        myCursor.close();
        return pathString;
    }
}
