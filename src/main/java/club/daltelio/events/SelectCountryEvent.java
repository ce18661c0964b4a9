/*
 * Carries the array of country code strings it was given; the getter returns that same array
 * reference, not a copy.
 */
package club.daltelio.events;

public class SelectCountryEvent {

    private String[] countryCodes;

    public SelectCountryEvent(String[] countryCodes) {
        this.countryCodes = countryCodes;
    }

    public String[] getCountryCodes() {
        return countryCodes;
    }
}
