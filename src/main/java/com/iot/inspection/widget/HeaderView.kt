/*
 * Custom title bar that inflates view_header into itself, then sets the title, back icon, right
 * icon and right text from HeaderView XML attributes. Public properties and listener setters later
 * read or write those child views directly, so they work only after the constructor has inflated
 * the layout. By default the top padding is replaced with the status bar height.
 */
package com.iot.inspection.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.blankj.utilcode.util.BarUtils
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.ext.viewGone
import kotlinx.android.synthetic.main.view_header.view.*

class HeaderView : FrameLayout {

    // Both shorter constructors chain into the three-argument one with defStyleAttr 0, so the same
    // setup runs whether the view is created in code or from XML.
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(
        context: Context,
        attributeSet: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attributeSet, defStyleAttr) {
        // Inflation must come first because the property setters used below write to the header's
        // child views.
        inflate(context, R.layout.view_header, this)

        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.HeaderView)
        // getText returns null when header_title is absent, and the empty string satisfies the
        // non-null title property.
        title = typedArray.getText(R.styleable.HeaderView_header_title) ?: ""
        isBackShow = typedArray.getBoolean(R.styleable.HeaderView_header_back_show, true)
        typedArray.getDrawable(R.styleable.HeaderView_header_right_drawable)?.let {
            right_icon.setImageDrawable(it)
        }
        // The rightText setter also sets right_title's visibility, but the header_title_gone line
        // below replaces that choice.
        rightText = typedArray.getString(R.styleable.HeaderView_header_right_title)
        this.rl_right.visibility = (!typedArray.getBoolean(R.styleable.HeaderView_header_gone, false)).viewGone()
        this.right_title.visibility = (!typedArray.getBoolean(R.styleable.HeaderView_header_title_gone, false)).viewGone()

        // With no header_landmarkStyle the resource id is 0, which clears the right title's
        // background.
        this.right_title.setBackgroundResource(
            typedArray.getResourceId(
                R.styleable.HeaderView_header_landmarkStyle,
                0
            )
        )

        this.right_title.setTextColor(
            typedArray.getColor(
                R.styleable.HeaderView_header_title_right_color,
                ContextCompat.getColor(App.app, R.color.app_blue)
            )
        )

        this.title_view.setTextColor(
            typedArray.getColor(
                R.styleable.HeaderView_header_header_title_color,
                ContextCompat.getColor(App.app, R.color.black)
            )
        )

        // This is read into a local because the array is recycled before the padding is applied.
        val isSetting = typedArray.getBoolean(R.styleable.HeaderView_header_status_bar_setting, true)
        typedArray.getDrawable(R.styleable.HeaderView_header_back_drawable)?.let {
            back_icon.setCompoundDrawablesWithIntrinsicBounds(it, null, null, null)
        }


        // No attribute may be read after recycle, so every value needed later was copied into a
        // local above.
        typedArray.recycle()
        // Pad the top by the status bar height unless disabled
        setPadding(paddingLeft,
            if (isSetting) BarUtils.getStatusBarHeight() else paddingTop,
            paddingRight,
            paddingBottom)


    }

    fun setRightClickListener(clickListener: (View) -> Unit) {
        right_icon.setOnClickListener(clickListener)
    }

    fun setRightTitleClickListener(clickListener: (View) -> Unit) {
        right_title.setOnClickListener(clickListener)
    }

    fun setBackClickListener(clickListener: (View) -> Unit) {
        back_icon.setOnClickListener(clickListener)
    }

    fun setBackPayClickListener(clickListener: (View) -> Unit) {
        back_icon_pay.setOnClickListener(clickListener)
    }

    var isBackShow: Boolean
        get() = back_icon.visibility == View.VISIBLE
        set(value) {
            // INVISIBLE rather than GONE keeps the back icon's space in the layout while it is
            // hidden.
            back_icon.visibility = if (value) View.VISIBLE else View.INVISIBLE
        }

    // This stores only the resource id last set through this property, so an icon set from
    // header_right_drawable leaves it at 0.
    var rightDrawable: Int = 0
        set(value) {
            right_icon.setImageResource(value)
            field = value
        }

    var isRightShow: Boolean
        get() = rl_right.isVisible
        set(value) {
            // Unlike isBackShow, hiding uses GONE, so the right area gives up its space.
            rl_right.visibility = if (value) View.VISIBLE else View.GONE
        }
    fun isMessageShow(isShow:Boolean){
        // This toggles both the icon and its container, so showing it also brings back the whole
        // right area.
        this.right_icon.visibility = if (isShow) View.VISIBLE else View.GONE
        this.rl_right.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    fun isBackPay(){
        // This only shows the extra back icon, and nothing here hides it again.
        back_icon_pay.visibility = View.VISIBLE
    }

    var rightText: CharSequence?
        get() = right_title.text
        set(value) {
            // A null value is stored as empty text and hides the right title, so the getter then
            // returns empty text rather than null.
            right_title.text = value ?: ""
            right_title.visibility = if (value != null) View.VISIBLE else View.GONE
        }

    var title: CharSequence
        get() = title_view.text
        set(value) {
            title_view.text = value
        }


    fun setTitleRes(@StringRes stringRes: Int) {
        // The string is resolved through the view's resources and then passed through the title
        // setter.
        title = resources.getString(stringRes)
    }
}
