/*
 * Opens an image URI in an external viewer from the given activity. It first grants URI read and
 * write access to every package whose activity matches a view intent, then sets the image data and
 * starts the intent. Any exception along the way shows a long toast instead.
 */
package com.tortavio.ghostdetector.jp.ui.utils

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.StrictMode
import android.os.StrictMode.VmPolicy
import android.widget.Toast

class ImageUtils {
    /**
     *
     * Open Image File on external Apps
     *
     * */
    fun openImage(imageUri: Uri?, activity: Activity) {
        try {
            // A builder with nothing enabled yields an empty VM policy, which replaces the
            // process-wide policy for the rest of the app.
            val builder = VmPolicy.Builder()
            StrictMode.setVmPolicy(builder.build())
            val newIntent = Intent(Intent.ACTION_VIEW)
            // A null URI skips the grants but is still set as data and launched below.
            if (imageUri != null) {
                val resInfoList = activity.packageManager
                    .queryIntentActivities(newIntent, PackageManager.MATCH_DEFAULT_ONLY)
                for (resolveInfo in resInfoList) {
                    val packageName = resolveInfo.activityInfo.packageName
                    activity.grantUriPermission(
                        packageName,
                        imageUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    )
                }
            }
            newIntent.setDataAndType(imageUri, "image/*")
            newIntent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
            newIntent.flags = Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
            newIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            // Throws if no activity can handle the intent, which lands in the catch.
            activity.startActivity(newIntent)
        } catch (e: Exception) {
            // Every exception gets this same message, not only a missing viewer.
            val toast = Toast.makeText(
                activity,
                "No picture viewing app found on the device.\nPlease install one in order to view the pictures.",
                Toast.LENGTH_LONG
            )
            toast.show()
        }
    }
}
