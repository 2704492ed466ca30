/*
 * A ListView meant to sit inside a scrolling parent such as a bottom sheet. It takes every touch
 * itself, and while its content is not resting at the top it asks the parent to stop intercepting,
 * so the list keeps the gesture. canScrollVertically decides this from the first child's position.
 */
package com.cyvotec.oneui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

public class BottomSheetListView extends ListView {
    public BottomSheetListView(Context context) {
        super(context);
    }

    public BottomSheetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomSheetListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BottomSheetListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returning true sends every event to this view's own onTouchEvent, so child rows never
     * receive touches directly.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // At the top, no request is made, so the parent is still free to take the drag.
        if (canScrollVertically(this)) {
            //모션이벤트를 부모 뷰로 전달하지 않는다. 안그러면 스크롤 응답없음
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }

    /**
     * 이 리스트뷰 내부 컨텐츠가 수직방향으로 스크롤이 필요한지 여부 반환
     * 첫번째 아이템이 맨 위에 붙어 있지 않으면 스크롤이 필요한 것으로 판단
     */
    public boolean canScrollVertically(AbsListView l) {
        // Example: first visible position 0 with a top of 0 gives false; a top of -12, or a first
        // visible position of 3, gives true. A null list or one with no children gives false.
        boolean canScroll = false;
        if (l != null && l.getChildCount() > 0) {
            boolean firstItemVisible = (l.getFirstVisiblePosition() == 0) && (l.getChildAt(0).getTop() == 0);
            boolean lastItemVisible = !firstItemVisible && (l.getLastVisiblePosition() == l.getChildCount());
            canScroll = !firstItemVisible || lastItemVisible;
        }
        return canScroll;
    }
}
