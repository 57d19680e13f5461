package com.pelvavex.whatsappstatussaver.save.download.Models

/** One wallpaper of the image API's answer. */
data class Hit(val previewURL: String)
