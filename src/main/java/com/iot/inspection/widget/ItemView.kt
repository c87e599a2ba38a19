/*
 * Settings-style row that inflates view_item into this LinearLayout and fills it from ItemView XML
 * attributes: an optional left icon, a title and right text with their sizes and colors, and an
 * optional trailing arrow. After construction, titleText and setSecondText update the two text
 * views by looking them up by id.
 */
package com.iot.inspection.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.ext.viewGone
import kotlinx.android.synthetic.main.view_item.view.*

class ItemView : LinearLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    // The shorter constructors chain here with defStyleAttr 0, so every creation path inflates the
    // layout before reading attributes.
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.view_item, this)
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.ItemView)
        val showArrow = typeArray.getBoolean(R.styleable.ItemView_item_right_arrow, false)
        val titleText = typeArray.getString(R.styleable.ItemView_item_title)
        val rightText = typeArray.getString(R.styleable.ItemView_item_right_title)
        val leftDrawable = typeArray.getDrawable(R.styleable.ItemView_item_left_icon)
        // getDimension returns pixels, so both sizes are applied with COMPLEX_UNIT_PX below, and
        // the 15F fallback is also taken as 15 pixels, not sp.
        val titleTextSize = typeArray.getDimension(R.styleable.ItemView_item_title_size, 15F)
        val rightTextSize = typeArray.getDimension(R.styleable.ItemView_item_right_title_size, 15F)
        val titleTextColor =
            typeArray.getColor(R.styleable.ItemView_item_title_color, ContextCompat.getColor(App.app, R.color.black))
        val rightTextColor =
            typeArray.getColor(R.styleable.ItemView_item_right_title_color, ContextCompat.getColor(App.app, R.color.black))
        // The left icon's visibility depends on whether item_left_icon supplied a drawable, and
        // that Boolean is passed through viewGone.
        this.img_left.visibility = (leftDrawable == null).viewGone()
        img_left.setImageDrawable(leftDrawable)
        this.tv_title.text = titleText ?: ""
        this.tv_title.setTextColor(titleTextColor)
        this.tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize)
        this.tv_right.text = rightText ?: ""
        this.tv_right.setTextColor(rightTextColor)
        this.tv_right.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize)
        // showArrow is negated before viewGone, and the arrow flag defaults to false when
        // item_right_arrow is absent.
        this.img_arrow.visibility = (!showArrow).viewGone()
        // The array is recycled last, after every attribute has been read into a local.
        typeArray.recycle()
    }

    // The field only records text set through this property, and the item_title attribute does not
    // update it, so the getter returns an empty string until this is assigned.
    var titleText: String = ""
        set(value) {
            findViewById<TextView>(R.id.tv_title)?.text = value
            field = value
        }

    fun setSecondText(value: String?) {
            // The safe call skips a missing view, and a null value clears the right text.
            findViewById<TextView>(R.id.tv_right)?.text = value
        }
}
