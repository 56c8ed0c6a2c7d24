/*
 * Replaces RecyclerView's add animations with two custom ones and leaves removals unanimated.
 * Connected-state rows fade in and shrink from 1.4x scale with an overshoot. Every other added row
 * slides up from below and fades in. animateAdd sets each holder's start state and queues it in
 * pendingAdditions. runPendingAnimations moves the batch to animatingAdditions and starts the
 * animations, whose end listeners remove each holder and signal completion once nothing is
 * running. endAnimation and endAnimations jump holders straight to their final state.
 */
package com.gardatra.wificonnector.ui.connect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import java.util.ArrayList;
import java.util.List;

public class ConnectItemAnimator extends DefaultItemAnimator {

    /**
     * A tension of 4 is stronger than the default of 2, so the scale passes below 1 before
     * settling on it.
     */
    private static final Interpolator overshootInterpolator = new OvershootInterpolator(4f);
    private static final Interpolator fastOutSlowInInterpolator = new android.support.v4.view.animation.FastOutSlowInInterpolator();

    /**
     * Holders that animateAdd has prepared but whose animation runPendingAnimations has not yet
     * started.
     */
    private List<RecyclerView.ViewHolder> pendingAdditions = new ArrayList<>();
    /**
     * Holders whose animation has started and not yet ended; isRunning treats a non-empty list as
     * still running.
     */
    private List<RecyclerView.ViewHolder> animatingAdditions = new ArrayList<>();

    @Override
    public void runPendingAnimations() {
        // The default animator runs its own pending removes, moves and changes; additions never
        // reach its queue because animateAdd is overridden.
        super.runPendingAnimations();

        if (pendingAdditions.size() > 0) {
            // Only this batch is started: the additions already running keep their animations.
            List<RecyclerView.ViewHolder> additions = new ArrayList<>(pendingAdditions);
            // Holders move to animatingAdditions before their animations start, so isRunning stays
            // true for the whole gap between queueing and the end callbacks.
            animatingAdditions.addAll(pendingAdditions);
            pendingAdditions.clear();

            for (RecyclerView.ViewHolder holder : additions) {
                if (holder instanceof SiteListAdapter.ConnectedStateViewHolder) {
                    // The row waits 300 ms and then animates for 300 ms, finishing 600 ms after
                    // the batch starts; scale goes from 1.4 back to 1 and alpha from 0 to 1.
                    holder.itemView.animate()
                            .setStartDelay(300)
                            .setDuration(300)
                            .setInterpolator(overshootInterpolator)
                            .scaleX(1)
                            .scaleY(1)
                            .alpha(1)
                            .setListener(new AnimatorListenerAdapter() {

                                @Override
                                public void onAnimationStart(Animator animation) {
                                    super.onAnimationStart(animation);
                                    // RecyclerView expects every add reported as starting and then
                                    // finishing; both calls come from this listener.
                                    dispatchAddStarting(holder);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    super.onAnimationCancel(animation);

                                    // Only the view is forced to its end values here; the removal
                                    // from the list and the dispatch are left to onAnimationEnd.
                                    holder.itemView.setScaleX(1);
                                    holder.itemView.setScaleY(1);
                                    holder.itemView.setAlpha(1);
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    dispatchAddFinished(holder);

                                    // animate() returns the same animator object for a view each
                                    // time, so without clearing the listener a later animation on
                                    // this view would run it again and dispatch add-finished
                                    // twice.
                                    holder.itemView.animate().setListener(null);
                                    animatingAdditions.remove(holder);
                                    // Only the last animation to end, with the default animator
                                    // also idle, reports that all animations have finished.
                                    dispatchFinishedWhenDone();
                                }
                            });
                } else {
                    // The row slides up by the height offset set in animateAdd and fades in over
                    // 240 ms with no delay.
                    holder.itemView.animate()
                            .setInterpolator(fastOutSlowInInterpolator)
                            .setDuration(240)
                            .translationY(0)
                            .alpha(1)
                            .setListener(new AnimatorListenerAdapter() {

                                @Override
                                public void onAnimationStart(Animator animation) {
                                    super.onAnimationStart(animation);
                                    dispatchAddStarting(holder);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    super.onAnimationCancel(animation);

                                    holder.itemView.setTranslationY(0);
                                    holder.itemView.setAlpha(1);
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    dispatchAddFinished(holder);

                                    holder.itemView.animate().setListener(null);
                                    animatingAdditions.remove(holder);
                                    dispatchFinishedWhenDone();
                                }
                            });
                }
            }
        }
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        if (holder instanceof SiteListAdapter.ConnectedStateViewHolder) {
            // Start state for the scale animation: invisible and 40% larger than normal.
            holder.itemView.setAlpha(0f);
            holder.itemView.setScaleX(1.4f);
            holder.itemView.setScaleY(1.4f);
            // The old listener is cleared before cancelling, so cancelling a leftover animation
            // cannot run a previous end listener on this holder.
            holder.itemView.animate().setListener(null).cancel();
            pendingAdditions.add(holder);
            // Returning true makes RecyclerView call runPendingAnimations later.
            return true;
        }

        // The cast needs the item view to be attached to the RecyclerView. With a list 1200 px
        // tall, a row at the top starts 1200 px lower, at the bottom edge, and slides back to its
        // place.
        RecyclerView recyclerView = (RecyclerView) holder.itemView.getParent();
        holder.itemView.setTranslationY(recyclerView.getHeight());
        holder.itemView.setAlpha(0f);
        holder.itemView.animate().setListener(null).cancel();
        pendingAdditions.add(holder);
        return true;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // The row is reported as removed at once with no animation; returning false means no
        // runPendingAnimations call is needed for it.
        dispatchRemoveFinished(holder);
        return false;
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        // A holder still waiting for its batch has no listener yet, so it is set to its end values
        // and reported finished here.
        if (pendingAdditions.contains(holder)) {
            pendingAdditions.remove(holder);

            if (holder instanceof SiteListAdapter.ConnectedStateViewHolder) {
                holder.itemView.animate().cancel();

                holder.itemView.setAlpha(1);
                holder.itemView.setScaleX(1);
                holder.itemView.setScaleY(1);
            } else {
                holder.itemView.animate().cancel();

                holder.itemView.setTranslationY(0);
                holder.itemView.setAlpha(1);
            }

            dispatchAddFinished(holder);
        }

        // The default animator ends any remove, move or change it still runs for this holder.
        super.endAnimation(holder);
    }

