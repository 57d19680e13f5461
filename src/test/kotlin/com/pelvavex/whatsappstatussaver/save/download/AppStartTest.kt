/*
 * Launches the app through its launcher intent on a fresh install, then checks that the splash
 * activity shows the accept button and the terms text.
 */
package com.pelvavex.whatsappstatussaver.save.download

import com.pelvavex.whatsappstatussaver.save.download.view.acitivities.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Starts the app as its host does and prints the screen that it reached (the README's start). */
class AppStartTest : AppTest() {
    @Test
    fun launcherStartsTheSplashWithTheTermsOnFirstLaunch() {
        val screen = launch()
        // Texts that are hidden or blank are dropped, so only visible labels count.
        val shown = texts(screen.window.decorView).filter { it.isNotBlank() }
        println("Screen reached: ${screen.javaClass.simpleName}\nIt shows: ${shown.joinToString(" | ")}")
        assertEquals(SplashActivity::class.java, screen.javaClass)
        assertTrue(shown.contains(screen.getString(R.string.accept)))
        assertTrue(shown.any { it.startsWith("To see and save statuses, accept the terms") })
    }
}
