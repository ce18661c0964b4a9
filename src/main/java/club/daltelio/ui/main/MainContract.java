/*
 * Declares the MVP contract for the main screen, pairing a View that shows cart counts, support
 * messages, account dots, error dialogs and free-gift data with a Presenter that exposes the
 * matching load and check requests.
 */
package club.daltelio.ui.main;

import androidx.annotation.Nullable;

import club.daltelio.baselibrary.presenter.IPresenter;
import club.daltelio.baselibrary.view.IBaseMVPView;
import club.daltelio.ui.main.model.AccountDotInfo;
import club.daltelio.ui.main.model.FreeGiftShowData;

public interface MainContract{
    interface View extends IBaseMVPView<MainContract.Presenter> {
        void showCartCount(int cartCount);
        void showSupportMessage(String message);
        void showAccountDot(AccountDotInfo info);
        void updateAccountDot(AccountDotInfo info);
        /**
         * Either the title or the message may be null, so implementations must handle each being
         * absent.
         */
        void showErrorDialog(@Nullable String title, @Nullable String message);
        void showFreeGift(FreeGiftShowData giftInfo);
    }

    interface Presenter extends IPresenter<MainContract.View>{
        void getCartCount();
        void refreshUserState();
        void checkSupportLink(String url);
        void checkSupportUrl(String url);
        void checkSupportMsg(String data);
        void getAccountDotInfo();
        void checkUserHasGift();
        void releaseRequests();
    }
}
