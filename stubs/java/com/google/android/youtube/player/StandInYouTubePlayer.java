/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), used because no
 * package registry serves that library: a player that plays nothing but records what it was asked to
 * cue, load, pause and release, shows it in its view's text, and offers the playlist's previous / next
 * controls (which call the PlaylistEventListener, as the real player's buttons do).
 */
package com.google.android.youtube.player;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StandInYouTubePlayer implements YouTubePlayer {

    private final TextView statusText;
    private List<String> videoIds = Collections.emptyList();
    private int startIndex;
    private boolean playing, paused, released;
    private PlaylistEventListener playlistEventListener;

    StandInYouTubePlayer(TextView statusText) {
        this.statusText = statusText;
    }

    @Override
    public void cueVideos(List<String> videoIds, int startIndex, int timeMillis) {
        if (released) return;
        setPlaylist(videoIds, startIndex);
        playing = false;
        showStatus();
    }

    @Override
    public void loadVideos(List<String> videoIds, int startIndex, int timeMillis) {
        if (released) return;
        setPlaylist(videoIds, startIndex);
        playing = true;
        showStatus();
    }

    private void setPlaylist(List<String> videoIds, int startIndex) {
        this.videoIds = new ArrayList<>(videoIds);
        this.startIndex = startIndex;
        paused = false;
    }

    @Override
    public void pause() {
        if (released) return;
        playing = false;
        paused = true;
        showStatus();
    }

    @Override
    public void release() {
        released = true;
        playing = false;
        showStatus();
    }

    @Override
    public void setPlayerStyle(PlayerStyle style) {
    }

    @Override
    public void setPlaylistEventListener(PlaylistEventListener listener) {
        if (released) return;
        playlistEventListener = listener;
    }

    /** The player's Previous button: steps back in the playlist and tells the listener. */
    public void previous() {
        if (released || videoIds.isEmpty()) return;
        if (startIndex > 0) {
            startIndex--;
            playing = true;
            paused = false;
            showStatus();
        }
        if (playlistEventListener != null)
            playlistEventListener.onPrevious();
    }

    /** The player's Next button: steps on in the playlist and tells the listener. */
    public void next() {
        if (released || videoIds.isEmpty()) return;
        if (startIndex < videoIds.size() - 1) {
            startIndex++;
            playing = true;
            paused = false;
            showStatus();
        }
        if (playlistEventListener != null)
            playlistEventListener.onNext();
    }

    private void showStatus() {
        String videoId = getCurrentVideoId();
        if (released)
            statusText.setText("Released");
        else if (videoId == null)
            statusText.setText("No video");
        else if (playing)
            statusText.setText("Playing " + videoId);
        else if (paused)
            statusText.setText("Paused " + videoId);
        else
            statusText.setText("Cued " + videoId);
    }

    /** The playlist last cued or loaded. */
    public List<String> getLoadedVideos() {
        return Collections.unmodifiableList(videoIds);
    }

    /** Index in getLoadedVideos() of the current video. */
    public int getStartIndex() {
        return startIndex;
    }

    public String getCurrentVideoId() {
        return startIndex >= 0 && startIndex < videoIds.size() ? videoIds.get(startIndex) : null;
    }

    /** True after loadVideos (or previous / next), false after cueVideos, pause or release. */
    public boolean isPlaying() {
        return playing;
    }
}
