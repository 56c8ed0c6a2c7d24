/*
 * Shows a swipeable onboarding flow of three illustrated screens and then an agreement page, drawn
 * edge to edge behind translucent system bars. onCreate builds the page models once, and an inline
 * pager adapter turns each into a view by its type. The agreement checkbox state is kept in a
 * field, survives recreation through the saved-instance bundle and gates the accept button.
 * Accepting stores the agreement flag, clears the image memory cache and, after a short delay,
 * opens the main screen in a fresh task.
 */
package com.gardatra.wificonnector.ui.onboarding;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.WindowInsetsCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pixelcan.inkpageindicator.InkPageIndicator;
import com.gardatra.wifi.R;
import com.gardatra.wificonnector.glide.GlideApp;
import com.gardatra.wificonnector.settings.PreferenceStore;
import com.gardatra.wificonnector.ui.MainActivity;
import com.gardatra.wificonnector.ui.ToolbarActivity;
import com.gardatra.wificonnector.ui.onboarding.item.AgreementOnboardItem;
import com.gardatra.wificonnector.ui.onboarding.item.ScreenOnboardItem;
import com.gardatra.wificonnector.ui.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OnboardingActivity extends ToolbarActivity {
  /**
   * Page models in display order; empty until onCreate fills it, and read by the adapter for page
   * count and per-position type.
   */
  List<Object> items = Collections.emptyList();

  /**
   * Held in a field so the same instance can be posted and later removed; a new method reference
   * would not match for removeCallbacks.
   */
  Runnable openMainRunnable = this::openMainActivity;

  @BindView(R.id.onboarding_view)
  ConstraintLayout constraintLayout;
  @BindView(R.id.top_background)
  ImageView topBackground;
  @BindView(R.id.view_pager)
  ViewPager viewPager;
  @BindView(R.id.pager_indicator)
  InkPageIndicator indicatorView;

  /**
   * Last insets given to the pager; null until the first dispatch, which applyInsetsPadding treats
   * as nothing to apply.
   */
  WindowInsetsCompat insets;

  /**
   * Checked on first launch; on recreation onCreate overwrites it from the bundle.
   */
  boolean agreementChecked = true;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_onboarding);
    ButterKnife.bind(this);

    if (savedInstanceState != null) {
      agreementChecked = savedInstanceState.getBoolean("STATE_KEY_AGREEMENT_CHECKED");
    }

    items = new ArrayList<>(4);
    items.add(ScreenOnboardItem.create(getString(R.string.onboard_title_1), "file:///android_asset/images/il_onboarding_page1.png"));
    items.add(ScreenOnboardItem.create(getString(R.string.onboard_title_2), "file:///android_asset/images/il_onboarding_page2.png"));
    items.add(ScreenOnboardItem.create(getString(R.string.onboard_title_3), "file:///android_asset/images/il_onboarding_page3.png"));
    items.add(AgreementOnboardItem.create("https://baidu.com"));

    GlideApp.with(this)
      .load("file:///android_asset/images/il_onboarding_top.png")
      .dontTransform()
      .into(topBackground);

    // Translucent bar colours need API 21; the layout flags let content draw under both bars, so
    // the listeners below handle insets by hand.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getWindow().setStatusBarColor(0x33000000);
      getWindow().setNavigationBarColor(0x33000000);
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    constraintLayout.setFitsSystemWindows(true);
    viewPager.setFitsSystemWindows(true);
    indicatorView.setFitsSystemWindows(true);
    topBackground.setFitsSystemWindows(true);
    // Pass-through listeners replace these views' own inset handling, so they add no padding and
    // the background stays under the bars.
    ViewCompat.setOnApplyWindowInsetsListener(constraintLayout, (v, insets) -> insets);
    ViewCompat.setOnApplyWindowInsetsListener(topBackground, (v, insets) -> insets);

    // Insets become padding on each page rather than on the pager, and are cached because pages
    // added later need them too.
    ViewCompat.setOnApplyWindowInsetsListener(viewPager, (v, insets) -> {
      OnboardingActivity.this.insets = insets;
      applyInsetsPadding(viewPager, insets);

      return insets;
    });
    // The adapter adds pages lazily, so each new child is padded with the cached insets; removal
    // needs nothing.
    viewPager.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
      @Override
      public void onChildViewAdded(View parent, View child) {
        applyInsetsPadding(viewPager, OnboardingActivity.this.insets);
      }

      @Override
      public void onChildViewRemoved(View parent, View child) {

      }
    });

    // Lifts the indicator above the navigation bar through its bottom margin.
    ViewCompat.setOnApplyWindowInsetsListener(indicatorView, (v, insets) -> {
      ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) indicatorView.getLayoutParams();
      layoutParams.bottomMargin = insets.getSystemWindowInsetBottom();
      return insets;
    });
    viewPager.setClipToPadding(false);

    // A limit of 3 on each side with four pages keeps every created page alive, so the agreement
    // page is not rebuilt while swiping.
    viewPager.setOffscreenPageLimit(3);
    viewPager.setAdapter(new PagerAdapter() {
      @Override
      public int getCount() {
        return items.size();
      }

      // Adds the inflated page to the container itself and returns that view as the page key; an
      // unknown model type throws.
      @Override
      public Object instantiateItem(ViewGroup container, int position) {
        Object object = items.get(position);
        View page;
        if (object instanceof ScreenOnboardItem) {
          ScreenOnboardItem screenItem = (ScreenOnboardItem) object;
          page = LayoutInflater.from(container.getContext()).inflate(R.layout.list_item_onboarding_screen, container, false);
          container.addView(page);

          ImageView pageImage = page.findViewById(R.id.page_image);
          TextView pageTitle = page.findViewById(R.id.page_title);
          pageTitle.setText(screenItem.getTitle());

          GlideApp.with(container)
            .load(screenItem.getImage())
            .circleCrop()
            .into(pageImage);
        } else if (object instanceof AgreementOnboardItem) {
          page = LayoutInflater.from(container.getContext()).inflate(R.layout.list_item_onboarding_agreement, container, false);
          container.addView(page);

          TextView pageView = page.findViewById(R.id.page_view_agreement);
          CheckBox pageCheckbox = page.findViewById(R.id.page_checkbox);
          Button pageButton = page.findViewById(R.id.page_button);
          ImageView pageIcon = page.findViewById(R.id.page_icon);

          // State is applied before the listener is attached, so restoring does not trigger it;
          // jumping drawables skips the check animation.
          pageCheckbox.setChecked(agreementChecked);
          pageCheckbox.jumpDrawablesToCurrentState();
          pageButton.setOnClickListener(v -> acceptAgreement());
          pageButton.setEnabled(pageCheckbox.isChecked());

          GlideApp.with(container)
            .load(R.mipmap.ic_launcher)
            .circleCrop()
            .into(pageIcon);

          // Writes back to the field so onSaveInstanceState saves the latest choice, and keeps the
          // button enabled only while checked.
          pageCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            agreementChecked = isChecked;
            pageButton.setEnabled(isChecked);
          });
          pageView.setOnClickListener(v -> openAgreementPage());
        } else {
          throw new IllegalStateException("Unknown type=" + object.getClass().getSimpleName());
        }

        return page;
      }

      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
      }

      // POSITION_NONE makes a data change rebuild every page instead of reusing it.
      @Override
      public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
      }

      @Override
      public boolean isViewFromObject(View view, Object object) {
        return view == object;
      }
    });

    indicatorView.setViewPager(viewPager);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean("STATE_KEY_AGREEMENT_CHECKED", agreementChecked);
  }

  /**
   * Drops a still-pending navigation so it cannot open the main screen after this activity is
   * gone.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    viewPager.removeCallbacks(openMainRunnable);
  }

  /**
   * Removing first means repeated taps within the 200 ms delay leave only one navigation queued;
   * the preference is written at once.
   */
  private void acceptAgreement() {
    viewPager.removeCallbacks(openMainRunnable);
    viewPager.postDelayed(openMainRunnable, 200);

    PreferenceStore.getInstance().setUserAgreementAgreed(true);
    GlideApp.getGlide(this).clearMemory();
  }

  /**
   * These flags clear the existing task, so the main screen stands alone and back does not return
   * to onboarding.
   */
  private void openMainActivity() {
    Intent intent = new Intent(this, MainActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(intent);
  }

  private void openAgreementPage() {
    Intent intent = new Intent(this, WebViewActivity.class);
    intent.setData(Uri.parse("https://api.m.qq.com/f/aggrement?id=36"));
    startActivity(intent);
  }

  /**
   * Pads every current child on all four sides by the system-window insets; with a 24 px top inset
   * and 48 px bottom inset each page gets top 24, bottom 48. Null insets leave children untouched.
   */
  private void applyInsetsPadding(ViewGroup layout, WindowInsetsCompat insets) {
    if (insets == null) {
      return;
    }

    int childCount = layout.getChildCount();
    for (int i = 0; i < childCount; i++) {
      layout.getChildAt(i).setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
    }

  }
}
