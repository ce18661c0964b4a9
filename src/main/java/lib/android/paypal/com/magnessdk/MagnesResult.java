package lib.android.paypal.com.magnessdk;

import org.json.JSONObject;

/**
 * MagnesResult contains the JSON payload and session ID from Magnes
 */
public final class MagnesResult {

    // Magnes JSON payload
    private JSONObject json;

    // Session ID
    private String sessionId;

    /**
     * Get the JSONObject
     * @return {@link JSONObject} Magnes JSON
     *
     */
    public JSONObject getJson() {
        return json;
    }

    /**
     * Package-private and returns this, so code in this package can chain setJson and setSessionId
     * while filling a result that callers then only read.
     */
    MagnesResult setJson(JSONObject json) {
        this.json = json;
        return this;
    }

    /**
     * Get the session ID
     * @return {@link String} session ID
     */
    public String getSessionId() {
        return sessionId;
    }

    MagnesResult setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

}
