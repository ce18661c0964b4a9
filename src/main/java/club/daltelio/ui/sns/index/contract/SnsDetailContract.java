/*
 * Defines the MVP contract for a single note screen: the view supplies the note id and receives
 * either the loaded note or an error code with a message, while the presenter loads the note and
 * likes or deletes it.
 */
package club.daltelio.ui.sns.index.contract;

import android.app.Activity;

import club.daltelio.baselibrary.presenter.IPresenter;
import club.daltelio.baselibrary.view.IBaseMVPView;
import club.daltelio.ui.sns.common.presenters.IDeletePresenter;
import club.daltelio.ui.sns.index.model.SnsNote;

public interface SnsDetailContract {
    interface View extends IBaseMVPView<Presenter> {
        String getNoteId();

        void showNote(SnsNote note);

        void showError(int errorCode, String msg);
    }

    interface Presenter extends IPresenter<View> {
        void likeNote(SnsNote note);

        void deleteNote(Activity context, SnsNote note, IDeletePresenter.IOnDeleteStatusChangedListener listener);

        void loadSnsDetail();
    }
}
