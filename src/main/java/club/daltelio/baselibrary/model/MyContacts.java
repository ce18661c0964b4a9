/*
 * Two public mutable fields set once by the constructor; either may be null when the address book
 * row has no value for it.
 */
package club.daltelio.baselibrary.model;

/**
 * One entry of the device's address book, as sent to web pages and React Native.
 */
public class MyContacts implements NoProguard {
    public String name;
    public String phone;

    public MyContacts(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }
}
