/*
 * Maps tab identifier strings to main-screen tabs: each constant keeps the name it was built with
 * for getTabName, and parse turns a string back into a constant.
 */
package club.daltelio.ui.main;

import android.text.TextUtils;

public enum MainPageTab {
    Home("home"),
    Cart("cart"),
    Category("category"),
    Account("account"),
    Social("social"),
    Unbeaten("unbeaten"),
    Video("Video"),

    ;
    private String mTabName;
    MainPageTab(String tabName){
        mTabName = tabName;
    }

    /**
     * Matching is case-sensitive, so null, empty or unlisted input, including a differently cased
     * name such as "Cart", falls back to Home.
     */
    public static MainPageTab parse(String tabName) {
        if (TextUtils.isEmpty(tabName)){
            return Home;
        }
        switch (tabName) {
            case "home":
                return Home;
            case "cart":
                return Cart;
            case "category":
                return Category;
            case "account":
                return Account;
            case "social":
                return Social;
            case "unbeaten":
                return Unbeaten;
            case "video":
                return  Video;
        }
        return Home;
    }

    public String getTabName() {
        return mTabName;
    }
}
