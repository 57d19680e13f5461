/*
 * Shows one status file full screen, either as an image loaded through Glide or as a video in a
 * VideoView with a media controller. newInstance packs the path and the video flag into the
 * arguments, onCreate reads them back, and onCreateView builds the view for whichever kind it is.
 * Playback follows two signals: lifecycle callbacks (onResume, onPause) and setUserVisibleHint.
 * Each of these goes through playVideo and pauseVideo, which share the hasStarted flag so that
 * start is not called twice in a row.
 */
package com.pelvavex.whatsappstatussaver.save.download.fragments.status

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.MediaController
import android.widget.VideoView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.pelvavex.whatsappstatussaver.save.download.R
import com.pelvavex.whatsappstatussaver.save.download.ViewIds

import java.io.File

class MediaPreviewFragment constructor() : Fragment() {

    private var videoPath: String? = null
    private var isVideo: Boolean = false
    private var videoView: VideoView? = null
    private var videoController: VideoMediaController? = null
    /**
     * This is the last value given to setUserVisibleHint, false until the first call. onResume and
     * onPause only play or pause when it is true, so a page that is not the shown one stays
     * paused.
     */
    private var isVisibleToUser: Boolean = false
    /**
     * playVideo starts playback once until pauseVideo pauses it again. onCreate also resets the
     * flag.
     */
    private var hasStarted: Boolean = false

    override fun onResume() {
        super.onResume()
        if (isVisibleToUser)
            playVideo()
    }

    override fun onPause() {
        super.onPause()
        if (isVisibleToUser)
            pauseVideo()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = inflater.inflate(R.layout.fragment_full_image, container, false)
        // videoPath holds the file for images too. Here it is loaded as a file Uri, and
        // DiskCacheStrategy.ALL tells Glide to keep both the source and the resized result on
        // disk.
        if (!isVideo) {
            val imagePreview = layout.findViewById<ImageView>(ViewIds.detail_imageViews)
            if (imagePreview != null) {
                imagePreview.visibility = View.VISIBLE
                Glide.with(activity!!)
                    .load(Uri.fromFile(File(videoPath!!)))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imagePreview)
            }
        } else {
            videoView = layout.findViewById<VideoView>(R.id.videoView)
            // The controller is anchored to the video view as it is built. Its own setAnchorView
            // does nothing, so any later anchor call, such as one from setMediaController, has no
            // effect.
            videoController = VideoMediaController(context!!, videoView!!)
            videoView!!.visibility = View.VISIBLE
            videoView!!.setVideoPath(videoPath)
            videoView!!.setMediaController(videoController)
            // Shows the controls again after playback reaches the end.
            videoView!!.setOnCompletionListener {
                videoController!!.show()
            }
            videoView!!.setFitsSystemWindows(false)
            videoController!!.visibility = View.VISIBLE
        }
        return layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            videoPath = arguments!!.getString(imagePathKey)
            isVideo = arguments!!.getBoolean(isVideoKey)
        }
        hasStarted = false
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser;
        // Before the fragment is resumed, only the flag is stored. For example, if a hint of true
        // arrives before onResume, nothing starts here, and onResume then calls playVideo.
        if(!isResumed) return;
        if (this.isVisibleToUser) {
            playVideo()
        }else{
            pauseVideo()
        }
    }

    fun pauseVideo() {
        // Does nothing for images or before onCreateView has set videoView. hasStarted is cleared
        // only when a video was actually playing.
        if (videoView != null && isVideo) {
            if (videoView!!.isPlaying) {
                videoView!!.pause()
                videoController!!.hide()
                hasStarted = false
            }
        }
    }

    fun playVideo() {
        // hasStarted keeps onResume and setUserVisibleHint from both calling start for the same
        // visible period.
        if (videoView != null && isVideo && !hasStarted) {
            hasStarted = true;
            videoView!!.start()
        }
    }

    companion object Factory {

        /**
         * These are argument keys shared by newInstance and onCreate, so the strings must match on
         * both sides.
         */
        private var imagePathKey: String = "iamgepath"
        private var isVideoKey: String = "isvideo"
        private var positionKey: String = "position"

        fun newInstance(imagePath: String, isVideo: Boolean, position: Int): MediaPreviewFragment {
            val fragment = MediaPreviewFragment()
            val bundle = Bundle()
            bundle.putString(imagePathKey, imagePath)
            bundle.putBoolean(isVideoKey, isVideo)
            bundle.putInt(positionKey, position)
            fragment.arguments = bundle
            return fragment
        }
    }

    internal inner class VideoMediaController(context: Context, anchor: View) : MediaController(context) {
        init {
            // Calls the superclass directly, because this class's own setAnchorView override
            // ignores its argument.
            super.setAnchorView(anchor)
        }
        override fun setAnchorView(view: View) {
            // Ignores later anchor changes so the controller stays on the anchor set in init.
        }
    }
}
