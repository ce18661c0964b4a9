package club.daltelio.baselibrary.statistic

/**
 * The tracking page id of a screen; BaseActivity and BaseFragment read it at run time.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class PageId(val value: Int)
