/*
 * Assigns WifiDetailActivity's toolbar, list and connect button from an inflated layout by id, and
 * clears them on unbind. Each lookup is required, so a missing or wrongly typed view fails in the
 * constructor.
 */
package com.gardatra.wificonnector.ui.connect;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gardatra.wifi.R;

public class WifiDetailActivity_ViewBinding implements Unbinder {
  private WifiDetailActivity target;

  public WifiDetailActivity_ViewBinding(WifiDetailActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv, "field 'recyclerView'", RecyclerView.class);
    target.connect = Utils.findRequiredViewAsType(source, R.id.button_connect, "field 'connect'", Button.class);
  }

  /**
   * A second call throws because the first already cleared target. No listeners are set here, so
   * only the three fields are nulled.
   */
  @Override
  public void unbind() {
    WifiDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.recyclerView = null;
    target.connect = null;
  }
}
