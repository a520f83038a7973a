/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), used because no
 * package registry serves that library: the Activity a YouTubePlayerView must live in. It releases
 * the players of its views when it is destroyed, as the real one does.
 */
package com.google.android.youtube.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class YouTubeBaseActivity extends Activity {

    private final List<YouTubePlayerView> playerViews = new ArrayList<>();

    void addPlayerView(YouTubePlayerView playerView) {
        if (!playerViews.contains(playerView))
            playerViews.add(playerView);
    }

    @Override
    protected void onDestroy() {
        for (YouTubePlayerView playerView : playerViews)
            playerView.getPlayer().release();
        playerViews.clear();
        super.onDestroy();
    }
}
