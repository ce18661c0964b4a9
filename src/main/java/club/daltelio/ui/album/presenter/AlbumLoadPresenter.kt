/*
 * Builds PhotoInfo records for JPEG and PNG images larger than 5 KiB, either from one file path or
 * from the MediaStore external images table. loadPhotoInfo reads the name, timestamp, size and
 * MIME type from the file system and decodes only the image bounds. loadPhotos starts a cursor
 * loader on the activity and passes the filtered list, newest first, to an OnLoadAlbumListener.
 * Both paths apply the same size and MIME filter. The companion projection fixes the column order
 * that both the query and the row reading depend on.
 */
package club.daltelio.ui.album.presenter

import android.database.Cursor
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.webkit.MimeTypeMap

import androidx.fragment.app.FragmentActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader

import club.daltelio.ui.album.model.PhotoInfo

import java.io.File

class AlbumLoadPresenter(var context: FragmentActivity) {

    /**
     * For each finished load, exactly one method runs: onNoPhotos when no row passes the filter.
     */
    interface OnLoadAlbumListener {
        fun onPhotosLoaded(photos: ArrayList<PhotoInfo>)
        fun onNoPhotos()
    }

    /**
     * Returns null when no MIME type can be derived, the file is 5120 bytes or smaller, or the
     * type is not JPEG or PNG.
     */
    fun loadPhotoInfo(path: String): PhotoInfo? {
        val myFile = File(path)
        val uri = Uri.fromFile(myFile)

        val opts = BitmapFactory.Options()
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels; on a decode
        // error they are -1.
        opts.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, opts)
        val photoHeight = opts.outHeight
        val photoWidth = opts.outWidth

        val name = myFile.name
        val time = myFile.lastModified()
        val size = myFile.length().toInt()
        // The MIME type comes from the extension in the file URI, so a path with no extension
        // gives a null result.
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()))
        // 5 * 1024 = 5120, so a 5120-byte file is rejected and a 5121-byte file is accepted.
        val isGreaterThan5K = size > 5 * 1024

        if (name != null && mimeType != null) {
            val photo = PhotoInfo(path, name, time, mimeType, size, photoWidth, photoHeight)
            if (isGreaterThan5K && (mimeType == "image/jpeg" || mimeType == "image/png" || mimeType == "image/jpg")) {
                return photo
            }
        }
        return null
    }

    fun loadPhotos(selection: String?, onLoadAlbumListener: OnLoadAlbumListener) {
        val loaderManagerCallback = object : LoaderManager.LoaderCallbacks<Cursor> {
            override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
                // Queries every external image that matches the caller's selection, with no
                // selection arguments, newest DATE_ADDED first.
                return CursorLoader(
                        context,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        selection,
                        null,
                        projection[2] + " DESC")
            }

            override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {

                val photos = arrayListOf<PhotoInfo>()

                // A null or empty cursor skips the loop and ends in onNoPhotos.
                if (cursor != null && cursor.count > 0) {
                    cursor.moveToFirst()
                    do {
                        val path = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]))
                        val name = cursor.getString(cursor.getColumnIndexOrThrow(projection[1]))
                        val time = cursor.getLong(cursor.getColumnIndexOrThrow(projection[2]))
                        val size = cursor.getInt(cursor.getColumnIndexOrThrow(projection[4]))
                        val mimeType = cursor.getString(cursor.getColumnIndexOrThrow(projection[5]))
                        val photoWidth = cursor.getInt(cursor.getColumnIndexOrThrow(projection[6]))
                        val photoHeight = cursor.getInt(cursor.getColumnIndexOrThrow(projection[7]))

                        val isGreaterThan5K = size > 5 * 1024

                        // Rows with a null name, path or MIME type are dropped rather than failing
                        // the load.
                        if (name != null && path != null && mimeType != null) {
                            val item = PhotoInfo(path, name, time, mimeType, size, photoWidth, photoHeight)
                            if (isGreaterThan5K && (mimeType == "image/jpeg" || mimeType == "image/png" || mimeType == "image/jpg")) {
                                photos.add(item)
                            }
                        }

                    } while (cursor.moveToNext())
                }

                if (!photos.isEmpty()) {
                    onLoadAlbumListener.onPhotosLoaded(photos)
                } else {
                    onLoadAlbumListener.onNoPhotos()
                }
            }

            override fun onLoaderReset(loader: Loader<Cursor>) {
                // Not implemented
            }
        }

        // If loader 1 already exists on this activity, it is reused and onCreateLoader does not
        // run again, so a new selection has no effect.
        context.supportLoaderManager.initLoader(1, Bundle(), loaderManagerCallback)
    }

    companion object {
        /**
         * The index order matters: the sort uses projection[2], and each row is read by these
         * positions.
         */
        val projection = arrayOf(MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT)
    }

}
