/*
 * Builds and shows a share dialog with one shared instance. Each show call replaces the stored
 * activity, URL, content, callback manager and dialog. show() inflates the dialog, binds its views
 * with Butter Knife and fills a three-column grid with four share targets. A tap dispatches to
 * ShareUtil by type number, reports a click event and dismisses the dialog shortly after.
 * ShareUtil reports progress to shareListener, which forwards it to resultListener as codes: 1
 * success, 2 failed, 3 started. The dismiss listener clears the per-dialog state only for the
 * dialog that is still current.
 */
package club.daltelio.ui.share;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import club.daltelio.FFApplication;
import club.daltelio.R;
import club.daltelio.baselibrary.statistic.StatManager;
import club.daltelio.baselibrary.utils.JsonUtil;
import club.daltelio.baselibrary.utils.ToastUtils;
import club.daltelio.baselibrary.widget.CustomDialog;
import club.daltelio.baselibrary.widget.recyclerview.BaseRecyclerAdapter;
import club.daltelio.baselibrary.widget.recyclerview.RecyclerItemViewClickListener;
import club.daltelio.ui.share.adapter.ShareAdapter;
import club.daltelio.ui.share.model.ShareContent;
import club.daltelio.ui.share.model.ShareTypeData;
import club.daltelio.ui.share.view.ShareListener;

