/*
 * Bottom menu bar view that inflates a fixed set of six menu items, shows only those named in a
 * per-country tab list read from stored A/B test JSON, and forwards taps to a listener. Call
 * refresh() to load that list and set visibility; before it, getTabSize() is 0 and the cart and
 * account badges do not exist, so count updates are dropped. setSelectMenu marks one label
 * selected and swaps between a light scheme and a dark scheme used for the video tab, and
 * isTabSelected reads that selected flag back.
 */
package club.daltelio.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import club.daltelio.R;
import club.daltelio.baselibrary.country.CountryUtils;
import club.daltelio.baselibrary.model.ABTestData;
import club.daltelio.baselibrary.model.Identifier;
import club.daltelio.baselibrary.model.Tabbar;
import club.daltelio.baselibrary.utils.DensityUtils;
import club.daltelio.baselibrary.utils.JsonUtil;
import club.daltelio.baselibrary.utils.PreferenceStorageUtils;
import club.daltelio.baselibrary.utils.SDK26Utils;
import club.daltelio.baselibrary.utils.ScreenUtils;
import club.daltelio.baselibrary.widget.BadgeTextView;
import club.daltelio.ui.main.MainPageTab;

import java.util.ArrayList;
import java.util.List;

public class ClubMenuLinearLayout extends LinearLayout {

    @BindView(R.id.txt_home)
    TextView homeView;
    @BindView(R.id.home)
    FrameLayout home;
    @BindView(R.id.categories_text)
    TextView categoriesView;
    @BindView(R.id.categories)
    FrameLayout categories;
    @BindView(R.id.lowest_price_txt)
    TextView lowestPriceView;
    @BindView(R.id.menu_lowest_price)
    FrameLayout menu_lowest_price;
    @BindView(R.id.cart_text)
    TextView cartView;
    @BindView(R.id.cart)
    RelativeLayout cart;
    @BindView(R.id.account_text)
    TextView accountView;
    @BindView(R.id.account)
    FrameLayout account;

    @BindView(R.id.short_video_txt)
    TextView videoTextView;
    @BindView(R.id.menu_short_video)
    FrameLayout videoView;

    @BindView(R.id.ly_tab_content)
    LinearLayout ly_tab_content;
    @BindView(com.ixrera.R.id.border)
    View border;




    /**
     * Created by initCartBadge only when the tab list contains "cart"; stays null otherwise, which
     * makes setCartCount a no-op.
     */
    BadgeTextView cartBadge;
    BadgeTextView accountBadge;

    /**
     * Tab ids from the last loadTabs call; after loadTabs it is never empty, and its size feeds
     * the badge margin math through getTabSize.
     */
    private List<Identifier> identifiers = new ArrayList<>();
    /**
     * Labels of the items made visible by the last refreshMenuItems, in tab-list order;
     * setSelectMenu clears selection only on these.
     */
    private List<TextView> menuTextViews = new ArrayList<>();
    /**
     * All six item containers, filled once in initView so refreshMenuItems can hide every item
     * before showing the configured ones.
     */
    private List<View> menuViews = new ArrayList<>();


    public ClubMenuLinearLayout(Context context) {
        this(context, null);
    }

    public ClubMenuLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors chain here, so initView runs exactly once whichever constructor
     * inflates the view.
     */
    public ClubMenuLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initAccountBadge() {
        accountBadge = new BadgeTextView(getContext(), accountView);
        accountBadge.setTextSize(10);
        accountBadge.setBadgePosition(2);
        int menuTextSize = getTabSize();
        // Horizontal margin is half of one tab's share of the screen width minus 24dp, in integer
        // pixels: with a 1080px screen, 5 tabs and a density of 3, 1080 / 10 = 108, then 108 - 72
        // = 36px. The divisor is at least 2 because identifiers is already filled when this runs.
        accountBadge.setMargins(ScreenUtils.getScreenWidth() / (menuTextSize * 2) - DensityUtils.dipToPx(getContext(), 24), DensityUtils.dipToPx(getContext(), 2));
    }

    private void initCartBadge() {
        cartBadge = new BadgeTextView(getContext(), cartView);
        cartBadge.setTextSize(10);
        cartBadge.setBadgePosition(2);
        int menuTextSize = getTabSize();
        // Same margin rule as the account badge: half a tab width minus 24dp horizontally, 2dp
        // vertically.
        cartBadge.setMargins(ScreenUtils.getScreenWidth() / (menuTextSize * 2) - DensityUtils.dipToPx(getContext(),24), DensityUtils.dipToPx(getContext(), 2));
    }


