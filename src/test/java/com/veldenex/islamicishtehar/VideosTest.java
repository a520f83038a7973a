/*
 * Drives the videos screen opened from Home, with GoogleStandIn answering for the app's YouTube
 * playlist and the store version. The first test opens YoutubePlayerActivity from both the drawer
 * and Home's button, waits for the thumbnail grid, taps the last thumbnail, and steps through the
 * playlist with the player view's Previous and Next buttons, checking StandInYouTubePlayer and the
 * grid's selection. The other tests remove the playlist to get an error dialog, or destroy the
 * screen before the answer arrives. The last test launches Home twice, once with an equal store
 * version and once with a newer one, and follows the Update snackbar.
 */
package com.veldenex.islamicishtehar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.youtube.player.StandInYouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.veldenex.islamicishtehar.activity.HomeActivity;
import com.veldenex.islamicishtehar.activity.YoutubePlayerActivity;
import com.veldenex.islamicishtehar.sweetalert.SweetAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.GoogleStandIn;

/** Job 17 (Islamic videos from the YouTube Data API stand-in) and job 20 (the store's new-version notice on Home). */
@RunWith(RobolectricTestRunner.class)
public class VideosTest extends StandInCase {

    /**
     * The video ids the grid and the player are expected to hold, in this order; index 3 is the
     * last one.
     */
    private static final List<String> PLAYLIST = Arrays.asList("iI0aSeerat1", "iI0bFatiha2", "iI0cPillar3", "iI0dRamadn4");

    private GoogleStandIn google;

    @Before
    public void startGoogle() throws Exception {
        google = GoogleStandIn.start(Integer.getInteger("https.proxyPort"));
    }

    @After
    public void stopGoogle() {
        google.shutdown();
    }

    @Test
    public void videosFromHomeAndDrawerPlayTappedVideoAndStepThroughPlaylist() {
        HomeActivity home = TestScreens.launchHome();
        // Calls the drawer handler directly and only checks the intent; getNextStartedActivity
        // consumes that intent, so next() below sees the one the button starts.
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_islamicVideo));
        assertEquals(YoutubePlayerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.btnVideos).performClick();
        YoutubePlayerActivity videos = TestScreens.next(home, YoutubePlayerActivity.class);
        RecyclerView grid = videos.findViewById(R.id.recyYoutubeThumbnail);
        // The adapter is only set once the playlist answer arrives.
        TestScreens.waitUntil(() -> grid.getAdapter() != null);
        assertEquals(PLAYLIST.size(), grid.getAdapter().getItemCount());
        YouTubePlayerView playerView = videos.findViewById(R.id.youtube_view);
        // The view always hands out the same player, so changes made after this line show up on
        // this reference.
        StandInYouTubePlayer player = playerView.getPlayer();

        // A view holder exists only once the grid has laid out that position.
        TestScreens.waitUntil(() -> grid.findViewHolderForAdapterPosition(3) != null);
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        TestScreens.settle();
        // A tap loads the whole playlist, not just the tapped video.
        assertEquals(PLAYLIST, player.getLoadedVideos());
        assertPlaying(grid, player, 3);

        // At the last index the player's next() leaves startIndex at 3 and only calls onNext, so
        // getting back to 0 depends on the app's listener.
        press(playerView, "Next");          // after the last video: the first
        assertPlaying(grid, player, 0);
        // At index 0, previous() does not step back; it only calls onPrevious.
        press(playerView, "Previous");      // before the first: stays
        assertPlaying(grid, player, 0);
    }

    @Test
    public void unknownPlaylistShowsError() {
        HomeActivity home = TestScreens.launchHome();
        // Removed before the tap, so the screen's request for youtube_playlistId fails.
        google.removePlaylist(home.getString(R.string.youtube_playlistId));
        home.findViewById(R.id.btnVideos).performClick();
        YoutubePlayerActivity videos = TestScreens.next(home, YoutubePlayerActivity.class);
        // Waits for a SweetAlertDialog in particular, because a different dialog can be the latest
        // one first.
        TestScreens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertEquals(home.getString(R.string.contentSomeError), TestScreens.lastDialogText());
        // When the request fails, the grid never gets an adapter.
        assertNull(((RecyclerView) videos.findViewById(R.id.recyYoutubeThumbnail)).getAdapter());
    }

    @Test
    public void videosLeftBeforeTheAnswerShowNoDialogAfterwards() {
        HomeActivity home = TestScreens.launchHome();
        google.removePlaylist(home.getString(R.string.youtube_playlistId));
        home.findViewById(R.id.btnVideos).performClick();
        // Only create() runs, so the request starts, but the screen never reaches resume.
        ActivityController<YoutubePlayerActivity> videos = Robolectric.buildActivity(YoutubePlayerActivity.class, shadowOf(home).getNextStartedActivity()).create();
        // Whatever dialog creation showed; the test expects it to stay the latest one.
        Dialog progress = ShadowDialog.getLatestDialog();
        // The screen is destroyed before settle, so the failed answer arrives after it is gone.
        videos.destroy();
        TestScreens.settle();
        // assertSame passes only if no new dialog took its place after the answer.
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void newerStoreVersionShowsUpdateOnHomeSameVersionNothing() {
        HomeActivity same = TestScreens.launchHome();
        waitForVersionCheck("1.0");
        // No snackbar text view means no notice was shown for this version.
        assertNull(same.findViewById(com.google.android.material.R.id.snackbar_text));

        // The check runs when Home starts, so the store version is set before the second launch.
        google.setStoreVersion("1.1");
        HomeActivity home = TestScreens.launchHome();
        waitForVersionCheck("1.1");
        assertEquals("New version available", TestScreens.text(home.findViewById(com.google.android.material.R.id.snackbar_text)));
        View update = home.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("Update", TestScreens.text(update));
        update.performClick();
        // Update starts an ACTION_VIEW intent for the store's market URI with the app's id.
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.veldenex.islamicishtehar", store.getDataString());
    }

    /** HomeFragment.GetVersionCode logs what it compared once it is done. */
    private static void waitForVersionCheck(String storeVersion) {
        // Logs are not cleared in this test, so matching the version at the end of the message
        // keeps the earlier "1.0" log from satisfying the wait for "1.1".
        TestScreens.waitUntil(() -> ShadowLog.getLogsForTag("update").stream()
                .anyMatch(log -> log.msg.endsWith("playstore version : " + storeVersion)));
        TestScreens.settle();
    }

    private static void press(View playerView, String button) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches case-insensitively on contained text; get(0) throws if no
        // button matches.
        playerView.findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        TestScreens.settle();
    }

    /**
     * Checks that the player is playing at the given index and that only that grid item is
     * selected; each position must be laid out, or findViewHolderForAdapterPosition returns null
     * and the test fails.
     */
    private static void assertPlaying(RecyclerView grid, StandInYouTubePlayer player, int position) {
        assertTrue(player.isPlaying());
        assertEquals(position, player.getStartIndex());
        for (int i = 0; i < PLAYLIST.size(); i++) {
            assertEquals("selected " + i, i == position, grid.findViewHolderForAdapterPosition(i).itemView.isSelected());
        }
    }
}
