/*
 * A mutable bean describing one language choice, with a getter and setter per field and no logic
 * beyond them.
 */
package club.daltelio.baselibrary.language;

/**
 * One language the app offers: its locale code (e.g. "hi"), the name shown for it, the value of
 * the language cookie (e.g. "hi-IN") and whether it is the one selected.
 */
public class LanguageInfo {
    private String languageCode;
    private String languageStr;
    private String languageCookie;
    /**
     * Each instance holds its own flag; setting it here does not clear it on any other
     * LanguageInfo.
     */
    private boolean currentSelect;

    /**
     * Leaves the strings null and currentSelect false, for code that fills the fields through the
     * setters.
     */
    public LanguageInfo() {
    }

    /**
     * Sets all four fields at once, in the order code, display name, cookie value, selected flag.
     */
    public LanguageInfo(String languageCode, String languageStr, String languageCookie, boolean currentSelect) {
        this.languageCode = languageCode;
        this.languageStr = languageStr;
        this.languageCookie = languageCookie;
        this.currentSelect = currentSelect;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getLanguageStr() {
        return languageStr;
    }

    public void setLanguageStr(String languageStr) {
        this.languageStr = languageStr;
    }

    public String getLanguageCookie() {
        return languageCookie;
    }

    public void setLanguageCookie(String languageCookie) {
        this.languageCookie = languageCookie;
    }

    public boolean isCurrentSelect() {
        return currentSelect;
    }

    public void setCurrentSelect(boolean currentSelect) {
        this.currentSelect = currentSelect;
    }
}
