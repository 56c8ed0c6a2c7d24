/*
 * Shows the properties of one scanned Wi-Fi network, found by the SSID given in the EXTRA_SSID
 * string extra, and offers one connect or disconnect button. onCreate looks up the access point in
 * the Wi-Fi manager's current list and closes at once if the SSID is empty or not found. It then
 * builds rows in showDetails and feeds them to DetailAdapter. The button acts on that same access
 * point and then finishes the screen in every branch. The nested adapter renders only
 * WifiDetailItem rows.
 */
package com.gardatra.wificonnector.ui.connect;

import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.gardatra.lib.core.wifi.accesspoint.AccessPoint;
import com.gardatra.wifi.R;
import com.gardatra.wificonnector.ui.ToolbarActivity;
import com.gardatra.wificonnector.ui.items.WifiDetailItem;
import com.gardatra.wificonnector.wifi.MacVendorLookup;
import com.gardatra.wificonnector.manager.WifiMonitor;
import com.gardatra.wificonnector.model.WifiConfigurationExtra;
import com.gardatra.wificonnector.wifi.WifiConnectionMonitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WifiDetailActivity extends ToolbarActivity {

  private String ssid;

  @BindView(R.id.toolbar)
  Toolbar toolbar;
  @BindView(R.id.rv)
  RecyclerView recyclerView;
  @BindView(R.id.button_connect)
  Button connect;

  Unbinder unbinder;

  DetailAdapter adapter;
  AccessPoint accessPoint;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_wifi_detail);
    unbinder = ButterKnife.bind(this);

    setSupportActionBar(toolbar);
    // The key is a literal string here, so the caller must use exactly the same text.
    ssid = getIntent().getStringExtra("EXTRA_SSID");

    if (TextUtils.isEmpty(ssid)) {
      finish();
      return;
    }

    // The lookup runs once. showDetails is called only from onCreate, so the rows show the network
    // as it was when the screen opened.
    accessPoint = findAccessPoint(ssid);
    if (accessPoint == null) {
      finish();
      return;
    }

    // The adapter must exist before showDetails runs, because showDetails fills it and notifies
    // it.
    adapter = new DetailAdapter();
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.setHasFixedSize(true);
    recyclerView.setItemAnimator(null);
    recyclerView.setAdapter(adapter);

    showDetails(accessPoint);

    connect.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // As on the Connect tab: a connected network is left; an open or saved one is joined, and
        // a new one gets its password on the add screen. The list shows the outcome.
        if (accessPoint.isConnected()) {
          WifiConnectionMonitor.getInstance().disconnect(accessPoint);
        } else {
          // applyPendingConfig runs before getConfig is read, so whatever it changes is seen by
          // the null check below.
          if (accessPoint.hasPendingConfig()) {
            accessPoint.applyPendingConfig();
          }
          if (accessPoint.getConfig() != null) {
            WifiConnectionMonitor.getInstance().connect(WifiConfigurationExtra.create(
                accessPoint.getConfig(), null, accessPoint.getSecurity() == AccessPoint.SECURITY_NONE ? 0 : 1));
          } else {
            startActivity(AddWifiActivity.createIntent(WifiDetailActivity.this, accessPoint));
          }
        }
        finish();
      }
    });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      finish();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  /**
   * Rows are added in a fixed order: SSID, status, security, vendor from the BSSID, BSSID, channel
   * with frequency, and level. The address rows need non-null DHCP info, and the link speed row
   * needs non-null WifiInfo.
   */
  private void showDetails(AccessPoint ap) {
    List<Object> items = new ArrayList<>();

    items.add(WifiDetailItem.create(getResources().getString(R.string.hint_ssid), ap.getSsid()));
    items.add(WifiDetailItem.create(getResources().getString(R.string.hint_status), ap.getStatus()));
    items.add(WifiDetailItem.create(getResources().getString(R.string.hint_security), ap.getSecurityText(false)));
    items.add(WifiDetailItem.create(getResources().getString(R.string.hint_vendor), MacVendorLookup.lookupVendorByMac(ap.getBssid())));
    items.add(WifiDetailItem.create(getResources().getString(R.string.hint_bssid), ap.getBssid()));
    // format_channel receives the channel and then the frequency as its two arguments, in that
    // order.
    items.add(WifiDetailItem.create(getResources().getString(R.string.hint_channel), String.format(getResources().getString(R.string.format_channel), ap.getChannel(), ap.getFrequency())));
    items.add(WifiDetailItem.create(getResources().getString(R.string.hint_level), String.format(getString(R.string.format_level), ap.getLevel())));

    WifiInfo wifiInfo = ap.getWifiInfo();
    DhcpInfo dhcpInfo = ap.getDhcpInfo();
    if (ap.isConnected()) {
      // 只有在已连接情况下显示
      if (dhcpInfo != null) {
        items.add(WifiDetailItem.create(getResources().getString(R.string.hint_ip_address), AccessPoint.formatIpAddress(dhcpInfo.ipAddress)));
        items.add(WifiDetailItem.create(getResources().getString(R.string.hint_gateway), AccessPoint.formatIpAddress(dhcpInfo.gateway)));
        items.add(WifiDetailItem.create(getResources().getString(R.string.hint_net_mask), AccessPoint.formatIpAddress(dhcpInfo.netmask)));
      }
      if (wifiInfo != null) {
        items.add(WifiDetailItem.create(getResources().getString(R.string.hint_link_speed), formatLinkSpeed(wifiInfo.getLinkSpeed())));
      }
    }

    // setItems does not notify the list, so the next call is what makes it redraw.
    adapter.setItems(items);
    adapter.notifyDataSetChanged();
    // The button label follows the same connected check that the click handler uses to choose
    // disconnect or connect.
    if (ap.isConnected()) {
      connect.setText(R.string.action_disconnect);
    } else {
      connect.setText(R.string.action_connect);
    }
  }

  /**
   * Appends the unit after a space; for example, a link speed of 72 gives "72 Mbps".
   */
  private static String formatLinkSpeed(long speed) {
    return speed + " " + "Mbps";
  }

  /**
   * Scans the manager's current access points in order and returns the first one whose SSID equals
   * the argument, or null if none does. onCreate has already rejected an empty ssid, so equals is
   * called on a non-null value.
   */
  private AccessPoint findAccessPoint(String ssid) {
    for (AccessPoint accessPoint: WifiMonitor.getInstance().getWifiManager().getAccessPoints()) {
      if (ssid.equals(accessPoint.getSsid())) {
        return accessPoint;
      }
    }
    return null;
  }

  /**
   * Holds a list of Object rows and uses the row's layout id as its view type, so
   * onCreateViewHolder can inflate viewType directly. A row that is not a WifiDetailItem throws in
   * getItemViewType.
   */
  public static class DetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Empty until setItems is called, so the list shows nothing before showDetails runs. setItems
     * stores the given list itself rather than a copy.
     */
    private List<Object> items = Collections.emptyList();

    public void setItems(List<Object> items) {
      this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      View view = inflater.inflate(viewType, parent, false);
      return new DetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // The cast holds because getItemViewType has already rejected every other row type.
      WifiDetailItem detail = (WifiDetailItem) items.get(position);
      DetailViewHolder vh = (DetailViewHolder) holder;
      vh.nameView.setText(detail.getName());
      vh.valueView.setText(detail.getValue());
    }

    @Override
    public int getItemCount() {
      return items.size();
    }

    @Override
    public int getItemViewType(int position) {
      Object object = items.get(position);
      if (object instanceof WifiDetailItem) {
        return R.layout.list_item_wifi_detail;
      } else {
        throw new IllegalStateException();
      }
    }

    /**
     * Looks up the name and value text views once per inflated row, so binding only has to set
     * text.
     */
    public static class DetailViewHolder extends RecyclerView.ViewHolder {

      public TextView nameView;
      public TextView valueView;

      public DetailViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.wifi_detail_name);
        valueView = itemView.findViewById(R.id.wifi_detail_value);
      }
    }
  }

}
