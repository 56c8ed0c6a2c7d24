/*
 * Wires AddWifiActivity's view fields and its two click handlers to the views of an inflated
 * layout, and undoes that wiring on unbind. The constructor looks up each view by id and casts it
 * to the field's type. The Done button and the root coordinator also get click listeners that call
 * onDoneClick and onRootViewClick. Both of those views are kept in fields so that unbind can
 * remove their listeners.
 */
package com.gardatra.wificonnector.ui.connect;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gardatra.wifi.R;

public class AddWifiActivity_ViewBinding implements Unbinder {
  private AddWifiActivity target;

  private View doneButtonView;

  private View coordinatorView;

  public AddWifiActivity_ViewBinding(final AddWifiActivity target, View source) {
    this.target = target;

    View view;
    target.mEditSsid = Utils.findRequiredViewAsType(source, R.id.edit_ssid, "field 'mEditSsid'", EditText.class);
    target.mInputSsid = Utils.findRequiredViewAsType(source, R.id.input_ssid, "field 'mInputSsid'", TextInputLayout.class);
    target.mEditPassword = Utils.findRequiredViewAsType(source, R.id.edit_password, "field 'mEditPassword'", EditText.class);
    target.mInputPassword = Utils.findRequiredViewAsType(source, R.id.input_password, "field 'mInputPassword'", TextInputLayout.class);
    // The view is fetched once and reused for the field, the listener and the saved reference. A
    // missing or wrongly typed view fails here, and the quoted description appears in the error
    // message.
    view = Utils.findRequiredView(source, R.id.btn_done, "field 'mBtnDone' and method 'onDoneClick'");
    target.mBtnDone = Utils.castView(view, R.id.btn_done, "field 'mBtnDone'", Button.class);
    doneButtonView = view;
    // The debouncing listener drops rapid repeat taps, so a quick double tap on Done does not run
    // onDoneClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneClick();
      }
    });
    target.mFrameContent = Utils.findRequiredViewAsType(source, R.id.frame_content, "field 'mFrameContent'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.coordinator, "field 'mCoordinator' and method 'onRootViewClick'");
    target.mCoordinator = Utils.castView(view, R.id.coordinator, "field 'mCoordinator'", CoordinatorLayout.class);
    coordinatorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRootViewClick();
      }
    });
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'mTitle'", TextView.class);
    target.mSpinnerSecurity = Utils.findRequiredViewAsType(source, R.id.spinner_security, "field 'mSpinnerSecurity'", Spinner.class);
    target.mCheckBoxShare = Utils.findRequiredViewAsType(source, R.id.checkbox_share, "field 'mCheckBoxShare'", CheckBox.class);
  }

  /**
   * A second call throws because the first call cleared target. Afterwards the activity's view
   * fields are null, and neither clickable view calls back into the activity.
   */
  @Override
  public void unbind() {
    AddWifiActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditSsid = null;
    target.mInputSsid = null;
    target.mEditPassword = null;
    target.mInputPassword = null;
    target.mBtnDone = null;
    target.mFrameContent = null;
    target.mCoordinator = null;
    target.mTitle = null;
    target.mSpinnerSecurity = null;
    target.mCheckBoxShare = null;

    doneButtonView.setOnClickListener(null);
    doneButtonView = null;
    coordinatorView.setOnClickListener(null);
    coordinatorView = null;
  }
}
