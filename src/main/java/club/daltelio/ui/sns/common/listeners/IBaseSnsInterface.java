/*
 * Gathers every callback a social feed item may need from its host screen into one interface. The
 * parent interfaces bring item clicks, like, follow, delete and login hooks. This one adds opening
 * user pages, links, ads and products.
 */
package club.daltelio.ui.sns.common.listeners;

import android.util.SparseArray;

import club.daltelio.baselibrary.view.IBaseView;
import club.daltelio.baselibrary.widget.recyclerview.RecyclerItemViewClickListener;
import club.daltelio.ui.sns.common.presenters.IDeletePresenter;
import club.daltelio.ui.sns.common.presenters.IFollowPresenter;
import club.daltelio.ui.sns.common.presenters.ILikePresenter;
import club.daltelio.ui.sns.common.presenters.ILoginListener;
import club.daltelio.ui.sns.index.model.ApiNoteAdv;
import club.daltelio.ui.sns.index.model.ApiSimpleProduct;

public interface IBaseSnsInterface extends RecyclerItemViewClickListener, ILikePresenter, IFollowPresenter, IDeletePresenter, ILoginListener {
    void openUserCenter(long uid);

    /**
     * Per-position status values shared with the host; SnsDetailActivity returns one map it owns
     * for its lifetime.
     */
    SparseArray<Integer> getStatusMap();

    void onAdvClick(ApiNoteAdv adv);

    void openUrl(String jumpUrl);

    /**
     * Lets rows reach the host as a base view without casting.
     */
    IBaseView asBaseView();

    void onProductClick(ApiSimpleProduct item);
}