    /**
     * Hides every item, then shows and records the label of each id in identifiers; ids that match
     * no case are skipped, and a repeated id adds its label to menuTextViews twice.
     */
    private void refreshMenuItems() {
        for (View menuView : menuViews) {
            menuView.setVisibility(View.GONE);
        }
        menuTextViews.clear();
        for (Identifier identifier : identifiers) {
            switch (identifier.getIdentifier()) {
                case "home":
                    menuTextViews.add(homeView);
                    home.setVisibility(View.VISIBLE);
                    break;
                case "category":
                    menuTextViews.add(categoriesView);
                    categories.setVisibility(View.VISIBLE);
                    break;
                case "prime":
                    menuTextViews.add(lowestPriceView);
                    menu_lowest_price.setVisibility(View.VISIBLE);
                    break;
                case "cart":
                    menuTextViews.add(cartView);
                    cart.setVisibility(View.VISIBLE);
                    // The badge is built here rather than in initView because its margin needs the
                    // final tab count, which is only known once loadTabs has run; every refresh
                    // builds a new badge.
                    initCartBadge();
                    break;
                case "user_center":
                    menuTextViews.add(accountView);
                    account.setVisibility(View.VISIBLE);
                    initAccountBadge();
                    break;
                case "video":
                    menuTextViews.add(videoTextView);
                    videoView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Picks the tab list from the parsed A/B data by current country code, for example "fr" takes
     * tabbar.getFr() and any unlisted code takes getDefault(). Missing JSON data, a missing tabbar
     * or an empty list all end in the fixed fallback below.
     */
    private void loadTabs() {
        String abTestDataJson = PreferenceStorageUtils.getInstance().getAbTestData();
        ABTestData abTestData = JsonUtil.getInstance().parseJson(abTestDataJson, ABTestData.class);

        // Cleared first so repeated refresh calls replace the list instead of appending to it.
        identifiers.clear();
        if (abTestData != null) {
            Tabbar tabbar = abTestData.getTabbar();
            if (tabbar != null) {
                switch (CountryUtils.getCurrentCountryCode()) {
                    case "de":
                        identifiers.addAll(tabbar.getDe());
                        break;
                    case "fr":
                        identifiers.addAll(tabbar.getFr());
                        break;
                    case "au":
                        identifiers.addAll(tabbar.getAu());
                        break;
                    default:
                        identifiers.addAll(tabbar.getDefault());
                        break;
                }
            }
        }
        // Fallback of five tabs; "video" is not among them, so the video item stays hidden unless
        // the stored configuration names it.
        if (identifiers.isEmpty()) {
            identifiers.add(new Identifier("home"));
            identifiers.add(new Identifier("category"));
            identifiers.add(new Identifier("prime"));
            identifiers.add(new Identifier("cart"));
            identifiers.add(new Identifier("user_center"));
        }
    }

    private void initView(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        Configuration newConfiguration = new Configuration(configuration);
        //设置默认语言
        newConfiguration.setLocale(SDK26Utils.getDefaultLocale());
        // These resources come from a copy of the current configuration with only the locale
        // replaced; they are used just for the label strings below, while the layout itself is
        // inflated with the original context.
        Resources resources = context.createConfigurationContext(newConfiguration).getResources();
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.main_menu, this);
        // Must follow inflate, since binding looks the ids up among the children just added; until
        // then every bound field is null.
        ButterKnife.bind(this);
        homeView.setText(resources.getString(R.string.menu_home));
        categoriesView.setText(resources.getString(R.string.menu_categories));
        // This label is a literal rather than a string resource, so it does not follow the locale;
        // videoTextView gets no text here and keeps whatever the layout sets.
        lowestPriceView.setText("Ixrera");
        cartView.setText(resources.getString(R.string.menu_cart));
        accountView.setText(resources.getString(R.string.menu_account));

        // Order here does not matter: this list is only used to hide every item at the start of
        // refreshMenuItems.
        menuViews.add(home);
        menuViews.add(categories);
        menuViews.add(menu_lowest_price);
        menuViews.add(cart);
        menuViews.add(account);
        menuViews.add(videoView);
    }

    /**
     * A count of zero or less hides the badge with INVISIBLE rather than GONE, so it keeps its
     * place in the layout.
     */
    private void setAccountCount(int count) {
        if (accountBadge != null) {
            if (count > 0) {
                accountBadge.setVisibility(VISIBLE);
                accountBadge.setCircleText(count);
            } else {
                accountBadge.setVisibility(INVISIBLE);
            }
        }
    }

    private void setCartCount(int count) {
        if (cartBadge != null) {
            if (count > 0) {
                cartBadge.setVisibility(VISIBLE);
                cartBadge.setCircleText(count);
            } else {
                cartBadge.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * loadTabs must run first, since refreshMenuItems and the badge margins read the identifiers
     * it fills.
     */
    public void refresh() {
        loadTabs();
        refreshMenuItems();
    }

    public int getTabSize() {
        return identifiers.size();
    }

    /**
     * Only the Cart and Account tabs carry badges; other tabs are ignored.
     */
    public void updateTabCount(MainPageTab tab, boolean isLogin, int count) {
        switch (tab) {
            case Cart:
                setCartCount(count);
                break;
            case Account:
                setAccountCount(count);
                break;
            default:
                break;
        }
    }

    /**
     * Bound to the item containers, not their labels; each id maps to one listener callback, and a
     * click with no listener set is dropped.
     */
    @OnClick({R.id.cart, R.id.home, R.id.categories, R.id.account, R.id.menu_lowest_price, R.id.menu_short_video})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.home:
                if (listener != null) {
                    listener.onHomeClick();
                }
                break;
            case R.id.categories:
                if (listener != null) {
                    listener.onCategoriesClick();
                }
                break;
            case R.id.menu_lowest_price:
                if (listener != null) {
                    listener.onLowestPriceClick();
                }
                break;
            case R.id.cart:
                if (listener != null) {
                    listener.onCartClick();
                }
                break;
            case R.id.account:
                if (listener != null) {
                    listener.onAccountClick();
                }
                break;
            case R.id.menu_short_video:
                if (listener != null) {
                    listener.onVideoClick();
                }
                break;
            default:
                break;
        }
    }

    private ClubMenuListener listener;

    public void setListener(ClubMenuListener listener) {
        this.listener = listener;
    }

    /**
     * Clears selection on the visible labels, applies either the light scheme or, for Video, the
     * dark one, then selects the label for the given tab. For Home this gives white backgrounds,
     * state-list label colors, untinted icons and the normal video icon; for Video it gives black
     * backgrounds, one flat color for every label and icon, and the selected video icon.
     */
    public void setSelectMenu(MainPageTab tab) {
        // The flat color used for every label and icon tint in the dark video scheme.
        int tv_color_black = ContextCompat.getColor(getContext(), R.color.color_aaaaaa);
        // Color state list used in the light scheme, so a label's color follows its selected flag.
        ColorStateList tv_color_ss = ContextCompat.getColorStateList(getContext(),R.color.menu_txt_color);

        for (TextView textView : menuTextViews) {
            textView.setSelected(false);
        }

        TextView selectedTextView = null;
        // Runs for every tab other than Video, so leaving the video tab undoes the dark styling
        // applied in the Video case.
        if (tab != MainPageTab.Video) {
            ly_tab_content.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
            border.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_e6e6e6));

            homeView.setTextColor(tv_color_ss);
            categoriesView.setTextColor(tv_color_ss);
            accountView.setTextColor(tv_color_ss);
            cartView.setTextColor(tv_color_ss);
            videoTextView.setTextColor(tv_color_ss);

            // Index 1 is the top compound drawable; clearing its tint list removes the tint set in
            // the Video case, and each label needs a top drawable from the layout for this call to
            // work.
            homeView.getCompoundDrawables()[1].setTintList(null);
            cartView.getCompoundDrawables()[1].setTintList(null);
            categoriesView.getCompoundDrawables()[1].setTintList(null);
            accountView.getCompoundDrawables()[1].setTintList(null);
            // The video icon is swapped for a different drawable rather than tinted like the other
            // four.
            videoTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, AppCompatResources.getDrawable(getContext(), R.drawable.ic_video), null, null);
        }

        // Because the loop above already cleared selection on every label in menuTextViews, these
        // early returns can only fire for a label outside that list; any tab value not handled
        // here leaves every label unselected.
        switch (tab) {
            case Home:
                if (homeView.isSelected()) {
                    return;
                }
                selectedTextView = homeView;
                break;
            case Category:
                if (categoriesView.isSelected()) {
                    return;
                }
                selectedTextView = categoriesView;
                break;
            case Cart:
                if (cartView.isSelected()) {
                    return;
                }
                selectedTextView = cartView;
                break;
            case Account:
                if (accountView.isSelected()) {
                    return;
                }
                selectedTextView = accountView;
                break;
            case Video:
                if (videoTextView.isSelected()) {
                    return;
                }
                ly_tab_content.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
                border.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
                selectedTextView = videoTextView;

                homeView.setTextColor(tv_color_black);
                categoriesView.setTextColor(tv_color_black);
                accountView.setTextColor(tv_color_black);
                cartView.setTextColor(tv_color_black);
                videoTextView.setTextColor(tv_color_black);

                homeView.getCompoundDrawables()[1].setTint(tv_color_black);
                categoriesView.getCompoundDrawables()[1].setTint(tv_color_black);
                accountView.getCompoundDrawables()[1].setTint(tv_color_black);
                cartView.getCompoundDrawables()[1].setTint(tv_color_black);
                videoTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, AppCompatResources.getDrawable(getContext(), R.drawable.ic_video_select), null, null);
                break;
            default:
                break;
        }

        if (selectedTextView != null) {
            selectedTextView.setSelected(true);
        }
    }

    /**
     * Reads the selected flag that setSelectMenu sets; tabs without a case here return false.
     */
    public boolean isTabSelected(MainPageTab tab) {
        switch (tab) {
            case Home:
                if (homeView.isSelected()) {
                    return true;
                }
                break;
            case Category:
                if (categoriesView.isSelected()) {
                    return true;
                }
                break;

            case Cart:
                if (cartView.isSelected()) {
                    return true;
                }
                break;
            case Account:
                if (accountView.isSelected()) {
                    return true;
                }
                break;

            case Video:
                if (videoTextView.isSelected()) {
                    return true;
                }
                break;
            default:
                break;
        }

        return false;
    }


    /**
     * One callback per menu item, called from onViewClicked when the matching container is tapped.
     */
    public interface ClubMenuListener {
        void onHomeClick();

        void onLowestPriceClick();

        void onCategoriesClick();

        void onAccountClick();

        void onCartClick();

        void onVideoClick();
    }
}
