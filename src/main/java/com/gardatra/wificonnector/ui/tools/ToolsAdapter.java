/*
 * Fills a RecyclerView from a mixed item list of tool rows, a row holding a horizontal list of
 * sites, and gap rows for EmptyStateItem. Each item's class picks a layout resource id that also
 * serves as the view type, so creation inflates it directly and binding casts the holder by it.
 * Tool-row taps reach the ToolsDelegate through one shared click listener, and taps inside the
 * sites row reach it through SiteClickForwarder.
 */
package com.gardatra.wificonnector.ui.tools;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardatra.wifi.R;
import com.gardatra.wificonnector.ui.items.EmptyStateItem;
import com.gardatra.wificonnector.ui.items.SiteItem;
import com.gardatra.wificonnector.ui.items.SitesItem;
import com.gardatra.wificonnector.ui.items.ToolItem;

import java.util.Collections;
import java.util.List;

public class ToolsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private static final String NO_DELEGATE_EXCEPTION_MESSAGE = "delegate == null";
  private static final String UNKNOWN_VIEW_TYPE_EXCEPTION_MESSAGE = "Unknown viewType=";
  private static final String UNKNOWN_ITEM_TYPE_EXCEPTION_MESSAGE = "Unknown class=";

  /**
   * Starts as an empty list, so the adapter reports zero rows before setItems; setItems keeps the
   * caller's list itself, and a null list would make getItemCount throw.
   */
  private List<Object> items = Collections.emptyList();
  private ToolsDelegate delegate;

  /**
   * Shared by tool and sites row views; the row is found from its layout params, and NO_POSITION,
   * e.g. for a row being removed, is ignored. Only ToolItem rows reach the delegate, so a click on
   * the sites row itself does nothing.
   */
  private View.OnClickListener clickListener = v -> {
    int position = ((RecyclerView.LayoutParams) v.getLayoutParams()).getViewAdapterPosition();

    if (position == RecyclerView.NO_POSITION) {
      return;
    }

    final Object item = getItem(position);

    if (item instanceof ToolItem && delegate != null) {
      ToolItem toolItem = (ToolItem) item;
      delegate.onToolClick(toolItem);
    }
  };

  public void setItems(List<Object> items) {
    this.items = items;
    // Rebinds every row, with no per-item change animations.
    notifyDataSetChanged();
  }

  public ToolsAdapter(ToolsDelegate delegate) {
    // Required because both tool clicks and site clicks are sent to the delegate.
    if (delegate == null) {
      throw new NullPointerException(NO_DELEGATE_EXCEPTION_MESSAGE);
    }

    this.delegate = delegate;
  }

  /**
   * Only ToolItem, SitesItem and EmptyStateItem are accepted; any other item class throws, so
   * setItems must hold only these.
   */
  @Override
  public int getItemViewType(int position) {
    // The returned layout id is used as is by onCreateViewHolder, e.g. a ToolItem yields
    // R.layout.list_item_tools_tool; a null item falls to the else branch and throws
    // NullPointerException from getClass.
    Object object = getItem(position);

    if (object instanceof ToolItem) {
      return R.layout.list_item_tools_tool;
    } else if (object instanceof SitesItem) {
      return R.layout.list_item_tools_sites;
    } else if (object instanceof EmptyStateItem) {
      return R.layout.list_item_gap;
    } else {
      throw new IllegalArgumentException(UNKNOWN_ITEM_TYPE_EXCEPTION_MESSAGE
          + object.getClass().getName());
    }
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
    switch (viewType) {
      case R.layout.list_item_tools_tool:
        // attachToRoot is false because RecyclerView attaches the row itself.
        View toolView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        toolView.setOnClickListener(clickListener);

        return new ToolViewHolder(toolView);
      case R.layout.list_item_tools_sites:
        View sitesView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        sitesView.setOnClickListener(clickListener);

        return new SitesViewHolder(sitesView, delegate);
      case R.layout.list_item_gap:
        View viewGap = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        return new GapViewHolder(viewGap);
    }

    throw new IllegalArgumentException(UNKNOWN_VIEW_TYPE_EXCEPTION_MESSAGE + viewType);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The type is recomputed from the position to pick the holder cast; it matches the holder
    // because both come from getItemViewType for the same item.
    int viewType = getItemViewType(position);

    switch (viewType) {
      case R.layout.list_item_tools_tool:
        bindTool((ToolViewHolder) holder);
        break;
      case R.layout.list_item_tools_sites:
        bindSites((SitesViewHolder) holder);
        break;
      case R.layout.list_item_gap:
        bindGap((GapViewHolder) holder);
        break;
    }
  }

  private void bindTool(ToolViewHolder holder) {
    // Type 1 shows summary and divider, type 2 hides both, and type 3 hides only the summary. Any
    // other type changes nothing, so a recycled holder keeps its previous content.
    final int position = holder.getAdapterPosition();
    final Object item = getItem(position);
    final ToolItem toolItem = (ToolItem) item;

    if (toolItem.getType() == 1) {
      holder.icon.setImageResource(R.drawable.ic_wifi_speed_test_24dp);
      holder.title.setText(R.string.tool_title_speed_test);
      holder.summary.setText(R.string.tool_summary_speed_test);
      holder.summary.setVisibility(View.VISIBLE);
      holder.divider.setVisibility(View.VISIBLE);
    } else if (toolItem.getType() == 2) {
      holder.icon.setImageResource(R.drawable.ic_wifi_settings_24dp);
      holder.title.setText(R.string.tool_title_setting);
      holder.summary.setVisibility(View.GONE);
      holder.divider.setVisibility(View.GONE);
    } else if (toolItem.getType() == 3) {
      holder.icon.setImageResource(R.drawable.ic_wifi_share_24dp);
      holder.title.setText(R.string.tool_title_share_app);
      holder.summary.setVisibility(View.GONE);
      holder.divider.setVisibility(View.VISIBLE);
    }
  }

  private void bindSites(SitesViewHolder holder) {
    final int position = holder.getAdapterPosition();
    final Object item = getItem(position);
    final SitesItem sitesItem = (SitesItem) item;

    holder.title.setText(R.string.section_popular_sites);
    holder.moreLabel.setText(R.string.section_popular_sites_more);

    // The SiteAdapter is created once per holder in its constructor, so rebinding only swaps in
    // this item's sites.
    SiteAdapter adapter = (SiteAdapter) holder.sitesList.getAdapter();
    adapter.setSites(sitesItem.getSites());
    holder.moreLabel.setOnClickListener(v -> {

    });
  }

  private void bindGap(GapViewHolder holder) {
    View itemView = holder.itemView;
    int position = holder.getAdapterPosition();

    Drawable background;
    // The last row, e.g. position 4 of 5 items, gets the bottom gap drawable; every other gap gets
    // the plain one.
    if (position == (getItemCount() - 1)) {
      background = ContextCompat.getDrawable(itemView.getContext(),
          R.drawable.bg_gap_bottom).mutate();
    } else {
      background = ContextCompat.getDrawable(itemView.getContext(),
          R.drawable.bg_gap).mutate();
    }

    // mutate gives this view its own drawable state, so the filter does not tint other users of
    // the resource; MULTIPLY with black zeroes every color channel but keeps alpha, e.g. a
    // half-transparent pixel becomes half-transparent black.
    background.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY));

    ColorDrawable solid = new ColorDrawable(ContextCompat.getColor(
        itemView.getContext(), R.color.colorBackground));

    // Layers draw in array order, so the solid background sits under the black gap shape.
    ViewCompat.setBackground(itemView, new LayerDrawable(new Drawable[] {solid, background}));
  }

  @Override public int getItemCount() {
    return items.size();
  }

  public Object getItem(int position) {
    // Positions outside 0 to getItemCount() - 1 throw IndexOutOfBoundsException.
    return items.get(position);
  }

  /**
   * Receives tool-row clicks from clickListener and site clicks through SiteClickForwarder.
   */
  public interface ToolsDelegate {
    void onToolClick(ToolItem tool);

    void onSiteClick(SiteItem site);
  }

  public static class ToolViewHolder
      extends RecyclerView.ViewHolder {
    TextView title;
    TextView summary;
    ImageView icon;
    View divider;

    public ToolViewHolder(View itemView) {
      super(itemView);

      title = itemView.findViewById(R.id.title);
      summary = itemView.findViewById(R.id.summary);
      icon = itemView.findViewById(R.id.icon);
      divider = itemView.findViewById(R.id.tool_divider);
    }
  }

  public static class SitesViewHolder
      extends RecyclerView.ViewHolder {
    TextView title;
    TextView moreLabel;
    RecyclerView sitesList;

    public SitesViewHolder(View itemView, ToolsDelegate delegate) {
      super(itemView);

      title = itemView.findViewById(R.id.section_sites);
      moreLabel = itemView.findViewById(R.id.section_sites_more);
      sitesList = itemView.findViewById(R.id.sites_list);

      // bindSites never changes this visibility, so the label keeps its space but stays hidden.
      moreLabel.setVisibility(View.INVISIBLE);

      sitesList.setHasFixedSize(true);
      // Each new holder gets its own horizontal list and SiteAdapter wired to the delegate.
      sitesList.setLayoutManager(new LinearLayoutManager(itemView.getContext(),
          LinearLayoutManager.HORIZONTAL, false));

      SiteAdapter adapter = new SiteAdapter();
      adapter.setOnSiteClickListener(SiteClickForwarder.create(delegate));
      sitesList.setAdapter(adapter);

      // Snaps scrolling so an item lines up with the list's start edge.
      com.github.rubensousa.gravitysnaphelper.GravitySnapHelper snapHelper =
          new com.github.rubensousa.gravitysnaphelper.GravitySnapHelper(Gravity.START);
      snapHelper.attachToRecyclerView(sitesList);
    }
  }

  public static class GapViewHolder
      extends RecyclerView.ViewHolder {

    public GapViewHolder(View itemView) {
      super(itemView);
    }
  }
}
