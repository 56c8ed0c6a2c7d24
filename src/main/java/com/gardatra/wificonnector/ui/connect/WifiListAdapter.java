/*
 * Feeds a RecyclerView a mixed list of rows: a connection-state panel, section headers, gap
 * spacers and wifi network rows. getItemViewType maps each item's class to a layout resource id,
 * which onCreateViewHolder inflates directly and onBindViewHolder uses to pick a bind method. Wifi
 * rows are styled from their failed, connected, connecting and security-type flags, using signal
 * icons, themes and button tints that initThemes builds once on the first wifi bind. Taps on rows
 * and buttons are routed to the WifiListListener given at construction. setItems only swaps the
 * list reference and calls no notify method, so telling the RecyclerView to redraw is up to the
 * caller.
 */
package com.gardatra.wificonnector.ui.connect;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.transition.TransitionManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.gardatra.wifi.R;
import com.gardatra.wificonnector.ui.connect.state.ConnectState;
import com.gardatra.wificonnector.ui.items.ConnectStateItem;
import com.gardatra.wificonnector.ui.items.EmptyStateItem;
import com.gardatra.wificonnector.ui.items.WifiItem;
import com.gardatra.wificonnector.ui.items.WifiSectionItem;

import java.util.Collections;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class WifiListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private View.OnClickListener itemClickListener = view -> {
        // The position is read from the clicked view's layout params because this one listener is
        // shared by every wifi row. NO_POSITION means the row is not currently bound to a data
        // position, so the tap is dropped.
        int position = ((RecyclerView.LayoutParams)view.getLayoutParams()).getViewAdapterPosition();
        if (position == RecyclerView.NO_POSITION)
            return;
        // Only wifi rows get this listener in onCreateViewHolder, but the type is still checked
        // before casting.
        Object object = getItem(position);
        if (object instanceof WifiItem)
            this.listener.onWifiClick((WifiItem) object);
    };

    private View.OnLongClickListener itemLongClickListener = view -> {
        int position = ((RecyclerView.LayoutParams)view.getLayoutParams()).getViewAdapterPosition();
        // Returning false leaves the long press unconsumed; true is returned only after the
        // listener has been told.
        if (position == RecyclerView.NO_POSITION)
            return false;
        Object object = getItem(position);
        if (object instanceof WifiItem) {
            this.listener.onWifiLongClick((WifiItem) object);
            return true;
        }
        return false;
    };

    /**
     * Three signal levels in each of three styles (connected, unlocked, locked). They are built in
     * initThemes and serve only as templates: getSignalIcon hands out new drawables made from
     * their ConstantState.
     */
    private Drawable unlockedSignal1, unlockedSignal2, unlockedSignal3,
            lockedSignal1, lockedSignal2, lockedSignal3,
            connectedSignal1, connectedSignal2, connectedSignal3;

    /**
     * Button tints for connected, unlocked and locked rows, loaded in initThemes.
     */
    private ColorStateList unlockedTint, lockedTint, connectedTint;
    private Resources.Theme connectedTheme, unlockedTheme, lockedTheme;
    /**
     * Keeps initThemes to a single run per adapter, so the themes and drawables come from the
     * context of the first bound wifi row.
     */
    private boolean themesInitialized;

    /**
     * Starts as an empty immutable list so getItemCount is 0 before setItems. The list passed to
     * setItems is kept by reference, not copied.
     */
    private List<Object> items = Collections.emptyList();
    private WifiListListener listener;
    /**
     * Shared across all state rows: the Lottie drawable last seen in a state image, kept so it can
     * be put back after Glide has replaced it.
     */
    private LottieDrawable lottieDrawable;

    public WifiListAdapter(WifiListListener listener) {
        this.listener = listener;
    }

    public void setItems(List<Object> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The view type is the layout resource id from getItemViewType, so it is inflated as is.
        // Only wifi rows get the click and long-click listeners.
        switch (viewType) {
            case R.layout.list_item_wifi:
                view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
                view.setOnClickListener(itemClickListener);
                view.setOnLongClickListener(itemLongClickListener);
                return new WifiViewHolder(view);
            case R.layout.list_item_wifi_state:
                return new StateViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
            case R.layout.list_item_wifi_section:
                return new SectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
            case R.layout.list_item_gap:
                view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
                return new GapViewHolder(view);
            default:
                throw new IllegalArgumentException("Unknown viewType="+viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Gap rows have no case because their look is set entirely in the GapViewHolder
        // constructor.
        switch (getItemViewType(position)) {
            case R.layout.list_item_wifi_state:
                bindStateViewHolder((StateViewHolder) holder);
                break;
            case R.layout.list_item_wifi:
                bindWifiViewHolder((WifiViewHolder) holder);
                break;
            case R.layout.list_item_wifi_section:
                bindSectionViewHolder((SectionViewHolder) holder);
                break;
        }
    }

    /**
     * Each theme is a fresh Theme from the resources with one icon style applied. Inflating the
     * same three vector resources against each theme gives nine differently coloured signal icons.
     */
    private void initThemes(Context context) {
        if (themesInitialized)
            return;

        themesInitialized = true;

        Resources resources = context.getResources();
        connectedTheme = resources.newTheme();
        connectedTheme.applyStyle(R.style.Theme_Wifi_IconConnected, true);

        unlockedTheme = resources.newTheme();
        unlockedTheme.applyStyle(R.style.Theme_Wifi_IconUnlocked, true);

        lockedTheme = resources.newTheme();
        lockedTheme.applyStyle(R.style.Theme_Wifi_IconLocked, true);

        connectedSignal1 = VectorDrawableCompat.create(resources, R.drawable.ic_wifi_signal_1_24dp, connectedTheme);
        connectedSignal2 = VectorDrawableCompat.create(resources, R.drawable.ic_wifi_signal_2_24dp, connectedTheme);
        connectedSignal3 = VectorDrawableCompat.create(resources, R.drawable.ic_wifi_signal_3_24dp, connectedTheme);

        unlockedSignal1 = VectorDrawableCompat.create(resources, R.drawable.ic_wifi_signal_1_24dp, unlockedTheme);
        unlockedSignal2 = VectorDrawableCompat.create(resources, R.drawable.ic_wifi_signal_2_24dp, unlockedTheme);
        unlockedSignal3 = VectorDrawableCompat.create(resources, R.drawable.ic_wifi_signal_3_24dp, unlockedTheme);

        lockedSignal1 = VectorDrawableCompat.create(resources, R.drawable.ic_wifi_signal_1_24dp, lockedTheme);
        lockedSignal2 = VectorDrawableCompat.create(resources, R.drawable.ic_wifi_signal_2_24dp, lockedTheme);
        lockedSignal3 = VectorDrawableCompat.create(resources, R.drawable.ic_wifi_signal_3_24dp, lockedTheme);

        unlockedTint = ContextCompat.getColorStateList(context, R.color.colorWifiUnLockedButton);
        connectedTint = ContextCompat.getColorStateList(context, R.color.colorWifiConnectedButton);
        lockedTint = ContextCompat.getColorStateList(context, R.color.colorWifiLockedButton);

    }

    private void bindWifiViewHolder(WifiViewHolder holder) {
        // Must run before getSignalIcon below, which reads the icon fields set here.
        initThemes(holder.itemView.getContext());
        // Looks the item up by the holder's current adapter position rather than the position
        // passed to onBindViewHolder.
        WifiItem item = (WifiItem) getItem(holder.getAdapterPosition());
        holder.titleView.setText(item.getTitle());

        // This subtitle is a default; the failed, connected and connecting branches below replace
        // the text.
        holder.subtitleView.setText(item.getSubtitle());
        // Failed, connected and connecting rows set their own subtitle below, so it is shown too.
        holder.subtitleView.setVisibility(item.getSubtitle() != null || item.isFailed() || item.isConnected()
                || item.isConnecting() ? View.VISIBLE : View.GONE);

        // A recycled holder still carries the previous row's listener and background state, so
        // both are reset. Only the branches that need a button action set a listener again.
        holder.actionButton.setOnClickListener(null);
        holder.backgroundView.setVisibility(View.GONE);

        // The divider is shown only when the next row is another wifi row
        if (holder.getAdapterPosition() + 1 > getItemCount() - 1) {
            holder.dividerView.setVisibility(View.INVISIBLE);
        } else if (getItemViewType(holder.getAdapterPosition() + 1) == R.layout.list_item_wifi) {
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.INVISIBLE);
        }

        // Failed wins over every other flag, including connecting, because the connecting check
        // lives in the else branch.
        if (item.isFailed()) {
            holder.progressBar.setVisibility(View.GONE);

            holder.titleView.setText(R.string.wifi_title_failed);
            holder.subtitleView.setText(R.string.wifi_subtitle_failed);
            holder.itemView.setBackgroundResource(R.color.colorWifiFailedBackground);
            holder.titleView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorWifiFailed));
            holder.subtitleView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorWifiFailed));
            // Built without a theme, so this icon does not use any of the three icon styles.
            holder.iconView.setImageDrawable(VectorDrawableCompat.create(holder.itemView.getResources(), R.drawable.ic_wifi_close_circle_24dp, null));
            holder.moreIconView.setVisibility(View.INVISIBLE);
            holder.actionButton.setVisibility(View.GONE);
            holder.backgroundView.setVisibility(View.INVISIBLE);
        } else {
            // Connected rows ignore the security type. Their subtitle is chosen by the first match
            // of: checking connectivity, login required, no internet, then success.
            if (item.isConnected()) {
                holder.progressBar.setVisibility(View.GONE);

                holder.iconView.setImageDrawable(getSignalIcon(item.getSignalLevel(), item.getSecurityType(), item.isConnected()));
                if (item.isCheckingConnectivity()) {
                    holder.subtitleView.setText(R.string.wifi_subtitle_checking_connectivity);
                    holder.subtitleView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorWifiLockedSubtitle));
                    holder.actionButton.setVisibility(View.GONE);
                } else if (item.isLoginRequired()) {
                    holder.subtitleView.setText(R.string.wifi_subtitle_need_login);
                    holder.subtitleView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorWifiLockedSubtitle));
                    holder.actionButton.setVisibility(View.VISIBLE);
                } else if (item.hasNoInternet()) {
                    holder.subtitleView.setText(R.string.wifi_subtitle_no_internet);
                    holder.subtitleView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorWifiLockedSubtitle));
                    holder.actionButton.setVisibility(View.VISIBLE);
                } else {
                    holder.subtitleView.setText(R.string.wifi_subtitle_success);
                    holder.subtitleView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorWifiConnectedSubtitle));
                    holder.actionButton.setVisibility(View.VISIBLE);
                }

                holder.itemView.setBackgroundResource(R.color.colorWifiConnectedBackground);
                holder.titleView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorWifiConnectedTitle));
                holder.moreIconView.setVisibility(View.GONE);

                ViewCompat.setBackgroundTintList(holder.actionButton, connectedTint);
                holder.actionButton.setTextColor(connectedTint);
                // Login required: the button forwards to the row's own click, which reaches
                // onWifiClick through itemClickListener. Otherwise the button asks the listener
                // for a speed test.
                if (item.isLoginRequired()) {
                    holder.actionButton.setText(R.string.action_login);
                    holder.actionButton.setOnClickListener(view -> holder.itemView.performClick());
                } else {
                    holder.actionButton.setOnClickListener(view -> {
                        listener.onSpeedTestRequested();
                    });
                    // A positive speed is shown as a short size from Formatter inside the
                    // per-second format string. Zero or less shows the speed-test label.
                    if (item.getSpeed() > 0) {
                        holder.actionButton.setText(holder.itemView.getResources().getString(R.string.format_per_second,
                                Formatter.formatShortFileSize(holder.itemView.getContext(), item.getSpeed())));
                    } else {
                        holder.actionButton.setText(R.string.action_speed_test);
                    }
                }

                holder.backgroundView.setVisibility(View.INVISIBLE);
            } else if (item.getSecurityType() == 2){
                holder.moreIconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageDrawable(getSignalIcon(item.getSignalLevel(), item.getSecurityType(), item.isConnected()));
                holder.titleView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorWifiLockedTitle));
                holder.subtitleView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorWifiLockedSubtitle));
                holder.itemView.setBackgroundResource(R.color.colorWifiLockedBackground);
                holder.moreIconView.setImageResource(R.drawable.ic_wifi_lock_24dp);
                holder.moreIconView.setImageDrawable(VectorDrawableCompat.create(holder.itemView.getResources(), R.drawable.ic_wifi_lock_24dp, lockedTheme));
                holder.moreIconView.setVisibility(item.isLockIconHidden() ? View.INVISIBLE : View.VISIBLE);

                ViewCompat.setBackgroundTintList(holder.actionButton, lockedTint);
                holder.actionButton.setTextColor(lockedTint);
                holder.actionButton.setVisibility(View.GONE);
                holder.actionButton.setText(R.string.action_unlock);
                holder.progressBar.setVisibility(View.GONE);
            } else if (item.getSecurityType() == 1){
                holder.progressBar.setVisibility(View.GONE);
                holder.moreIconView.setVisibility(View.VISIBLE);

                holder.iconView.setImageDrawable(getSignalIcon(item.getSignalLevel(), item.getSecurityType(), item.isConnected()));
                holder.titleView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorWifiUnlockedTitle));
                holder.subtitleView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorWifiUnlockedSubtitle));
                holder.itemView.setBackgroundResource(R.color.colorWifiUnLockedBackground);

                if (!item.isGood()) {
                    holder.moreIconView.setImageDrawable(VectorDrawableCompat.create(holder.itemView.getResources(), R.drawable.ic_wifi_key_24dp, unlockedTheme));
                    holder.actionButton.setVisibility(View.GONE);
                } else {
                    holder.moreIconView.setImageDrawable(VectorDrawableCompat.create(holder.itemView.getResources(), R.drawable.ic_wifi_good_24dp, unlockedTheme));
                    holder.actionButton.setVisibility(View.VISIBLE);

                    ViewCompat.setBackgroundTintList(holder.actionButton, unlockedTint);
                    holder.actionButton.setTextColor(unlockedTint);
                    holder.actionButton.setText(R.string.action_try_me);
                    // The lambda captures this bind's item, so the tap reports the item the row
                    // showed when it was bound.
                    holder.actionButton.setOnClickListener(view -> listener.onWifiClick(item));
                }
            }

            // Applied after the branches above, so a connecting row gets the progress bar and
            // connecting subtitle over whatever they set.
            if (item.isConnecting()) {
                holder.backgroundView.setVisibility(View.INVISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.subtitleView.setText(R.string.wifi_subtitle_connecting);
            }
        }
    }

    /**
     * Returns null when the row isn't connected and the security type (securityType) is neither 1 nor 2.
     * Connected ignores the type. Must run after initThemes, or the icon fields are still null.
     */
    public Drawable getSignalIcon(int level, int securityType, boolean connected) {
        // Only three signal icons exist, so the level is clamped to 1..3
        level = Math.min(3, Math.max(1, level));
        // Example: level 5, not connected, security type 2 is clamped to 3, giving lockedSignal3.
        // Returning a new drawable built from the ConstantState keeps one Drawable instance off
        // several ImageViews.
        Drawable.ConstantState state = null;
        if (connected) {
            if (level == 1) {
                state = connectedSignal1.getConstantState();
            } else if (level == 2) {
                state = connectedSignal2.getConstantState();
            } else {
                state = connectedSignal3.getConstantState();
            }
        } else {
            if (securityType == 1) {
                if (level == 1) {
                    state = unlockedSignal1.getConstantState();
                } else if (level == 2) {
                    state = unlockedSignal2.getConstantState();
                } else {
                    state = unlockedSignal3.getConstantState();
                }
            } else if (securityType == 2) {
                if (level == 1) {
                    state = lockedSignal1.getConstantState();
                } else if (level == 2) {
                    state = lockedSignal2.getConstantState();
                } else {
                    state = lockedSignal3.getConstantState();
                }
            }
        }
        return state != null ? state.newDrawable() : null;
    }

    private void bindStateViewHolder(StateViewHolder holder) {
        // Captured while the image still holds the Lottie drawable, because the location and
        // no-wifi branches load a Glide image over it. The permission and wifi branches put it
        // back.
        if (holder.stateImage.getDrawable() instanceof LottieDrawable)
            lottieDrawable = (LottieDrawable) holder.stateImage.getDrawable();
        // Checks run in order: permission, wifi enabled, location enabled, then the nothing-nearby
        // fallback. The first missing condition decides the row.
        ConnectState state = ((ConnectStateItem) getItem(holder.getAdapterPosition())).getState();
        // Resets what the turn-on click changes (button hidden, subtitle shown), since the holder
        // may have been recycled after that click.
        holder.actionButton.setVisibility(View.VISIBLE);
        holder.subtitleView.setVisibility(View.INVISIBLE);
        // Tapping anywhere on the row acts as a tap on the button.
        holder.itemView.setOnClickListener(view -> holder.actionButton.performClick());

        if (!state.hasPermission()) {
            // Clears any Glide request on the image so a late load cannot replace the animation
            // set below.
            Glide.with(holder.stateImage).clear(holder.stateImage);

            if (!(holder.stateImage.getDrawable() instanceof LottieDrawable)) {
                holder.stateImage.setImageDrawable(lottieDrawable);
            }
            holder.stateImage.setAnimation("animations/tower.json");
            // Rewinds to the first frame so a rebound row does not show where an earlier animation
            // stopped.
            holder.stateImage.setProgress(0.f);

            holder.actionButton.setText(R.string.action_grant);
            holder.titleView.setText(R.string.msg_please_grant_permission);
            holder.actionButton.setOnClickListener(view -> listener.onPermissionRequested());
        } else if (!state.isWifiEnabled()) {
            Glide.with(holder.stateImage).clear(holder.stateImage);

            if (!(holder.stateImage.getDrawable() instanceof LottieDrawable)) {
                holder.stateImage.setImageDrawable(lottieDrawable);
            }
            holder.stateImage.setAnimation("animations/tower.json");
            holder.stateImage.setProgress(0.f);

            holder.actionButton.setText(R.string.action_turn_on);
            holder.titleView.setText(R.string.msg_please_turn_wifi_on);
            holder.actionButton.setOnClickListener(view -> {
                // Repeat taps during the animation are ignored. Otherwise the animation plays, the
                // button-to-subtitle swap is animated, and the listener is called 1200 ms later.
                // The cast requires the row's root view to be a ViewGroup.
                if (holder.stateImage.isAnimating())
                    return;
                holder.stateImage.playAnimation();
                TransitionManager.beginDelayedTransition((ViewGroup) holder.itemView);
                holder.actionButton.setVisibility(View.INVISIBLE);
                holder.subtitleView.setVisibility(View.VISIBLE);
                holder.itemView.postDelayed(() -> {
                    listener.onWifiEnableRequested();
                }, 1200);
            });
        } else if (!state.isLocationEnabled()) {
            holder.actionButton.setText(R.string.action_turn_on);
            holder.titleView.setText(R.string.msg_location_disabled);
            holder.stateImage.setImageResource(R.drawable.il_no_location);
            holder.actionButton.setOnClickListener(view -> listener.onLocationRequested());
            Glide.with(holder.stateImage).load(R.drawable.il_no_location).into(holder.stateImage);
        } else {
            holder.actionButton.setText(R.string.action_try_again);
            holder.titleView.setText(R.string.msg_no_wifi_nearby);
            // With no listener, neither the button nor the row tap (which calls performClick on
            // the button) reaches the listener.
            holder.actionButton.setOnClickListener(null);
            Glide.with(holder.stateImage).load(R.drawable.il_no_wifi).into(holder.stateImage);
        }
    }

    private void bindSectionViewHolder(SectionViewHolder holder) {
        WifiSectionItem item = (WifiSectionItem) getItem(holder.getAdapterPosition());
        // Type 1 gets the locked header; any other value gets the unlocked header.
        if (item.getType() == 1) {
            holder.sectionTitle.setText(R.string.wifi_section_locked);
        } else {
            holder.sectionTitle.setText(R.string.wifi_section_unlocked);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Object getItem(int position) {
        // Out-of-range positions throw IndexOutOfBoundsException from List.get.
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The instanceof checks run in this order, so an object matching more than one gets the
        // first. A null item reaches the else branch and throws NullPointerException from
        // getClass.
        Object object = getItem(position);
        if (object instanceof ConnectStateItem) {
            return R.layout.list_item_wifi_state;
        } else if (object instanceof WifiSectionItem) {
            return R.layout.list_item_wifi_section;
        } else if (object instanceof EmptyStateItem) {
            return R.layout.list_item_gap;
        } else if (object instanceof WifiItem) {
            return R.layout.list_item_wifi;
        } else {
            throw new IllegalArgumentException("Unknown class="+object.getClass().getName());
        }
    }

    /**
     * Callbacks for every user action the rows raise; the adapter calls them and keeps no other
     * state about them.
     */
    public interface WifiListListener {
        void onWifiClick(WifiItem item);
        void onWifiEnableRequested();
        void onPermissionRequested();
        void onLocationRequested();
        void onWifiLongClick(WifiItem item);
        void onSpeedTestRequested();
    }

    public static class GapViewHolder extends RecyclerView.ViewHolder {
        public GapViewHolder(View view) {
            super(view);
            // mutate() gives this view its own copy of the gap drawable, so the black multiply
            // filter does not change other users of the same resource.
            Drawable shadow = ContextCompat.getDrawable(view.getContext(), R.drawable.bg_gap).mutate();
            shadow.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY));
            ColorDrawable background = new ColorDrawable(ContextCompat.getColor(view.getContext(), R.color.colorBackground));
            // The solid background colour is layered under the filtered gap drawable.
            ViewCompat.setBackground(view, new LayerDrawable(new Drawable[]{background, shadow}));
        }
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView sectionTitle;

        public SectionViewHolder(View view) {
            super(view);
            sectionTitle = view.findViewById(R.id.section_wifi);
        }
    }

    /**
     * Views are looked up once here, so binding touches only the cached fields.
     */
    public static class StateViewHolder extends RecyclerView.ViewHolder {
        Button actionButton;
        TextView titleView;
        TextView subtitleView;
        LottieAnimationView stateImage;

        public StateViewHolder(View view) {
            super(view);
            actionButton = view.findViewById(R.id.wifi_state_button);
            titleView = view.findViewById(R.id.wifi_state_title);
            subtitleView = view.findViewById(R.id.wifi_state_subtitle);
            stateImage = view.findViewById(R.id.wifi_state_image);
        }
    }

    /**
     * Views are looked up once here. bindWifiViewHolder sets the visibility of each of them again
     * on every bind, except the divider, which follows the next row's type.
     */
    public static class WifiViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subtitleView;
        ImageView iconView;
        ImageView moreIconView;
        MaterialProgressBar progressBar;
        android.support.v7.widget.AppCompatButton actionButton;
        View dividerView;
        View backgroundView;

        public WifiViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.wifi_title);
            subtitleView = view.findViewById(R.id.wifi_subtitle);
            iconView = view.findViewById(R.id.wifi_icon);
            progressBar = view.findViewById(R.id.wifi_progress);
            moreIconView = view.findViewById(R.id.wifi_more_icon);
            dividerView = view.findViewById(R.id.wifi_divider);
            actionButton = view.findViewById(R.id.wifi_button);
            backgroundView = view.findViewById(R.id.wifi_background);
        }
    }
}
