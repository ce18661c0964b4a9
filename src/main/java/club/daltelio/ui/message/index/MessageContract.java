/*
 * Pairs a message-index Presenter that loads channels with a View that shows either a channel list
 * or an error text.
 */
package club.daltelio.ui.message.index;

import club.daltelio.baselibrary.presenter.IPresenter;
import club.daltelio.baselibrary.view.IBaseMVPView;
import club.daltelio.ui.message.index.model.ChannelModel;

import java.util.List;

public interface MessageContract {
    interface Presenter extends IPresenter<View> {
        void loadChannels();
    }

    interface View extends IBaseMVPView<Presenter> {
        void showError(String message);
        void showChannels(List<ChannelModel> channels);
    }
}
