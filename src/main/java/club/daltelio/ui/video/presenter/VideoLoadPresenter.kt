/*
 * Queries the media store for videos through a CursorLoader, turns each usable row into a
 * VideoInfo and hands the list to a listener. loadVideos wraps the caller's filter in loader
 * callbacks and registers them with the activity's LoaderManager. onLoadFinished runs for each
 * delivered cursor: it filters the rows and corrects width and height using the rotation read from
 * the file itself. PROJECTION is shared by the query and the row reads, and the row reads pick
 * columns by index.
 */
package club.daltelio.ui.video.presenter

import android.database.Cursor
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.provider.MediaStore

import androidx.fragment.app.FragmentActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader

import club.daltelio.baselibrary.exception.Crashlytics
import club.daltelio.baselibrary.log.ActionLog
import club.daltelio.ui.video.model.VideoInfo

import java.io.File

class VideoLoadPresenter(var context: FragmentActivity) : IVideoLoadPresenter {

    /**
     * Exactly one of these methods is called for each delivered cursor: onVideosLoaded with the
     * filtered list when it is non-empty, otherwise onNoVideos.
     */
    interface OnLoadVideoListener {
        fun onVideosLoaded(videos: ArrayList<VideoInfo>)
        fun onNoVideos()
    }

    override fun loadVideos(selection: String?, selectionArgs: Array<String>?, listener: OnLoadVideoListener) {
        val loaderManagerCallback = object : LoaderManager.LoaderCallbacks<Cursor?> {
            override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor?> {
                // Rows come newest first, sorted by DATE_ADDED descending. A null selection
                // matches all videos.
                return CursorLoader(context,
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        PROJECTION,
                        selection,
                        selectionArgs,
                        PROJECTION[2] + " DESC")
            }

            override fun onLoadFinished(loader: Loader<Cursor?>, cursor: Cursor?) {
                val videos = ArrayList<VideoInfo>()
                // A null or empty cursor skips the loop, so onNoVideos is called. The count check
                // makes sure moveToFirst lands on a row before the do-while reads it.
                if (cursor != null && cursor.count > 0) {
                    cursor.moveToFirst()
                    do {
                        val path = cursor.getString(cursor
                                .getColumnIndexOrThrow(PROJECTION[0]))
                        val name = cursor.getString(cursor
                                .getColumnIndexOrThrow(PROJECTION[1]))
                        val time = cursor.getLong(cursor
                                .getColumnIndexOrThrow(PROJECTION[2]))
                        val fileSize = cursor.getInt(cursor
                                .getColumnIndexOrThrow(PROJECTION[4]))
                        val duration = cursor.getLong(cursor
                                .getColumnIndexOrThrow(PROJECTION[5]))
                        val mimeType = cursor.getString(cursor
                                .getColumnIndexOrThrow(PROJECTION[6]))
                        var width = cursor.getInt(cursor
                                .getColumnIndexOrThrow(PROJECTION[7]))
                        var height = cursor.getInt(cursor
                                .getColumnIndexOrThrow(PROJECTION[8]))
                        // Rows of 5120 bytes or less are still probed below but are never added.
                        val needAdd = cursor.getLong(cursor
                                .getColumnIndexOrThrow(PROJECTION[4])) > 5 * 1024
                        // Rows are skipped if the path or name is missing, the MIME type is not
                        // exactly video/mp4, or the file no longer exists on disk.
                        if (path != null
                                && name != null
                                && "video/mp4" == mimeType
                                && File(path).exists()) {
                            val mmr = MediaMetadataRetriever()
                            try {
                                //某些手机需要反向放置
                                mmr.setDataSource(path)
                                val rotation = mmr
                                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                                // A rotation of 90 or 270 keeps the stored width and height. A
                                // rotation of 0 or 180, or no rotation value, swaps them first.
                                if (rotation == null || rotation.toInt() % 180 != 90) {
                                    val tmp = width
                                    width = height
                                    height = tmp
                                }
                            } catch (e: Exception) {
                                ActionLog.log("video_load", e.message)
                                Crashlytics.recordException(e)
                                val tmp = width
                                width = height
                                height = tmp
                            } finally {
                                // Runs on both the success and failure paths, so each row's
                                // retriever is released.
                                mmr.release()
                            }
                            // width and height were swapped above unless the video is rotated by 90/270 degrees
                            val info = VideoInfo(path, name, time, mimeType, duration,
                                    fileSize, height, width)
                            if (needAdd) {
                                videos.add(info)
                            }
                        }
                    } while (cursor.moveToNext())
                }
                if (!videos.isEmpty()) {
                    listener.onVideosLoaded(videos)
                } else {
                    listener.onNoVideos()
                }
            }

            override fun onLoaderReset(loader: Loader<Cursor?>) {}
        }
        // Because the id is fixed at 1, a loader already created under that id is reused rather
        // than re-queried, though its callbacks are replaced. A CursorLoader also redelivers when
        // the media store changes, so the listener can be called again.
        context.supportLoaderManager.initLoader(1, Bundle(), loaderManagerCallback)
    }

    companion object {
        private val PROJECTION = arrayOf(MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATE_ADDED, MediaStore.MediaColumns._ID,
                MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.WIDTH,
                MediaStore.Video.Media.HEIGHT)
    }
}