import com.facebook.CallbackManager;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ShareDialogUtils {

    /**
     * Created on the first getInstance call, so state from one show lingers until the next show or
     * dismiss.
     */
    private static ShareDialogUtils instance;
    private String shareUrl;
    private ShareContent shareContent;
    private Activity activity;
    /**
     * Set on each item tap and sent with every result, so results report the most recently tapped
     * target.
     */
    private int shareType = 1;
    private CustomDialog dialog;
    /**
     * Kept across shows until setResultListener replaces it; the dismiss listener does not clear
     * it.
     */
    private ShareResultInterface resultListener;
    private CallbackManager callbackManager;

    @BindView(R.id.share_dialog_rvl_share)
    RecyclerView mRvlShare;

    private ShareDialogUtils() {
    }

    /**
     * Sends a button click event with the target's label and the shared URL.
     */
    private void reportShareEvent(Context context, String text, String url) {
        Hashtable<String, Object> oeParams = new Hashtable<>();
        oeParams.put("et", "click");
        oeParams.put("o", text);
        oeParams.put("ot", "button");
        oeParams.put("url", url);
        StatManager.INSTANCE.trackEvent(oeParams, context);
    }

    public static ShareDialogUtils getInstance() {
        if (null == instance)
            instance = new ShareDialogUtils();
        return instance;
    }

    /**
     * Converts ShareUtil callbacks into resultListener calls; each call is skipped while no result
     * listener is set.
     */
    private ShareListener shareListener = new BaseShareListenerImpl() {
        @Override
        public void onShareDismiss() {
            if (null != resultListener) {
                resultListener.clickShare();
            }
        }

        @Override
        public void onShareStart() {
            if (null != resultListener) {
                resultListener.shareResult(shareType, 3);
            }
        }

        @Override
        public void onShareFailed(int errorCode, String msg) {
            if (null != resultListener) {
                resultListener.shareResult(shareType, 2);
            }
        }

        // Saving an image counts as success, code 1, and shows the success toast.
        @Override
        public void onSaveImage() {
            ToastUtils.showText(FFApplication.getInstance().getResources().getString(R.string.share_succeed));
            if (null != resultListener) {
                resultListener.shareResult(shareType, 1);
            }
        }
    };

    /**
     * Produces the grid entries in display order Facebook (1), Messenger (3), WhatsApp (2), More
     * (4). onItemClick switches on the type number, not the position. With three columns, More
     * sits alone on the second row.
     */
    private List<ShareTypeData> createShareTypes() {
        List<ShareTypeData> list = new ArrayList<>();
        ShareTypeData facebook = new ShareTypeData();
        facebook.setShareType(1);
        facebook.setShareTypeContent(FFApplication.getInstance().getResources().getString(R.string.share_facebook));
        facebook.setImageStr(FFApplication.getInstance().getResources().getString(R.string.fa_icon_share_facebook));
        facebook.setImageStrColor(FFApplication.getInstance().getResources().getColor(R.color.color_425F9B));
        list.add(facebook);

        ShareTypeData messenger = new ShareTypeData();
        messenger.setShareType(3);
        messenger.setShareTypeContent(FFApplication.getInstance().getResources().getString(R.string.share_messenger));
        messenger.setImageStr(FFApplication.getInstance().getResources().getString(R.string.fa_icon_share_messenger));
        messenger.setImageStrColor(FFApplication.getInstance().getResources().getColor(R.color.color_0084FF));
        list.add(messenger);

        ShareTypeData whatsapp = new ShareTypeData();
        whatsapp.setShareType(2);
        whatsapp.setShareTypeContent(FFApplication.getInstance().getResources().getString(R.string.share_whatsapp));
        whatsapp.setImageStr(FFApplication.getInstance().getResources().getString(R.string.fa_icon_share_whatsapp));
        whatsapp.setImageStrColor(FFApplication.getInstance().getResources().getColor(R.color.color_6ED65B));
        list.add(whatsapp);

        ShareTypeData more = new ShareTypeData();
        more.setShareType(4);
        more.setShareTypeContent(FFApplication.getInstance().getResources().getString(R.string.share_more));
        more.setImageStr(FFApplication.getInstance().getResources().getString(R.string.fa_icon_more));
        more.setImageStrColor(FFApplication.getInstance().getResources().getColor(R.color.colorPrimary));
        list.add(more);
        return list;
    }

    /**
     * Returns this so it can be chained with show().
     */
    public ShareDialogUtils setResultListener(ShareResultInterface resultListener) {
        this.resultListener = resultListener;
        return this;
    }

    @OnClick(R.id.share_dialog_txt_close)
    public void onViewClicked() {
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    private RecyclerItemViewClickListener itemClickListener = new RecyclerItemViewClickListener() {
        @Override
        public void onLongClick() {
        }

        @Override
        public void onItemClick(Object data, View view, int position) {
            // The adapter is filled only from createShareTypes, so every item is a ShareTypeData.
            ShareTypeData shareTypeData = (ShareTypeData) data;
            shareType = shareTypeData.getShareType();

            // Stays empty for an unknown type, which also suppresses the statistics event.
            String statTag = "";
            switch (shareType) {
                case 1:
                    statTag = "Facebook";
                    ShareUtil.INSTANCE.shareFacebookLink(activity, shareContent, callbackManager, shareListener);
                    break;
                case 3:
                    statTag = "Messenger";
                    ShareUtil.INSTANCE.shareMessenger(activity, shareContent, callbackManager, shareListener);
                    break;
                case 2:
                    statTag = "Whatsapp";
                    String notInstallStr = FFApplication.getInstance().getString(R.string.whatsapp_not_install);
                    // Targets the app by package name and passes a not-installed message to
                    // ShareUtil.
                    ShareUtil.INSTANCE.shareLinkToApp(activity, "com.whatsapp", notInstallStr, shareContent, shareListener);
                    break;
                case 4:
                    statTag = "ShareMore";
                    ShareUtil.INSTANCE.shareText(activity, shareContent, shareListener);
                    break;
            }
            // Reported only when a known target was tapped and show() received a non-empty URL.
            if (!TextUtils.isEmpty(statTag) && !TextUtils.isEmpty(shareUrl)) {
                reportShareEvent(activity, statTag, shareUrl);
            }
            // Dismissal is posted 10 ms later on the main thread. The null check covers the case
            // where the dismiss listener has already cleared the dialog.
            AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    if (null != dialog)
                        dialog.dismiss();
                }
            }, 10, TimeUnit.MILLISECONDS);
        }

    };

    /**
     * Null content returns at once without showing anything and without touching the stored state.
     */
    public ShareDialogUtils show(Activity act, String url, ShareContent shareContent, CallbackManager callbackManager) {
        if (null == shareContent) {
            return this;
        }
        activity = act;
        this.shareUrl = url;
        this.shareContent = shareContent;
        JsonUtil.getInstance().toJson(shareContent);
        this.callbackManager = callbackManager;
        dialog = new CustomDialog(act);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.share_dialog);
        dialog.setCanceledOnTouchOutside(true);
        // Binds mRvlShare and the close click to the dialog's views, so it must follow
        // setContentView.
        ButterKnife.bind(this, dialog);

        BaseRecyclerAdapter adapter = new ShareAdapter(act);
        adapter.setItemClickListener(itemClickListener);
        mRvlShare.setLayoutManager(new GridLayoutManager(act, 3));
        mRvlShare.setAdapter(adapter);
        adapter.addAll(createShareTypes());
        // Captured so that a dismiss of an older dialog cannot clear the state a newer show call
        // stored.
        final CustomDialog shownDialog = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dismissed) {
                if (dialog == shownDialog) {
                    dialog = null;
                    activity = null;
                    mRvlShare = null;
                }
            }
        });
        dialog.show();
        return this;
    }

    /**
     * Callbacks with empty defaults, so callers override only what they need. In shareResult, type
     * is 1 for success, 2 for failure and 3 when sharing starts.
     */
    public static abstract class ShareResultInterface {

        /**
         * 分享结果
         *
         * @param shareType 分享类型
         * @param type      结果，1=成功
         */
        public void shareResult(int shareType, int type) {

        }

        /**
         * 分享窗口 关闭事件
         */
        public void clickClose() {

        }

        /**
         * 分享窗口 点击事件
         */
        public void clickShare() {

        }
    }

}
