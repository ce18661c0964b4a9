/*
 * Shows a horizontally scrolling strip of media (one video, images, custom items and web pages)
 * inside a React Native screen, and switches it between a sized-down strip and a full-screen
 * pager. Callers add entries with addMedia, set the React context and root view, then call build,
 * which turns each entry into a prebuilt child view and hands that list to a RecyclerView adapter
 * that uses each position as its own view type. Drag scrolling, tab taps and scrollToItem all go
 * through setCurrentItem and onPageSelected, which keep currentPosition, the video/image tabs, the
 * indicators and video play/pause in step. applySizes, restoreNormalMode and enterFullScreen share
 * itemWidth, pageSpacing, scaleRatio and the snap helper to move between the two display modes,
 * and JS events are named by suffixing the root view id.
 */
package com.reactlibrary.bannerlib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.facebook.react.uimanager.ThemedReactContext;
import com.reactlibrary.R;
import com.reactlibrary.bannerlib.bean.MediaBean;
import com.reactlibrary.bannerlib.view.BannerWebView;
import com.reactlibrary.bannerlib.view.MyRecyclerView;
import com.reactlibrary.photoview.PhotoView;
import com.reactlibrary.playerlib.controller.PDVideoPlayerController;
import com.reactlibrary.playerlib.inter.listener.OnButton3DClickListener;
import com.reactlibrary.playerlib.inter.listener.OnFullScreenListener;
import com.reactlibrary.playerlib.inter.listener.OnProgressBarShowListener;
import com.reactlibrary.playerlib.manager.VideoPlayerManager;
import com.reactlibrary.playerlib.player.PDVideoPlayer;
import com.reactlibrary.playerlib.utils.VideoLogUtil;
import com.reactlibrary.playerlib.utils.VideoPlayerUtils;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * FrameLayout that inflates bannerLayoutRes into itself and finds its recycler, tab bar,
 * indicators and overlay views by id, so a replacement layout must provide the same ids.
 */
public class Banner extends FrameLayout {

    public String logTag = "banner";
    private Context context;

    private MyRecyclerView recyclerView;
    /**
     * Holds ViewPager scroll-state constants mapped from RecyclerView states; onScrolled only
     * changes the position while this equals 1 (ViewPager.SCROLL_STATE_DRAGGING).
     */
    private int scrollState;
    private BannerPagerAdapter adapter;
    private LinearLayout circleIndicator;
    private TextView insideNumIndicator;

    private FrameLayout fullScreenLayout;
    private LinearLayout indicatorInside;
    private TextView numIndicator;
    private ImageView defaultImage;
    /**
     * Fallback size for all four indicator dimensions, e.g. a 1080 px wide screen gives 1080 / 80
     * = 13 px.
     */
    private int defaultIndicatorSize;
    private LinearLayout go3DButton;

    private int indicatorWidth;
    private int indicatorHeight;
    private int selectedIndicatorWidth;
    private int selectedIndicatorHeight;
    private int indicatorMargin = 5;
    /**
     * Modes 1, 4 and 5 drive image indicators in onPageSelected; mode 2 drives the "n/total" text
     * in numIndicator.
     */
    private int indicatorMode = 1;
    /**
     * -1 means circleIndicator keeps the gravity from the layout; setIndicatorGravity sets a real
     * value that updateView applies.
     */
    private int indicatorGravity = -1;
    private int selectedIndicatorDrawable = R.drawable.custom_video_gray_radius;
    private int unselectedIndicatorDrawable = R.drawable.custom_video_white_radius;
    private int bannerLayoutRes = R.layout.custom_video_banner;

    /**
     * Only grows, through addMedia; setImageList, onPageSelected and enterFullScreen index into
     * it, so it must hold at least one entry before those run.
     */
    private List<MediaBean> mediaList;
    /**
     * One prebuilt view per media entry; its index is both the adapter position and the view type,
     * so it must stay in the same order as mediaList.
     */
    private List<View> itemViews;


    /**
     * Position whose indicator is shown selected; starting at 1 maps to indicator index (1 - 1 +
     * n) % n = 0.
     */
    private int lastPosition = 1;
    /**
     * Code read by applyScaleType (0, 1 or 3); setAspectRatio overwrites it.
     */
    private int scaleType = 0;
    private DisplayMetrics displayMetrics;
    public OnFullScreenListener fullScreenListener;

    public boolean hasVideo = false;
    public Boolean hasCustomItem = false;
    public boolean hasWebItem = false;

    private ThemedReactContext reactContext;
    private View rnRootView;
    /**
     * Player built for the last type-1001 entry; while it is null the play/pause block in
     * onPageSelected ends in its catch.
     */
    private PDVideoPlayer videoPlayer;
    private OnProgressBarShowListener progressBarShowListener;
    private TextView videoText;
    private TextView imageText;
    private View videoLine;
    private View imageLine;
    private LinearLayout videoTab;
    private LinearLayout imageTab;
    private LinearLayout tabLayout;
    private RelativeLayout containerLayout;
    /**
     * Pixel width of each item in the sized-down strip, starting at the screen width; scrollToItem
     * multiplies it with pageSpacing to get scroll offsets.
     */
    private int itemWidth;
    private int screenWidth;

