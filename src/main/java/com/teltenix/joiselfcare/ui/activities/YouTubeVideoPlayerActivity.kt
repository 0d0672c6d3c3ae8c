/*
 * Plays a single video whose id arrives as an intent extra, using the YouTube player view with an
 * API key from string resources. Initialization is asynchronous: success cues the video, so it
 * loads without starting playback, and failure shows a toast.
 */
package com.teltenix.joiselfcare.ui.activities

import android.os.Bundle
import android.widget.Toast

import com.teltenix.joiselfcare.R
import com.teltenix.joiselfcare.framework.utils.Constants
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView

class YouTubeVideoPlayerActivity : YouTubeBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_you_tube_video_player)
        // The id is null when the intent, extras or key are missing.
        val videoId: String? = intent?.extras?.getString(Constants.BundleKeys.VIDEO_KEY)
        setUpVideo(videoId)
    }

    private fun setUpVideo(videoKey: String?) {
        var playerView =findViewById<YouTubePlayerView>(R.id.aYoutube_player_view)
        playerView.initialize(getString(R.string.youtube_api_key), object : YouTubePlayer.OnInitializedListener {
            override fun onInitializationSuccess(provider: YouTubePlayer.Provider?, player: YouTubePlayer?, wasRestored: Boolean) {

                // A null player skips cueing without any message.
                player?.cueVideo(videoKey)
            }

            override fun onInitializationFailure(provider: YouTubePlayer.Provider?, errorResult: YouTubeInitializationResult?) {
                // The failure result is not inspected; every cause shows the same text.
                Toast.makeText(this@YouTubeVideoPlayerActivity, "Something went Wrong", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
