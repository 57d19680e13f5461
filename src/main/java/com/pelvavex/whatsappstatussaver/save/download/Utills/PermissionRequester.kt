/*
 * Checks the permission first. Only when it is missing does it add a fragment: the fragment's
 * onCreate asks the system, and its result callback removes the fragment and picks which callback
 * to run.
 */
package com.pelvavex.whatsappstatussaver.save.download.Utills

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Asks the user for one permission and reports the answer: onGranted with the permission's name,
 * or onDenied. A fragment without a view, added to the activity, receives the answer.
 */
object PermissionRequester {

    @JvmStatic
    fun requestPermissions(
        context: Context,
        activity: FragmentActivity,
        onGranted: (String) -> Unit,
        onDenied: () -> Unit,
        permission: String
    ) {
        // When the permission is already held, onGranted runs before requestPermissions returns
        // and no fragment is added.
        if (PermissionChecker.hasPermission(context, permission)) {
            onGranted(permission)
            return
        }
        val fragment = RequestFragment()
        fragment.permission = permission
        fragment.onGranted = onGranted
        fragment.onDenied = onDenied
        // The fragment is added with no tag and no container, so it has no view. commit schedules
        // the add, so the request is made later, not inside this call.
        activity.supportFragmentManager.beginTransaction().add(fragment, null).commit()
    }

    class RequestFragment : Fragment() {
        var permission: String? = null
        var onGranted: ((String) -> Unit)? = null
        var onDenied: (() -> Unit)? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            permission?.let { requestPermissions(arrayOf(it), 1) }
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            // The fragment is removed before the callbacks run, so it answers once. An empty
            // result, as when the request is interrupted, counts as denied.
            parentFragmentManager.beginTransaction().remove(this).commit()
            if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                onGranted?.invoke(permissions[0])
            } else {
                onDenied?.invoke()
            }
        }
    }
}
