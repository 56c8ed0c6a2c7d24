/*
 * Collects an SSID, a security type and a password, then hands a built Wi-Fi configuration to the
 * shared connection monitor and closes. When createIntent passes an access point, the SSID and
 * security come from that access point and their inputs are hidden, so at most a password is asked
 * for. Without an access point, the user types every value. The text watchers and the spinner
 * listener copy input into the ssid, password and security fields, and each change re-runs
 * updateDoneButton, so the Done button's state follows the latest values. onDoneClick reads those
 * same fields to pick a builder.
 */
package com.gardatra.wificonnector.ui.connect;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gardatra.core.common.wifi.config.WifiConfigBuilder;
import com.gardatra.lib.core.wifi.accesspoint.AccessPoint;
import com.gardatra.wifi.R;
import com.gardatra.wificonnector.ui.ToolbarActivity;
import com.gardatra.wificonnector.wifi.WifiConnectionMonitor;
import com.gardatra.wificonnector.model.WifiConfigurationExtra;

public class AddWifiActivity extends ToolbarActivity {

    /**
     * Writes the access point into its own Bundle and nests that bundle under one extra. onCreate
     * reads it back with getParcelableExtra, which works because Bundle is Parcelable.
     */
    public static Intent createIntent(Context context, AccessPoint accessPoint) {
        Intent intent = new Intent(context, AddWifiActivity.class);
        Bundle bundle = new Bundle();
        accessPoint.writeToBundle(bundle);
        intent.putExtra(EXTRA_ACCESS_POINT, bundle);
        return intent;
    }

    private static final String EXTRA_ACCESS_POINT = "EXTRA_ACCESS_POINT";
    @BindView(R.id.edit_ssid)
    EditText mEditSsid;
    @BindView(R.id.input_ssid)
    TextInputLayout mInputSsid;
    @BindView(R.id.edit_password)
    EditText mEditPassword;
    @BindView(R.id.input_password)
    TextInputLayout mInputPassword;
    @BindView(R.id.btn_done)
    Button mBtnDone;

    @BindView(R.id.frame_content)
    LinearLayout mFrameContent;
    @BindView(R.id.coordinator)
    CoordinatorLayout mCoordinator;

    @BindView(R.id.text_title)
    TextView mTitle;

    @BindView(R.id.spinner_security)
    Spinner mSpinnerSecurity;
    @BindView(R.id.checkbox_share)
    CheckBox mCheckBoxShare;

    /**
     * The SSID box's watcher keeps this in step with the box. It starts empty, so updateDoneButton
     * disables Done until text arrives, unless onCreate copies an access point's SSID in.
     */
    private String ssid = "";
    private int security = 0; // selected position of the security spinner
    /**
     * Mirrors the password box; updateDoneButton checks its length against the rule for the chosen
     * security.
     */
    private String password = "";

