/*
 * Contract for checking a permission and possibly prompting for it.
 */
package club.daltelio.ui.video.presenter

interface IPermissionPresenter {
    fun checkPermission(): Boolean
}
