package club.daltelio.ui.sns.profile.view;

import club.daltelio.ui.sns.common.listeners.IBaseSnsInterface;
import club.daltelio.ui.sns.index.model.SnsNote;

/**
 * sns 用户中心基础列表接口
 */
public interface IBaseSnsUserCenterRecyclerViewInterface extends IBaseSnsInterface {

    /**
     * 点击笔记
     */
    void onNoteClick(SnsNote note);
}
