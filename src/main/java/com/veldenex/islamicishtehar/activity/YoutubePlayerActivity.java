/*
 * Plays the videos of one YouTube playlist, with the current video in a YouTubePlayerView and a
 * two-column grid of thumbnails below it. onCreate starts two asynchronous jobs, player
 * initialization and a Retrofit request for the playlist items. Each job calls setVideoinPlayer
 * when it finishes, so the videos are cued by whichever one completes second. Thumbnail taps and
 * the player's previous/next buttons all update currentPlayingVideoPos, reload the playlist at
 * that index and mark that snippet as selected so the grid highlights it.
 */
package com.veldenex.islamicishtehar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.veldenex.islamicishtehar.R;
import com.veldenex.islamicishtehar.adapter.YoutubeThumbnailAdapter;
import com.veldenex.islamicishtehar.constant.AppConstant;
import com.veldenex.islamicishtehar.listener.ThumbnailClickListener;
import com.veldenex.islamicishtehar.retrofit.model.YoutubeApi;
import com.veldenex.islamicishtehar.retrofit.model.YoutubeApiItemsList;
import com.veldenex.islamicishtehar.retrofit.model.YoutubeSnippet;
import com.veldenex.islamicishtehar.retrofit.network.ApiClient;
import com.veldenex.islamicishtehar.retrofit.network.ApiInterface;
import com.veldenex.islamicishtehar.sweetalert.SweetAlertDialog;
import com.veldenex.islamicishtehar.webutils.WebClientService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own initialization listener, so the player instance arrives through
 * onInitializationSuccess rather than from the initialize call.
 */
