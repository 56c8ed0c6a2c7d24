/*
 * Fills ConnectFragment's view fields from an inflated layout and loads three string arrays from
 * resources into it; unbind clears the view fields again. Every lookup is required, so the layout
 * must contain each listed id with a compatible view type, otherwise the constructor fails before
 * the fragment has its views. No listeners are set here, so unbind only has to null references.
 */
package com.gardatra.wificonnector.ui.connect;

import android.content.res.Resources;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.gardatra.wifi.R;
import com.gardatra.wificonnector.ui.widget.TextSlideView;

public class ConnectFragment_ViewBinding implements Unbinder {
  private ConnectFragment target;

  /**
   * Views are assigned in a fixed order. A failed lookup therefore leaves the fragment with the
   * earlier fields set and the rest untouched.
   */
  public ConnectFragment_ViewBinding(ConnectFragment target, View source) {
    this.target = target;

    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appBarLayout'", AppBarLayout.class);
    target.toolbarContainer = Utils.findRequiredViewAsType(source, R.id.toolbar_container, "field 'toolbarContainer'", ViewGroup.class);
    // Several field names differ from their ids, for example connectRv comes from rv and
    // headerIcon from wifi_icon. Search by the id when changing the layout.
    target.connectRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'connectRv'", RecyclerView.class);
    target.connectHeader = Utils.findRequiredViewAsType(source, R.id.connect_header, "field 'connectHeader'", ConstraintLayout.class);
    target.headerTitle = Utils.findRequiredViewAsType(source, R.id.text_header_title, "field 'headerTitle'", TextView.class);
    target.headerSummary = Utils.findRequiredViewAsType(source, R.id.text_header_summary, "field 'headerSummary'", TextSlideView.class);
    target.headerIcon = Utils.findRequiredViewAsType(source, R.id.wifi_icon, "field 'headerIcon'", LottieAnimationView.class);
    target.radarBackground = Utils.findRequiredViewAsType(source, R.id.radar_background, "field 'radarBackground'", ImageView.class);
    target.radarWifi1 = Utils.findRequiredViewAsType(source, R.id.radar_wifi_1, "field 'radarWifi1'", ImageView.class);
    target.radarWifi2 = Utils.findRequiredViewAsType(source, R.id.radar_wifi_2, "field 'radarWifi2'", ImageView.class);
    target.radarWifi3 = Utils.findRequiredViewAsType(source, R.id.radar_wifi_3, "field 'radarWifi3'", ImageView.class);
    target.radarTitle1 = Utils.findRequiredViewAsType(source, R.id.radar_wifi_1_title, "field 'radarTitle1'", TextView.class);
    target.radarTitle2 = Utils.findRequiredViewAsType(source, R.id.radar_wifi_2_title, "field 'radarTitle2'", TextView.class);
    target.radarTitle3 = Utils.findRequiredViewAsType(source, R.id.radar_wifi_3_title, "field 'radarTitle3'", TextView.class);
    target.connectedSheet = Utils.findRequiredViewAsType(source, R.id.connected_sheet_list, "field 'connectedSheet'", RecyclerView.class);

    // The arrays are read through the source view's context, so they follow that context's
    // resource configuration, such as its locale.
    Resources res = source.getContext().getResources();
    target.headerSummaryForEmpty = res.getStringArray(R.array.connect_header_summary_for_empty);
    target.headerSummaryForMore = res.getStringArray(R.array.connect_header_summary_for_more);
    target.headerSummaryForRadar = res.getStringArray(R.array.connect_header_summary_for_radar);
  }

  /**
   * Throws on a second call because target is already null. Only view fields are cleared; the
   * three string arrays stay set on the fragment.
   */
  @Override
  public void unbind() {
    ConnectFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.toolbar = null;
    target.appBarLayout = null;
    target.toolbarContainer = null;
    target.connectRv = null;
    target.connectHeader = null;
    target.headerTitle = null;
    target.headerSummary = null;
    target.headerIcon = null;
    target.radarBackground = null;
    target.radarWifi1 = null;
    target.radarWifi2 = null;
    target.radarWifi3 = null;
    target.radarTitle1 = null;
    target.radarTitle2 = null;
    target.radarTitle3 = null;
    target.connectedSheet = null;
  }
}
