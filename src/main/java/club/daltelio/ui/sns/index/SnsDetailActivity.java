/*
 * Shows a single social note in a one-item list, with the author's name as the title. The note
 * arrives in one of two ways. It can come directly as the "intent_data" parameter, which
 * onPostInit shows at once. It can also come as an id in "note_id", and then onAfterCreate asks
 * the presenter to load it, which ends in showNote or showError. After a note is added, a delayed
 * autoplay check starts a visible video, and onPause releases playback. Links, ads and products
 * open through UriUtils, and deleting the note finishes the screen with RESULT_OK.
 */
package club.daltelio.ui.sns.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import club.daltelio.R;
import club.daltelio.baselibrary.statistic.PageId;
import club.daltelio.baselibrary.utils.DensityUtils;
import club.daltelio.baselibrary.utils.StringUtils;
import club.daltelio.baselibrary.utils.ToastUtils;
import club.daltelio.baselibrary.view.BaseMVPActivity;
import club.daltelio.baselibrary.view.IBaseView;
import club.daltelio.player.MediaPlayerManager;
import club.daltelio.player.VideoPlayerManager;
import club.daltelio.routerannotaions.Router;
import club.daltelio.routerannotaions.RouterParam;
import club.daltelio.ui.sns.common.listeners.IBaseSnsInterface;
import club.daltelio.ui.sns.common.presenters.IDeletePresenter;
import club.daltelio.ui.sns.common.presenters.IFollowPresenter;
import club.daltelio.ui.sns.common.presenters.ILoginListener;
import club.daltelio.ui.sns.index.adapter.SnsDetailAdapter;
import club.daltelio.ui.sns.index.contract.SnsDetailContract;
import club.daltelio.ui.sns.index.model.ApiNoteAdv;
import club.daltelio.ui.sns.index.model.ApiSimpleProduct;
import club.daltelio.ui.sns.index.model.SnsNote;
import club.daltelio.ui.sns.index.presenter.SnsDetailPresenter;
import club.daltelio.ui.sns.profile.decoration.SnsUserCenterSpaceItemDecoration;
import club.daltelio.ui.sns.profile.model.SnsUser;
import club.daltelio.utils.UriUtils;
import club.daltelio.widget.CustomTitleLinearLayout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Description: 帖子详情页
 */
@Router("/sns_detail")
@PageId(31)
public class SnsDetailActivity extends BaseMVPActivity<SnsDetailContract.Presenter> implements SnsDetailContract.View, IBaseSnsInterface {

    @BindView(R.id.sns_detail_title)
    CustomTitleLinearLayout mTitle;
    @BindView(R.id.sns_detail_rlv_list)
    RecyclerView mRlvList;
    @BindView(R.id.sns_detail_loading)
    View mLoading;
    @BindView(R.id.sns_detail_error_load)
    View mError;

    /**
     * Filled from the "intent_data" extra by SnsDetailActivity$$Router.
     */
    @RouterParam
    protected SnsNote note;
    /**
     * Set from "note_id"; a non-null id makes onAfterCreate fetch the note.
     */
    @RouterParam
    protected String noteId;

    private SnsDetailAdapter adapter;
    /**
     * Handed out by getStatusMap to rows that keep per-position status values.
     */
    private SparseArray statusMap = new SparseArray();

    @Override
    public void like(@NotNull SnsNote note) {
        presenter.likeNote(note);
    }

    @Override
    public void follow(@NotNull SnsUser snsUser, boolean isFollow, @Nullable IFollowPresenter.IOnFollowStatusChangedListener listener) {
        // Do nothing.
    }

    @Override
    public void openUserCenter(long id) {

    }

