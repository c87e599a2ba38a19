/*
 * Registers local files with the device media store. On API 29 and later, scanFile inserts an
 * image row under DCIM and copies the file's bytes into it. Below 29 it asks
 * MediaScannerConnection to scan the path. In both cases the callback receives a success flag and
 * a path. saveVideo inserts a video row built by askVideoContentValues, then broadcasts a
 * media-scan intent for the returned URI.
 */
package com.iot.inspection.utils

import android.content.ContentValues
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.FileUtils
import android.provider.MediaStore
import com.iot.inspection.App
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.net.URLConnection

object MediaUtils {

    fun scanFile(file: File, call: (Boolean, String?)->Unit) {
        // RELATIVE_PATH and scoped MediaStore inserts are available from API 29.
        if (Build.VERSION.SDK_INT >= 29){
            val contentResolver = App.app.contentResolver;
            val imgCollection: Uri =
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            val values =  ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, file.name);
                put(MediaStore.Images.Media.MIME_TYPE, file.mimeType);
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
            }
            // Returns null when the row cannot be created, which leads to call(false, null).
            var imageUri = contentResolver.insert(
                imgCollection,
                values);
            try {
                if (imageUri != null){
                    val outputStream = contentResolver.openOutputStream(imageUri)
                    val fis: FileInputStream = FileInputStream(file)
                    // use closes both streams, even when the copy throws.
                    fis.use { outputStream!!.use { out -> FileUtils.copy(fis, out) } }
                    // The callback gets the content URI's path, not a filesystem path.
                    call(true, imageUri.path)
                }else call(false, null)
            } catch (e: IOException) {
                e.printStackTrace()
                // An IOException from opening or copying reports failure with no path.
                call(false, null)
            }
        }else {
            // The callback runs when the scan completes and always reports true with the scanned
            // path; the uri argument is not passed on.
            MediaScannerConnection.scanFile(
                App.app,
                arrayOf(file.path),
                arrayOf(file.mimeType),
                MediaScannerConnection.OnScanCompletedListener { path, uri -> call(true, path) }
            )
        }
    }

    /**
     * 插入数据到多媒体数据库
     */
    fun saveVideo(file: File): Uri? {
        // insert can return null, in which case the broadcast below carries no data URI.
        val uri = App.app.contentResolver.insert(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            askVideoContentValues(file, System.currentTimeMillis())
        );

        App.app.sendBroadcast(
            Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                uri
            )
        );
        return uri;
    }

    /**
     * DATE_TAKEN gets the millisecond value, DATE_MODIFIED and DATE_ADDED the same time in
     * seconds, and the MIME type is always video/mp4 whatever the file's extension.
     */
    fun askVideoContentValues(
        file: File,
        timeMillis: Long
    ): ContentValues {
        val values = ContentValues()
        values.put(MediaStore.Video.Media.TITLE, file.name)
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
        values.put(MediaStore.Video.Media.DATE_TAKEN, timeMillis)
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, timeMillis / 1000)
        values.put(MediaStore.MediaColumns.DATE_ADDED, timeMillis / 1000)
        // The DATA column stores the file's absolute path, and SIZE stores its length read at call
        // time.
        values.put(MediaStore.Video.Media.DATA, file.absolutePath)
        values.put(MediaStore.Video.Media.SIZE, file.length())
        return values
    }

    /**
     * Looks the type up by file-name extension in the JVM's file name map, and is used for both
     * the MediaStore insert and the legacy scan.
     */
    val File.mimeType: String
        get() = URLConnection.getFileNameMap().getContentTypeFor(this.name)

}
