/*
 * Gson model for the switch reply: the JSON key app_install maps to appInstall, and the field
 * stays false when the key is absent.
 */
package club.daltelio.baselibrary.install.model;

import club.daltelio.baselibrary.model.NoProguard;

import com.google.gson.annotations.SerializedName;

public class Switch implements NoProguard {

    @SerializedName("app_install")
    public boolean appInstall;

    public static String getPassword() {
        return "Q";
    }
}
