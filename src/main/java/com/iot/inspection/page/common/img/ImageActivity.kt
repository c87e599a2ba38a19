/*
 * Shows a horizontally swipeable gallery of images whose sources arrive as a list of strings in
 * the launching intent. start stores the list as a Serializable extra, and the activity reads it
 * back lazily once the view is built. initView hides the base header, wires the header's back
 * button, attaches the adapter to the pager, then hands it the list, and each page loads its
 * string through Glide.
 */
package com.iot.inspection.page.common.img

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.BarUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.iot.inspection.R
import com.iot.inspection.base.BaseActivity
import com.iot.inspection.ext.GlideApp
import com.iot.inspection.widget.HeaderView
import java.io.Serializable

class ImageActivity : BaseActivity() {

    companion object {

        private const val KEY_IMAGE_DATA = "KEY_IMAGE_DATA"

        /**
         * ArrayList is Serializable, so the cast lets getStringArrayListExtra read the same list
         * back under KEY_IMAGE_DATA.
         */
        @JvmStatic
        fun start(context: Context, image: ArrayList<String>) {
            context.startActivity(
                Intent(context, ImageActivity::class.java)
                    .putExtra(KEY_IMAGE_DATA, image as Serializable)
            )
        }
    }

    private val imgAdapter by lazy { ImageAdapter() }

    /**
     * Lazy, so the intent is only read once initView runs; it is null when the activity was
     * started without the extra.
     */
    private val images by lazy { intent.getStringArrayListExtra(KEY_IMAGE_DATA) }

    override fun initView(savedInstanceState: Bundle?) {
        setShowBaseHeader(false)
        BarUtils.setStatusBarLightMode(this, false)
        findViewById<HeaderView>(R.id.header).setBackClickListener { onBackPressed() }
        findViewById<ViewPager2>(R.id.vp_img).apply {
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
            adapter = imgAdapter
        }
        // Data is supplied after the adapter is attached to the pager, so pages are built from
        // this list.
        imgAdapter.setNewData(images)
    }

    override fun getLayoutRes(): Int = R.layout.activity_img

    class ImageAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_image) {
        override fun convert(helper: BaseViewHolder, item: String?) {
            // A null item is passed to Glide as an empty string.
            GlideApp.with(mContext)
                .load(item ?: "")
                .into(helper.getView<ImageView>(R.id.photo_view))
        }
    }

}
