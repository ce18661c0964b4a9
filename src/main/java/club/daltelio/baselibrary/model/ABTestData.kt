/*
 * Holders filled from JSON in which every field is nullable and defaults to null, so a switch the
 * server leaves out stays null.
 */
package club.daltelio.baselibrary.model

/**
 * The server's A/B test switches: which bottom tabs to show per country, and page variants.
 */
class ABTestData(
    var tabbar: Tabbar? = null,
    var pageStatus: PageStatus? = null
) : NoProguard {

    /**
     * Each page's switch lives in its own nested object, which is itself null when absent.
     */
    class PageStatus(
        var homePage: HomePage? = null,
        var categoryNavigationPage: CategoryNavigationPage? = null,
        var adPage: AdPage? = null
    ) : NoProguard

    class HomePage(var unbeatenUrl: String? = null) : NoProguard

    class CategoryNavigationPage(var rnPage: Boolean? = null) : NoProguard

    class AdPage(var directlyJumpAd: Boolean? = null) : NoProguard
}
