/*
 * Binds the four view fields of the onboarding screen by id from a source view, and clears them
 * again on unbind.
 */
package com.gardatra.wificonnector.ui.onboarding;

import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pixelcan.inkpageindicator.InkPageIndicator;
import com.gardatra.wifi.R;

public class OnboardingActivity_ViewBinding implements Unbinder {
  private OnboardingActivity target;

  /**
   * Each lookup throws, naming the field, when the id is absent or the view is of another type;
   * fields assigned before a failing lookup stay set.
   */
  public OnboardingActivity_ViewBinding(OnboardingActivity target, View source) {
    this.target = target;

    target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.onboarding_view, "field 'constraintLayout'", ConstraintLayout.class);
    target.topBackground = Utils.findRequiredViewAsType(source, R.id.top_background, "field 'topBackground'", ImageView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.indicatorView = Utils.findRequiredViewAsType(source, R.id.pager_indicator, "field 'indicatorView'", InkPageIndicator.class);
  }

  /**
   * Only one unbind is allowed: the target is cleared first so a second call throws, and nulling
   * the fields drops the view references.
   */
  @Override
  public void unbind() {
    OnboardingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.constraintLayout = null;
    target.topBackground = null;
    target.viewPager = null;
    target.indicatorView = null;
  }
}
