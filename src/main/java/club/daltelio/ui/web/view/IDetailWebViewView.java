/*
 * Declares no members of its own; implementers need only what IBaseView requires.
 */
package club.daltelio.ui.web.view;

import club.daltelio.baselibrary.view.IBaseView;

public interface IDetailWebViewView extends IBaseView {

}
