/*
 * React Native view that shows a Banner of media items with a tab-style title indicator and a 3D
 * button. Only the ThemedReactContext constructor inflates the layout. Once titles and mediaBeans
 * are assigned, setup wires up the banner and its listeners and then builds it. Full-screen moves
 * the banner out of this view into the activity's content frame, and reattachBanner moves it back.
 * Whether the indicator and 3D button show depends on the current item's type, the progress bar
 * events, VideoPlayerUtils.isBlocked and the enable flags.
 */
package com.reactlibrary;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.reactlibrary.bannerlib.Banner;
import com.reactlibrary.bannerlib.bean.MediaBean;
import com.reactlibrary.playerlib.inter.listener.OnButton3DClickListener;
import com.reactlibrary.playerlib.inter.listener.OnFullScreenListener;
import com.reactlibrary.playerlib.inter.listener.OnProgressBarShowListener;
import com.reactlibrary.playerlib.utils.VideoPlayerUtils;

import java.util.List;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView;

public class PDVideoView extends FrameLayout {

    Banner banner;
    LinearLayout button3D;
    MagicIndicator magicIndicator;
    ViewGroup indicatorContainer;
    /**
     * Must be set before setup, which reads the size of both lists. mediaBeans may be longer than
     * titles, a case handled in onPageSelected.
     */
    public List<String> titles;
    public List<MediaBean> mediaBeans;
    private ThemedReactContext reactContext;
    /**
     * onTransform clears this in its full-screen case and sets it again for type 1003 items. While
     * it is false, showButton3D does nothing.
     */
    private boolean button3DEnabled = true;
    /**
     * This helper holds the selected-page state of this instance's indicator.
     */
    private FragmentContainerHelper navigatorHelper = new FragmentContainerHelper();
    public boolean indicatorEnabled = true;
    /**
     * When true, the 3D button is offered for every item type except 1001, not only for type 1003.
     */
    public boolean forceEnable3D = false;
    /**
     * The activity's android.R.id.content frame. The banner is parented here while full-screen,
     * which is what isFullScreen tests.
     */
    private ViewGroup contentView;
    /**
     * Set to false when the banner reports the progress bar shown and to true when it reports it
     * hidden. onEnterFullScreen reads it for type 1001 items.
     */
    private boolean progressBarVisible = true;
    private void initViews(ThemedReactContext reactContext) {
        this.reactContext = reactContext;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this view as root attaches the layout's views to it, so the findViewById
        // calls below search them.
        View view = inflater.inflate(R.layout.custom_adapter_banner, this);
        banner = view.findViewById(R.id.banner);
        magicIndicator = view.findViewById(R.id.magicIndicator);
        indicatorContainer = view.findViewById(R.id.indicator);
        button3D = view.findViewById(R.id.go3DButton);
        // The full-screen parent is looked up once, here, from the activity that VideoPlayerUtils
        // returns for the React context.
        contentView = VideoPlayerUtils.getActivity(reactContext).findViewById(android.R.id.content);
        // Resets the helper to the first page without animation.
        navigatorHelper.handlePageSelected(0, false);
    }

