/*
 * Screen side of SnsUserCenterLikedPresenter: it supplies the uid, paging values and display mode,
 * and it receives notes as a whole, in pairs, or one at a time by type, plus the empty,
 * end-of-list and error states.
 */
package club.daltelio.ui.sns.profile.view;

import club.daltelio.baselibrary.view.IBaseView;
import club.daltelio.ui.sns.index.model.SnsNote;

import java.util.List;

public interface ISnsUserCenterLikedView extends IBaseView {

    void showNotes(List<SnsNote> snsNotes);

    long getUid();

    int getPageSize();

    int getPageNo();

    /**
     * 展示笔记，每一行两篇
     */
    void showNotePairs(List<List<SnsNote>> snsNoteListPairs);


    /**
     * 展示图片笔记
     */
    void showImageNote(SnsNote note);


    /**
     * 展示 video 笔记
     */
    void showVideoNote(SnsNote note);

    int getDisplayMode();

    void showNoMoreData();

    void showEmpty();

    void showError(String message);
}
