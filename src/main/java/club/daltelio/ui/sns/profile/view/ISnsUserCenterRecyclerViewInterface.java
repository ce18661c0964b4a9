/*
 * User-center list callbacks; declares nothing beyond the base interface.
 */
package club.daltelio.ui.sns.profile.view;

public interface ISnsUserCenterRecyclerViewInterface extends IBaseSnsUserCenterRecyclerViewInterface {
}
