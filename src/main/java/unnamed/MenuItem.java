package unnamed;

/**
 * One row of the wrapper menu: the label it shows and the action that AppHelper runs for it.
 */
public final class MenuItem {
    /**
     * AppHelper compares action exactly with strings such as "cmd:start".
     */
    public MenuItem(String label, String action) {
        this.label = label;
        this.action = action;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getAction() {
        return this.action;
    }

    private final String label;
    private final String action;
}
