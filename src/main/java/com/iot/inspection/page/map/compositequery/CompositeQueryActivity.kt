/*
 * Shows a composite query screen: a titled page with three drop-down spinners for type,
 * classification and state, each filled from the same string-array resource. Other screens open it
 * through the static start helper. The base activity takes the layout and presenter from
 * getLayoutRes and getPresenter. A row adapter for route strings is declared alongside.
 */
package com.iot.inspection.page.map.compositequery

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Spinner

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.iot.inspection.App
import com.iot.inspection.R
import com.iot.inspection.base.BaseMVPActivity

class CompositeQueryActivity : BaseMVPActivity<CompositeQueryPresenter>() {

    /**
     * Built when the field is initialised, with the activity itself as argument, so getPresenter
     * always returns this one instance.
     */
    private val presenter = CompositeQueryPresenter(this)

    companion object {
        // @JvmStatic lets Java callers call start directly on the class.
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, CompositeQueryActivity::class.java))
        }
    }

    class RouteAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_route) {
        override fun convert(holder: BaseViewHolder, item: String?) {

        }

    }

    override fun initViews(savedInstanceState: Bundle?) {
        setHeadTitle(App.app.getString(R.string.composite_query))
        findViewById<Spinner>(R.id.sp_type).adapter =
            ArrayAdapter.createFromResource(this, R.array.line_type, android.R.layout.simple_spinner_item)
        findViewById<Spinner>(R.id.sp_classify).adapter =
            ArrayAdapter.createFromResource(this, R.array.line_type, android.R.layout.simple_spinner_item)
        findViewById<Spinner>(R.id.sp_state).adapter =
            ArrayAdapter.createFromResource(this, R.array.line_type, android.R.layout.simple_spinner_item)
    }

    override fun getPresenter(): CompositeQueryPresenter {
        return presenter
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_composite_query
    }
}
