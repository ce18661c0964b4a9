/*
 * Holds a command name and its nested command data, with plain getters, setters and a toString
 * that prints every field. The field names and accessor names keep their underscores, as in
 * command_data and hit_type. COMMAND_SEND is the only command value declared here. Nothing is
 * validated, so any field may be null until it is set.
 */
package club.daltelio.baselibrary.analytics.model;

public class GoogleAnalyticData {
    public static final String COMMAND_SEND = "send";
    private String command;
    /**
     * Holds the details for the command; it stays null unless setCommand_data is called.
     */
    private CommandDataBean command_data;

    public String getCommand() {
        return command;
    }

    public CommandDataBean getCommand_data() {
        return command_data;
    }

    @SuppressWarnings("unused")
    public void setCommand(final String command) {
        this.command = command;
    }

    @SuppressWarnings("unused")
    public void setCommand_data(final CommandDataBean command_data) {
        this.command_data = command_data;
    }

    @Override
    public String toString() {
        return "GoogleAnalyticData{" +
                "command='" + command + '\'' +
                ", command_data=" + command_data +
                '}';
    }

    /**
     * Carries the hit type, an interaction flag, and action, label and value, all stored as given.
     */
    public static class CommandDataBean {
        private String hit_type;
        /**
         * A primitive boolean, so it reads false until setNonInteraction is called.
         */
        private boolean nonInteraction;
        private String action;
        private String label;
        /**
         * Kept as a String rather than a number, so no parsing or range check happens here.
         */
        private String value;

        public String getAction() {
            return action;
        }

        public String getHit_type() {
            return hit_type;
        }

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }

        public boolean isNonInteraction() {
            return nonInteraction;
        }

        public void setAction(final String action) {
            this.action = action;
        }

        public void setHit_type(final String hit_type) {
            this.hit_type = hit_type;
        }

        public void setLabel(final String label) {
            this.label = label;
        }

        public void setNonInteraction(final boolean nonInteraction) {
            this.nonInteraction = nonInteraction;
        }

        public void setValue(final String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "CommandDataBean{" +
                    "hit_type='" + hit_type + '\'' +
                    ", nonInteraction=" + nonInteraction +
                    ", action='" + action + '\'' +
                    ", label='" + label + '\'' +
                    ", value='" + value + '\'' +
                    '}';
        }
    }
}
