/*
 * Checks whether a network is connected, and can tell the user when it is not.
 */
package com.pelvavex.whatsappstatussaver.save.download.Utills

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import androidx.appcompat.app.AlertDialog
import com.pelvavex.whatsappstatussaver.save.download.R

object NetworkUtils {
    fun isOnline(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // When there is no active network this is null, which reads as false.
        return manager.activeNetworkInfo?.isConnected == true
    }

    fun showConnectionDialog(activity: Activity) {
        // OK has no listener, so it only closes the dialog and the caller goes on.
        AlertDialog.Builder(activity)
            .setTitle(R.string.no_internet)
            .setMessage(R.string.check_connection)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
