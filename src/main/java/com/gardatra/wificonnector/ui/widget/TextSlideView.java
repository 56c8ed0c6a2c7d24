/*
 * Vertical, touch-proof list that cycles through texts on its own. Every duration ms,
 * slideRunnable scrolls by one view height, and after the last text it jumps back to the first and
 * slides on. The adapter repeats the first text at the end so the wrap looks continuous. Lifecycle
 * hooks and setTexts all go through refreshAutoScroll, which cancels the pending tick and any
 * layout wait and reposts only while the view is attached, focused and shown. layoutListener also
 * serves as the flag that a post-jump slide is pending.
 */
package com.gardatra.wificonnector.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TextSlideView extends RecyclerView {
    private List<String> texts = Collections.emptyList();
    private TextViewFactory callback;
    private static final Interpolator SLIDE_INTERPOLATOR = new AccelerateDecelerateInterpolator();
    /**
     * Delay between slides in milliseconds; a new value applies from the next posted tick.
     */
    private int duration = 2000;
    /**
     * Non-null only while waiting for the layout after a wrap-around jump.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private Runnable slideRunnable = new Runnable() {
        public void run() {
            int position = getPosition();
            int count = getAdapter().getItemCount();
            // A tick with no fully visible item (mid-scroll), fewer than two items or a pending
            // layout wait just retries after another delay.
            if (position != NO_POSITION && count > 1 && layoutListener == null) {
                // With texts A, B, C the items are A, B, C, A. Positions 0 to 2 slide forward, and
                // at 3 the duplicate A is swapped for item 0 with no visible change.
                if (position < count - 1) {
                    // Moves one full view height, which is one item when each text view is as tall
                    // as the list.
                    smoothScrollBy(0, getHeight(), SLIDE_INTERPOLATOR);
                    postDelayed(slideRunnable, duration);
                } else {
                    // Jump back to the first item, then slide on once the new layout is done
                    scrollToPosition(0);
                    layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                        public void onGlobalLayout() {
                            // Cleared before the next tick is posted, so that tick's guard lets it
                            // run.
                            layoutListener = null;
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            smoothScrollBy(0, getHeight(), SLIDE_INTERPOLATOR);
                            postDelayed(slideRunnable, duration);
                        }
                    };
                    getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                }
            } else {
                postDelayed(slideRunnable, duration);
            }
        }
    };

    public TextSlideView(Context context) {
        this(context, null);
    }

    public TextSlideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setHasFixedSize(true);
        // With no item animator, changing the texts swaps them without fade effects.
        setItemAnimator(null);
        setLayoutManager(new LinearLayoutManager(getContext()));
        // Swallow all touches so the user cannot scroll the texts
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return true;
            }
        });
        setAdapter(new TextSlideAdapter());
        getLayoutManager().setItemPrefetchEnabled(false);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                if (newState == SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
                    int position = layoutManager.findFirstVisibleItemPosition();
                    if (position == NO_POSITION) {
                        return;
                    }
                    ViewHolder vh = findViewHolderForAdapterPosition(position);
                    if (vh == null) {
                        return;
                    }

                    // Snap to the next item when the current one is only partly visible
                    if (vh.itemView.getTop() < 0) {
                        position++;
                        TextSlideView.this.scrollToPosition(position);
                    }
                }
            }
        });
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setTexts(String[] texts) {
        // Arrays.asList makes a new list on each call, so passing an array always refreshes, even
        // when it is the same array.
        setTexts(texts != null ? Arrays.asList(texts) : Collections.<String>emptyList());
    }

    public void setTexts(List<String> texts) {
        // Passing the same list instance does nothing, so changes made to it in place appear only
        // once a different list is passed.
        if (this.texts == texts) return;
        this.texts = texts == null ? Collections.<String>emptyList() : texts;
        // The tick is cancelled and rescheduled, so the new texts get a full delay before the
        // first slide.
        getAdapter().notifyDataSetChanged();
        removeCallbacks(slideRunnable);
        refreshAutoScroll();
    }

    public void setCallback(TextViewFactory callback) {
        this.callback = callback;
        // The adapter reports no items until a factory is set, so item views are created only
        // after this.
        getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshAutoScroll();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        refreshAutoScroll();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        refreshAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        refreshAutoScroll();
    }

    private boolean canAutoScroll() {
        return isAttachedToWindow() && hasWindowFocus() && isShown();
    }

    private void refreshAutoScroll() {
        // Cancelling first keeps repeated hook calls from stacking more than one pending tick.
        removeCallbacks(slideRunnable);
        if (layoutListener != null) {
            // A pending wrap-around wait is dropped as well, and the next tick starts from
            // whichever item is showing.
            getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
        if (canAutoScroll()) postDelayed(slideRunnable, duration);
    }

    private int getPosition() {
        // Returns NO_POSITION while no item is fully on screen, such as during a slide.
        return ((LinearLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }

    public interface TextViewFactory {
        TextView createTextView();
    }

    private class TextSlideAdapter extends Adapter<ViewHolder> {
        private TextSlideAdapter() {
            setHasStableIds(true);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public TextViewHolder createItemHolder(ViewGroup parent, int viewType) {
            // callback is non-null here because getItemCount returns 0 without it.
            return new TextViewHolder(callback.createTextView());
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ((TextViewHolder) holder).textView.setText(getItemText(position));
        }

        // With several texts the first one is repeated at the end for a seamless wrap-around
        @Override
        public int getItemCount() {
            if (callback == null) return 0;
            if (texts.size() == 0) return 0;
            if (texts.size() == 1) return 1;
            return texts.size() + 1;
        }

        public CharSequence getItemText(int position) {
            // The last index maps back to text 0; with a single text that index is 0 anyway.
            return texts.get(position == getItemCount() - 1 ? 0 : position);
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the text's hash, so the repeated first item and any equal texts share
            // an id.
            return getItemText(position).hashCode();
        }

        public class TextViewHolder extends ViewHolder {
            TextView textView;

            public TextViewHolder(TextView itemView) {
                super(itemView);
                textView = itemView;
            }
        }
    }
}
