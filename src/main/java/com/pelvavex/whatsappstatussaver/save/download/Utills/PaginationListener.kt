/*
 * A scroll listener for endless lists; subclasses fetch the next page.
 */
package com.pelvavex.whatsappstatussaver.save.download.Utills

import androidx.recyclerview.widget.RecyclerView

/** Calls onLoadMore when a downward scroll reaches the end of the list. */
abstract class PaginationListener : RecyclerView.OnScrollListener() {
    abstract fun onLoadMore()

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Upward scrolls and calls with dy 0, such as after a layout, never trigger it.
        if (dy > 0 && !recyclerView.canScrollVertically(1)) {
            onLoadMore()
        }
    }
}
