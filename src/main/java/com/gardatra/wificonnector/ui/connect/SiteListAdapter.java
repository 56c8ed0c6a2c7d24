/*
 * Shows a mixed list of item objects, choosing a row layout from each item's class. The layouts
 * are site rows, a connected header with action controls, a connected-state image and shadowed gap
 * rows. getItemViewType maps the class to a layout id, which onCreateViewHolder inflates and
 * onBindViewHolder dispatches on. A single shared click listener sends header control clicks and
 * site row clicks to the ActionListener given at construction. ConnectItemAnimator checks for
 * ConnectedStateViewHolder to pick its scale animation.
 */
package com.gardatra.wificonnector.ui.connect;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardatra.wificonnector.glide.GlideApp;
import com.gardatra.wificonnector.site.Site;
import com.gardatra.wificonnector.ui.items.ConnectedHeaderItem;
import com.gardatra.wificonnector.ui.items.EmptyStateItem;
import com.gardatra.wificonnector.ui.items.SeparatorItem;
import com.gardatra.wificonnector.ui.items.SiteItem;
import com.gardatra.wifi.R;

import java.util.Collections;
import java.util.List;

public class SiteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty, so the list shows zero rows until setItems is called.
     */
    private List<Object> items = Collections.emptyList();

    /**
     * Clicks call this without a null check, so a null listener throws NullPointerException on the
     * first click.
     */
    private ActionListener listener;

    /**
     * Callbacks for the header controls and for a tapped site row.
     */
    public interface ActionListener {
        void onDisconnect();
        void onSiteSelected(SiteItem item);
        void onSpeedTest();
        void onDropDown();
        void onShare();
    }

    /**
     * Dispatches on view id: the four header controls each have their own id, and any other view
     * is a site row resolved through its adapter position.
     */
    private View.OnClickListener clickListener = view -> {
        if (view.getId() == R.id.disconnect) {
            listener.onDisconnect();
            return;
        }

        if (view.getId() == R.id.speed_test) {
            listener.onSpeedTest();
            return;
        }

        if (view.getId() == R.id.drop_down) {
            listener.onDropDown();
            return;
        }

        if (view.getId() == R.id.text_share) {
            listener.onShare();
            return;
        }

        // The position is NO_POSITION when the row has been removed or the data changed before
        // layout; the click is then ignored.
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        // Only site rows set this listener on their item view, so only SiteItem positions reach
        // this cast.
        listener.onSiteSelected((SiteItem) getItem(position));
    };

    public SiteListAdapter(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * The given list is kept as is and no change is signalled, so the caller must notify the
     * adapter afterwards.
     */
    public void setItems(List<Object> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is already a layout id, so each case inflates it directly into its
        // matching holder.
        switch (viewType) {
            case R.layout.list_item_site: {
                View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
                return new SiteViewHolder(view);
            }

            case R.layout.list_item_connected_header: {
                View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
                return new ConnectedHeaderViewHolder(view);
            }

            case R.layout.list_item_connected_state: {
                View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
                return new ConnectedStateViewHolder(view);
            }

            case R.layout.list_item_gap: {
                View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
                return new GapViewHolder(view);
            }
        }

        // Any view type not listed here is rejected.
        throw new IllegalArgumentException("");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case R.layout.list_item_site: {
                bindSiteViewHolder((SiteViewHolder) holder);
                break;
            }

            case R.layout.list_item_connected_header: {
                bindConnectedHeaderViewHolder((ConnectedHeaderViewHolder) holder);
                break;
            }

            case R.layout.list_item_connected_state: {
                bindConnectedStateViewHolder((ConnectedStateViewHolder) holder);
                break;
            }

            case R.layout.list_item_gap: {
                bindGapViewHolder((GapViewHolder) holder);
                break;
            }
        }
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    private void bindSiteViewHolder(SiteViewHolder holder) {
        Site site = ((SiteItem) getItem(holder.getAdapterPosition())).getSite();

        holder.siteName.setText(site.name());

        // Glide loads the site's favicon, center-cropped, into the icon; binding the same
        // ImageView again replaces its earlier request.
        GlideApp.with(holder.itemView.getContext())
                .load(site.favicon())
                .centerCrop()
                .into(holder.siteIcon);

        holder.itemView.setOnClickListener(clickListener);
    }

    private void bindConnectedHeaderViewHolder(ConnectedHeaderViewHolder holder) {
        ConnectedHeaderItem item = (ConnectedHeaderItem) getItem(holder.getAdapterPosition());

        holder.connectedTitle.setText(item.getWifiName());

        holder.disconnectButton.setOnClickListener(clickListener);
        holder.speedTestButton.setOnClickListener(clickListener);
        holder.dropDownView.setOnClickListener(clickListener);
        holder.shareText.setOnClickListener(clickListener);

        // OR-ing in the underline flag keeps the text's other paint flags.
        holder.shareText.setPaintFlags(holder.shareText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        Resources resources = holder.shareText.getContext().getResources();
        // create can return null; the text is then shown with no icon.
        Drawable drawable = VectorDrawableCompat.create(resources, R.drawable.ic_wifi_share_24dp, holder.shareText.getContext().getTheme());
        if (drawable != null) {
            // Mutating before wrapping keeps the tint off other users of the same drawable
            // resource.
            drawable = DrawableCompat.wrap(drawable.mutate());
            // The icon takes the text's default color so the two match.
            DrawableCompat.setTint(drawable, holder.shareText.getTextColors().getDefaultColor());

            // setCompoundDrawables uses the drawable's own bounds, so a square of share_icon_size
            // pixels is set first.
            int drawableSize = resources.getDimensionPixelSize(R.dimen.share_icon_size);
            drawable.setBounds(0, 0, drawableSize, drawableSize);
            holder.shareText.setCompoundDrawables(drawable, null, null, null);
        }

        holder.shareText.setOnClickListener(clickListener);
    }

    private void bindConnectedStateViewHolder(ConnectedStateViewHolder holder) {
        holder.stateImage.setImageResource(R.drawable.il_wifi_connected);
    }

    private void bindGapViewHolder(GapViewHolder holder) {
        View view = holder.itemView;

        Drawable shadow;
        // Only the last row gets the bottom-edge shadow; with five items, a gap at position 4 uses
        // bg_gap_bottom.
        if (holder.getAdapterPosition() == getItemCount() - 1) {
            // Mutating keeps the color filter from spreading to other drawables loaded from the
            // same resource.
            shadow = ContextCompat.getDrawable(view.getContext(), R.drawable.bg_gap_bottom).mutate();
        } else {
            shadow = ContextCompat.getDrawable(view.getContext(), R.drawable.bg_gap).mutate();
        }

        // MULTIPLY with opaque black turns every shadow pixel black while keeping its own alpha.
        shadow.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY));
        ColorDrawable background = new ColorDrawable(ContextCompat.getColor(view.getContext(), R.color.colorBackground));
        // Layers paint in array order, so the solid background sits under the shadow.
        ViewCompat.setBackground(view, new LayerDrawable(new Drawable[]{background, shadow}));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Layout resource ids double as view types.
    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof SiteItem) {
            return R.layout.list_item_site;
        }

        if (item instanceof ConnectedHeaderItem) {
            return R.layout.list_item_connected_header;
        }

        // EmptyStateItem rows use the gap layout.
        if (item instanceof EmptyStateItem) {
            return R.layout.list_item_gap;
        }

        // SeparatorItem rows use the connected-state layout.
        if (item instanceof SeparatorItem) {
            return R.layout.list_item_connected_state;
        }

        // Any other item class is rejected.
        throw new IllegalArgumentException();
    }

    public static class SiteViewHolder extends RecyclerView.ViewHolder {

        ImageView siteIcon;
        TextView siteName;

        public SiteViewHolder(View view) {
            super(view);

            siteIcon = view.findViewById(R.id.site_icon);
            siteName = view.findViewById(R.id.site_name);

            // Forces full row width; the cast needs the layout params created at inflation to be
            // GridLayoutManager's.
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            layoutParams.width = GridLayoutManager.LayoutParams.MATCH_PARENT;
        }
    }

    public static class ConnectedHeaderViewHolder extends RecyclerView.ViewHolder {

        TextView connectedTitle;
        TextView connectedMessage;
        Button disconnectButton;
        Button speedTestButton;
        View dropDownView;
        TextView shareText;

        public ConnectedHeaderViewHolder(View view) {
            super(view);

            connectedTitle = view.findViewById(R.id.connected_title);
            connectedMessage = view.findViewById(R.id.connected_message);
            disconnectButton = view.findViewById(R.id.disconnect);
            speedTestButton = view.findViewById(R.id.speed_test);
            dropDownView = view.findViewById(R.id.drop_down);
            shareText = view.findViewById(R.id.text_share);
        }
    }

    public static class ConnectedStateViewHolder extends RecyclerView.ViewHolder {

        ImageView stateImage;

        public ConnectedStateViewHolder(View view) {
            super(view);

            stateImage = view.findViewById(R.id.connected_state_image);
        }
    }

    /**
     * Holds no child views; bindGapViewHolder styles it only through its background.
     */
    public static class GapViewHolder extends RecyclerView.ViewHolder {

        public GapViewHolder(View view) {
            super(view);
        }
    }
}
