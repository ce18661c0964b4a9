/*
 * Describes a paged feed screen: it provides the page index, page size and a nested list view, and
 * receives banners, messages, first-page and appended results, and load-complete, retry and empty
 * states.
 */
package club.daltelio.ui.sns.index.view;

import club.daltelio.baselibrary.view.IBaseView;
import club.daltelio.ui.sns.index.contract.SnsListContract;
import club.daltelio.ui.sns.index.model.ApiBanner;
import club.daltelio.ui.sns.index.model.SnsResponseData;

import java.util.List;

public interface ISnsView extends IBaseView {


    int getPageIndex();

    SnsListContract.View getListView();

    int getPageSize();

    void showBanners(List<ApiBanner> apiBanners);

    void showMessage(String message);

    void onLoadComplete();

    void showRetry();

    void showEmptyState();

    void showSnsList(SnsResponseData response);

    void appendSnsList(SnsResponseData response);
}
