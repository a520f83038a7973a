/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), used because no
 * package registry serves that library. The view shows, as text, what its player plays
 * ("Playing <videoId>") and has the player's Previous / Next controls.
 *
 * initialize() hands its StandInYouTubePlayer to the listener in a message posted on the main looper
 * (the real view answers asynchronously too): the listener hears from it once that looper runs.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final StandInYouTubePlayer player;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF000000);

        TextView statusText = new TextView(context);
        statusText.setTextColor(0xFFFFFFFF);
        statusText.setGravity(Gravity.CENTER);
        addView(statusText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout controls = new LinearLayout(context);
        controls.setOrientation(LinearLayout.HORIZONTAL);
        Button previous = new Button(context);
        previous.setText("Previous");
        Button next = new Button(context);
        next.setText("Next");
        controls.addView(previous);
        controls.addView(next);
        addView(controls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        player = new StandInYouTubePlayer(statusText);
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                player.previous();
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                player.next();
            }
        });
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        Context context = getContext();
        while (!(context instanceof YouTubeBaseActivity) && context instanceof ContextWrapper)
            context = ((ContextWrapper) context).getBaseContext();
        if (!(context instanceof YouTubeBaseActivity))
            throw new IllegalStateException("A YouTubePlayerView can only be created with an Activity which extends YouTubeBaseActivity");
        ((YouTubeBaseActivity) context).addPlayerView(this);

        final boolean validKey = developerKey != null && !developerKey.isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (validKey)
                    listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
                else
                    listener.onInitializationFailure(YouTubePlayerView.this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
            }
        });
    }

    /** The player this view hands out (for tests). */
    public StandInYouTubePlayer getPlayer() {
        return player;
    }
}
