/*
 * Defines the view and presenter contracts for the categories screen. A presenter loads category
 * data by id and reports the data or an error message to its view, and the tab variants add
 * fetching the first-level category list.
 */
package club.daltelio.ui.categories;

import club.daltelio.baselibrary.presenter.IPresenter;
import club.daltelio.baselibrary.view.IBaseMVPView;
import club.daltelio.ui.categories.model.FirstCategory;
import club.daltelio.ui.home.model.CategoryData;

import java.util.List;

public interface CategoriesContract {

    interface View extends IBaseMVPView<Presenter> {
        void showCategoryData(CategoryData detail);

        void showError(String message);
    }

    interface TabView extends CategoriesContract.View {
        void showFirstCategories(List<FirstCategory> list);
    }

    /**
     * Both Presenter and TabPresenter are bound to View; a TabView reaches them as a subtype of
     * View.
     */
    interface Presenter extends IPresenter<CategoriesContract.View> {
        void loadCategory(Long categoryId);
    }

    interface TabPresenter extends CategoriesContract.Presenter {
        void getFirstCategories();
    }
}
