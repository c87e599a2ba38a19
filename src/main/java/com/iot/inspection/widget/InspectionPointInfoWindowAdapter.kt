/*
 * Supplies a custom info window for AMap markers. One layout is inflated on the first request and
 * reused for every marker after that, and render copies the marker's options title into its
 * tv_title text.
 */
package com.iot.inspection.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.amap.api.maps.AMap
import com.amap.api.maps.model.Marker
import com.iot.inspection.R

class InspectionPointInfoWindowAdapter(private val context: Context) : AMap.InfoWindowAdapter {

    var view: View? = null

    override fun getInfoContents(marker: Marker): View? {
        return null
    }

    override fun getInfoWindow(marker: Marker): View {
        // Because inflation is lazy, all markers share one view, so render must overwrite every
        // field it shows each time.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.view_inspection_point_info_window, null)
        }
        render(marker, view!!)
        return view!!
    }

    fun render(marker: Marker, view: View) {
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        view.findViewById<View>(R.id.view_triangle)
        val title = marker.options.title
        tvTitle.text = title

    }

}
