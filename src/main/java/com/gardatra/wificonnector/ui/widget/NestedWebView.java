/*
 * Makes a WebView take part in nested scrolling as a child. Touches are tracked to decide when a
 * vertical drag starts, and each move is offered to the nested parent through
 * NestedScrollingChildHelper. On lift, the measured velocity is offered to the parent as a
 * pre-fling and a fling before the local scroller runs. Every event still reaches WebView's own
 * onTouchEvent, so the page scrolls as usual. The drag flag, last Y, active pointer, velocity
 * tracker and nestedOffsetY are shared by onInterceptTouchEvent and onTouchEvent and are reset on
 * up or cancel.
 */
package com.gardatra.wificonnector.ui.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.webkit.WebView;

public class NestedWebView extends WebView implements NestedScrollingChild, NestedScrollingParent {

    private int touchSlop;
    private int lastMotionY;
    /**
     * Total distance the view has moved in the window during this gesture because of nested
     * scrolling. It is added to each copied event so the velocity tracker sees steady coordinates.
     */
    private int nestedOffsetY;
    private boolean isBeingDragged = false;

    private static final String LOG_TAG ="NestedWebView";

    private ScrollerCompat scroller;
    private int minFlingVelocity;
    private int maxFlingVelocity;

    /**
     * Reused output arrays for the helper; index 1 holds the parent's vertical consumption or the
     * view's shift in the window.
     */
    private final int[] scrollOffset = new int[2];
    private final int[] scrollConsumed = new int[2];
    private NestedScrollingChildHelper childHelper;

    private VelocityTracker velocityTracker;
    /**
     * A value of -1 means no pointer is being tracked.
     */
    private int activePointerId = -1;

    public NestedWebView(Context context) {
        this(context, null);
    }

    public NestedWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public NestedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Turns off over-scroll effects at the content edges.
        setOverScrollMode(OVER_SCROLL_NEVER);

        initScrollConfig();

