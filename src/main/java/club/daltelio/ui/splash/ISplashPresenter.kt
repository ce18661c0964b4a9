package club.daltelio.ui.splash

/**
 * Declares no members, so any class can implement it.
 */
interface ISplashPresenter
