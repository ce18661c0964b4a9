/*
 * Carries one LanguageInfo given at construction; the constructor stores whatever it receives,
 * null included, and the getter returns it unchanged.
 */
package club.daltelio.events;

import club.daltelio.baselibrary.language.LanguageInfo;

public class SelectedLanguageEvent {
    private LanguageInfo language;

    public SelectedLanguageEvent(LanguageInfo language) {
        this.language = language;
    }

    public LanguageInfo getLanguage() {
        return language;
    }
}
