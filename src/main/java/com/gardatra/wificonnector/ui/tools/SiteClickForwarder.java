/*
 * Passes site clicks from a SiteAdapter straight to a ToolsAdapter.ToolsDelegate, so each sites
 * row's inner list reports taps to the same delegate as the tool rows.
 */
package com.gardatra.wificonnector.ui.tools;

import com.gardatra.wificonnector.ui.items.SiteItem;

final class SiteClickForwarder implements SiteAdapter.OnSiteClickListener {

  private final ToolsAdapter.ToolsDelegate delegate;

  private SiteClickForwarder(ToolsAdapter.ToolsDelegate delegate) {
    this.delegate = delegate;
  }

  static SiteAdapter.OnSiteClickListener create(ToolsAdapter.ToolsDelegate delegate) {
    return new SiteClickForwarder(delegate);
  }

  @Override
  public void onSiteClick(SiteItem site) {
    delegate.onSiteClick(site);
  }
}