    @Override
    public void endAnimations() {
        // None of these holders has a listener yet, so each is set to its end state and reported
        // finished by hand.
        for (RecyclerView.ViewHolder holder : pendingAdditions) {
            if (holder instanceof SiteListAdapter.ConnectedStateViewHolder) {
                holder.itemView.animate().cancel();

                holder.itemView.setAlpha(1);
                holder.itemView.setScaleX(1);
                holder.itemView.setScaleY(1);
            } else {
                holder.itemView.animate().cancel();

                holder.itemView.setTranslationY(0);
                holder.itemView.setAlpha(1);
            }

            dispatchAddFinished(holder);
        }
        pendingAdditions.clear();

        // Cancelling a started animation calls onAnimationEnd, which removes the holder from
        // animatingAdditions. Walking backwards keeps the index valid while that happens.
        for (int i = animatingAdditions.size() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder item = animatingAdditions.get(i);
            item.itemView.animate().cancel();
            // One not started yet calls no listener, so it jumps to its end state here.
            if (animatingAdditions.remove(item)) {
                // The cleared listener cannot fire for a later animation on this reused view.
                item.itemView.animate().setListener(null);
                // Both kinds of row can be in this list, so every property either animation
                // touches is reset.
                item.itemView.setTranslationY(0);
                item.itemView.setScaleX(1);
                item.itemView.setScaleY(1);
                item.itemView.setAlpha(1);
                dispatchAddFinished(item);
                dispatchFinishedWhenDone();
            }
        }

        super.endAnimations();
    }

    @Override
    public boolean isRunning() {
        // Running while the default animator is busy or any addition is queued or animating.
        return super.isRunning() || (pendingAdditions.isEmpty() == false || animatingAdditions.isEmpty() == false);
    }

    /**
     * Called from each end path, so whichever addition finishes last triggers the single finished
     * dispatch.
     */
    private void dispatchFinishedWhenDone() {
        if (isRunning() == false) {
            dispatchAnimationsFinished();
        }
    }
}