public class YoutubePlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    /**
     * Request code for the recovery dialog; onActivityResult retries initialization only when this
     * code comes back.
     */
    private static final int RECOVERY_REQUEST = 1;
    private YouTubePlayerView youTubeView;
    private RecyclerView recyYoutubeThumbnail;
    private List<YoutubeApiItemsList> youtubeApiItemsLists;
    /**
     * youtubeSnippetList and youtubeVideoIdList are filled in the same loop step, so index i in
     * both refers to the same video, and an adapter position indexes either list.
     */
    private List<YoutubeSnippet> youtubeSnippetList;
    private List<String> youtubeVideoIdList;
    private YoutubeThumbnailAdapter thumbnailAdapter;
    /**
     * Stays null until initialization succeeds; the playlist listener that uses it unguarded is
     * registered only after it is set.
     */
    private YouTubePlayer mPlayer;
    /**
     * Index into youtubeVideoIdList of the current video; starting at 0 makes the first cue begin
     * at the first playlist entry.
     */
    private int currentPlayingVideoPos = 0;
    /**
     * Kept as a field so onDestroy can cancel a request that is still running.
     */
    private Call<YoutubeApi> youTubeApiCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_player);
        initializeViews();
        initializeYoutube();
        // Player initialization has already started; only the list fetch is skipped when offline,
        // which leaves the grid empty and nothing cued.
        if (WebClientService.isInternetOn(this)) {
            getThumbnailList();
        } else {
            // The confirm listener is empty, so pressing confirm triggers no retry; the list is
            // fetched only from onCreate.
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Internet Connection")
                    .setContentText("Please check your internet connection")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {

                        }
                    })
                    .show();
        }
    }

    private void initializeViews() {
        recyYoutubeThumbnail = findViewById(R.id.recyYoutubeThumbnail);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false);
        recyYoutubeThumbnail.setLayoutManager(gridLayoutManager);
        youtubeApiItemsLists = new ArrayList<>();
        youtubeSnippetList = new ArrayList<>();
        youtubeVideoIdList = new ArrayList<>();
    }

    private void initializeYoutube() {
        try {
            youTubeView = findViewById(R.id.youtube_view);
            // Any exception here leaves mPlayer null, and thumbnail taps then fall into the
            // player-failure dialog.
            youTubeView.initialize(getString(R.string.youtube_apikey), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getThumbnailList() {
        ApiInterface apiService = ApiClient.getInstance(this).getClient().create(ApiInterface.class);
        try {
            WebClientService.showProgressDialog(this, "Please wait..");
            youTubeApiCall = apiService.getYoutubeThumbnail(AppConstant.YOUTUBE_PARTS, AppConstant.YOUTUBE_MAXRESULT, getString(R.string.youtube_playlistId), getString(R.string.youtube_apikey));
            youTubeApiCall.enqueue(new Callback<YoutubeApi>() {
                @Override
                public void onResponse(Call<YoutubeApi> call, Response<YoutubeApi> response) {
                    // Dismissed before branching, so the progress dialog closes on both success
                    // and HTTP error responses.
                    WebClientService.dismissProgressDialog();
                    if (response.isSuccessful()) {
                        handleThumbnailResponse(response.body().getYoutubeApiItemsLists());
                    } else {
                        new SweetAlertDialog(YoutubePlayerActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getString(R.string.titleError))
                                .setContentText(getString(R.string.contentSomeError))
                                .show();
                    }
                }

                @Override
                public void onFailure(Call<YoutubeApi> call, Throwable t) {
                    // A cancelled call comes from onDestroy, and returning early avoids touching
                    // dialogs for an activity that is being destroyed.
                    if (call.isCanceled()) return;
                    WebClientService.dismissProgressDialog();
                    new SweetAlertDialog(YoutubePlayerActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.titleError))
                            .setContentText(getString(R.string.contentSomeError))
                            .show();
                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown while building or enqueueing the call, before any callback
            // could dismiss the dialog.
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Builds the grid and the playlist from the response items, keeping only items whose snippet
     * has thumbnails.
     */
    private void handleThumbnailResponse(List<YoutubeApiItemsList> youtubeApiItemsLists) {
        this.youtubeApiItemsLists.clear();
        youtubeSnippetList.clear();
        // After this the field points at the response list itself; the clear above emptied the
        // list it held before.
        this.youtubeApiItemsLists = youtubeApiItemsLists;
        if (this.youtubeApiItemsLists.size() > 0) {
            for (YoutubeApiItemsList youtubeApiItemsList : this.youtubeApiItemsLists) {
                // Items without thumbnails contribute neither a snippet nor a video id. For
                // example, five items where the third lacks thumbnails give four cells, and cell 2
                // maps to the fourth item.
                if (!WebClientService.isNull(youtubeApiItemsList.getSnippet().getThumbnails())) {
                    youtubeSnippetList.add(youtubeApiItemsList.getSnippet());
                    youtubeVideoIdList.add(youtubeApiItemsList.getSnippet().getResourceId().getVideoId());
                }else{
                    Log.e("TAG", "ThumbnailResponse: is null @:- "+youtubeApiItemsList.getSnippet().getPosition());
                }
            }
            // Cues the videos if the player is ready; otherwise onInitializationSuccess does it
            // once initialization completes.
            setVideoinPlayer();
            thumbnailAdapter = new YoutubeThumbnailAdapter(this, youtubeSnippetList, new ThumbnailClickListener() {
                @Override
                public void onClick(int position) {
                    if (mPlayer != null && !WebClientService.isNull(youtubeSnippetList.get(position).getResourceId().getVideoId())) {
                        // loadVideos starts playback at the tapped index, unlike the cueVideos
                        // call in setVideoinPlayer, which only prepares the videos.
                        mPlayer.loadVideos(youtubeVideoIdList, position, youtubeVideoIdList.size());
                        currentPlayingVideoPos = position;
                        unselectOtherItemsExcept(position);
                    } else {
                        new SweetAlertDialog(YoutubePlayerActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getString(R.string.titlePlayer))
                                .setContentText(getString(R.string.contentFailedMsgPlayer))
                                .show();
                    }
                }
            });
            recyYoutubeThumbnail.setAdapter(thumbnailAdapter);
        }
    }

    /**
     * Selects exactly one snippet so that only the playing video is highlighted, then scrolls the
     * grid to it.
     */
    private void unselectOtherItemsExcept(int position) {
        try {
            youtubeSnippetList.get(position).setSelected(true);
            for (int i = 0; i < youtubeSnippetList.size(); i++) {
                if (i != position) {
                    youtubeSnippetList.get(i).setSelected(false);
                }
            }
            // A full refresh is used because two items change: the new selection and the old one.
            thumbnailAdapter.notifyDataSetChanged();
            recyYoutubeThumbnail.smoothScrollToPosition(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setVideoinPlayer() {
        // Needs both the player and a non-empty id list, which is why it is called from both
        // asynchronous completion paths.
        if (mPlayer != null && !youtubeVideoIdList.isEmpty()) {
            mPlayer.cueVideos(youtubeVideoIdList, currentPlayingVideoPos, youtubeVideoIdList.size());
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        if (youTubePlayer == null) return;
        mPlayer = youTubePlayer;
        // A restored player keeps its earlier state, so the style, listener and cueing are applied
        // only on a fresh start.
        if (!wasRestored) {
            youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
            youTubePlayer.setPlaylistEventListener(getPlayListEventListener());
            setVideoinPlayer();
        }
    }


    /**
     * Mirrors the player's previous/next buttons into currentPlayingVideoPos and the grid
     * selection, so the grid highlight follows the player.
     */
    private YouTubePlayer.PlaylistEventListener getPlayListEventListener() {
        return new YouTubePlayer.PlaylistEventListener() {
            @Override
            public void onPrevious() {
                // At index 0 a previous press is ignored; there is no wrap-around, unlike onNext.
                if (currentPlayingVideoPos != 0) {
                    currentPlayingVideoPos--;
                    mPlayer.loadVideos(youtubeVideoIdList, currentPlayingVideoPos, youtubeVideoIdList.size());
                    unselectOtherItemsExcept(currentPlayingVideoPos);
                }
            }

            @Override
            public void onNext() {
                // With four videos and the position at 3, the condition fails and the else branch
                // runs.
                if (currentPlayingVideoPos != youtubeVideoIdList.size() - 1) {
                    currentPlayingVideoPos++;
                    mPlayer.loadVideos(youtubeVideoIdList, currentPlayingVideoPos, youtubeVideoIdList.size());
                    unselectOtherItemsExcept(currentPlayingVideoPos);
                } else {
                    // After the last video, wrap around to the first one
                    currentPlayingVideoPos = 0;
                    mPlayer.loadVideos(youtubeVideoIdList, currentPlayingVideoPos, youtubeVideoIdList.size());
                    unselectOtherItemsExcept(currentPlayingVideoPos);
                }
            }

            @Override
            public void onPlaylistEnded() {

            }
        };
    }


    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        // Recoverable errors show the platform dialog, whose result returns through
        // onActivityResult with RECOVERY_REQUEST.
        if (youTubeInitializationResult.isUserRecoverableError()) {
            youTubeInitializationResult.getErrorDialog(this, RECOVERY_REQUEST).show();
        } else {
            Toast.makeText(this, youTubeInitializationResult.toString(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so initialization is retried however the recovery dialog was
        // closed.
        if (requestCode == RECOVERY_REQUEST) {
            YouTubePlayer.Provider provider = getYouTubePlayerProvider();
            provider.initialize(getString(R.string.youtube_apikey), this);
        }
    }

    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return youTubeView;
    }

    @Override
    protected void onPause() {
        // Pausing stops playback while the activity is not in the foreground.
        if (mPlayer != null) {
            mPlayer.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (youTubeApiCall != null) {
            // Cancelling triggers onFailure with isCanceled true, which that callback ignores.
            youTubeApiCall.cancel();
        }
        if (mPlayer != null) {
            mPlayer.release();
        }
        super.onDestroy();
    }

}
