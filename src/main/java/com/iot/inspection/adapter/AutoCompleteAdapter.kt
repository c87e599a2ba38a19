/*
 * Backs an auto-complete list that starts empty and shows only the items whose text matches what
 * was typed. performFiltering filters a copy of the supplied list. publishResults then replaces
 * the shown list with the matches, and that list drives the count, the items and the rows.
 */
package com.iot.inspection.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

class AutoCompleteAdapter<T>(private val context: Context, private val data: List<T>) :
    BaseAdapter(), Filterable {

    /**
     * Stays empty until the first publish, so getCount returns 0 before any filtering has run.
     */
    private val showData: MutableList<T> by lazy {
        ArrayList<T>()
    }

    private val myFilter: MyFilter by lazy {
        // Holds a copy of data taken when the filter is first requested, so later changes to data
        // are not seen.
        MyFilter(data.toMutableList())
    }

    override fun getCount(): Int {
        return showData.size
    }

    override fun getItem(position: Int): T {
        return showData[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, null)
        val text1 = view.findViewById<TextView>(android.R.id.text1)
        text1.text = showData[position].toString()
        return view
    }

    override fun getFilter(): Filter = myFilter

    private inner class MyFilter(private val list: MutableList<T>) : Filter() {

        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val results = FilterResults()
            // Null or empty input keeps every item; otherwise the test is a case-sensitive
            // substring match on toString, e.g. "ab" matches "cab" but not "AB".
            val result = if (constraint.isNullOrEmpty()) {
                list
            } else {
                list.filter {
                    it.toString().contains(constraint)
                }
            }
            results.values = result
            results.count = result.size
            return results
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            showData.clear()
            showData.addAll(results!!.values as List<T>)
            if (results.count > 0) {
                notifyDataSetChanged()
            } else {
                notifyDataSetInvalidated()
            }
        }
    }
}
