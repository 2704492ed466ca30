/*
 * Touch view that records a pattern as the finger passes over a dotCount by dotCount grid.
 * onTouchEvent feeds every touch point, historical ones included, to detectAndAddHit, which
 * appends hit dots to mPattern, marks them in mDrawLookup, fills in dots skipped on a straight
 * line and starts size and path animations. onDraw paints segments from mPattern and dot sizes
 * from mDotScale, coloured by mPatternViewMode and stealth mode. Listeners hear onStarted,
 * onProgress after each change, onComplete with an unmodifiable copy on lift, and onCleared.
 */
package com.cyvotec.naonpasslib.fido.pattern;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 점(dotCount x dotCount)을 이어 그리는 패턴 잠금 뷰.
 * 손가락을 따라 점과 선을 그리고 시작/진행/완료/지움을 리스너에 알린다.
 */
public class PatternLockView extends View {

    /**
     * Only WRONG changes drawing: any other mode value, CORRECT included, uses the correct-state
     * colour for selected dots.
     */
    public interface PatternViewMode {
        int CORRECT = 0;
        int WRONG = 2;
    }

    /**
     * These three values choose how onMeasure trims the measured size; they matter only while
     * mAspectRatioEnabled is true.
     */
    private static final int ASPECT_RATIO_SQUARE = 0;
    private static final int ASPECT_RATIO_WIDTH_BIAS = 1;
    private static final int ASPECT_RATIO_HEIGHT_BIAS = 2;
    /**
     * The hit radius is HIT_FACTOR / 2 of the smaller cell side, so with 100px cells a touch must
     * land within 30px of a dot centre, and touches between dots select nothing.
     */
    private static final float HIT_FACTOR = 0.6f;

    /**
     * Immutable grid coordinate; equals is not overridden, so the view tracks selected cells in
     * mDrawLookup instead of comparing Dot objects.
     */
    public static class Dot {
        private final int mRow;
        private final int mColumn;

        Dot(int row, int column) {
            mRow = row;
            mColumn = column;
        }

        public int getRow() {
            return mRow;
        }

        public int getColumn() {
            return mColumn;
        }

        @Override
        public String toString() {
            return "(Row = " + mRow + ", Col = " + mColumn + ")";
        }
    }

    /**
     * mDrawLookup and mDotScale below are sized from this value at construction, so any change
     * must go through setDotCount, which reallocates them.
     */
    private int mDotCount = 3;
    private boolean mAspectRatioEnabled = false;
    private int mAspectRatio = ASPECT_RATIO_SQUARE;
    private int mNormalStateColor = Color.WHITE;
    private int mCorrectStateColor = Color.WHITE;
    private int mWrongStateColor = Color.RED;
    /**
     * The three sizes are in pixels, set from screen density in the constructor.
     */
    private int mPathWidth;
    private int mDotNormalSize;
    private int mDotSelectedSize;
    /**
     * Durations in milliseconds; a change affects only dots added afterwards.
     */
    private int mDotAnimationDuration = 190;
    private int mPathEndAnimationDuration = 100;
    private boolean mInStealthMode = false;
    private boolean mTactileFeedbackEnabled = true;
    private boolean mInputEnabled = true;
    private int mPatternViewMode = PatternViewMode.CORRECT;

