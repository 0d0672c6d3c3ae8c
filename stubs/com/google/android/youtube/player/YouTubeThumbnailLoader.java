// Stand-in for the YouTube player API's thumbnail loader (not the real SDK). No images: setVideo
// records the id on the view, then (posted to the main Looper) reports it loaded to the listener
// set by then. release() drops the listener.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;

public class YouTubeThumbnailLoader {
    public enum ErrorReason {
        NETWORK_ERROR,
        UNKNOWN
    }

    public interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason reason);
    }

    private final YouTubeThumbnailView view;
    private OnThumbnailLoadedListener listener;

    YouTubeThumbnailLoader(YouTubeThumbnailView view) {
        this.view = view;
    }

    public void setVideo(String videoId) {
        view.setVideoId(videoId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onThumbnailLoaded(view, videoId);
        });
    }

    public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
        this.listener = listener;
    }

    public void release() {
        listener = null;
    }
}
