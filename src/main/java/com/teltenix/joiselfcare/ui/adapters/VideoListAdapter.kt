/*
 * Shows a list of VideoModel rows in a RecyclerView, each with a title and a YouTube thumbnail,
 * and opens YouTubeVideoPlayerActivity for a row when its play button is tapped.
 * onCreateViewHolder inflates the row layout, and onBindViewHolder fills the title and starts
 * loading the thumbnail. The thumbnail loader is released once the image arrives or fails. The
 * holder reads the adapter's context and list at click time, so both are shared across all rows.
 */
package com.teltenix.joiselfcare.ui.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.teltenix.joiselfcare.R
import com.teltenix.joiselfcare.framework.utils.Constants
import com.teltenix.joiselfcare.model.entities.response.VideoModel
import com.teltenix.joiselfcare.ui.activities.YouTubeVideoPlayerActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubeThumbnailLoader
import com.google.android.youtube.player.YouTubeThumbnailView

class VideoListAdapter(
    aContext: Context,
    aVideoList: ArrayList<VideoModel>
) : RecyclerView.Adapter<VideoListAdapter.RecyclerViewViewHolder>() {

    private val aContext: Context
    /**
     * This is the same list instance the caller passed in, and getItemCount reads its live size,
     * so changes to it must be followed by a RecyclerView notify call.
     */
    private val aVideoList: ArrayList<VideoModel>

    init {
        this.aContext = aContext
        this.aVideoList = aVideoList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewViewHolder {
        val itemView = LayoutInflater.from(aContext)
            .inflate(R.layout.video_recycler_item, parent, false)

        return RecyclerViewViewHolder(itemView)
    }

    override fun getItemCount(): Int {

        return aVideoList.size
    }

    override fun onBindViewHolder(holder: RecyclerViewViewHolder, position: Int) {

        holder.videoTitle.text = aVideoList[position].aTitle

        // Initialization is asynchronous, and a loader is handed back only through
        // onInitializationSuccess.
        holder.thumbnailView.initialize(
            aContext.getString(R.string.youtube_api_key),
            object : YouTubeThumbnailView.OnInitializedListener {
                override fun onInitializationSuccess(
                    view: YouTubeThumbnailView?,
                    youTubeThumbnailLoader: YouTubeThumbnailLoader?
                ) {
                    // The video id comes from the position captured at bind time, and the load
                    // listener is attached after the video is set.
                    youTubeThumbnailLoader?.setVideo(aVideoList[position].aVideoId)

                    youTubeThumbnailLoader?.setOnThumbnailLoadedListener(object :
                        YouTubeThumbnailLoader.OnThumbnailLoadedListener {
                        override fun onThumbnailLoaded(
                            thumbnailView: YouTubeThumbnailView?,
                            videoId: String?
                        ) {
                            // The loader is released once the thumbnail is shown, and it is
                            // released the same way on error below.
                            youTubeThumbnailLoader.release()
                        }

                        override fun onThumbnailError(
                            thumbnailView: YouTubeThumbnailView?,
                            errorReason: YouTubeThumbnailLoader.ErrorReason?
                        ) {
                            youTubeThumbnailLoader.release()
                        }
                    })
                }

                // On failure the body is empty, so the thumbnail view is left unchanged and only
                // the title shows.
                override fun onInitializationFailure(
                    thumbnailView: YouTubeThumbnailView?,
                    initializationResult: YouTubeInitializationResult?
                ) {}
            })
    }

    /**
     * It is an inner class so that it can reach the adapter's aContext and aVideoList when
     * clicked.
     */
    inner class RecyclerViewViewHolder(aView: View) : RecyclerView.ViewHolder(aView),
        View.OnClickListener {
        val videoTitle: AppCompatTextView = aView.findViewById(R.id.video_item_title)
        val thumbnailView: YouTubeThumbnailView = aView.findViewById(R.id.video_item_thumbnail)
        val playButton: AppCompatImageView = aView.findViewById(R.id.video_item_playBtn)

        init {
            // Only the play button starts playback, and tapping elsewhere on the row does nothing.
            playButton.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            val intent = Intent(aContext, YouTubeVideoPlayerActivity::class.java)
            // adapterPosition is read at click time, so the id matches the row this holder
            // currently shows.
            intent.putExtra(Constants.BundleKeys.VIDEO_KEY, aVideoList[adapterPosition].aVideoId)
            aContext.startActivity(intent)
        }
    }


}
