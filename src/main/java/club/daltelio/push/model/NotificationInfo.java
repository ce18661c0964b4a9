/*
 * Plain holder with a getter and a setter for each of six strings. All start null and nothing is
 * checked, so readers must handle missing values.
 */
package club.daltelio.push.model;

/**
 * What one push message shows: texts, the link it opens and its images.
 */
public class NotificationInfo {
    private String title;
    private String messageBody;
    private String pushUrl;
    private String pushId;
    private String imageUrl;
    private String largeIcon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLargeIcon() {
        return largeIcon;
    }

    public void setLargeIcon(String largeIcon) {
        this.largeIcon = largeIcon;
    }
}
