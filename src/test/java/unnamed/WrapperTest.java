/*
 * Checks the menu MIDlet through the emulator: each test starts it with `start`, drives it with
 * key presses, and reads the resulting state either as pixels or as private fields via reflection.
 * For pixel checks, the current `MenuCanvas` is painted into an off-screen image, and colours are
 * compared as 24-bit RGB. Key events take effect later, so state that depends on them is polled
 * with `await` rather than asserted at once. String tests build a `hovr/hovr.dat` file of UTF
 * entries and load a separate `Strings` class, so its static defaults are computed afresh for each
 * case.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static rallarel.Phone.DOWN;
import static rallarel.Phone.FIRE;
import static rallarel.Phone.LEFT;
import static rallarel.Phone.RIGHT;
import static rallarel.Phone.UP;
import static rallarel.Phone.await;
import static rallarel.Phone.current;
import static rallarel.Phone.press;
import static rallarel.Phone.start;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

import rallarel.GameScreen;

public class WrapperTest {
    /**
     * Plain RGB values with no alpha byte, which matches what `pixel` returns after masking.
     */
    private static final int ICON = 0xDCDC3C, LOGO = 0xFAFAFA, FONT = 4824021;

    /**
     * Uses `getDeclaredField`, so it finds only fields declared on the object's runtime class, not
     * inherited ones. Any reflection failure becomes an `AssertionError`, so the test fails
     * instead of throwing a checked exception.
     */
    static int field(Object object, String name) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.getInt(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Throws `ClassCastException` if the current screen is not a `MenuCanvas`. Painting into a
     * mutable image of the canvas's own size makes every pixel readable.
     */
    static Image screenshot() {
        MenuCanvas menu = (MenuCanvas) current();
        Image image = Image.createImage(menu.getWidth(), menu.getHeight());
        menu.paint(image.getGraphics());
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masking off the alpha byte lets the result be compared directly with the RGB constants.
        return rgb[0] & 0xFFFFFF;
    }

    /** Pixels of the colour in the band of rows from top to bottom. */
    static int count(Image image, int colour, int top, int bottom) {
        // Rows run from `top` inclusive to `bottom` exclusive across the full width; for example,
        // 23 to 35 covers the 12 rows of the greeting band.
        int found = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                found += pixel(image, x, y) == colour ? 1 : 0;
            }
        }
        return found;
    }

    @Test
    public void startShowsTitleGreetingLogoAndFiveRows() throws Exception {
        start();
        Image shot = screenshot();
        // Title bar 23 high with icon 0, greeting 12 high, logo 30 high centred, rows 21 high.
        assertEquals(2631720, pixel(shot, 170, 5));
        assertEquals(ICON, pixel(shot, 10, 10));
        assertTrue(count(shot, FONT, 23, 35) > 20);
        assertEquals(LOGO, pixel(shot, 40, 50));
        assertEquals(0, pixel(shot, 30, 50));
        // Rows begin at 65 (23 + 12 + 30) and are 21 high, so the samples fall at y 73, 94, 115,
        // 136 and 157.
        for (int row = 0; row < 5; row++) {
            assertEquals(ICON, pixel(shot, 10, 65 + 21 * row + 8));
        }
        assertEquals(927802, pixel(shot, 170, 75));
        // Band 86 to 170 spans exactly rows 1 to 4, since 86 + 4 × 21 = 170.
        assertTrue(count(shot, FONT, 86, 170) > 100);
    }

    @Test
    public void keysMoveTheSelectionUpAndDown() throws Exception {
        start();
        MenuCanvas menu = (MenuCanvas) current();
        // Only the combined effect of these three presses is checked: the selection must end on
        // row 3.
        press(DOWN, RIGHT, 56);
        await("row 3", () -> field(menu, "selectedIndex") == 3);
        press(UP, LEFT, 50, UP);
        await("row 0", () -> field(menu, "selectedIndex") == 0);
    }

    @Test
    public void propertiesSetColoursGreetingAndLogoPlace() throws Exception {
        // 16711680 is 0xFF0000, the colour asserted in the title bar below.
        start("MenuTitleBackgroundColor: 16711680", "MenuShowUser: false", "MenuCenterLogo: false",
                "MenuBackgroundColor: blue");
        Image shot = screenshot();
        assertEquals(0xFF0000, pixel(shot, 170, 5));
        // With the greeting hidden, the logo starts just under the 23-high title, so y 30 falls
        // inside it; at x 140 it is black because the logo is no longer centred.
        assertEquals(LOGO, pixel(shot, 10, 30));
        assertEquals(0, pixel(shot, 140, 30));
    }

    @Test
    public void startRunsTheGame() throws Exception {
        start();
        press(FIRE);
        await("the game", () -> current() instanceof GameScreen);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        WRAPPER wrapper = start();
        press(DOWN, DOWN, DOWN, DOWN, 53);
        // Passes once the bridge reports a MIDlet other than the wrapper.
        await("the end of the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != wrapper);
    }

    @Test
    public void launchDestroysAnyOtherMidlet() throws Exception {
        WRAPPER wrapper = start();
        Object menu = current();
        MIDlet other = new MIDlet() {
            protected void startApp() {
            }

            protected void pauseApp() {
            }

            protected void destroyApp(boolean unconditional) {
            }
        };
        // Afterwards, the private `destroyed` flag of `MIDlet` shows the other MIDlet was ended,
        // and the display must still show the same menu object.
        WRAPPER.launch(other);
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        assertTrue(destroyed.getBoolean(other));
        assertSame(menu, Display.getDisplay(wrapper).getCurrent());
    }

    /** Loads Strings afresh, in a class loader that also finds /hovr/hovr.dat holding these strings. */
    static Class<?> stringsFrom(String... entries) throws Exception {
        File folder = Files.createTempDirectory("hovr").toFile();
        new File(folder, "hovr").mkdir();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(folder, "hovr/hovr.dat")))) {
            for (String entry : entries) {
                // `writeUTF` writes each entry as a two-byte length followed by its modified UTF-8
                // bytes.
                out.writeUTF(entry);
            }
        }
        // The null parent makes the loader define `Strings` itself instead of reusing the copy
        // already loaded. The second and third locations let it resolve the project's classes and
        // `MIDlet`.
        URL[] path = {folder.toURI().toURL(), Strings.class.getProtectionDomain().getCodeSource().getLocation(),
                MIDlet.class.getProtectionDomain().getCodeSource().getLocation()};
        return Class.forName("unnamed.Strings", true, new URLClassLoader(path, null));
    }

    static Object string(Class<?> strings, String name) throws Exception {
        return strings.getField(name).get(null);
    }

    @Test
    public void hovrDatReplacesTheStringsInOrderSkippingTheTwentyFirst() throws Exception {
        // Entries s0 to s23: the fields asserted below show how file order maps onto field names.
        String[] entries = new String[24];
        for (int index = 0; index < entries.length; index++) {
            entries[index] = "s" + index;
        }
        Class<?> strings = stringsFrom(entries);
        assertEquals("s0", string(strings, "connectingMessage"));
        assertEquals("s12", string(strings, "startLabel"));
        assertEquals("s19", string(strings, "syncingMessage"));
        assertEquals("s21", string(strings, "loginSaveErrorMessage"));
        assertEquals("s23", string(strings, "networkPermissionMessage"));
    }

    @Test
    public void aShortHovrDatKeepsTheDefaultsForTheRest() throws Exception {
        // Only two entries, so the second replaces `sendingMessage` and later fields keep their
        // built-in text.
        Class<?> strings = stringsFrom("Connexion", "Envoi");
        assertEquals("Envoi", string(strings, "sendingMessage"));
        assertEquals("Response: ", string(strings, "responsePrefix"));
        assertEquals("Exit", string(strings, "exitLabel"));
    }

    @Test
    public void namedChoiceGroupGivesTheValueOfTheSelectedItem() throws Exception {
        start();
        NamedChoiceGroup group = new NamedChoiceGroup("level");
        // With no items, the value is the empty string. Later, an item appended without a value
        // yields its label, and one added by `appendWithValue` yields the given value.
        assertEquals("", group.getValue());
        group.append("Easy", null);
        group.appendWithValue("Hard", null, "2");
        assertEquals("Easy", group.getValue());
        group.setSelectedIndex(1, true);
        assertEquals("2", group.getValue());
    }
}
