/*
 * Builds one row view per NASettingListItem for a list of app settings. It picks a layout from the
 * item's settingItemType, then fills in the title, value, switch, check box or text field from
 * that item. The three public listener fields are shared by every row and are read only while a
 * row is built, so they must be set before the list asks for views; rows already shown keep the
 * listeners they got. Each shared listener finds its setting through the view tag, which holds the
 * item's itemID. The inflater comes from the constructor's Context, and with a null Context
 * getView returns null.
 */
package com.cyvotec.oneui.setting

import android.content.Context
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import com.cyvotec.gwwebmsgr.R
import com.cyvotec.oneui.datastore.SettingItemType

/**
 * 설명: Application 의 설정값을 위한 공통된 스타일로 리스트 아이템으로 보여주기 위한 Adapter Class이다.
 */
open class NASettingAdapter(mContext: Context?, private val mArrayList: ArrayList<NASettingListItem>)
    : BaseAdapter() {
    /**
     * Stays null when the Context is null or its layout inflater service is not a LayoutInflater,
     * and getView then yields null.
     */
    var mInflater: LayoutInflater? = null
    /**
     * Shared by the button value text, the navigation icon and the check-box button, which it
     * tells apart by the itemID stored in the clicked view's tag.
     */
    var clickListener: View.OnClickListener? = null
    var touchListener: View.OnTouchListener? = null
    var checkedChangeListener: CompoundButton.OnCheckedChangeListener? = null

    override fun getCount(): Int {
        return mArrayList.size
    }

    override fun getItem(position: Int): NASettingListItem {
        return mArrayList[position]
    }

    /**
     * Returns the backing list itself, so edits made through a mutable reference show up once the
     * adapter is notified.
     */
    fun getItems(): List<NASettingListItem> {
        return mArrayList
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Uses the item's itemID as the view type, not its settingItemType.
     */
    override fun getItemViewType(position: Int): Int {
        return mArrayList[position].itemID
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        val item = mArrayList[position]
        val settingItemType = item.settingItemType

        // Custom rows carry their layout resource id in item.obj, and the "as Int" cast throws if
        // obj holds anything else. Types without a branch here, such as default_, get the
        // single-text layout.
        var itemID: Int
        when (settingItemType) {
            SettingItemType.button ->
                itemID = R.layout.list_item_setting_normal_single_text_navi
            SettingItemType.switch_ ->
                itemID = R.layout.list_item_setting_switch
            SettingItemType.checkBox ->
                itemID = R.layout.list_item_setting_btn_checkbox
            SettingItemType.textFiled ->
                itemID = R.layout.list_item_setting_textfield
            SettingItemType.radio ->
                itemID = R.layout.list_item_setting_btn_radio
            SettingItemType.textField_radio ->
                itemID = R.layout.list_item_setting_btn_radio_textfield
            SettingItemType.custom ->
                itemID = item.obj as Int
            else -> {
                itemID = R.layout.list_item_setting_normal_single_text
            }
        }

        // The convertView argument is shadowed and never reused, so every call inflates a fresh
        // row.
        var convertView = mInflater?.inflate(itemID, parent, false)

        val ivSwitch = convertView?.findViewById<Switch>(R.id.item_setting_switch)
        val tvSettingTitle = convertView?.findViewById<TextView>(R.id.item_setting_title)
        val tvSettingSubTitle = convertView?.findViewById<TextView>(R.id.item_setting_subtitle)
        val layoutNavi = convertView?.findViewById<ImageView>(R.id.item_setting_navi)
        val layoutChkbox = convertView?.findViewById<LinearLayout>(R.id.layout_2)
        val tvValue = convertView?.findViewById<TextView>(R.id.item_setting_value)
        val itemCheckBox = convertView?.findViewById<Button>(R.id.item_setting_btn_checkbox)
        val etValue = convertView?.findViewById<EditText>(R.id.item_setting_edittext)

        // Listeners are cleared before values are set, so the programmatic isChecked below does
        // not fire checkedChangeListener; it is attached only once the state is in place.
        tvSettingSubTitle?.visibility = View.GONE
        ivSwitch?.setOnCheckedChangeListener(null)
        ivSwitch?.setOnTouchListener(null)
        tvValue?.setOnClickListener(null)
        layoutNavi?.setOnClickListener(null)
        itemCheckBox?.setOnClickListener(null)

        when (settingItemType) {
            SettingItemType.default_ -> {
                tvSettingTitle?.text = item.title
                tvValue?.text = item.value
                // The value container hides when the value is empty: "" gives GONE and "On" gives
                // VISIBLE.
                layoutChkbox?.visibility = if (item.value.isEmpty()) View.GONE else View.VISIBLE
            }
            SettingItemType.button -> {
                tvSettingTitle?.text = item.title
                tvValue?.text = item.value
                // Both clickable views carry the itemID so clickListener can tell which setting
                // was tapped.
                tvValue?.tag = item.itemID
                layoutNavi?.tag = item.itemID
                tvValue?.setOnClickListener(clickListener)
                layoutNavi?.setOnClickListener(clickListener)
            }
            SettingItemType.switch_ -> {
                tvSettingTitle?.text = item.title
                if(item.subTitle.isNotEmpty()) {
                    tvSettingSubTitle?.text = item.subTitle
                    tvSettingSubTitle?.visibility = View.VISIBLE
                }
                ivSwitch?.isChecked = item.checked
                ivSwitch?.tag = item.itemID
                ivSwitch?.setOnCheckedChangeListener(checkedChangeListener)
                ivSwitch?.setOnTouchListener(touchListener)
            }
            SettingItemType.checkBox -> {
                tvSettingTitle?.text = item.title
                tvValue?.text = item.value
                // The check box is a plain Button whose selected state stands for checked.
                itemCheckBox?.isSelected = item.checked
                itemCheckBox?.setOnClickListener(clickListener)
                itemCheckBox?.tag = item.itemID
            }
            SettingItemType.textFiled -> {
                tvSettingTitle?.text = item.title
                // setText runs before the watcher is added, so loading the stored value does not
                // reach the TextWatcher. setSelection then puts the cursor after the last
                // character, for example at 5 for "hello".
                etValue?.setText(item.value)
                etValue?.setSelection(item.value.length)
                // Turning off state saving keeps the EditText from restoring its own text over
                // item.value.
                etValue?.isSaveEnabled = false
                etValue?.tag = item.itemID

                // A text-field item may carry its TextWatcher in obj, and the safe cast ignores
                // any other kind of obj.
                val textChangeListener = item.obj as? TextWatcher
                if(textChangeListener != null) {
                    etValue?.addTextChangedListener(textChangeListener)
                }
            }
            SettingItemType.radio -> {
                tvSettingTitle?.text = item.title
            }
            SettingItemType.textField_radio -> {
                tvSettingTitle?.text = item.title
                etValue?.setText(item.value)
                etValue?.tag = item.itemID
                val textChangeListener = item.obj as? TextWatcher
                if(textChangeListener != null) {
                    // Removing first keeps the same watcher from being registered twice on this
                    // EditText.
                    etValue?.removeTextChangedListener(textChangeListener)
                    etValue?.addTextChangedListener(textChangeListener)
                }
            }
            else -> {
            }
        }

        return convertView
    }

    /**
     * Resolves the inflater once from the Context given to the constructor.
     */
    init {
        mInflater = mContext?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater
    }
}
