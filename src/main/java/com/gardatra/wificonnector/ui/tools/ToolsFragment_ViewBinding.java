/*
 * Binds six ToolsFragment fields (the refresh layout, toolbar, app bar, toolbar container, list
 * and header ticker) to their views in a given tree, and sets them back to null in unbind(). Each
 * lookup throws if its id is missing or the view has the wrong type. The WiFi switch field is not
 * among them. unbind() works once, and a second call throws IllegalStateException because the
 * stored target is already null.
 */
package com.gardatra.wificonnector.ui.tools;

import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.robinhood.ticker.TickerView;
import com.gardatra.wifi.R;

public class ToolsFragment_ViewBinding implements Unbinder {
  private ToolsFragment target;

  public ToolsFragment_ViewBinding(ToolsFragment target, View source) {
    this.target = target;

    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appBarLayout'", AppBarLayout.class);
    target.toolbarContainer = Utils.findRequiredViewAsType(source, R.id.toolbar_container, "field 'toolbarContainer'", ViewGroup.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv, "field 'recyclerView'", RecyclerView.class);
    target.headerTitle = Utils.findRequiredViewAsType(source, R.id.text_header_title, "field 'headerTitle'", TickerView.class);
  }

  @Override
  public void unbind() {
    ToolsFragment target = this.target;
    // target doubles as the bound flag: null means the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.toolbar = null;
    target.appBarLayout = null;
    target.toolbarContainer = null;
    target.recyclerView = null;
    target.headerTitle = null;
  }
}
