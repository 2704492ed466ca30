/*
 * Shows a list of strings in a bottom sheet and reports the tapped entry. The constructor inflates
 * the menu layout, binds a MenuAdapter to its ListView and registers the dialog as click listener.
 * A tap passes the position and title to the optional callback, then closes the sheet.
 */
package com.cyvotec.oneui.dialog

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ListView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.cyvotec.gwwebmsgr.R

class BottomSheetListDialog(context: Context, private val list: List<String>, private var dialogSelectInterface: DialogSelectInterface? = null): BottomSheetDialog(context), AdapterView.OnItemClickListener {
    private lateinit var listView: ListView

    init {
        init()
    }

    fun init() {
        val layout: View = layoutInflater.inflate(R.layout.content_bottom_sheet_menu, null)
        listView = layout.findViewById(R.id.bottom_sheet_listview)!!
        listView.adapter = MenuAdapter(listView.context, list)
        listView.onItemClickListener = this
        setContentView(layout)
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // A non-String item ends the handler here, so no callback fires and the sheet stays open.
        val itemTitle = parent?.adapter?.getItem(position) as? String ?: return

        dialogSelectInterface?.onSelect(position, itemTitle)

        dismiss()
    }

}
