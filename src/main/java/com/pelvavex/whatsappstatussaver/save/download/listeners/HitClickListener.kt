/*
 * WallpaperAdapter calls onHitClick with the Hit and its index among the wallpapers, not counting
 * ad rows.
 */
package com.pelvavex.whatsappstatussaver.save.download.listeners

/** Taps on a wallpaper, and the actions of its full-screen preview. */
interface HitClickListener {
    fun onHitClick(hit: Any?, position: Int)
    fun onDownloadRequested(url: String)
    fun onSetWallpaperRequested(url: String)
}