        childHelper = new NestedScrollingChildHelper(this);
        // Must run after childHelper is created, because this override delegates to it.
        setNestedScrollingEnabled(true);
    }

    private void initScrollConfig() {
        scroller = ScrollerCompat.create(getContext(), null);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        // Once a drag is under way, later moves are claimed without being examined again.
        if (action == MotionEvent.ACTION_MOVE && isBeingDragged) {
            return true;
        }

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                lastMotionY = (int) ev.getY();
                activePointerId = ev.getPointerId(0);

                initOrResetVelocityTracker();
                velocityTracker.addMovement(ev);

                // Updating the scroller first means a touch that lands during a running fling
                // counts as a drag at once.
                scroller.computeScrollOffset();

                isBeingDragged = !scroller.isFinished();
                //开始垂直滑动
                startNestedScroll(SCROLL_AXIS_VERTICAL);

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int activePointerId = this.activePointerId;
                if (activePointerId == -1) {
                    // 没有有效的指针
                    break;
                }

                final int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex == -1) {
                    Log.e(LOG_TAG, "Invalid pointerId=" + activePointerId + " in onInterceptTouchEvent");
                    break;
                }

                final int y = (int) ev.getY(pointerIndex);
                final int yDiff = Math.abs(y - lastMotionY);

                //垂直移动超过最小滑动距离时开始拖动
                if (yDiff > touchSlop && (getNestedScrollAxes() & SCROLL_AXIS_VERTICAL) == 0) {
                    isBeingDragged = true;
                    lastMotionY = y;

                    initVelocityTracker();
                    velocityTracker.addMovement(ev);
                    nestedOffsetY = 0;

                    final ViewParent parent = getParent();
                    if (parent != null) {
                        // Stops ancestors from intercepting the rest of the gesture.
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isBeingDragged = false;
                activePointerId = -1;

                recycleVelocityTracker();

                // springBack returns true when it starts an animation back into the range 0 to
                // getScrollRange, which then needs a new frame.
                if (scroller.springBack(getScrollX(), getScrollY(), 0, 0, 0, getScrollRange())) {
                    ViewCompat.postInvalidateOnAnimation(this);
                }
                stopNestedScroll();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
        }

        // Returning true claims the rest of the gesture, so later events go to onTouchEvent.
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        initVelocityTracker();

        //复制事件,以便我们可以在事件之前移动它
        // 处理
        MotionEvent vtev = MotionEvent.obtain(ev);

        int actionMasked = MotionEventCompat.getActionMasked(ev);

        if (actionMasked == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }
        // The offset is reset on the first event of a gesture. Each copy is then shifted by the
        // accumulated offset, so the tracker works in coordinates that stay steady in the window.
        vtev.offsetLocation(0, nestedOffsetY);

        switch (actionMasked & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // A touch during an unfinished fling stops the fling and counts as a drag straight
                // away.
                isBeingDragged = !scroller.isFinished();

                final ViewParent parent = getParent();
                if (isBeingDragged && parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastMotionY = (int) ev.getY();
                activePointerId = ev.getPointerId(0);
                startNestedScroll(SCROLL_AXIS_VERTICAL);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                final int activePointerIndex = ev.findPointerIndex(activePointerId);
                if (activePointerIndex == -1) {
                    Log.e(LOG_TAG, "Invalid pointerId=" + activePointerId + " in onTouchEvent");
                    break;
                }

                final int y = (int) ev.getY(activePointerIndex);
                // A positive deltaY means the finger moved up.
                int deltaY = lastMotionY - y;

                // The parent may consume part of the move first; for example, deltaY 30 with 10
                // consumed leaves 20. scrollOffset[1] records how far this view moved in the
                // window.
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    deltaY -= scrollConsumed[1];
                    vtev.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }

                if (!isBeingDragged && Math.abs(deltaY) > touchSlop) {
                    final ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    isBeingDragged = true;
                    if (deltaY > 0) {
                        // Removing the slop keeps the content from jumping by the slop distance;
                        // for example, deltaY 30 with a slop of 24 leaves 6.
                        deltaY -= touchSlop;
                    } else {
                        deltaY += touchSlop;
                    }
                }
                if (isBeingDragged) {
                    // Subtracting the window shift keeps the next delta relative to the finger's
                    // position on the moved view.
                    lastMotionY = y - scrollOffset[1];

                    int oldY = getScrollY();

                    int scrolledDeltaY = getScrollY() - oldY;
                    int unconsumedY = deltaY - scrolledDeltaY;


                    // Reports the vertical scroll to the parent as consumed and unconsumed parts.
                    // If the view then moved in the window, lastMotionY and the copied event are
                    // shifted by the same amount.
                    if (dispatchNestedScroll(0, scrolledDeltaY, 0, unconsumedY, scrollOffset)) {
                        lastMotionY -= scrollOffset[1];
                        vtev.offsetLocation(0, scrollOffset[1]);
                        nestedOffsetY += scrollOffset[1];
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isBeingDragged) {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // Velocity in pixels per second, capped at the system maximum.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    final int initialVelocity = (int) VelocityTrackerCompat.getYVelocity(velocityTracker, activePointerId);

                    if (Math.abs(initialVelocity) > minFlingVelocity) {
                        // Negated because a finger moving down (positive velocity) must scroll the
                        // content toward the top.
                        flingWithNestedDispatch(-initialVelocity);
                    } else {
                        if (scroller.springBack(getScrollX(), getScrollY(), 0, 0, 0, getScrollRange())) {
                            ViewCompat.postInvalidateOnAnimation(this);
                        }
                    }
                }
                activePointerId = -1;
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged && getChildCount() > 0) {
                    if (scroller.springBack(getScrollX(), getScrollY(), 0, 0, 0, getScrollRange())) {
                        ViewCompat.postInvalidateOnAnimation(this);
                    }
                }
                activePointerId = -1;
                endTouch();
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A new finger becomes the active pointer, and lastMotionY restarts from it so the
                // next move does not jump.
                final int index = MotionEventCompat.getActionIndex(ev);
                lastMotionY = (int) ev.getY(index);
                activePointerId = ev.getPointerId(index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                // Re-reads Y from whichever pointer is active after the switch.
                lastMotionY = (int) ev.getY(ev.findPointerIndex(activePointerId));
                break;
        }

        if (velocityTracker != null) {
            // The tracker is fed the offset copy, not the original event. The copy is then
            // recycled because MotionEvent.obtain takes it from a pool.
            velocityTracker.addMovement(vtev);
        }

        vtev.recycle();

        // Every event is passed on to WebView, which does its own touch handling, including
        // scrolling.
        return super.onTouchEvent(ev);
    }

    int getScrollRange() {
        // The content range less the visible height, so at the bottom edge scrollY equals it.
        return Math.max(0, computeVerticalScrollRange() - computeVerticalScrollExtent());
    }

    /**
     * Shared cleanup for up and cancel: clears the drag flag, frees the tracker and ends the
     * nested scroll with the parent.
     */
    private void endTouch() {
        isBeingDragged = false;
        recycleVelocityTracker();

        stopNestedScroll();
    }

    /**
     * Acts only when the lifted finger is the active one. It switches to pointer index 0, or to
     * index 1 if index 0 was lifted, and clears the velocity history so the switch does not read
     * as a sudden jump.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // 活动指针抬起，改用另一个指针
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastMotionY = (int) ev.getY(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);

            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    /**
     * Called on ACTION_DOWN so that velocity from an earlier gesture is not carried over.
     */
    private void initOrResetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    private void initVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * canFling is false only when the view sits at an edge and the velocity does not point away
     * from it; for example, scrollY 0 with a negative velocity. If the parent takes the pre-fling,
     * nothing else happens. Otherwise the parent is told of the fling, and the view flings itself
     * when it can.
     */
    private void flingWithNestedDispatch(int velocityY) {
        final int scrollY = getScrollY();
        final boolean canFling = (scrollY > 0 || velocityY > 0) && (scrollY < getScrollRange() || velocityY < 0);

        if (!dispatchNestedPreFling(0, velocityY)) {
            dispatchNestedFling(0, velocityY, canFling);
            if (canFling) {
                fling(velocityY);
            }
        }
    }

    /**
     * Flings over 0 to the first child's height minus the padded view height and allows up to half
     * that height of overscroll. With no child, it does nothing.
     */
    public void fling(int velocityY) {
        if (getChildCount() > 0) {
            int height = getHeight() - getPaddingBottom() - getPaddingTop();
            int bottom = getChildAt(0).getHeight();

            scroller.fling(getScrollX(), getScrollY(), 0, velocityY, 0, 0, 0, Math.max(0, bottom - height), 0, height / 2);

            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * The NestedScrollingChild methods below all delegate to childHelper, which finds the
     * cooperating parent and forwards the calls.
     */
    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    /**
     * Reports no axes; the slop test in onInterceptTouchEvent reads this value.
     */
    @Override
    public int getNestedScrollAxes() {
        return 0;
    }
}