    /**
     * Kept free of duplicates by addPatternLockListener; iterated through a copy so a callback can
     * add or remove listeners safely during notification.
     */
    private final List<PatternLockViewListener> mListeners = new ArrayList<>();
    /**
     * Dots in selection order; each cell appears at most once because checkForNewHit rejects cells
     * already marked in mDrawLookup.
     */
    private final ArrayList<Dot> mPattern = new ArrayList<>();
    /**
     * mDrawLookup[row][column] is true exactly while that cell is in mPattern; resetPattern clears
     * both together.
     */
    private boolean[][] mDrawLookup = new boolean[mDotCount][mDotCount];
    /**
     * Per-cell animation progress from 0 to 1, used in onDraw to interpolate between the normal
     * and selected dot size.
     */
    private float[][] mDotScale = new float[mDotCount][mDotCount];
    private boolean mPatternInProgress = false;
    /**
     * -1 means no finger position has been recorded; onDraw draws the line to the finger only when
     * this is at least 0.
     */
    private float mInProgressX = -1;
    private float mInProgressY = -1;
    /**
     * Fraction of the newest segment drawn, driven by the path animator; 1 means fully drawn and
     * is the value after a reset.
     */
    private float mLastSegmentProgress = 1f;
    /**
     * Cell sizes stay 0 until onSizeChanged runs, and checkForNewHit ignores every touch while
     * either is 0.
     */
    private float mCellWidth;
    private float mCellHeight;

    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // For example, at density 2.0 the path is 6px wide, an unselected dot 20px and a fully
        // grown selected dot 48px across.
        mPathWidth = (int) (3 * density);
        mDotNormalSize = (int) (10 * density);
        mDotSelectedSize = (int) (24 * density);
        mDotPaint.setStyle(Paint.Style.FILL);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        setClickable(true);
    }

    // ---------------------------------------------------------------- setters

    public int getDotCount() {
        return mDotCount;
    }

    /**
     * Reallocates both grids and calls onSizeChanged with the current size because no size
     * callback follows a dot-count change; the pattern is cleared without any listener callback.
     */
    public void setDotCount(int dotCount) {
        mDotCount = dotCount;
        mDrawLookup = new boolean[dotCount][dotCount];
        mDotScale = new float[dotCount][dotCount];
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        mPattern.clear();
        requestLayout();
        invalidate();
    }

    public void setAspectRatioEnabled(boolean aspectRatioEnabled) {
        mAspectRatioEnabled = aspectRatioEnabled;
        requestLayout();
    }

    public void setAspectRatio(int aspectRatio) {
        mAspectRatio = aspectRatio;
        requestLayout();
    }

    /**
     * The colour setters do not invalidate, so a new colour shows at the next redraw.
     */
    public void setNormalStateColor(int normalStateColor) {
        mNormalStateColor = normalStateColor;
    }

    public void setCorrectStateColor(int correctStateColor) {
        mCorrectStateColor = correctStateColor;
    }

    public void setWrongStateColor(int wrongStateColor) {
        mWrongStateColor = wrongStateColor;
    }

    public void setPathWidth(int pathWidth) {
        mPathWidth = pathWidth;
        invalidate();
    }

    public void setDotNormalSize(int dotNormalSize) {
        mDotNormalSize = dotNormalSize;
        invalidate();
    }

    public void setDotSelectedSize(int dotSelectedSize) {
        mDotSelectedSize = dotSelectedSize;
        invalidate();
    }

    public void setDotAnimationDuration(int dotAnimationDuration) {
        mDotAnimationDuration = dotAnimationDuration;
    }

    public void setPathEndAnimationDuration(int pathEndAnimationDuration) {
        mPathEndAnimationDuration = pathEndAnimationDuration;
    }

    public void setInStealthMode(boolean inStealthMode) {
        mInStealthMode = inStealthMode;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        mTactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    /**
     * While false, onTouchEvent returns false for every event; the current pattern stays on
     * screen.
     */
    public void setInputEnabled(boolean inputEnabled) {
        mInputEnabled = inputEnabled;
    }

    public int getViewMode() {
        return mPatternViewMode;
    }

    /** CORRECT 또는 WRONG: 선택된 점과 선의 색을 바꾼다 */
    public void setViewMode(int patternViewMode) {
        // Touch-down resets the mode to CORRECT, so a WRONG mode lasts only until the next touch.
        mPatternViewMode = patternViewMode;
        invalidate();
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        // The contains check keeps one entry per listener, so each callback reaches it once.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removePatternLockListener(PatternLockViewListener listener) {
        mListeners.remove(listener);
    }

    public void clearPattern() {
        // Clears the dots and the mode without calling onCleared on listeners.
        resetPattern();
    }

    // ---------------------------------------------------------------- layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example with a measured size of 600 wide by 400 high: SQUARE gives 400x400, WIDTH_BIAS
        // keeps 600x400, HEIGHT_BIAS gives 400x400.
        if (!mAspectRatioEnabled) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        switch (mAspectRatio) {
            case ASPECT_RATIO_SQUARE:
                width = height = Math.min(width, height);
                break;
            case ASPECT_RATIO_WIDTH_BIAS:
                height = Math.min(width, height);
                break;
            case ASPECT_RATIO_HEIGHT_BIAS:
                width = Math.min(width, height);
                break;
            default:
                break;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Example: width 330 with 15px padding on each side and 3 dots gives 100px cells.
        mCellWidth = (w - getPaddingLeft() - getPaddingRight()) / (float) mDotCount;
        mCellHeight = (h - getPaddingTop() - getPaddingBottom()) / (float) mDotCount;
    }

    private float centerX(int column) {
        // With 15px left padding and 100px cells, column 1 centres at 15 + 100 + 50 = 165.
        return getPaddingLeft() + column * mCellWidth + mCellWidth / 2f;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * mCellHeight + mCellHeight / 2f;
    }

    // ---------------------------------------------------------------- drawing

    private int stateColor(boolean selected) {
        // Stealth mode shows selected dots in the normal colour, except in WRONG mode, which
        // always shows the wrong colour.
        if (!selected || (mInStealthMode && mPatternViewMode != PatternViewMode.WRONG)) {
            return mNormalStateColor;
        }
        return mPatternViewMode == PatternViewMode.WRONG ? mWrongStateColor : mCorrectStateColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The path is hidden in stealth mode unless the mode is WRONG, matching how stateColor
        // hides the dot colour.
        boolean drawPath = !mInStealthMode || mPatternViewMode == PatternViewMode.WRONG;

        if (drawPath && !mPattern.isEmpty()) {
            mPathPaint.setColor(stateColor(true));
            mPathPaint.setStrokeWidth(mPathWidth);
            for (int i = 1; i < mPattern.size(); i++) {
                Dot from = mPattern.get(i - 1);
                Dot to = mPattern.get(i);
                // Only the newest segment is scaled by mLastSegmentProgress, so it grows out from
                // the previous dot while earlier segments are drawn in full.
                float t = i == mPattern.size() - 1 ? mLastSegmentProgress : 1f;
                float fromX = centerX(from.mColumn);
                float fromY = centerY(from.mRow);
                canvas.drawLine(fromX, fromY, fromX + (centerX(to.mColumn) - fromX) * t,
                        fromY + (centerY(to.mRow) - fromY) * t, mPathPaint);
            }
            Dot last = mPattern.get(mPattern.size() - 1);
            // The line to the finger appears only while drawing and after the newest segment has
            // finished growing, so the two lines never overlap while it is animating.
            if (mPatternInProgress && mLastSegmentProgress >= 1f && mInProgressX >= 0) {
                canvas.drawLine(centerX(last.mColumn), centerY(last.mRow), mInProgressX, mInProgressY, mPathPaint);
            }
        }

        for (int row = 0; row < mDotCount; row++) {
            for (int column = 0; column < mDotCount; column++) {
                boolean selected = mDrawLookup[row][column];
                float size = mDotNormalSize;
                if (selected && (!mInStealthMode || mPatternViewMode == PatternViewMode.WRONG)) {
                    // Example: normal 20px, selected 48px, scale 0.5 gives 20 + 28 × 0.5 = 34px,
                    // drawn as a radius of 17.
                    size = mDotNormalSize + (mDotSelectedSize - mDotNormalSize) * mDotScale[row][column];
                }
                mDotPaint.setColor(stateColor(selected));
                canvas.drawCircle(centerX(column), centerY(row), size / 2f, mDotPaint);
            }
        }
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here also leaves the event to other handlers.
        if (!mInputEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every touch-down starts from an empty pattern, so mPattern is empty inside
                // detectAndAddHit and no in-between dots are filled for the first hit.
                resetPattern();
                Dot hit = detectAndAddHit(event.getX(), event.getY());
                if (hit != null) {
                    mPatternInProgress = true;
                    mPatternViewMode = PatternViewMode.CORRECT;
                    // Iterating over a copy lets a listener add or remove listeners during its
                    // callback.
                    for (PatternLockViewListener listener : new ArrayList<>(mListeners)) {
                        listener.onStarted();
                    }
                    notifyProgress();
                } else {
                    // A touch-down that misses every dot reports onCleared, since the previous
                    // pattern has just been wiped.
                    mPatternInProgress = false;
                    notifyCleared();
                }
                mInProgressX = event.getX();
                mInProgressY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Batched historical points are handled in order, so a fast swipe across a dot is
                // not lost between two move events.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    handleMove(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                handleMove(event.getX(), event.getY());
                mInProgressX = event.getX();
                mInProgressY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // The pattern and mDrawLookup are kept after lift, so the finished pattern stays
                // drawn until the next touch-down or clearPattern.
                if (!mPattern.isEmpty()) {
                    mPatternInProgress = false;
                    List<Dot> pattern = Collections.unmodifiableList(new ArrayList<>(mPattern));
                    for (PatternLockViewListener listener : new ArrayList<>(mListeners)) {
                        listener.onComplete(pattern);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture wipes the pattern and reports onCleared; onComplete is not
                // called.
                mPatternInProgress = false;
                resetPattern();
                notifyCleared();
                return true;
            default:
                return false;
        }
    }

    private void handleMove(float x, float y) {
        // If the first dot is reached during a move rather than at touch-down, onStarted fires
        // here instead; onProgress fires once per touch point whose handling added one or more
        // dots.
        int before = mPattern.size();
        Dot hit = detectAndAddHit(x, y);
        if (hit != null && before == 0) {
            mPatternInProgress = true;
            for (PatternLockViewListener listener : new ArrayList<>(mListeners)) {
                listener.onStarted();
            }
        }
        if (mPattern.size() != before) {
            notifyProgress();
        }
    }

    private Dot detectAndAddHit(float x, float y) {
        Dot dot = checkForNewHit(x, y);
        if (dot == null) {
            return null;
        }
        // 두 점 사이에 건너뛴 점이 있으면 함께 선택한다
        if (!mPattern.isEmpty()) {
            Dot last = mPattern.get(mPattern.size() - 1);
            int dRow = dot.mRow - last.mRow;
            int dColumn = dot.mColumn - last.mColumn;
            // The gcd gives the grid steps between the two dots. From (0,0) to (2,2): gcd 2, so
            // (1,1) is added first. From (0,0) to (0,2): gcd 2, so (0,1) is added. From (0,0) to
            // (2,1): gcd 1, so nothing is added in between.
            int steps = gcd(Math.abs(dRow), Math.abs(dColumn));
            for (int i = 1; i < steps; i++) {
                int row = last.mRow + dRow / steps * i;
                int column = last.mColumn + dColumn / steps * i;
                // A skipped dot that is already selected is passed over, not added again.
                if (!mDrawLookup[row][column]) {
                    addCellToPattern(new Dot(row, column));
                }
            }
        }
        addCellToPattern(dot);
        if (mTactileFeedbackEnabled) {
            // FLAG_IGNORE_GLOBAL_SETTING requests the vibration even when the system haptic
            // setting is off.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        return dot;
    }

    private static int gcd(int a, int b) {
        // Math.max keeps the result at least 1, so the division by steps above can never be by
        // zero.
        return b == 0 ? Math.max(a, 1) : gcd(b, a % b);
    }

    private Dot checkForNewHit(float x, float y) {
        if (mCellWidth <= 0 || mCellHeight <= 0) {
            return null;
        }
        float radius = Math.min(mCellWidth, mCellHeight) * HIT_FACTOR / 2f;
        for (int row = 0; row < mDotCount; row++) {
            for (int column = 0; column < mDotCount; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                if (dx * dx + dy * dy <= radius * radius) {
                    // The first dot within the radius decides the result; an already selected dot
                    // gives null, so passing back over it adds nothing.
                    return mDrawLookup[row][column] ? null : new Dot(row, column);
                }
            }
        }
        return null;
    }

    private void addCellToPattern(Dot dot) {
        mDrawLookup[dot.mRow][dot.mColumn] = true;
        mPattern.add(dot);
        if (mInStealthMode) {
            // In stealth mode the dot gets its full scale at once and no path animation starts, so
            // mLastSegmentProgress stays at its current value.
            mDotScale[dot.mRow][dot.mColumn] = 1f;
            return;
        }
        final int row = dot.mRow;
        final int column = dot.mColumn;
        // 선택된 점이 커지고, 새 선분은 앞 점에서 뻗어 나간다
        ValueAnimator dotAnimator = ValueAnimator.ofFloat(0f, 1f);
        dotAnimator.setDuration(mDotAnimationDuration);
        dotAnimator.addUpdateListener(animation -> {
            mDotScale[row][column] = (float) animation.getAnimatedValue();
            invalidate();
        });
        dotAnimator.start();

        // The path animation starts only from the second dot on, since the first has no segment
        // leading to it.
        if (mPattern.size() > 1 && mPathEndAnimationDuration > 0) {
            ValueAnimator pathAnimator = ValueAnimator.ofFloat(0f, 1f);
            pathAnimator.setDuration(mPathEndAnimationDuration);
            pathAnimator.addUpdateListener(animation -> {
                mLastSegmentProgress = (float) animation.getAnimatedValue();
                invalidate();
            });
            // Setting the progress to 0 before start makes the new segment begin hidden and grow
            // from the previous dot.
            mLastSegmentProgress = 0f;
            pathAnimator.start();
        }
    }

    private void resetPattern() {
        // The listeners and mPatternInProgress are left untouched; each caller handles them.
        mPattern.clear();
        for (int row = 0; row < mDotCount; row++) {
            for (int column = 0; column < mDotCount; column++) {
                mDrawLookup[row][column] = false;
                mDotScale[row][column] = 0f;
            }
        }
        mLastSegmentProgress = 1f;
        mPatternViewMode = PatternViewMode.CORRECT;
        invalidate();
    }

    private void notifyProgress() {
        // Listeners receive a read-only snapshot, so later changes to mPattern do not reach a list
        // they have kept.
        List<Dot> pattern = Collections.unmodifiableList(new ArrayList<>(mPattern));
        for (PatternLockViewListener listener : new ArrayList<>(mListeners)) {
            listener.onProgress(pattern);
        }
    }

    private void notifyCleared() {
        for (PatternLockViewListener listener : new ArrayList<>(mListeners)) {
            listener.onCleared();
        }
    }
}
