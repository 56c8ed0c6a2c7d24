/*
 * Finds each view the speed test screen uses inside a given view tree and stores it in the
 * matching field of a SpeedTestFragment, then sets all of those fields back to null in unbind().
 * The constructor does every lookup at once, in order, through ButterKnife's Utils, which throws
 * when an id is absent or a view has the wrong type, so the first failing lookup stops binding
 * with the earlier fields already set. unbind() works once per instance: it drops the stored
 * target before clearing, and a second call throws IllegalStateException.
 */
package com.gardatra.wificonnector.ui.speedtest;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gardatra.wifi.R;
import com.gardatra.wificonnector.ui.widget.DashBoardView;
import com.gardatra.wificonnector.ui.widget.DotView;

public class SpeedTestFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled; unbind() sets it to null, and that null is how a
   * repeated call is detected.
   */
  private SpeedTestFragment target;

  /**
   * source must be a view tree that holds every id below; the text argument of each lookup names
   * the field in the error raised when its id is not found.
   */
  public SpeedTestFragment_ViewBinding(SpeedTestFragment target, View source) {
    this.target = target;

    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appBarLayout'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbarContainer = Utils.findRequiredViewAsType(source, R.id.toolbar_container, "field 'toolbarContainer'", ViewGroup.class);
    // viewTest and viewResult are taken as plain View, so no type check is made on them; the same
    // holds for the three result rows and shareRow.
    target.viewTest = Utils.findRequiredView(source, R.id.view_test, "field 'viewTest'");
    target.viewResult = Utils.findRequiredView(source, R.id.view_result, "field 'viewResult'");
    target.dashBoardView = Utils.findRequiredViewAsType(source, R.id.dashBoardView, "field 'dashBoardView'", DashBoardView.class);
    target.downloadSpeedValue = Utils.findRequiredViewAsType(source, R.id.value_download_speed, "field 'downloadSpeedValue'", TextView.class);
    target.uploadSpeedValue = Utils.findRequiredViewAsType(source, R.id.value_upload_speed, "field 'uploadSpeedValue'", TextView.class);
    target.downloadSpeedUnit = Utils.findRequiredViewAsType(source, R.id.unit_download_speed, "field 'downloadSpeedUnit'", TextView.class);
    target.uploadSpeedUnit = Utils.findRequiredViewAsType(source, R.id.unit_upload_speed, "field 'uploadSpeedUnit'", TextView.class);
    target.latencyValue = Utils.findRequiredViewAsType(source, R.id.value_network_latency, "field 'latencyValue'", TextView.class);
    target.latencyUnit = Utils.findRequiredViewAsType(source, R.id.unit_network_latency, "field 'latencyUnit'", TextView.class);
    target.btnStop = Utils.findRequiredViewAsType(source, R.id.btn_stop, "field 'btnStop'", Button.class);
    target.latencySpeedProgress = Utils.findRequiredViewAsType(source, R.id.progress_latency, "field 'latencySpeedProgress'", ImageView.class);
    target.downloadSpeedProgress = Utils.findRequiredViewAsType(source, R.id.progress_download_speed, "field 'downloadSpeedProgress'", ImageView.class);
    target.uploadSpeedProgress = Utils.findRequiredViewAsType(source, R.id.progress_upload_speed, "field 'uploadSpeedProgress'", ImageView.class);
    target.resultLatency = Utils.findRequiredView(source, R.id.result_latency, "field 'resultLatency'");
    target.resultDownload = Utils.findRequiredView(source, R.id.result_download_speed, "field 'resultDownload'");
    target.resultUpload = Utils.findRequiredView(source, R.id.result_upload_speed, "field 'resultUpload'");
    // The cast is checked: if the view under testing_result_level is not a DotView, binding fails
    // here rather than when the field is first used.
    target.resultDownloadLevel = Utils.findRequiredViewAsType(source, R.id.testing_result_level, "field 'resultDownloadLevel'", DotView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.summary = Utils.findRequiredViewAsType(source, R.id.summary, "field 'summary'", TextView.class);
    target.resultDownloadTitle = Utils.findRequiredViewAsType(source, R.id.testing_result_title, "field 'resultDownloadTitle'", TextView.class);
    // The two upload fields are bound to the file_transfer_title and file_transfer_summary ids,
    // not to ids named after uploads, so these are the ids to keep when editing the layout.
    target.resultUploadTitle = Utils.findRequiredViewAsType(source, R.id.file_transfer_title, "field 'resultUploadTitle'", TextView.class);
    target.resultDownloadSummary = Utils.findRequiredViewAsType(source, R.id.testing_result_summary, "field 'resultDownloadSummary'", TextView.class);
    target.resultUploadSummary = Utils.findRequiredViewAsType(source, R.id.file_transfer_summary, "field 'resultUploadSummary'", TextView.class);
    target.shareRow = Utils.findRequiredView(source, R.id.share_row, "field 'shareRow'");
    target.shareButton = Utils.findRequiredViewAsType(source, R.id.share_button, "field 'shareButton'", Button.class);
    target.shareIcon = Utils.findRequiredViewAsType(source, R.id.share_icon, "field 'shareIcon'", ImageView.class);
    target.tryAnotherButton = Utils.findRequiredViewAsType(source, R.id.try_other_button, "field 'tryAnotherButton'", Button.class);
  }

  @Override
  public void unbind() {
    // The field is copied to a local and nulled first, so the fields below are cleared through the
    // local while any later call sees null and throws.
    SpeedTestFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment holds no references to views of the torn-down layout, and code that
    // reads these fields after unbind() gets null.
    target.appBarLayout = null;
    target.toolbar = null;
    target.toolbarContainer = null;
    target.viewTest = null;
    target.viewResult = null;
    target.dashBoardView = null;
    target.downloadSpeedValue = null;
    target.uploadSpeedValue = null;
    target.downloadSpeedUnit = null;
    target.uploadSpeedUnit = null;
    target.latencyValue = null;
    target.latencyUnit = null;
    target.btnStop = null;
    target.latencySpeedProgress = null;
    target.downloadSpeedProgress = null;
    target.uploadSpeedProgress = null;
    target.resultLatency = null;
    target.resultDownload = null;
    target.resultUpload = null;
    target.resultDownloadLevel = null;
    target.title = null;
    target.summary = null;
    target.resultDownloadTitle = null;
    target.resultUploadTitle = null;
    target.resultDownloadSummary = null;
    target.resultUploadSummary = null;
    target.shareRow = null;
    target.shareButton = null;
    target.shareIcon = null;
    target.tryAnotherButton = null;
  }
}
