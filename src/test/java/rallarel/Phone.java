package rallarel;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.WRAPPER;

/** Runs the real MIDlet suite in MicroEmulator, headless, inside the test JVM. */
public final class Phone {
    /**
     * Codes passed straight to keyPressed. Tests also press -8.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    /**
     * Starts unnamed.WRAPPER as the phone does, with the project's JAD. An argument "Key: value"
     * adds or replaces a JAD property; one that starts with "--" goes to the emulator.
     */
    public static WRAPPER start(String... settings) throws Exception {
        // Loads the suite with the test's own classes, so the cast to WRAPPER and the reads of the
        // game's fields see one class.
        List<String> args = new ArrayList<>(List.of("--usesystemclassloader"));
        List<String> jad = new ArrayList<>();
        for (String setting : settings) {
            if (setting.startsWith("--")) {
                // Split on spaces, so "--rms file" becomes two arguments.
                args.addAll(List.of(setting.split(" ")));
            } else {
                jad.add(setting);
            }
        }
        for (String line : Files.readAllLines(new File("cupidos.jad").toPath())) {
            // A JAD line is kept only if no own setting has the same key up to the colon. "Server:
            // ..." replaces the JAD's Server line.
            if (jad.stream().noneMatch(own -> own.startsWith(line.substring(0, line.indexOf(':') + 1)))) {
                jad.add(line);
            }
        }
        File file = File.createTempFile("phone", ".jad");
        file.deleteOnExit();
        try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
            jad.forEach(out::println);
        }
        args.addAll(List.of("unnamed.WRAPPER", "--propertiesjad", file.getPath()));
        Headless.main(args.toArray(new String[0]));
        // Returns only once the wrapper menu is shown.
        await("the wrapper menu", () -> current() instanceof unnamed.MenuCanvas);
        return (WRAPPER) MIDletBridge.getCurrentMIDlet();
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** Presses and releases each key in turn, as a person would. */
    public static void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            display().keyPressed(key);
            // The pauses let the MIDlet's threads see the key down before it goes up.
            Thread.sleep(30);
            display().keyReleased(key);
            Thread.sleep(30);
        }
    }

    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Gives up after 15 s, polling every 10 ms, and names what it waited for.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }
}
