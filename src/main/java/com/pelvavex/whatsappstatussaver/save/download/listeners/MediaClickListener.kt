/*
 * StatusAdapter calls onItemClick with a MediaItem and its list index.
 */
package com.pelvavex.whatsappstatussaver.save.download.listeners

/** Taps on a status of a grid. A listener that takes no such taps keeps this default. */
interface MediaClickListener {
    fun onItemClick(model: Any?, position: Int) = Unit
}
