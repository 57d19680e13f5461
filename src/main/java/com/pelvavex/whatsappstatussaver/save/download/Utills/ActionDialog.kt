/*
 * Gives an activity a dialog with no title bar, whose content the caller sets through withView.
 * getInstance returns the same dialog for every call made with the same activity.
 */
package com.pelvavex.whatsappstatussaver.save.download.Utills

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.Window

/**
 * The dialog that an activity shows a view in, such as the exit or the delete question. getInstance
 * hands out the same dialog for the same activity, so a button inside the view can dismiss the
 * dialog that shows it.
 */
class ActionDialog private constructor(private val activity: Activity) : Dialog(activity) {

    /**
     * A window feature must be requested before any content is set, and withView sets the content
     * later.
     */
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    /** Puts the view into the dialog; cancelable tells whether back and outside taps close it. */
    fun withView(view: View, cancelable: Boolean): ActionDialog {
        setContentView(view)
        setCancelable(cancelable)
        return this
    }

    companion object {
        /**
         * Holds only the latest dialog, so asking for another activity replaces it.
         */
        private var instance: ActionDialog? = null

        fun getInstance(activity: Activity): ActionDialog {
            val current = instance
            // The activity is matched by identity, so a recreated activity gets a new dialog, not
            // one built on its old instance.
            if (current != null && current.activity === activity) {
                return current
            }
            return ActionDialog(activity).also { instance = it }
        }
    }
}
