/*
 * LinearLayout that only inflates view_from_edit into itself and adds no behaviour of its own.
 */
package com.iot.inspection.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.iot.inspection.R

class FromEdit @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr
) {

    init {
        inflate(context, R.layout.view_from_edit, this)
    }
}
