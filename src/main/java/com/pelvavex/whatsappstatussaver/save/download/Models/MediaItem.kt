package com.pelvavex.whatsappstatussaver.save.download.Models

import java.io.Serializable

/** One status file of a grid; position is its index in the grid's list. */
data class MediaItem(
    val position: Int,
    val path: String,
    val isBusiness: Boolean,
    val isVideo: Boolean
) : Serializable
