/*
 * Inflates a top navigation bar with a left image button, a right image button, a right text
 * button and a title, and offers setters for their images, text and visibility. Clicks reach the
 * optional delegate as indexes: 0 for the left button and 1 for either right button. invalidate
 * copies the icons of leftButton and rightButton into the image views, so changes to those fields
 * show up on the next invalidate.
 */
package com.cyvotec.oneui.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.cyvotec.gwwebmsgr.R

class NANavigationBar(context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {

    var leftButton: NANavigationBarButton? = null
    var rightButton: NANavigationBarButton? = null
    var delegate: NANavigationBarDelegate? = null

    /**
     * Assigned in init from the inflated layout, so these are non-null once construction finishes.
     */
    var btnTopLeft: ImageView
    var btnTopRight: ImageView
    var txtTopTitle: TextView
    var btnTopRight2: TextView

    fun setSkinBackgroundColor(skinColor: Int) {
        val llIndex = findViewById<View>(R.id.ll_skin_color_back) as LinearLayout
        llIndex.setBackgroundColor(skinColor)
    }

    /**
     * Unlike setSkinBackgroundColor, this colors both the outer linear background and the inner
     * relative background.
     */
    fun setClearBackgroundColor(clearColor: Int) {
        val llIndex = findViewById<View>(R.id.ll_skin_color_back) as LinearLayout
        llIndex.setBackgroundColor(clearColor)
        val rlIndex = findViewById<View>(R.id.rl_skin_color_back) as RelativeLayout
        rlIndex.setBackgroundColor(clearColor)
    }

    fun setTitleTextSize(size: Float) {
        txtTopTitle.textSize = size
    }

    fun setLeftVisibility(visibility: Int) {
        btnTopLeft.visibility = visibility
    }

    fun setRightVisibility(visibility: Int) {
        btnTopRight.visibility = visibility
    }

    fun setRightBtnVisibility(visibility: Int) {
        btnTopRight2.visibility = visibility
    }

    /**
     * Replaces the delegate-forwarding listeners set in init, so after this call the delegate no
     * longer gets clicks from these three views.
     */
    fun setButtonOnClickListener(listener: OnClickListener?) {
        btnTopLeft.setOnClickListener(listener)
        btnTopRight.setOnClickListener(listener)
        btnTopRight2.setOnClickListener(listener)
    }

    fun setLeftImageResource(resId: Int) {
        btnTopLeft.setImageResource(resId)
    }

    fun setRightImageResource(resId: Int) {
        btnTopRight.setImageResource(resId)
    }

    fun setTitle(title: String?) {
        txtTopTitle.text = title
    }


    @android.annotation.SuppressLint("ResourceAsColor")
    override fun invalidate() {
        super.invalidate()
        // A null leftButton or rightButton leaves the current image of that view unchanged.
        if (leftButton != null) {
            setLeftImageResource(leftButton!!.icon)
        }

        if (rightButton != null) {
            setRightImageResource(rightButton!!.icon)
        }
    }

    /**
     * Inflation must come first because the findViewById lookups below read views from the layout
     * just attached to this bar.
     */
    init {
        (getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater).inflate(R.layout.new_top_navigation_bar, this, true)

        btnTopLeft = findViewById<ImageView>(R.id.btn_top_left) as ImageView
        btnTopRight = findViewById<ImageView>(R.id.btn_top_right) as ImageView
        txtTopTitle = findViewById<TextView>(R.id.txt_title) as TextView
        btnTopRight2 = findViewById<TextView>(R.id.btn_top_right_text) as TextView

        btnTopLeft.setOnClickListener { delegate?.didSelectNavigationBarItem(0) }
        btnTopRight.setOnClickListener { delegate?.didSelectNavigationBarItem(1) }

        // The text button reports the same index 1 as the right image button, so a delegate cannot
        // tell the two apart by index.
        btnTopRight2.setOnClickListener { delegate?.didSelectNavigationBarItem(1) }
    }


}
