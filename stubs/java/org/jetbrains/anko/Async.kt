/*
 * Small replacement for the Anko library's doAsync and uiThread, not the real library: a task
 * runs on a background thread, and uiThread runs a block on the main thread with the receiver.
 */
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val executor = Executors.newCachedThreadPool()

fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return executor.submit<Unit> {
        try {
            context.task()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}

/** Runs f on the main thread, unless the receiver is gone; tells whether it was posted. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val receiver = weakRef.get() ?: return false
    // Always posts, even from the main thread, where Anko's uiThread runs f at once.
    Handler(Looper.getMainLooper()).post { f(receiver) }
    return true
}
