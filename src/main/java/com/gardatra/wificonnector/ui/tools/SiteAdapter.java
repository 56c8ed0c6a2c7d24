/*
 * Shows a list of SiteItem objects as rows with a site name and a favicon, and reports row taps to
 * an optional listener. setSites swaps in a new list and redraws everything. A single click
 * listener, shared by every row, turns the tapped view back into an adapter position and looks up
 * the item. There is one row type, and its id is also the layout inflated for it.
 */
package com.gardatra.wificonnector.ui.tools;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardatra.wifi.R;
import com.gardatra.wificonnector.glide.GlideApp;
import com.gardatra.wificonnector.site.Site;
import com.gardatra.wificonnector.ui.items.SiteItem;

import java.util.List;

public class SiteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until setSites is called; getItemCount then reports 0, so getSite is never reached. The
     * list is kept by reference.
     */
    private List<SiteItem> sites;

    public void setSites(List<SiteItem> sites) {
        this.sites = sites;
        // Every row is rebound, since no finer change is reported.
        notifyDataSetChanged();
    }

    private OnSiteClickListener listener;

    public View.OnClickListener onItemClickListener = v -> {
            // The position is read from the row's layout params at tap time; NO_POSITION comes
            // back when the row no longer maps to an item, and the tap is then ignored.
            int position = ((RecyclerView.LayoutParams) v.getLayoutParams()).getViewAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            SiteItem site = getSite(position);
            // With no listener set, the item is still looked up and the tap is dropped.
            if (listener != null) {
                listener.onSiteClick(site);
            }
    };

    public void setOnSiteClickListener(OnSiteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;

        // list_item_site is the only view type. Any other value means getItemViewType(int) and this switch have
        // drifted apart, so it throws.
        switch (viewType) {
            case R.layout.list_item_site: {
                // attachToRoot is false because RecyclerView adds the row to its parent itself.
                view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
                view.setOnClickListener(onItemClickListener);
                holder = new SiteViewHolder(view);
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown viewType: " + viewType);
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == R.layout.list_item_site) {
            bindSite((SiteViewHolder) holder);
        }
    }

    @Override
    public int getItemCount() {
        return sites != null ? sites.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the layout resource id as the view type lets onCreateViewHolder inflate
        // viewType directly.
        return R.layout.list_item_site;
    }

    public SiteItem getSite(int position) {
        return sites.get(position);
    }

    public void bindSite(SiteAdapter.SiteViewHolder holder) {
        // The position comes from the holder, not from the argument passed to onBindViewHolder(...).
        Site site = getSite(holder.getAdapterPosition()).getSite();
        holder.name.setText(site.name());
        // Glide loads the favicon asynchronously into the icon, cropped to fill it, with the
        // request tied to the row's context.
        GlideApp.with(holder.itemView.getContext())
                .load(site.favicon())
                .centerCrop()
                .into(holder.icon);
    }


    /**
     * Looks up icon and name once per row view, so binding does not search the view tree again.
     */
    public static class SiteViewHolder extends RecyclerView.ViewHolder {

        public SiteViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.site_icon);
            name = itemView.findViewById(R.id.site_name);
        }

        ImageView icon;
        TextView name;
    }

    public interface OnSiteClickListener {
        void onSiteClick(SiteItem site);
    }
}