    @Override
    public void deleteNote2(@NotNull SnsNote note, IDeletePresenter.IOnDeleteStatusChangedListener listener) {
        // The listener passed in is not called. On success the screen closes with RESULT_OK so a
        // caller that used startForResult can react; on failure nothing changes.
        presenter.deleteNote(this, note, new IDeletePresenter.IOnDeleteStatusChangedListener() {
            @Override
            public void onDeleteSucceeded(@NotNull SnsNote note) {
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onDeleteFailed() {

            }
        });
    }

    @Override
    public void addLoginStatusChangeListener(@NotNull ILoginListener.ILoginStatusChangeListener listener) {
        // do nothing.
    }

    public void onEmptyState() {

    }

    @Override
    public SparseArray<Integer> getStatusMap() {
        return statusMap;
    }


    /**
     * Runs the static autoplay check 20 ms later, after the newly added note has had a chance to
     * be laid out, so its video position can be measured.
     */
    private void scheduleScrollCheck() {
        mRlvList.postDelayed(new Runnable() {
            @Override
            public void run() {
                SnsCustomScrollListener.autoPlayVisibleVideo(mRlvList);
            }
        }, 20);

    }

    public static void start(Context context, SnsNote note) {
        Intent intent = new Intent(context, SnsDetailActivity.class);

        if (!(context instanceof Activity)) {
            //如果context是非activity的 需要添加这个NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The note travels under "intent_data", the key the router binding reads back into note.
        intent.putExtra("intent_data", note);
        context.startActivity(intent);
    }

    /**
     * Uses the same extras as start; the result reaches the calling activity's onActivityResult
     * with requestCode, carrying RESULT_OK after a delete.
     */
    public static void startForResult(Context context, SnsNote note, int requestCode) {
        Intent intent = new Intent(context, SnsDetailActivity.class);
        if (!(context instanceof Activity)) {
            //如果context是非activity的 需要添加这个NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("intent_data", note);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_sns_detail;
    }

    @Override
    public void showLoadingState() {
        super.showLoadingState();
        // Only a GONE loader is switched on; an INVISIBLE one is left as it is.
        if (mLoading.getVisibility() == View.GONE) {
            mLoading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void handleRouterIntent() {
        super.handleRouterIntent();
    }

    @Override
    public void onAfterCreate() {
        super.onAfterCreate();
        // When only a note was passed, noteId is null and nothing is fetched, since onPostInit
        // already showed the note.
        if (noteId != null) {
            presenter.loadSnsDetail();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both the media player and the current layout are released, so the next autoplay check
        // starts with no current video.
        MediaPlayerManager.INSTANCE.release();
        VideoPlayerManager.INSTANCE.releaseCurrent();
    }

    @Override
    public void showNote(SnsNote note) {
        this.note = note;
        String userName = note.getUserName();
        // An empty or missing user name gives an empty title rather than null.
        mTitle.setTitleCenter(!StringUtils.isNotEmpty(userName) ? "" : userName);
        // Appends to the adapter's existing items rather than replacing them.
        adapter.addItem(this.note);
        mRlvList.setVisibility(View.VISIBLE);
        scheduleScrollCheck();

    }

    @Override
    public String getNoteId() {
        return noteId;
    }

    @Override
    public void showError(int code, String msg) {
        ToastUtils.showText(msg);
        showError();
    }

    private void showError() {
        mError.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.GONE);
        mRlvList.setVisibility(View.GONE);
    }

    /**
     * Hides the error view and reruns onAfterCreate, which fetches again only when noteId is set.
     */
    @OnClick(com.ixrera.R.id.network_error_btn_reload)
    protected void reloadingDada() {
        mError.setVisibility(View.GONE);
        onAfterCreate();
    }

    @Override
    public void hideLoadingState() {
        super.hideLoadingState();
        if (mLoading.getVisibility() == View.VISIBLE) {
            mLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPostInit() {
        mTitle.setListener(new CustomTitleLinearLayout.CustomTitleListener() {
            @Override
            public void onBackClick() {
                super.onBackClick();
                finish();
            }
        });
        // Item clicks from the adapter go to onItemClick below.
        adapter = new SnsDetailAdapter();
        adapter.setItemClickListener(this);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(this);
        mRlvList.setLayoutManager(manager);
        // 15 dp converted to pixels is the decoration's second spacing value; the other three are
        // zero.
        SnsUserCenterSpaceItemDecoration decoration = new SnsUserCenterSpaceItemDecoration(0, DensityUtils.dipToPx(this, 15), 0, 0);
        mRlvList.addItemDecoration(decoration);
        mRlvList.setAdapter(adapter);

        // A note passed in directly is shown without the loading view; with only an id, the list
        // waits for showNote.
        if (note != null) {
            mLoading.setVisibility(View.GONE);
            mRlvList.setVisibility(View.VISIBLE);
            String userName = note.getUserName();
            mTitle.setTitleCenter(!StringUtils.isNotEmpty(userName) ? "" : userName);

            adapter.addItem(note);
            scheduleScrollCheck();
        }
    }

    @Override
    public void sendPageStatistics() {
        super.sendPageStatistics();
        mRlvList.setTag(R.id.module_id, 1);
    }

    @Override
    public void onAdvClick(ApiNoteAdv adv) {
        UriUtils.getInstance();
        UriUtils.openUrl(this, adv.getJumpUrl());
    }

    @Override
    public void openUrl(String jumpUrl) {
        UriUtils.getInstance();
        UriUtils.openUrl(this, jumpUrl);
    }

    @Override
    public void onProductClick(ApiSimpleProduct item) {
        UriUtils.getInstance();
        UriUtils.openUrl(this, item.getDetailUrl());
    }

    @Override
    public IBaseView asBaseView() {
        return this;
    }

    @Override
    public String getPageName() {
        return "sns_detail";
    }

    /**
     * Row clicks are accepted but have no effect on this screen.
     */
    @Override
    public void onItemClick(Object view, View itemView, int position) {

    }

    @NonNull
    @Override
    public SnsDetailContract.Presenter createPresenter() {
        return new SnsDetailPresenter(this);
    }

}
