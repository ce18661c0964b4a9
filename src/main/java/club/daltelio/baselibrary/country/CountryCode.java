/*
 * A mutable bean with one getter and setter per field and no other logic, filled field by field;
 * the strings start null and both flags start false.
 */
package club.daltelio.baselibrary.country;

/**
 * One country of the country list: its name, its ISO code (e.g. "gb"), the country name stored
 * for the user, and whether it is the selected / current one.
 */
public class CountryCode {
    private String name;
    private String country;
    private String code;
    /** The code as the location service answers it (gw/cf-location/getCurrentCountry). */
    private String countryCode;
    /**
     * select and current are separate flags; nothing in this class keeps them in step or ensures
     * that only one country in a list carries either.
     */
    private boolean select;
    private boolean current;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }
}
