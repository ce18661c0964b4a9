package club.daltelio.events;

/**
 * Two fixed flags: whether the tab bar is hidden and whether the change animates.
 */
public class setTabBarEvent {
    private boolean hidden;
    private boolean animated;

    public setTabBarEvent(boolean hidden, boolean animated) {
        this.hidden = hidden;
        this.animated = animated;
    }

    public boolean getAnimated() {
        return animated;
    }

    public boolean getHidden() {
        return hidden;
    }
}