    private List<ImageView> indicatorViews;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Index of the last type-1004 entry; updateView scrolls there instead of to 0 when a web item
     * exists.
     */
    private int webItemPosition = 0;

    /**
     * Attached while items fill the view so a drag settles on one page, and detached in the
     * sized-down strip so it scrolls freely.
     */
    private PagerSnapHelper snapHelper = new PagerSnapHelper();
    public OnButton3DClickListener button3DClickListener;
    /**
     * When true, taps on type-1003 items go to button3DClickListener instead of the full-screen
     * listener.
     */
    public boolean button3DClickEnabled = true;
    /**
     * 0 means items fill the view with no highlight; any other value, set by applySizes, means the
     * sized-down strip with the highlight border shown.
     */
    private double scaleRatio = 0.0;
    /**
     * Stays null unless set; when set before build it is also passed to the new video player.
     */
    public Integer aspectRatio;
    /**
     * Must be set before enterFullScreen, which reads its size to decide whether the tab bar
     * shows.
     */
    private List<String> titles;
    /**
     * Padding (2 dp) that makes room for the highlight border around an item.
     */
    private int highlightPadding = 0;
    /**
     * -1 means no item is highlighted.
     */
    private int highlightedPosition = -1;
    public boolean autoPlay = true;
    public boolean autoReplay = false;
    /**
     * Pixel margin placed before each item in the sized-down strip.
     */
    private int pageSpacing = 0;

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The lists and defaultIndicatorSize must exist before initView, because readAttributes uses
     * defaultIndicatorSize as its fallback and initView clears itemViews.
     */
    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        new ArrayList<>();
        this.mediaList = new ArrayList<>();
        this.itemViews = new ArrayList<>();
        indicatorViews = new ArrayList<>();
        displayMetrics = context.getResources().getDisplayMetrics();
        defaultIndicatorSize = displayMetrics.widthPixels / 80;
        highlightPadding = VideoPlayerUtils.dp2px(context, 2);
        initView(context, attrs);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // While the first item is current, each layout request also posts relayout, which forces a
        // measure and layout pass at the current size.
        if (getCurrentPosition() == 0) {
            relayout();
        }
    }

    /**
     * Creates the adapter on the first build and only notifies it on later ones, then sets the
     * starting position.
     */
    private void updateView() {
        if (adapter == null) {
            adapter = new BannerPagerAdapter();
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        recyclerView.setFocusable(true);
        // A web item becomes the starting page, and onPageSelected runs for it so tabs, indicators
        // and video state match.
        if (hasWebItem && itemViews.size() > webItemPosition) {
            recyclerView.scrollToPosition(webItemPosition);
            onPageSelected(webItemPosition);
        } else {
            recyclerView.scrollToPosition(0);
        }
        if (this.indicatorGravity != -1) {
            circleIndicator.setGravity(indicatorGravity);
        }
    }

    /**
     * Without attributes the indicator sizes stay 0, since their defaults are only assigned here.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) return;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Banner);
        indicatorWidth = typedArray.getDimensionPixelSize(R.styleable.Banner_indicator_width, defaultIndicatorSize);
        indicatorHeight = typedArray.getDimensionPixelSize(R.styleable.Banner_indicator_height, defaultIndicatorSize);
        selectedIndicatorWidth = typedArray.getDimensionPixelSize(R.styleable.Banner_indicator_selected_width, defaultIndicatorSize);
        selectedIndicatorHeight = typedArray.getDimensionPixelSize(R.styleable.Banner_indicator_selected_height, defaultIndicatorSize);
        indicatorMargin = typedArray.getDimensionPixelSize(R.styleable.Banner_indicator_margin, 5);
        selectedIndicatorDrawable = typedArray.getResourceId(R.styleable.Banner_indicator_drawable_selected, R.drawable.custom_video_gray_radius);
        unselectedIndicatorDrawable = typedArray.getResourceId(R.styleable.Banner_indicator_drawable_unselected, R.drawable.custom_video_white_radius);
        typedArray.getInt(R.styleable.Banner_scroll_time, 200);
        bannerLayoutRes = typedArray.getResourceId(R.styleable.Banner_banner_layout, bannerLayoutRes);
        // The TypedArray must be recycled after all reads.
        typedArray.recycle();
    }

    /**
     * Clears itemViews so a repeated build does not append a second copy of every view, then sets
     * the tab state and 3D button from the first entry.
     */
    private void resetIndicators() {
        itemViews.clear();
        if (mediaList.get(0).getType() == 1001) {
            setBannerIndicatorVisibility(false);
        } else {
            setBannerIndicatorVisibility(true);
        }
        if (mediaList.get(0).getType() == 1003) {
            go3DButton.setVisibility(VISIBLE);
        } else {
            go3DButton.setVisibility(GONE);
        }
        if (indicatorMode == 2) {
            // Five entries give "1/5".
            numIndicator.setText("1/" + mediaCount);
        }
    }

    private int mediaCount = 0;

    /**
     * Every item gets mSpacing as its left margin and only the last also gets it on the right,
     * e.g. size 300 and spacing 10 make items 310 px wide and the last one 320 px.
     */
    private void resizeItems(int size, int mSpacing) {
        for (int i = 0; i < itemViews.size(); i++) {
            View itemView = itemViews.get(i);
            int space = 0;
            if (i == itemViews.size() - 1) {
                space = mSpacing;
            }
            if (itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).setMargins(mSpacing, 0, space, 0);
            }
            itemView.getLayoutParams().height = size;
            itemView.getLayoutParams().width = size;
            itemView.setLayoutParams(itemView.getLayoutParams());
        }
        // Goes through the overridden requestLayout, so a strip sized while at position 0 also
        // gets a posted relayout.
        requestLayout();
        // The recycler takes the item height so the strip hugs the resized items.
        recyclerView.getLayoutParams().height = size;
        recyclerView.setLayoutParams(recyclerView.getLayoutParams());
        recyclerView.invalidate();
    }

    /**
     * Reapplies the stored scaleType to image items, restoring what setAllScaleType overrode.
     */
    private void applyScaleTypes() {
        if (itemViews != null) {
            for (View itemView : itemViews) {
                if (itemView instanceof ImageView) {
                    setScaleType(itemView);
                }
            }
        }
    }

    /**
     * Changed only by setCurrentItem; read by the tabs, scrolling and mode switches.
     */
    private int currentPosition = 0;

    /**
     * Serves the prebuilt itemViews; because getItemViewType returns the position,
     * onCreateViewHolder receives the index of the view to wrap.
     */
    public class BannerPagerAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewHolder viewHolder = new ViewHolder(itemViews.get(viewType));
            // Each prebuilt view can only have one parent, so its holder must not be recycled and
            // rebound to another position.
            viewHolder.setIsRecyclable(false);
            return viewHolder;
        }


        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        }


        @Override
        public int getItemCount() {
            return itemViews.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * readAttributes must run before inflating, because the banner_layout attribute can replace
     * bannerLayoutRes.
     */
    private void initView(Context context, @Nullable AttributeSet attrs) {
        itemViews.clear();
        readAttributes(context, attrs);
        LayoutInflater.from(context).inflate(bannerLayoutRes, this, true);
        containerLayout = findViewById(R.id.bannerContainer);
        defaultImage = findViewById(R.id.bannerDefaultImage);
        recyclerView = findViewById(R.id.bannerViewPager);
        circleIndicator = findViewById(R.id.circleIndicator);
        indicatorInside = findViewById(R.id.indicatorInside);
        numIndicator = findViewById(R.id.numIndicator);
        insideNumIndicator = findViewById(R.id.numIndicatorInside);
        fullScreenLayout = findViewById(R.id.fl_full);
        tabLayout = findViewById(R.id.tabLayout);
        go3DButton = findViewById(R.id.go3DButton);

        // A tap on this view asks the listener for onEnterFullScreen, if a listener is set.
        findViewById(R.id.iv_closed).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullScreenListener != null) {
                    fullScreenListener.onEnterFullScreen();
                }
            }
        });
        videoLine = findViewById(R.id.line_video);
        imageLine = findViewById(R.id.line_image);
        videoTab = findViewById(R.id.ll_video);
        videoText = findViewById(R.id.tv_video);
        imageTab = findViewById(R.id.ll_image);
        imageText = findViewById(R.id.tv_image);
        videoLine = findViewById(R.id.line_video);
        imageLine = findViewById(R.id.line_image);
        imageTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // From the video at 0 the image tab jumps to position 1; from any other position
                // it stays where it is.
                int position = getCurrentPosition() == 0 ? 1 : getCurrentPosition();
                recyclerView.scrollToPosition(position);
                onPageSelected(position);
            }
        });
        videoTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The video tab always returns to position 0.
                recyclerView.scrollToPosition(0);
                onPageSelected(0);
            }
        });


        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Snapping starts attached; applySizes detaches it when scaleRatio is nonzero.
        snapHelper.attachToRecyclerView(recyclerView);

        // Both widths start at the screen width; applySizes later replaces itemWidth.
        itemWidth = screenWidth = VideoPlayerUtils.getScreenWidth(context);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

                // Only idle and dragging are mapped, so during settling scrollState keeps its last
                // value.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        scrollState = ViewPager.SCROLL_STATE_IDLE;
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        scrollState = ViewPager.SCROLL_STATE_DRAGGING;
                        break;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only while scrollState is 1 does scrolling change the position and emit events.
                if (scrollState == 1) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int position1 = layoutManager.findFirstCompletelyVisibleItemPosition();
                    // -1 means no item is fully visible, e.g. midway between two full-width pages,
                    // so nothing changes until one is.
                    if (position1 == -1) {
                        return;
                    }
                    // Acting only on a new position keeps one event per page change.
                    if (getCurrentPosition() != position1) {
                        setCurrentItem(position1);
                        WritableMap event = Arguments.createMap();
                        event.putInt("position", position1);
                        // reactContext and rnRootView must be set before the user can scroll,
                        // since the event name takes the root view id.
                        reactContext.getJSModule(RCTDeviceEventEmitter.class)
                                .emit("cfVideoScroll" + rnRootView.getId(), event);
                        onPageSelected(getCurrentPosition());
                    }
                }
            }
        });
    }


    /**
     * 设置高亮边距
     */
    private void setItemHighlight(int position, boolean highlight) {
        // Padding and background change only when the top padding differs from the wanted state,
        // which avoids repeated redraws; -1 means there is nothing to change.
        if (position == -1) return;
        View itemView = itemViews.get(position);
        if (highlight) {
            if (itemView.getPaddingTop() != highlightPadding) {
                itemView.setPadding(highlightPadding, highlightPadding, highlightPadding, highlightPadding);
                itemView.setBackgroundResource(R.drawable.shape_yellow);
                itemView.postInvalidate();
            }
        } else {
            if (itemView.getPaddingTop() != 0) {
                itemView.setPadding(0, 0, 0, 0);
                itemView.setBackground(null);
                itemView.postInvalidate();
            }
        }
    }

    /**
     * Main-thread handler for scrolls delayed until after the current layout pass.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Builds a PhotoView with the stored scale type and starts its image load; if the host
     * Activity is destroyed or finishing the view is returned without a load, since Glide.with
     * rejects destroyed activities.
     */
    private View createItemView(int position, MediaBean data) {
        PhotoView fullScreenImageView = new PhotoView(context);
        setScaleType(fullScreenImageView);
        if (context instanceof Activity && isActivityDestroyed((Activity) context)) {
            return fullScreenImageView;
        }
        try {
            // Position 0 loads at high priority with the cover as a thumbnail; other positions
            // load at normal priority with a failure listener.
            if (position == 0) {
                RequestBuilder<Drawable> rep = Glide.with(context)
                        .load(Uri.parse(data.getUrl()))
                        .override(Target.SIZE_ORIGINAL)
                        .placeholder(R.drawable.custom_video_dd)
                        .priority(Priority.HIGH);
                if (data.getCover() != null) {
                    // onlyRetrieveFromCache means the cover thumbnail appears only when it is
                    // already cached and never triggers a network load.
                    GlideUrl glideUrl = new GlideUrl(Uri.parse(data.getCover()).toString(), Headers.DEFAULT);
                    rep.thumbnail(Glide.with(context)
                            .load(glideUrl)
                            .onlyRetrieveFromCache(true)
                            .override(Target.SIZE_ORIGINAL)
                            .optionalFitCenter());
                }
                rep.into(fullScreenImageView);
            } else {
                Glide.with(context)
                        .load(Uri.parse(data.getUrl()))
                        .priority(Priority.NORMAL)
                        .placeholder(R.drawable.custom_video_dd)
                        .override(Target.SIZE_ORIGINAL)
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                                WritableMap event = Arguments.createMap();
                                event.putString("url", model.toString());
                                event.putInt("code", -1);
                                event.putString("message", exception.getMessage());
                                reactContext.getJSModule(RCTDeviceEventEmitter.class)
                                        .emit("cfVideoFailedImage" + rnRootView.getId(), event);
                                onPageSelected(getCurrentPosition());
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(fullScreenImageView);
            }
            RecyclerView.LayoutParams fullParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // An item built at the highlighted position starts with the highlight padding and
            // border.
            if (highlightedPosition == position) {
                fullScreenImageView.setPadding(highlightPadding, highlightPadding, highlightPadding, highlightPadding);
                fullScreenImageView.setBackgroundResource(R.drawable.shape_yellow);
            }
            fullScreenImageView.setLayoutParams(fullParams);
        } catch (Exception e) {
            // The view is still returned after an exception, possibly without layout params or
            // image.
            e.printStackTrace();
        }
        return fullScreenImageView;
    }


    /**
     * 重绘当前布局
     */
    private void relayout() {
        // Posted so it runs after the current pass, measuring with EXACTLY specs at the current
        // width and height and laying out at the same bounds.
        post(new Runnable() {
            @Override
            public void run() {
                measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getHeight(),
                                MeasureSpec.EXACTLY));
                layout(getLeft(), getTop(), getRight(), getBottom());
            }
        });
    }


    /**
     * Applies the given code without changing the stored scaleType, so applyScaleTypes can restore
     * it later.
     */
    private void setAllScaleType(int scaleType) {
        if (itemViews != null) {
            for (View view : itemViews) {
                if (view instanceof ImageView) {
                    applyScaleType(view, scaleType);
                }
            }
        }
    }


    /**
     * 底部导航栏文案
     */
    private void setBannerIndicatorVisibility(boolean status) {
        // true marks the image tab active and, in mode 2, shows the number indicator; false marks
        // the video tab active and hides it.
        int visible = status ? VISIBLE : GONE;
        if (indicatorMode == 2) {
            numIndicator.setVisibility(visible);
        }
        if (status) {
            imageText.setTextColor(Color.WHITE);
            videoText.setTextColor(Color.parseColor("#cccccc"));
            videoLine.setVisibility(GONE);
            imageLine.setVisibility(VISIBLE);
        } else {
            imageText.setTextColor(Color.parseColor("#cccccc"));
            videoText.setTextColor(Color.WHITE);
            videoLine.setVisibility(VISIBLE);
            imageLine.setVisibility(GONE);
        }
    }

    /**
     * Builds one view per entry into itemViews by type: 1001 becomes the video player, 1003 a
     * tappable image for the 3D action, 1004 a web view, and any other type a tappable image.
     */
    private void setImageList(List<MediaBean> mediaList) {
        // With no entries only the default image shows and no item views are built.
        if (mediaList == null || mediaList.size() <= 0) {
            defaultImage.setVisibility(VISIBLE);
            Log.e(logTag, "The image data set is empty.");
            return;
        }
        defaultImage.setVisibility(GONE);
        resetIndicators();
        // Iterates mediaCount, which addMedia sets to the size of the accumulated list.
        for (int i = 0; i < mediaCount; i++) {
            MediaBean imageInfo = mediaList.get(i);
            if (imageInfo.getType() == 1001) {
                hasVideo = true;
                // autoPlay and autoReplay are read now, so later changes must go through
                // disableAutoPlay or setAutoReplay to reach this player.
                videoPlayer = new PDVideoPlayer(reactContext, null, 0, imageInfo.getCover(), autoPlay, autoReplay);
                videoPlayer.setRNRootView(rnRootView);
                videoPlayer.setUp(imageInfo.getUrl(), null);
                videoPlayer.setPlayerType(111);
                videoPlayer.initPlayer();

                // Only an aspect ratio set before build reaches the player here; setAspectRatio
                // covers later changes.
                if (this.aspectRatio != null) {
                    videoPlayer.setAspectRatio(aspectRatio);
                }
                PDVideoPlayerController controller = new PDVideoPlayerController(reactContext, false);
                controller.setRNRootView(rnRootView);
                controller.setImage(imageInfo.getCover());
                // Forwards the controller's progress-bar events, so progressBarShowListener must
                // be set before they fire.
                controller.setOnProgressBarShowListener(new OnProgressBarShowListener() {
                    @Override
                    public void onProgressBarShow() {
                        progressBarShowListener.onProgressBarShow();
                    }

                    @Override
                    public void onProgressBarHide() {
                        progressBarShowListener.onProgressBarHide();
                    }
                });
                videoPlayer.setController(controller);
                // Forwards full-screen events to fullScreenListener, which must be set before the
                // player raises them.
                videoPlayer.setOnEnterFullScreenListener(new OnFullScreenListener() {
                    @Override
                    public void onEnterFullScreen() {
                        fullScreenListener.onEnterFullScreen();
                    }

                    @Override
                    public void onScreenModeChanged(int position) {
                        fullScreenListener.onScreenModeChanged(position);
                    }
                });
                videoPlayer.preload(imageInfo.getUrl());
                RecyclerView.LayoutParams fullParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                videoPlayer.setLayoutParams(fullParams);
                itemViews.add(videoPlayer);
            } else if (imageInfo.getType() == 1003) {
                // Copies the loop index into a variable the click listener can capture, since i
                // itself changes.
                int xxx = i;
                hasCustomItem = true;
                final View fullScreenImageView = createItemView(i, imageInfo);
                fullScreenImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (button3DClickEnabled) {
                            button3DClickListener.onButton3DClick();
                        } else {
                            if (fullScreenListener != null) {
                                // When VideoPlayerUtils.isBlocked() is true a tap asks for
                                // onEnterFullScreen; otherwise it reports the tapped item index
                                // through onScreenModeChanged.
                                if (VideoPlayerUtils.isBlocked()) {
                                    fullScreenListener.onEnterFullScreen();
                                } else {
                                    fullScreenListener.onScreenModeChanged(xxx);
                                }
                            }
                        }
                    }
                });
                itemViews.add(fullScreenImageView);
            } else if (imageInfo.getType() == 1004) {
                this.webItemPosition = i;
                BannerWebView bannerWebView = new BannerWebView(context);
                // A failed page load emits a retry event to JS with no payload; the Kotlin
                // callback returns null as its Unit value.
                bannerWebView.setLoadEventWhenFail(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        reactContext.getJSModule(RCTDeviceEventEmitter.class)
                                .emit("cfCoolShowRetry" + rnRootView.getId(), null);
                        return null;
                    }
                });
                bannerWebView.loadPage(imageInfo.getUrl());
                // The cover URL is used as the page's loading background.
                bannerWebView.setLoadingBg(imageInfo.getCover());
                RecyclerView.LayoutParams fullParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                bannerWebView.setLayoutParams(fullParams);
                hasWebItem = true;
                hasCustomItem = true;
                itemViews.add(bannerWebView);
            } else {
                int xxx = i;
                final View fullScreenImageView = createItemView(i, imageInfo);
                fullScreenImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fullScreenListener != null) {
                            if (VideoPlayerUtils.isBlocked()) {
                                fullScreenListener.onEnterFullScreen();
                            } else {
                                fullScreenListener.onScreenModeChanged(xxx);
                            }
                        }
                    }
                });
                itemViews.add(fullScreenImageView);
            }

        }
    }


    /**
     * Uses the stored scaleType, which setAspectRatio can change.
     */
    private void setScaleType(View itemView) {
        applyScaleType(itemView, scaleType);
    }

    /**
     * Undoes resizeItems: every item fills the view with no margins and the recycler takes the
     * full height.
     */
    private void resetItemSize() {
        for (int i = 0; i < itemViews.size(); i++) {
            View itemView = itemViews.get(i);
            int size = ViewGroup.LayoutParams.MATCH_PARENT;
            if (itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).setMargins(0, 0, 0, 0);
            }
            itemView.getLayoutParams().height = size;
            itemView.getLayoutParams().width = size;
            itemView.setLayoutParams(itemView.getLayoutParams());
        }
        recyclerView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        recyclerView.setLayoutParams(recyclerView.getLayoutParams());
        recyclerView.invalidate();
    }


    /**
     * Reports whether the Activity is destroyed or finishing, in which case createItemView skips
     * starting an image load.
     */
    public static boolean isActivityDestroyed(Activity activity) {
        if (Build.VERSION.SDK_INT >= 17) {
            return activity.isDestroyed() || activity.isFinishing();
        } else {
            return activity.isDestroyed() || activity.isFinishing() || activity.isChangingConfigurations();
        }
    }

    /**
     * Codes 0, 1 and 3 map to FIT_CENTER, CENTER_CROP and FIT_XY; any other code, or a view that
     * is not an ImageView, is left unchanged.
     */
    private void applyScaleType(View itemView, int scaleType) {
        if (itemView instanceof ImageView) {
            ImageView imageView = (ImageView) itemView;
            switch (scaleType) {
                case 0:
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    break;
                case 1:
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
                case 3:
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Leaves full screen: with a nonzero scaleRatio it rebuilds the sized-down strip from the
     * stored itemWidth and pageSpacing without snapping and restores the highlight, otherwise it
     * only takes the player out of scale mode.
     */
    public void restoreNormalMode() {
        if (scaleRatio != 0) {
            snapHelper.attachToRecyclerView(null);
            resizeItems(itemWidth, pageSpacing);
            setItemHighlight(highlightedPosition, true);
            if (videoPlayer != null) {
                videoPlayer.enterScaleMode();
            }
        } else {
            if (videoPlayer != null) {
                videoPlayer.exitScaleMode();
            }
        }

        VideoPlayerUtils.setFullScreen(false);
        fullScreenLayout.setVisibility(GONE);
        tabLayout.setVisibility(VISIBLE);
        containerLayout.setBackgroundColor(Color.TRANSPARENT);
        if (videoPlayer != null) {
            videoPlayer.exitFullScreen();
        }
        recyclerView.setBackgroundColor(Color.WHITE);
        // Item sizes just changed, so the current item is scrolled back into view.
        recyclerView.scrollToPosition(getCurrentPosition());
        applyScaleTypes();
        // Pinch zoom is allowed only in full screen.
        for (View itemView : itemViews) {
            if (itemView instanceof PhotoView) {
                ((PhotoView) itemView).setZoomable(false);
            }
        }
    }


    /**
     * Clears the old highlight and stores the new position; the border shows only while scaleRatio
     * is nonzero, and a stored position is shown later by applySizes or restoreNormalMode.
     */
    public void highlightItem(int position) {
        if (highlightedPosition != -1) {
            setItemHighlight(highlightedPosition, false);
        }
        highlightedPosition = position;
        if (highlightedPosition != -1) {
            if (scaleRatio == 0) {
                setItemHighlight(position, false);
            } else {
                setItemHighlight(position, true);
            }
        }
    }


    /**
     * Read by build and onPageSelected, so it should be set before build; returns this for
     * chaining.
     */
    public Banner setIndicatorMode(int indicatorMode) {
        this.indicatorMode = indicatorMode;

        return this;
    }

    /**
     * null until the first build creates the adapter.
     */
    public BannerPagerAdapter getAdapter() {
        if (adapter != null) {
            return adapter;
        } else {
            return null;
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public String getUrl() {
        if (videoPlayer != null) {
            return videoPlayer.getUrl();
        }
        return null;
    }

    /**
     * Sizes arrive in dp and are converted by VideoPlayerUtils.dp2px; scaleRatio 0 turns snapping
     * on and the highlight off, any other value turns snapping off and the highlight on.
     */
    public void applySizes(float itemWidth, float space, double scaleRatio) {
        if (scaleRatio == 0) {
            if (videoPlayer != null) {
                videoPlayer.exitScaleMode();
            }
            snapHelper.attachToRecyclerView(recyclerView);
            setItemHighlight(highlightedPosition, false);
        } else {
            if (videoPlayer != null) {
                videoPlayer.enterScaleMode();
            }
            snapHelper.attachToRecyclerView(null);
            setItemHighlight(highlightedPosition, true);
        }
        int size = VideoPlayerUtils.dp2px(context, itemWidth);
        int mSpacing = VideoPlayerUtils.dp2px(context, space);

        // Stored so restoreNormalMode and scrollToItem reuse the same pixel sizes.
        this.itemWidth = size;
        this.pageSpacing = mSpacing;

        resizeItems(size, mSpacing);
        // Stored after resizing; restoreNormalMode and highlightItem test it to pick the display
        // mode.
        this.scaleRatio = scaleRatio;
        if (hasVideo && getCurrentPosition() == 0) {
            double value = (this.itemWidth - size + mSpacing - pageSpacing) * 0.73;
            recyclerView.scrollBy((int) value, 0);
        } else {
            // Unless the video at position 0 is current, the current item is scrolled back into
            // view after resizing, except for the last item, which is left in place.
            if (getCurrentPosition() == itemViews.size() - 1) {

            } else if (getCurrentPosition() == itemViews.size() - 2) {

                recyclerView.scrollToPosition(getCurrentPosition());
            } else {
                recyclerView.scrollToPosition(getCurrentPosition());
            }
        }
    }

    /**
     * Syncs the tabs, indicators, number text and video playback with a newly selected position,
     * and notifies pageChangeListener.
     */
    public void onPageSelected(int position) {
        // Requires mediaList to hold an entry at the position; the video tab is active only when
        // position 0 is a video entry.
        if (position == 0 && mediaList.get(position).getType() == 1001) {
            setBannerIndicatorVisibility(false);
        } else {
            setBannerIndicatorVisibility(true);
        }
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
        if ((indicatorMode == 1 || indicatorMode == 4 || indicatorMode == 5) && !indicatorViews.isEmpty()) {
            LinearLayout.LayoutParams selectedParams = new LinearLayout.LayoutParams(selectedIndicatorWidth, selectedIndicatorHeight);
            selectedParams.rightMargin = indicatorMargin;
            selectedParams.leftMargin = indicatorMargin;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorWidth, indicatorHeight);
            params.rightMargin = indicatorMargin;
            params.leftMargin = indicatorMargin;

            // Indicator index is the position minus one, wrapped, e.g. with 5 entries position 0
            // maps to (0 - 1 + 5) % 5 = 4 and position 3 maps to 2.
            indicatorViews.get((lastPosition - 1 + mediaCount) % mediaCount).setImageResource(unselectedIndicatorDrawable);
            indicatorViews.get((lastPosition - 1 + mediaCount) % mediaCount).setLayoutParams(params);
            indicatorViews.get((position - 1 + mediaCount) % mediaCount).setImageResource(selectedIndicatorDrawable);
            indicatorViews.get((position - 1 + mediaCount) % mediaCount).setLayoutParams(selectedParams);
            lastPosition = position;
        }

        if (indicatorMode == 2) {
            // Position 2 of 5 shows "3/5".
            numIndicator.setText(((position + 1) + "/" + mediaCount));
        }

        try {
            // In full screen playback is left to the player.
            if (VideoPlayerManager.getInstance(videoPlayer.getUrl()).isFullScreen()) {
                return;
            }
            // Leaving position 0 pauses the video and returning to it starts the video again.
            if (position != 0) {
                if (!videoPlayer.isPaused()) {
                    videoPlayer.pause2();
                }
            } else {
                if (!videoPlayer.isPlaying()) {
                    videoPlayer.start();
                }
            }
        } catch (Exception exception) {
            VideoLogUtil.log("--error" + exception.getMessage());
        }
    }


    /**
     * Runs setImageList and then updateView; a repeated call rebuilds every item view and builds a
     * new video player.
     */
    public Banner build() {
        setImageList(mediaList);
        updateView();

        return this;
    }


    /**
     * 5 aligns the indicators left, 6 centres them and 7 aligns them right, each centred
     * vertically; other values keep the earlier setting, which updateView applies.
     */
    public Banner setIndicatorGravity(int type) {
        switch (type) {
            case 5:
                indicatorGravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                break;
            case 6:
                indicatorGravity = Gravity.CENTER;
                break;
            case 7:
                indicatorGravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                break;
        }
        return this;
    }

    /**
     * Affects players built by later builds and pauses the current one.
     */
    public void disableAutoPlay() {
        autoPlay = false;
        if (videoPlayer != null) {
            videoPlayer.pause2();
        }
    }

    public Banner setTitles(List<String> titles) {
        this.titles = titles;
        return this;
    }


    /**
     * The last item is aligned to the end with stackFromEnd; other positions scroll now and again
     * 1 ms later, after the pending layout pass, so the position holds when sizes are changing.
     */
    public int setCurrentItem(int position) {
        if (position == itemViews.size() - 1) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).setStackFromEnd(true);
        } else {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).setStackFromEnd(false);
            recyclerView.scrollToPosition(position);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(position);
                }
            }, 1);
        }
        currentPosition = position;
        return position;
    }

    public void releaseVideo() {
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    /**
     * The same number sets the player's aspect ratio and the image scale type, e.g. 1 also makes
     * images CENTER_CROP.
     */
    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        if (videoPlayer != null) {
            videoPlayer.setAspectRatio(aspectRatio);
        }
        this.scaleType = aspectRatio;
        applyScaleTypes();
    }

    public void setAutoReplay(boolean autoReplay) {
        this.autoReplay = autoReplay;
        if (videoPlayer != null) {
            videoPlayer.setAutoReplay(autoReplay);
        }
    }

    public void setOnButton3DClickListener(OnButton3DClickListener listener) {
        this.button3DClickListener = listener;
    }

    public void setOnFullScreenListener(OnFullScreenListener listener) {
        this.fullScreenListener = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setOnProgressBarShowListener(OnProgressBarShowListener listener) {
        this.progressBarShowListener = listener;
    }

    /**
     * Its id is appended to every emitted event name, e.g. an id of 42 gives "cfVideoScroll42".
     */
    public void setRNRootView(View view) {
        this.rnRootView = view;
    }

    public void setThemedReactContext(ThemedReactContext reactContext) {
        this.reactContext = reactContext;
    }

    public void startVideo() {
        if (videoPlayer != null) {
            videoPlayer.start();
        }
    }

    /**
     * Passes smooth as true, so currentPosition, tabs and indicators are updated before scrolling.
     */
    public void switchTo(int position) {
        scrollToItem(position, true);
    }

    /**
     * Enters full screen: removes the highlight, shows the overlay, and shows the tab bar only
     * when the first entry is a video and titles has more than one entry.
     */
    public void enterFullScreen(final int position) {
        setItemHighlight(highlightedPosition, false);
        VideoPlayerUtils.setFullScreen(true);
        fullScreenLayout.setVisibility(VISIBLE);
        if (mediaList.get(0).getType() == 1001 && titles.size() > 1) {
            tabLayout.setVisibility(VISIBLE);
        } else {
            tabLayout.setVisibility(GONE);
        }
        containerLayout.setBackgroundColor(Color.BLACK);
        if (videoPlayer != null) {
            videoPlayer.enterFullScreen();
        }
        // Snapping returns and items fill the view, so a drag settles on a single page.
        snapHelper.attachToRecyclerView(recyclerView);
        resetItemSize();
        recyclerView.setBackgroundColor(Color.BLACK);
        setAllScaleType(0);
        for (View itemView : itemViews) {
            if (itemView instanceof PhotoView) {
                ((PhotoView) itemView).setZoomable(true);
            }
        }
        // The scroll waits 1 ms so it runs after the resize has been laid out.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(position);
            }
        }, 1);
    }

    /**
     * Returns false when no video player exists.
     */
    public boolean isVideoPaused() {
        if (videoPlayer != null) {
            return videoPlayer.isPaused();
        }
        return false;
    }

    /**
     * -1 is ignored; with smooth true currentPosition and the page state update first.
     */
    public void scrollToItem(int position, boolean smooth) {
        if (position == -1) {
            return;
        }
        if (smooth) {
            setCurrentItem(position);
            onPageSelected(getCurrentPosition());
        }
        // Offset from the start of the strip, e.g. itemWidth 300, pageSpacing 30 and position 2
        // give (300 + 30) * 2 = 660 px.
        int offset = (itemWidth + pageSpacing) * position;
        // The large negative scroll stops at the start of the list, so the following scroll
        // measures the offset from there.
        recyclerView.scrollBy(-9999999, 0);
        recyclerView.scrollBy(offset, 0);
    }

    /**
     * Returns this for chaining; new entries only turn into views on the next build.
     */
    public Banner addMedia(List<MediaBean> list) {
        // Entries are appended to mediaList, and mediaCount is set to the size of the whole
        // accumulated list.
        this.mediaList.addAll(list);
        mediaCount = mediaList.size();
        return this;
    }

    public Banner setPageLimit(int limit) {
        return this;
    }

    /**
     * Returns false when no video player exists.
     */
    public boolean isVideoPlaying() {
        if (videoPlayer != null) {
            return videoPlayer.isPlaying();
        }
        return false;
    }

}