    /**
     * Null when the screen is opened for a typed network. In that case onDoneClick marks the
     * configuration as new and uses an invalid network id.
     */
    private AccessPoint accessPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_wifi);
        ButterKnife.bind(this);

        // A missing extra leaves accessPoint null and the screen in manual-entry mode. A bundle
        // that fails to rebuild ends the screen with an error toast before any view is set up.
        Bundle extra = getIntent().getParcelableExtra(EXTRA_ACCESS_POINT);
        if (extra != null) {
            try {
                accessPoint = new AccessPoint(this, extra);
            } catch (Exception e) {
                timber.log.Timber.e(e);
                finish();
                Toast.makeText(getApplicationContext(), R.string.msg_error_occur, Toast.LENGTH_SHORT).show();
                return;
            }
            // Copied here so the non-empty SSID rule in updateDoneButton passes even though the
            // SSID box is hidden.
            ssid = accessPoint.getSsid();
        }

        initViews();
    }

    private void initViews() {
        if (accessPoint != null) {
            mInputSsid.setVisibility(View.GONE);
            mTitle.setText(accessPoint.getSsid());
            // The access point's security value is used directly as the spinner position, and the
            // same integer drives the switch in onDoneClick, so the two numberings must stay
            // aligned.
            security = accessPoint.getSecurity();
            mSpinnerSecurity.setSelection(security);
            mSpinnerSecurity.setVisibility(View.GONE);
        }
        // Hidden first, then updatePasswordVisibility shows it again for any security other than
        // 0, so an open network never shows a password field.
        mInputPassword.setVisibility(View.GONE);
        mBtnDone.setEnabled(false);
        updatePasswordVisibility();
        updateDoneButton();

        // Each edit stores the full current text and re-checks Done; the before and after
        // callbacks are not needed for that.
        mEditSsid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ssid = s.toString();
                updateDoneButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEditPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                password = s.toString();
                updateDoneButton();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Picking a security type shows or hides the password field and re-checks Done under that
        // type's password rule.
        mSpinnerSecurity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                security = position;
                updatePasswordVisibility();
                updateDoneButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * With security 0 both the password field and the share checkbox are hidden; any other value
     * makes the password field visible.
     */
    private void updatePasswordVisibility() {
        if (security == 0) {
            mInputPassword.setVisibility(View.GONE);
            mCheckBoxShare.setVisibility(View.GONE);
        } else {
            mInputPassword.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Done is enabled only when the SSID is non-empty and the password suits the security
     * position: 0 needs none, 1 needs at least one character, 2 needs eight or more, and 3 never
     * enables it. For example, with security 2 a seven-character password keeps Done disabled, and
     * the eighth character enables it.
     */
    private void updateDoneButton() {
        if (ssid.length() == 0) {
            mBtnDone.setEnabled(false);
        } else if ((security == 1 && password.length() == 0)
                || (security == 2 && password.length() < 8)
                || (security == 3)) {
            mBtnDone.setEnabled(false);
        } else {
            mBtnDone.setEnabled(true);
        }
    }

    @OnClick(R.id.btn_done)
    void onDoneClick() {
        // A typed network is marked new and gets INVALID_NETWORK_ID. An existing access point
        // passes its own network id, although the open branch below never sets an id.
        boolean newNetwork = accessPoint == null;
        int networkId = accessPoint == null ? WifiConfiguration.INVALID_NETWORK_ID : accessPoint.getNetworkId();

        WifiConfiguration configuration;
        // Positions other than 0, 1 and 2 return without connecting or closing the screen;
        // updateDoneButton already keeps Done disabled for 3.
        switch (security) {
            case 0: // open
                configuration = WifiConfigBuilder.open()
                        .setNewNetwork(newNetwork)
                        .setSSID(ssid)
                        .build();
                break;
            case 1:
                configuration = WifiConfigBuilder.wep()
                        .setNewNetwork(newNetwork)
                        .setSSID(ssid)
                        .setPassword(password)
                        .setNetworkId(networkId)
                        .build();
                break;
            case 2:
                configuration = WifiConfigBuilder.wpa()
                        .setSSID(ssid)
                        .setNewNetwork(newNetwork)
                        .setPassword(password)
                        .setNetworkId(networkId)
                        .build();
                break;
            default:
                return;
        }

        String bssid = null;
        if (mCheckBoxShare.isChecked()) {
            if (accessPoint != null) {
                bssid = accessPoint.getBssid();
            }
        }

        // Open is reported as type 0 and any secured choice as 1. The result is set to OK and the
        // screen closes straight after the connect request, without waiting for the outcome.
        int type = security != 0 ? 1 : 0;
        WifiConfigurationExtra wifiConfigurationExtra
                = WifiConfigurationExtra.create(configuration, null, type);

        WifiConnectionMonitor.getInstance().connect(wifiConfigurationExtra);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * A click that reaches the root coordinator is handled as Back.
     */
    @OnClick(R.id.coordinator)
    void onRootViewClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
