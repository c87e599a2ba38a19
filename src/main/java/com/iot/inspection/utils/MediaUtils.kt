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

    /**
     * On API 29+ copies the file into the MediaStore image collection under DCIM and reports the
     * new URI's path. Older versions ask the media scanner to index the file where it is.
     */
    fun scanFile(file: File, call: (Boolean, String?)->Unit) {
        if (Build.VERSION.SDK_INT >= 29){
            val contentResolver = App.app.contentResolver;
            val imgCollection: Uri =
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            val values =  ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, file.name);
                put(MediaStore.Images.Media.MIME_TYPE, file.mimeType);
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
            }
            // A null URI means the row was not created; the callback then gets false and nothing
            // is copied.
            var imagUri = contentResolver.insert(
                imgCollection,
                values);
            try {
                if (imagUri != null){
                    val outputStream = contentResolver.openOutputStream(imagUri)
                    val fis: FileInputStream = FileInputStream(file)
                    fis.use { outputStream!!.use { out -> FileUtils.copy(fis, out) } }
                    call(true, imagUri.path)
                }else call(false, null)
            } catch (e: IOException) {
                e.printStackTrace()
                call(false, null)
            }
        }else {
            // Reports true with the scanned path whatever URI the scanner returns.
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
        paramFile: File,
        timeMillis: Long
    ): ContentValues {
        val localContentValues = ContentValues()
        localContentValues.put(MediaStore.Video.Media.TITLE, paramFile.name)
        localContentValues.put(MediaStore.Video.Media.DISPLAY_NAME, paramFile.name)
        localContentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
        localContentValues.put(MediaStore.Video.Media.DATE_TAKEN, timeMillis)
        localContentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, timeMillis / 1000)
        localContentValues.put(MediaStore.MediaColumns.DATE_ADDED, timeMillis / 1000)
        localContentValues.put(MediaStore.Video.Media.DATA, paramFile.absolutePath)
        localContentValues.put(MediaStore.Video.Media.SIZE, paramFile.length())
        return localContentValues
    }

    /**
     * Looked up from the file name's extension only, not the file content.
     */
    val File.mimeType: String
        get() = URLConnection.getFileNameMap().getContentTypeFor(this.name)

}
