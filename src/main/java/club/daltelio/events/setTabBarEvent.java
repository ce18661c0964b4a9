package club.daltelio.events;

/**
 * Two fixed flags: whether the tab bar is shown and whether the change animates.
 */
public class setTabBarEvent {
    private boolean visible;
    private boolean animated;

    public setTabBarEvent(boolean visible, boolean animated) {
        this.visible = visible;
        this.animated = animated;
    }

    public boolean getAnimated() {
        return animated;
    }

    public boolean getVisible() {
        return visible;
    }
}
