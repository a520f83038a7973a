/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), used because no
 * package registry serves that library. Only the members the app calls; StandInYouTubePlayer is the
 * player that YouTubePlayerView hands out and that reports what it was asked to play.
 */
package com.google.android.youtube.player;

import java.util.List;

public interface YouTubePlayer {

    /** Cues a playlist at startIndex, starting timeMillis into that video; plays nothing yet. */
    void cueVideos(List<String> videoIds, int startIndex, int timeMillis);

    /** Loads a playlist at startIndex, starting timeMillis into that video, and plays it. */
    void loadVideos(List<String> videoIds, int startIndex, int timeMillis);

    void pause();

    /** Frees the player; calls made to it afterwards are ignored. */
    void release();

    void setPlayerStyle(PlayerStyle style);

    void setPlaylistEventListener(PlaylistEventListener listener);

    enum PlayerStyle {
        DEFAULT
    }

    /** What hands out players: YouTubePlayerView. */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    /** The player's own previous / next controls within the loaded playlist. */
    interface PlaylistEventListener {
        void onPrevious();

        void onNext();

        void onPlaylistEnded();
    }
}