    private void remeasure() {
        // Posting defers the pass to the next turn of the UI message loop. It measures with the
        // view's current width and height as exact sizes and lays out at the current bounds,
        // printing any exception rather than throwing it.
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.EXACTLY));
                    layout(getLeft(), getTop(), getRight(), getBottom());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Constructors without a ThemedReactContext skip initViews, so banner, button3D and the
     * indicator stay null. The null-checked methods then return defaults, but setup needs the
     * ThemedReactContext constructor.
     */
    public PDVideoView(@NonNull Context context) {
        super(context);
    }

    public PDVideoView(@NonNull ThemedReactContext context) {
        super(context);
        initViews(context);
    }

    public PDVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PDVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void reattachBanner() {
        try {
            // The banner is removed from the content frame first, because a view that still has a
            // parent cannot be added elsewhere. Errors are printed and swallowed.
            contentView.removeView(banner);
            addView(banner);
            banner.restoreNormalMode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setup() {
        banner.setThemedReactContext(reactContext);
        banner.setRNRootView(this);
        banner.setIndicatorMode(2);
        banner.addMedia(mediaBeans);
        banner.setPageLimit(mediaBeans.size());
        banner.setIndicatorGravity(7);
        banner.setTitles(titles);

        // With fewer than two titles, or with indicatorEnabled false, the indicator stays GONE and
        // initIndicator never runs, so navigatorHelper has no indicator attached.
        if (titles.size() > 1 && indicatorEnabled) {
            magicIndicator.setVisibility(View.VISIBLE);
            initIndicator();
        } else {
            magicIndicator.setVisibility(View.GONE);
        }

        banner.setOnFullScreenListener(new OnFullScreenListener() {

            // Shows the indicator unless the current item is type 1001 and progressBarVisible is
            // true. Shows the 3D button only for a non-1001 item that is type 1003 or when
            // forceEnable3D is set. Then moves the banner back into this view.
            @Override
            public void onEnterFullScreen() {
                if (mediaBeans.get(getCurrentPosition()).getType() != 1001 || !progressBarVisible) {
                    showIndicator();
                }
                if (mediaBeans.get(getCurrentPosition()).getType() == 1003 || forceEnable3D) {
                    if (mediaBeans.get(getCurrentPosition()).getType() != 1001) {
                        showButton3D();
                    } else {
                        hideButton3D();
                    }
                } else {
                    hideButton3D();
                }
                reattachBanner();
            }

            @Override
            public void onScreenModeChanged(int orientation) {
                // Tells the banner to enter full-screen for the given orientation, moves it from
                // its current parent into the content frame, and hides the indicator and the 3D
                // button.
                hideIndicator();
                banner.enterFullScreen(orientation);
                ((ViewGroup) banner.getParent()).removeView(banner);
                contentView.addView(banner);
                hideButton3D();
            }
        });
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With more items than titles, positions 0 and 1 select titles 0 and 1, and any
                // later position selects the last title. For example, with 5 items and 3 titles,
                // position 4 selects title 2.
                if (mediaBeans.size() > titles.size()) {
                    if (position == 0) {
                        navigatorHelper.handlePageSelected(0);
                    } else if (position == 1) {
                        navigatorHelper.handlePageSelected(1);
                    } else {
                        navigatorHelper.handlePageSelected(titles.size() - 1);
                    }
                } else {
                    navigatorHelper.handlePageSelected(position);
                }
                // The indicator shows for non-1001 items. It hides for type 1001 items or whenever
                // VideoPlayerUtils reports blocked.
                if (mediaBeans.get(position).getType() != 1001 && !VideoPlayerUtils.isBlocked()) {
                    showIndicator();
                } else {
                    hideIndicator();
                }
                if (!VideoPlayerUtils.isBlocked()) {
                    if (mediaBeans.get(position).getType() == 1003 || forceEnable3D) {
                        if (mediaBeans.get(getCurrentPosition()).getType() != 1001) {
                            showButton3D();
                        } else {
                            hideButton3D();
                        }
                    } else {
                        hideButton3D();
                    }
                } else {
                    hideButton3D();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        banner.setOnProgressBarShowListener(new OnProgressBarShowListener() {
            @Override
            public void onProgressBarShow() {
                // For type 1001 items the indicator follows the progress bar, appearing and hiding
                // with it, unless blocked.
                if (mediaBeans.get(banner.getCurrentPosition()).getType() == 1001 && !VideoPlayerUtils.isBlocked()) {
                    showIndicator();
                }
                progressBarVisible = false;
            }

            @Override
            public void onProgressBarHide() {
                if (mediaBeans.get(banner.getCurrentPosition()).getType() == 1001 && !VideoPlayerUtils.isBlocked()) {
                    hideIndicator();
                }
                progressBarVisible = true;
            }
        });
        banner.setOnButton3DClickListener(new OnButton3DClickListener() {
            @Override
            public void onButton3DClick() {
                if (!VideoPlayerUtils.isBlocked()) {
                    // The event name ends with this view's React id, so JavaScript can tell
                    // instances apart. When blocked, the full-screen listener runs instead of an
                    // event being emitted.
                    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("cfVideoJump3D" + getId(), null);

                } else {
                    banner.fullScreenListener.onEnterFullScreen();
                }
            }
        });

        button3D.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The layout's button routes through the banner's listener, so both click paths
                // share the blocked check above.
                banner.button3DClickListener.onButton3DClick();
            }
        });
        // build is called last, after the media, titles and all listeners are set on the banner.
        banner.build();
    }

    /**
     * Builds one clickable title per entry in titles. A click updates the helper and
     * switches the banner to that index.
     */
    public void initIndicator() {
        if (magicIndicator != null) {
            magicIndicator.setBackgroundResource(R.drawable.round_indicator_bg);
            CommonNavigator commonNavigator = new CommonNavigator(getContext());
            commonNavigator.setAdapter(new CommonNavigatorAdapter() {

                @Override
                public int getCount() {
                    return titles.size();
                }

                @Override
                public IPagerTitleView getTitleView(Context context, final int index) {
                    ClipPagerTitleView clipPagerTitleView = new ClipPagerTitleView(context);
                    clipPagerTitleView.setText(titles.get(index));
                    clipPagerTitleView.setTextSize(UIUtil.dip2px(context, 13));
                    clipPagerTitleView.setTextColor(Color.WHITE);
                    clipPagerTitleView.setClipColor(Color.WHITE);
                    clipPagerTitleView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A title click moves the indicator through the helper and then
                            // switches the banner to the same index.
                            navigatorHelper.handlePageSelected(index);
                            if (banner != null) {
                                banner.switchTo(index);
                            }
                        }
                    });
                    return clipPagerTitleView;
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {
                    LinePagerIndicator indicator = new LinePagerIndicator(context);
                    float lineHeight = context.getResources().getDimension(R.dimen.common_navigator_height);
                    indicator.setLineHeight(lineHeight);
                    // A corner radius of half the line height gives the line fully rounded ends.
                    indicator.setRoundRadius(lineHeight / 2);
                    indicator.setColors(Color.parseColor("#FF8C00"));
                    return indicator;
                }
            });
            magicIndicator.setNavigator(commonNavigator);
            // Attaching the indicator lets every navigatorHelper.handlePageSelected call,
            // including those in onPageSelected, move it.
            navigatorHelper.attachMagicIndicator(magicIndicator);
        }
    }

    public void hideButton3D() {
        if (button3D != null) {
            button3D.setVisibility(GONE);
        }
    }

    public boolean isFullScreen() {
        if (banner != null) {
            // True only while the banner's parent is the content frame, that is, between
            // onScreenModeChanged and reattachBanner.
            return banner.getParent() == contentView;
        }
        return false;
    }

    public void showButton3D() {
        if (button3D != null) {
            // Both banner.hasCustomItem and button3DEnabled must be true; otherwise the current
            // visibility is left as it is rather than hidden.
            if (banner.hasCustomItem && button3DEnabled) {
                button3D.setVisibility(VISIBLE);
            }
        }
    }

    public int getCurrentPosition() {
        if (banner != null) {
            return banner.getCurrentPosition();
        }
        return 0;
    }

    public String getUrl() {
        if (banner != null) {
            return banner.getUrl();
        }
        return null;
    }

    public void hideIndicator() {
        if (magicIndicator != null) {
            magicIndicator.setVisibility(GONE);
            ((RelativeLayout.LayoutParams) button3D.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ((RelativeLayout.LayoutParams) button3D.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
            ((RelativeLayout.LayoutParams) button3D.getLayoutParams()).removeRule(RelativeLayout.CENTER_VERTICAL);
            // Setting the same params object again makes the changed rules take effect.
            button3D.setLayoutParams(button3D.getLayoutParams());
            indicatorContainer.setVisibility(GONE);
        }
    }

    public void stopBanner() {
        if (banner != null) {
            banner.releaseVideo();
        }
    }

    public void onTransform(float width, float height, double fullScreenFactor) {

        banner.applySizes(width, height, fullScreenFactor);

        // A nonzero fullScreenFactor with both indicatorEnabled and forceEnable3D off disables the
        // 3D button. Otherwise a type 1003 current item enables and shows it, and any other item
        // leaves button3DEnabled as it was.
        if (fullScreenFactor != 0.0 && !indicatorEnabled && !forceEnable3D) {
            button3DEnabled = false;
            hideButton3D();
        } else if (mediaBeans.get(getCurrentPosition()).getType() == 1003) {
            button3DEnabled = true;
            if (mediaBeans.get(getCurrentPosition()).getType() == 1003) {
                showButton3D();
            }
        }
    }

    public void showIndicator() {
        if (magicIndicator != null && indicatorEnabled) {
            magicIndicator.setVisibility(VISIBLE);
            ((RelativeLayout.LayoutParams) button3D.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
            ((RelativeLayout.LayoutParams) button3D.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            button3D.setLayoutParams(button3D.getLayoutParams());
            indicatorContainer.setVisibility(VISIBLE);
        }
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        remeasure();
    }

    public void setAspectRatio(int aspectRatio) {
        if (banner != null) {
            banner.setAspectRatio(aspectRatio);
        }
    }

    public boolean isVideoPlaying() {
        if (banner != null) {
            return banner.isVideoPlaying();
        }
        return false;
    }

    public void pause() {
        if (banner != null) {
            banner.disableAutoPlay();
        }
    }
}
