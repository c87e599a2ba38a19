// Stand-in for GSYVideoPlayer's GSYVideoOptionBuilder: collects player options and applies them
// (URL, thumbnail, flags) to a player with build().
package com.shuyu.gsyvideoplayer.builder;

import android.view.View;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * Holds player options set through chained setters, each returning this builder; build copies them
 * onto a StandardGSYVideoPlayer and then calls setUp with the URL and cache flag. A thumbnail
 * reaches the player only when one was set.
 */
public class GSYVideoOptionBuilder {
    private String url;
    private String videoTitle;
    private View thumbImageView;
    private boolean cacheWithPlay;
    private boolean isTouchWiget = true;
    private boolean rotateViewAuto = true;
    private boolean lockLand;
    private boolean showFullAnimation = true;
    private boolean needLockFull;
    private float seekRatio = 1f;

    public GSYVideoOptionBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public GSYVideoOptionBuilder setThumbImageView(View view) {
        this.thumbImageView = view;
        return this;
    }

    public GSYVideoOptionBuilder setCacheWithPlay(boolean cacheWithPlay) {
        this.cacheWithPlay = cacheWithPlay;
        return this;
    }

    public GSYVideoOptionBuilder setIsTouchWiget(boolean isTouchWiget) {
        this.isTouchWiget = isTouchWiget;
        return this;
    }

    public GSYVideoOptionBuilder setRotateViewAuto(boolean rotateViewAuto) {
        this.rotateViewAuto = rotateViewAuto;
        return this;
    }

    public GSYVideoOptionBuilder setLockLand(boolean lockLand) {
        this.lockLand = lockLand;
        return this;
    }

    public GSYVideoOptionBuilder setShowFullAnimation(boolean showFullAnimation) {
        this.showFullAnimation = showFullAnimation;
        return this;
    }

    public GSYVideoOptionBuilder setNeedLockFull(boolean needLockFull) {
        this.needLockFull = needLockFull;
        return this;
    }

    public GSYVideoOptionBuilder setSeekRatio(float seekRatio) {
        this.seekRatio = seekRatio;
        return this;
    }

    public String getUrl() {
        return url;
    }

    /** Applies the options to the player and sets it up with the URL (not yet playing). */
    public void build(StandardGSYVideoPlayer player) {
        if (thumbImageView != null) player.setThumbImageView(thumbImageView);
        player.setIsTouchWiget(isTouchWiget);
        player.setRotateViewAuto(rotateViewAuto);
        player.setLockLand(lockLand);
        player.setShowFullAnimation(showFullAnimation);
        player.setNeedLockFull(needLockFull);
        player.setSeekRatio(seekRatio);
        player.setUp(url, cacheWithPlay, videoTitle);
    }
}
