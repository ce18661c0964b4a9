/*
 * Carries a single string given at construction and returns it unchanged, with no setter.
 */
package club.daltelio.events;

public class RefreshPopu {
    private String popuContent;

    public RefreshPopu(String popuContent) {
        this.popuContent = popuContent;
    }

    public String getPopuContent() {
        return popuContent;
    }
}
