// Stand-in for the YouTube player API's player view (not the real SDK). No playback: initialize
// posts to the main Looper a failure (INVALID_API_KEY) for an empty key, or NETWORK_ERROR when the
// device has no connected network, else success with a player whose cueVideo shows the id in a
// TextView child and keeps it (getCuedVideoId()).
package com.google.android.youtube.player;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private final TextView label;
    private String cuedVideoId;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        addView(label);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        NetworkInfo network = getContext().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (developerKey == null || developerKey.isEmpty()) {
                listener.onInitializationFailure(this, YouTubeInitializationResult.INVALID_API_KEY);
            } else if (network == null || !network.isConnected()) {
                listener.onInitializationFailure(this, YouTubeInitializationResult.NETWORK_ERROR);
            } else {
                listener.onInitializationSuccess(this, this::cue, false);
            }
        });
    }

    private void cue(String videoId) {
        cuedVideoId = videoId;
        label.setText(videoId);
    }

    public String getCuedVideoId() {
        return cuedVideoId;
    }
}
