/*
 * Plays one camera stream from the URL handed over by start. onCreate sets the layout, makes the
 * status bar transparent with light-mode styling, hides the title and wires the back button. It
 * then calls initVideoBuilderMode before startPlayLogic, and the player comes from
 * getGSYVideoPlayer while the options come from getGSYVideoOptionBuilder.
 */
package com.iot.inspection.page.camera

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.blankj.utilcode.util.BarUtils
import com.iot.inspection.R
import com.shuyu.gsyvideoplayer.GSYBaseActivityDetail
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import kotlinx.android.synthetic.main.activity_simple_camera.*

class SimpleCameraActivity : GSYBaseActivityDetail<StandardGSYVideoPlayer>() {

    // Read lazily on first use. A launch without a KEY_URL extra throws here; start always
    // supplies it.
    private val url by lazy { intent.getStringExtra(KEY_URL)!!}



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_camera)

        BarUtils.transparentStatusBar(this)
        BarUtils.setStatusBarLightMode(this, true)



        detail_player.titleTextView.visibility = View.GONE

        //设置返回按键功能
        detail_player.backButton.setOnClickListener { onBackPressed() }

        initVideoBuilderMode()

        gsyVideoPlayer.startPlayLogic()

    }

    override fun getGSYVideoOptionBuilder(): GSYVideoOptionBuilder {


        // The builder caches while playing and allows touch gestures. It turns off auto rotation,
        // landscape lock and the full-screen animation, and sets full-screen locking on.
        return GSYVideoOptionBuilder()
            .setThumbImageView(ImageView(this))
            .setUrl(url)
            .setCacheWithPlay(true)
            .setIsTouchWiget(true)
            .setRotateViewAuto(false)
            .setLockLand(false)
            .setShowFullAnimation(false)
            .setNeedLockFull(true)
            .setSeekRatio(1f)
    }

    /**
     * 是否启动旋转横屏，true表示启动
     */
    override fun getDetailOrientationRotateAuto(): Boolean {
        return true
    }

    override fun getGSYVideoPlayer(): StandardGSYVideoPlayer {

        return findViewById(R.id.detail_player)
    }

    override fun clickForFullScreen() {
    }



    companion object {

        private const val KEY_URL = "KEY_URL"

        @JvmStatic
        fun start(context: Context, url: String) {
            // The URL is sent as a string extra under KEY_URL, the same key that url reads back.
            val intent = Intent(context, SimpleCameraActivity::class.java).putExtra(KEY_URL, url)
            context.startActivity(intent)


        }
    }
}
