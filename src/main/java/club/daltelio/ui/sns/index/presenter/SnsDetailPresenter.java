/*
 * Drives the note detail screen. Likes and deletions are handed to new LikePresenter and
 * DeletePresenter instances. loadSnsDetail shows a loading state, posts the view's note id through
 * ISnsDataService, and on a response hides the loading state and either shows the note or reports
 * error code 204 with the net_error string. A failed request hides the loading state and reports
 * that same error.
 */
package club.daltelio.ui.sns.index.presenter;

import android.app.Activity;
import android.util.Log;

import androidx.collection.ArrayMap;

import club.daltelio.FFApplication;
import club.daltelio.R;
import club.daltelio.baselibrary.model.BaseResponse;
import club.daltelio.baselibrary.net.retrofit.BaseRetrofit;
import club.daltelio.baselibrary.presenter.BasePresenter;
import club.daltelio.ui.sns.common.presenters.DeletePresenter;
import club.daltelio.ui.sns.common.presenters.IDeletePresenter;
import club.daltelio.ui.sns.common.presenters.LikePresenter;
import club.daltelio.ui.sns.index.contract.SnsDetailContract;
import club.daltelio.ui.sns.index.dataservice.ISnsDataService;
import club.daltelio.ui.sns.index.model.SnsNote;
import club.daltelio.ui.sns.index.model.SnsResponseData;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Map;

public class SnsDetailPresenter extends BasePresenter<SnsDetailContract.View>
        implements SnsDetailContract.Presenter {

    public SnsDetailPresenter(SnsDetailContract.View view) {
        super(view);
    }

    @Override
    public void likeNote(SnsNote snsNote) {
        // A new LikePresenter is made for each call, so this presenter keeps no like state between
        // calls.
        new LikePresenter().like(snsNote);
    }

    @Override
    public void deleteNote(Activity context, SnsNote snsNote,
            IDeletePresenter.IOnDeleteStatusChangedListener listener) {
        // The outcome reaches the caller through the listener, not through this presenter's view.
        new DeletePresenter(context).deleteNote2(snsNote, listener);
    }

    @Override
    public void loadSnsDetail() {
        // showLoadingState here is paired with hideLoadingState, which is called in both onNext and onError.
        view.showLoadingState();
        Map<String, Object> params = new ArrayMap<>();
        // String.valueOf turns a null id into the text "null" rather than a null value.
        params.put("noteId", String.valueOf(view.getNoteId()));
        // The Observer's onNext runs once per response and onError on failure; both clear the
        // loading state.
        BaseRetrofit.INSTANCE.createService(ISnsDataService.class).getSnsDetailData(params)
                .subscribe(new Observer<BaseResponse<SnsResponseData>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<SnsResponseData> listBaseResponse) {
                        // Hiding first means the loading state clears even if reading the body
                        // below throws.
                        view.hideLoadingState();
                        try {
                            // Any exception while reading the body or showing the note is caught
                            // and only printed, so the view then gets neither the note nor an
                            // error.
                            SnsNote snsNote = listBaseResponse.body.getNoteInfo();
                            if (snsNote != null) {
                                view.showNote(snsNote);
                            } else if (view != null) {
                                // 204 is used for a response with no note, the same code as a
                                // failed request.
                                view.showError(204, FFApplication.getInstance()
                                        .getResources()
                                        .getString(R.string.net_error));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("SnsPresenter", "e" + e.getMessage());
                        view.hideLoadingState();
                        if (view != null) {
                            view.showError(204, FFApplication.getInstance()
                                    .getResources()
                                    .getString(R.string.net_error));
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
