package unnamed;

import static rallarel.Phone.DOWN;
import static rallarel.Phone.UP;
import static rallarel.Phone.await;
import static rallarel.Phone.current;
import static rallarel.Phone.press;
import static rallarel.Phone.start;
import static unnamed.WrapperTest.field;

import org.junit.Test;

/** On its own: the emulator keeps the short screen for the rest of the JVM. */
public class MenuScrollTest {
    /**
     * True when the menu has the row selected and is scrolled by offset pixels; the offset goes
     * negative, 21 per row.
     */
    static boolean at(MenuCanvas menu, int row, int offset) {
        return field(menu, "selectedIndex") == row && field(menu, "scrollOffset") == offset;
    }

    @Test
    public void rowsThatDoNotFitScrollIntoView() throws Exception {
        start("--resizableDevice 176 150");
        MenuCanvas menu = (MenuCanvas) current();
        // A row fits with two rows below it: on a 150 high screen row 3 needs one row scrolled.
        press(DOWN, DOWN, DOWN);
        await("row 2, scrolled one row", () -> at(menu, 2, -21));
        press(DOWN, DOWN, DOWN, DOWN);
        // From row 2, four presses end on row 4, so the selection stops at the last row.
        await("row 4, scrolled two rows", () -> at(menu, 4, -42));
        press(UP, UP, UP, UP, UP, UP);
        // Six presses from row 4 end on row 0, so UP does not wrap.
        await("row 0, scrolled back", () -> at(menu, 0, 0));
    }
}
