/*
 * Pairs each popup item with a value string, kept in a Vector in append order, and reports the
 * selected item's value and a fixed field name.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Image;

/**
 * A popup choice. Values line up with items by index only if items are added through the
 * append methods here.
 */
public final class NamedChoiceGroup extends ChoiceGroup implements FormField {
    public NamedChoiceGroup(String name) {
        super(null, Choice.POPUP);
        this.values = new Vector();
        this.name = name;
    }

    /**
     * The label is used as the value too.
     */
    public final int append(String label, Image image) {
        return this.appendWithValue(label, image, label);
    }

    public final int appendWithValue(String label, Image image, String value) {
        this.values.addElement(value);
        return super.append(label, image);
    }

    public final String getValue() {
        int selected;
        // Returns an empty string, not null, when nothing is selected.
        return (selected = super.getSelectedIndex()) == -1 ? "" : this.values.elementAt(selected).toString();
    }

    public final String getName() {
        return this.name;
    }

    private final Vector values;
    private final String name;
}
