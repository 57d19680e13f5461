/*
 * A base class for Robolectric tests. Each test gets a new application, drives the paused main
 * looper by hand and deletes its status and save folders afterwards. Helpers start activities from
 * intents, follow the activities they start, create small status files and collect the texts on
 * screen.
 */
package com.pelvavex.whatsappstatussaver.save.download

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.ads.AdStandIn
import com.pelvavex.whatsappstatussaver.save.download.view.acitivities.MainActivity
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.io.File
import java.time.Duration

/** Starts each test on a new app, as the manifest makes it, with no ad filling. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication() as StatusSaverApp

    @Before
    fun setUp() {
        AdStandIn.reset()
        // Animation frames follow the test's clock instead of running it forward.
        ShadowChoreographer.setPaused(true)
    }

    @After
    fun tearDown() {
        // StatusSaverApp.onCreate starts Koin for each test's new application. Stopping it here
        // lets the next startKoin run instead of failing on a context that is already started.
        stopKoin()
        // Deletes the folders that tests create under STORAGE, so no files carry over to the next
        // test.
        listOf("WhatsApp", "WhatsApp Business", "StatusDownloader").forEach { File(STORAGE, it).deleteRecursively() }
    }

    /** The activity that the launcher starts, built from the manifest's launcher intent. */
    fun launch(): Activity {
        // The !! fails the test when the manifest declares no launcher activity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return start(intent)
    }

    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): Activity {
        // The class is taken from the intent's component, so the intent must be explicit.
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // setup takes the activity through creation to resumed and visible. Then 200 ms of looper
        // time lets posted work run.
        return Robolectric.buildActivity(type, intent).setup().get().also { idle(200) }
    }

    /** The main screen, started directly, with storage allowed unless [granted] is false. */
    fun startMain(granted: Boolean = true): MainActivity {
        if (granted) {
            // Granted before the start, so the screen's check finds the permission already held.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        return start(Intent(app, MainActivity::class.java)) as MainActivity
    }

    /** Starts the activity that [from] started last. */
    fun next(from: Activity): Activity = start(shadowOf(from).nextStartedActivity)

    fun idle(millis: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Runs the main looper until work on other threads has made the condition true. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Sleeps in real time so that background threads progress, then advances the looper so
            // their posted results arrive. It fails after ten seconds.
            Thread.sleep(20)
            idle(20)
        }
    }

    fun statusFile(folder: String, name: String) =
        File(STORAGE, folder).apply { mkdirs() }.resolve(name).apply { writeBytes(byteArrayOf(1, 2, 3)) }

    /** The texts that the view shows. */
    fun texts(view: View): List<String> = when {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        const val STORAGE = "/storage/emulated/0"
    }
}
