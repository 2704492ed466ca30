/*
 * Supplies one row per string to a ListView, showing the string as the row title and using the
 * position as the item id.
 */
package com.cyvotec.oneui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.cyvotec.gwwebmsgr.R

class MenuAdapter(mContext: Context?, private val list: List<String>): BaseAdapter() {
    /**
     * Null when the context is null or the returned service is not a LayoutInflater; getView then
     * returns null.
     */
    var mInflater: LayoutInflater? = mContext?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        val str = list[position]

        // A fresh row is inflated on every call; convertView is not used.
        val layout = mInflater?.inflate(R.layout.list_item_menu, parent, false)
        val title = layout?.findViewById<TextView>(R.id.list_item_menu_title)

        title?.text = str

        return layout
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): String {
        return list[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

}
