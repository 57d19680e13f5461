/*
 * Answers whether a permission is granted right now, without asking the user. PermissionRequester
 * uses it to skip the system dialog.
 */
package com.pelvavex.whatsappstatussaver.save.download.Utills

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

class PermissionChecker {
    companion object {
        fun hasPermission(context: Context, permission: String): Boolean =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }
}
