/*
 * Builds rows for a list of SettingListItem from the numeric itemTypeID. In a first step, ids 11
 * and 13 pick the bio layout, 12 picks the upload layout and every other id picks the section
 * header layout. A second step fills the inflated view: 10 sets a header title, 2 binds a radio
 * button, 11 and 12 set the title, icon and divider lines, and 13 blanks the title and icon but
 * keeps the dividers. One click listener, set through setOnClickListener, goes to radio buttons as
 * their rows are built, so it must be set before the list draws them.
 */
package com.cyvotec.oneui.setting

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.cyvotec.gwwebmsgr.R

/**
 * 설명: Application 의 설정값을 위한 리스트 아이템으로 보여주기 위한 Adapter Class이다.
 */
class SettingAdapter(mContext: Context?, private val mArrayList: ArrayList<SettingListItem>)
    : BaseAdapter() {
    private var mInflater: LayoutInflater? = null
    private var mOnClickListener: View.OnClickListener? = null
    /**
     * Only rows built after this call get the new listener.
     */
    fun setOnClickListener(mOnClickListener: View.OnClickListener?) {
        this.mOnClickListener = mOnClickListener
    }

    override fun getCount(): Int {
        return mArrayList.size
    }

    override fun getItem(position: Int): SettingListItem {
        return mArrayList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * The numeric itemTypeID serves as the view type.
     */
    override fun getItemViewType(position: Int): Int {
        return mArrayList[position].itemTypeID
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        val item = mArrayList[position]
        val itemTypeId = item.itemTypeID
        var itemID: Int

        when (itemTypeId) {
            11, 13 -> {
                itemID = R.layout.list_item_setting_normal_bio
            }
            12 -> {
                itemID = R.layout.list_item_setting_normal_upload
            }
            // Ids without their own branch, including 10, share the header layout with id 2.
            2 -> {
                itemID = R.layout.list_item_setting_section_company_header
            }
            else -> {
                itemID = R.layout.list_item_setting_section_company_header
            }
        }

        // The passed-in convertView is shadowed by this fresh inflation and never reused. A null
        // inflater gives a null row.
        val convertView = mInflater?.inflate(itemID, parent, false)

        if(convertView != null) {
            when (itemTypeId) {
                // Type 10 gets the header layout from the else branch above and only needs its
                // title set.
                10 -> {
                    val txtTitle = convertView.findViewById<TextView>(R.id.txt_section_header_title)
                    txtTitle?.text = item.title
                }
                2 -> {
                    val btnOn = convertView.findViewById<Button>(R.id.btn_radio)
                    val txtTitle = convertView.findViewById<TextView>(R.id.txt_title)

                    txtTitle?.text = item.title
                    btnOn?.setOnClickListener(mOnClickListener)
                    btnOn?.isSelected = item.isChecked
                    // The tag holds the row position rather than an id, so the click listener can
                    // look the item up with getItem.
                    btnOn?.tag = position
                }
                11, 12 -> {
                    val txtTitle = convertView.findViewById<TextView>(R.id.txt_title)
                    val ivIcon = convertView.findViewById<ImageView>(R.id.img_icon)
                    val topLine = convertView.findViewById<View>(R.id.top_line)
                    val bottomLine = convertView.findViewById<View>(R.id.bottom_line)

                    txtTitle?.text = item.title
                    ivIcon?.setImageResource(item.iconId)

                    // The top divider shows only on the first row and the bottom divider hides
                    // only on the last. With three rows, row 0 shows both, row 1 only the bottom
                    // one and row 2 neither; a single row shows only the top one.
                    if (position == 0) {
                        topLine?.visibility = View.VISIBLE
                    } else {
                        topLine?.visibility = View.GONE
                    }

                    if (position == mArrayList.size - 1) {
                        bottomLine?.visibility = View.GONE
                    } else {
                        bottomLine?.visibility = View.VISIBLE
                    }
                }
                13 -> {
                    val txtTitle = convertView.findViewById<TextView>(R.id.txt_title)
                    val ivIcon = convertView.findViewById<ImageView>(R.id.img_icon)
                    val topLine = convertView.findViewById<View>(R.id.top_line)
                    val bottomLine = convertView.findViewById<View>(R.id.bottom_line)

                    // Type 13 rows keep the bio layout's dividers but get empty text and image
                    // resource 0, so the row shows no title or icon.
                    txtTitle?.text = ""
                    ivIcon?.setImageResource(0)

                    if (position == 0) {
                        topLine?.visibility = View.VISIBLE
                    } else {
                        topLine?.visibility = View.GONE
                    }

                    if (position == mArrayList.size - 1) {
                        bottomLine?.visibility = View.GONE
                    } else {
                        bottomLine?.visibility = View.VISIBLE
                    }
                }
                else -> {
                }
            }
        }

        return convertView
    }

    /**
     * Resolves the inflater once from the Context; it stays null if the Context is null, and
     * getView then returns null.
     */
    init {
        mInflater = mContext?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater
    }
}
