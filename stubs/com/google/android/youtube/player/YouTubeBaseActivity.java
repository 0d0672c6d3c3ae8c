// Stand-in for the YouTube player API's base activity (not the real SDK): a plain Activity.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
