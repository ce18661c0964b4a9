/*
 * Plain holder of five string fields, each with a getter and setter that store and return values
 * as given, null included, with no checks. The underscore in push_hash is kept in both the field
 * and its accessors, so any name-based mapping must use that exact spelling.
 */
package club.daltelio.server;

public class ParseMessage {

    private String action;
    private String alert;
    private String jumpto;
    private String parsePushId;
    private String push_hash;

    public String getAction() {
        return action;
    }

    public String getAlert() {
        return alert;
    }

    public String getJumpto() {
        return jumpto;
    }

    public String getParsePushId() {
        return parsePushId;
    }

    public String getPush_hash() {
        return push_hash;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public void setJumpto(String jumpto) {
        this.jumpto = jumpto;
    }

    public void setParsePushId(String parsePushId) {
        this.parsePushId = parsePushId;
    }

    public void setPush_hash(String push_hash) {
        this.push_hash = push_hash;
    }
}
