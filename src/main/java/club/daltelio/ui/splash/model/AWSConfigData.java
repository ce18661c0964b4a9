/*
 * Holds configuration nested as aws, then android, with getters and setters at each level.
 */
package club.daltelio.ui.splash.model;

public class AWSConfigData {

    public AWSData aws;

    public AWSData getAws() {
        return aws;
    }

    public void setAws(AWSData aws) {
        this.aws = aws;
    }

    /**
     * AWSData is an inner class rather than a static nested one, so each instance needs an
     * enclosing AWSConfigData.
     */
    public class AWSData{
        public Android android;

        public Android getAndroid() {
            return android;
        }

        public void setAndroid(Android android) {
            this.android = android;
        }
    }
}
