/*
 * Binds the annotated view fields of ClubMenuLinearLayout to views found in a source view by id
 * and routes clicks on the six item containers to its onViewClicked. The constructor fails with an
 * exception if a required id is missing or has the wrong type. It keeps references to the
 * clickable containers so unbind can detach their listeners and clear every bound field; unbind
 * can run only once.
 */
package club.daltelio.widget;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import club.daltelio.R;

public class ClubMenuLinearLayout_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private ClubMenuLinearLayout target;

  /**
   * Kept, like the five fields below, only so unbind can remove the click listener attached in the
   * constructor.
   */
  private View homeClickTarget;

  private View categoriesClickTarget;

  private View lowestPriceClickTarget;

  private View cartClickTarget;

  private View accountClickTarget;

  private View videoClickTarget;

  /**
   * Looks up each view in source, which is the menu layout itself when it binds with
   * ButterKnife.bind(this).
   */
  @UiThread
  public ClubMenuLinearLayout_ViewBinding(ClubMenuLinearLayout target, View source) {
    this.target = target;

    target.homeView = Utils.findRequiredViewAsType(source, R.id.txt_home, "field 'homeView'", TextView.class);
    View view;
    // The description string names both the field and the click method, so a lookup failure
    // reports which binding needed the id.
    view = Utils.findRequiredView(source, R.id.home, "field 'home' and method 'onViewClicked'");
    target.home = Utils.castView(view, R.id.home, "field 'home'", FrameLayout.class);
    homeClickTarget = view;
    // A debouncing listener filters a rapid repeat click, which can arrive before the first click
    // has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Passes the clicked container so onViewClicked can pick the callback by its id.
        target.onViewClicked(clicked);
      }
    });
    target.categoriesView = Utils.findRequiredViewAsType(source, R.id.categories_text, "field 'categoriesView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.categories, "field 'categories' and method 'onViewClicked'");
    target.categories = Utils.castView(view, R.id.categories, "field 'categories'", FrameLayout.class);
    categoriesClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.lowestPriceView = Utils.findRequiredViewAsType(source, R.id.lowest_price_txt, "field 'lowestPriceView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.menu_lowest_price, "field 'menu_lowest_price' and method 'onViewClicked'");
    target.menu_lowest_price = Utils.castView(view, R.id.menu_lowest_price, "field 'menu_lowest_price'", FrameLayout.class);
    lowestPriceClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.cartView = Utils.findRequiredViewAsType(source, R.id.cart_text, "field 'cartView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cart, "field 'cart' and method 'onViewClicked'");
    target.cart = Utils.castView(view, R.id.cart, "field 'cart'", RelativeLayout.class);
    cartClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.accountView = Utils.findRequiredViewAsType(source, R.id.account_text, "field 'accountView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.account, "field 'account' and method 'onViewClicked'");
    target.account = Utils.castView(view, R.id.account, "field 'account'", FrameLayout.class);
    accountClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.videoTextView = Utils.findRequiredViewAsType(source, R.id.short_video_txt, "field 'videoTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.menu_short_video, "field 'videoView' and method 'onViewClicked'");
    target.videoView = Utils.castView(view, R.id.menu_short_video, "field 'videoView'", FrameLayout.class);
    videoClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // These two views only get field bindings and have no click handler.
    target.ly_tab_content = Utils.findRequiredViewAsType(source, R.id.ly_tab_content, "field 'ly_tab_content'", LinearLayout.class);
    // The border id comes from com.ixrera.R, not club.daltelio.R.
    target.border = Utils.findRequiredView(source, com.ixrera.R.id.border, "field 'border'");
  }

  /**
   * Takes the target and nulls it before clearing fields, so any later unbind call throws
   * IllegalStateException instead of touching a released view.
   */
  @Override
  @CallSuper
  public void unbind() {
    ClubMenuLinearLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.homeView = null;
    target.home = null;
    target.categoriesView = null;
    target.categories = null;
    target.lowestPriceView = null;
    target.menu_lowest_price = null;
    target.cartView = null;
    target.cart = null;
    target.accountView = null;
    target.account = null;
    target.videoTextView = null;
    target.videoView = null;
    target.ly_tab_content = null;
    target.border = null;

    // Removing the listeners drops the anonymous classes that capture target, so the containers no
    // longer hold a reference to the menu layout.
    homeClickTarget.setOnClickListener(null);
    homeClickTarget = null;
    categoriesClickTarget.setOnClickListener(null);
    categoriesClickTarget = null;
    lowestPriceClickTarget.setOnClickListener(null);
    lowestPriceClickTarget = null;
    cartClickTarget.setOnClickListener(null);
    cartClickTarget = null;
    accountClickTarget.setOnClickListener(null);
    accountClickTarget = null;
    videoClickTarget.setOnClickListener(null);
    videoClickTarget = null;
  }
}
