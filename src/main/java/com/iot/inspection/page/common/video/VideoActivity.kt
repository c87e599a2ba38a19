/*
 * Plays a single video from a URI string passed in the launching intent, with the base header
 * hidden in favour of the layout's own HeaderView. start puts the string into the intent under
 * VIDEO_DATA. initView wires the back button and then calls initVideoPlayer, which binds the
 * lazily built player to the PlayerView, sets an MP4 media item and starts playback once prepared.
 * onDestroy releases the player.
 */
package com.iot.inspection.page.common.video

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.util.MimeTypes
import com.iot.inspection.R
import com.iot.inspection.base.BaseActivity
import com.iot.inspection.widget.HeaderView

/**
 * 视频播放页
 */
class VideoActivity : BaseActivity() {
    override fun getLayoutRes() = R.layout.activity_video

    /**
     * Read on first access in initVideoPlayer. The `!!` throws NullPointerException if the
     * activity was opened without the VIDEO_DATA extra, so launch it through start.
     */
    private val video: String by lazy { intent.getStringExtra(VIDEO_DATA)!! }

    /**
     * exoplayer
     */
    private val player: SimpleExoPlayer by lazy {
        SimpleExoPlayer.Builder(this)
                .setTrackSelector(
                        DefaultTrackSelector(this).also {
                            // Limits video track selection to standard definition, so
                            // higher-resolution tracks in the source are not chosen.
                            it.parameters = it.buildUponParameters().setMaxVideoSizeSd().build()
                        }
                ).build()
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The layout's HeaderView takes the place of the base header and supplies the back button.
        setShowBaseHeader(false)
        findViewById<HeaderView>(R.id.header).setBackClickListener {
            onBackPressed()
        }
        initVideoPlayer()
    }

    /**
     * 初始化视频播放器
     */
    private fun initVideoPlayer() {
        val playerView = findViewById<PlayerView>(R.id.video_view)
        playerView.player = player
        player.setMediaItem(
                MediaItem.Builder()
                        .setUri(video)
                        .setMimeType(MimeTypes.VIDEO_MP4)
                        .build()
        )
        // This is set before prepare, so playback starts as soon as enough is buffered, without a
        // separate play call.
        player.playWhenReady = true
        player.prepare()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This frees the player's resources. The player must not be used after this call.
        player.release()
    }

    companion object {
        private const val VIDEO_DATA = "VIDEO_DATA"

        /**
         * 启动页面
         * @param context 应用上下文
         */
        @JvmStatic
        fun start(context: Context, video: String) {
            val intent = Intent(context, VideoActivity::class.java)
                    .putExtra(VIDEO_DATA, video)
            context.startActivity(intent)
        }
    }
}
