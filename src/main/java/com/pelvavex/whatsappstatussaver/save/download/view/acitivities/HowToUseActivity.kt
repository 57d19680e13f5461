/*
 * Shows a fixed layout with an up arrow; the arrow finishes the activity and returns to the screen
 * that started it.
 */
package com.pelvavex.whatsappstatussaver.save.download.view.acitivities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pelvavex.whatsappstatussaver.save.download.R

/** Explains how statuses are found, previewed, saved and shared. */
class HowToUseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_how_to_use)
        // supportActionBar is null under a theme with no action bar, and then no arrow appears.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
