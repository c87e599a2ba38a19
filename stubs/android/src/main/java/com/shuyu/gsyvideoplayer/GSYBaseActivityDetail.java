// Stand-in for GSYVideoPlayer's GSYBaseActivityDetail: an activity (a FragmentActivity, so any theme
// will do) hosting one detail player. It
// applies the subclass's option builder to the player (initVideoBuilderMode) and pauses, resumes and
// releases the player with the activity lifecycle.
package com.shuyu.gsyvideoplayer;

import androidx.fragment.app.FragmentActivity;

import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public abstract class GSYBaseActivityDetail<T extends StandardGSYVideoPlayer> extends FragmentActivity {

    /** The detail player in the content view. */
    public abstract T getGSYVideoPlayer();

    /** Options applied to the player by initVideoBuilderMode(). */
    public abstract GSYVideoOptionBuilder getGSYVideoOptionBuilder();

    /** Called when the player asks for full screen. */
    public abstract void clickForFullScreen();

    /** Whether the screen follows device rotation. */
    public abstract boolean getDetailOrientationRotateAuto();

    /** Prepares the player (nothing beyond the options in this stand-in). */
    public void initVideo() {
    }

    /** Applies getGSYVideoOptionBuilder() to getGSYVideoPlayer(). */
    public void initVideoBuilderMode() {
        initVideo();
        getGSYVideoOptionBuilder().build(getGSYVideoPlayer());
    }

    @Override
    protected void onPause() {
        super.onPause();
        T player = playerOrNull();
        if (player != null) player.onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        T player = playerOrNull();
        if (player != null) player.onVideoResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        T player = playerOrNull();
        if (player != null) player.release();
    }

    private T playerOrNull() {
        try {
            return getGSYVideoPlayer();
        } catch (NullPointerException e) {
            // the content view has no player (e.g. onCreate failed before setContentView)
            return null;
        }
    }
}
