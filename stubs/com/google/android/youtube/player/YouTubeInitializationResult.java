// Stand-in for the YouTube player API's initialization result (not the real SDK).
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    INVALID_API_KEY,
    NETWORK_ERROR
}
