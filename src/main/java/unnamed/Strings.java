/*
 * Holds the user-facing texts as static fields with English defaults, and when the class loads, it
 * replaces them with strings read in a fixed order from a bundled resource. Each entry is read
 * with readUTF, so the resource must hold length-prefixed modified UTF-8 strings in exactly the
 * order of the reads below.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * The defaults below stay in use when the resource /hovr/hovr.dat cannot be found.
 */
public class Strings {
    public static String connectingMessage = "Connecting...";
    public static String sendingMessage = "Sending...";
    public static String responsePrefix = "Response: ";
    public static String downloadingLabel = "Downloading";
    public static String redirectingLabel = "Redirecting";
    public static String clickLabel = "Click";
    public static String gotoGameLabel = "Goto Game";
    public static String exitLabel = "Exit";
    public static String continueLabel = "Continue";
    public static String loadingLabel = "Loading";
    public static String loadingGameLabel = "Loading Game";
    public static String errorLabel = "Error";
    public static String startLabel = "Start";
    public static String loginLabel = "Login";
    public static String communityLabel = "Community";
    public static String helpLabel = "Help";
    public static String infoLabel = "Info";
    public static String gameMenuTitle = "Game Menu";
    public static String startupErrorMessage = "Application cannot start because an exception was thrown.  ";
    public static String syncingMessage = "Syncing with server.  Please wait.";
    public static String loginSaveErrorMessage = "Failed to save login information.";
    public static String gotoGamePrompt = "Please press Goto Game to continue.";
    public static String networkPermissionMessage = "Please allow network access.";

    static {
        InputStream stream = null;
        try {
            // A short or damaged resource stops at the first failing read, so fields before that
            // point hold the new text and the rest keep their defaults.
            if ((stream = Class.forName("unnamed.Strings").getResourceAsStream("/hovr/hovr.dat")) != null) {
                DataInputStream dataStream = new DataInputStream(stream);
                connectingMessage = dataStream.readUTF();
                sendingMessage = dataStream.readUTF();
                responsePrefix = dataStream.readUTF();
                downloadingLabel = dataStream.readUTF();
                redirectingLabel = dataStream.readUTF();
                clickLabel = dataStream.readUTF();
                gotoGameLabel = dataStream.readUTF();
                exitLabel = dataStream.readUTF();
                continueLabel = dataStream.readUTF();
                loadingLabel = dataStream.readUTF();
                loadingGameLabel = dataStream.readUTF();
                errorLabel = dataStream.readUTF();
                startLabel = dataStream.readUTF();
                loginLabel = dataStream.readUTF();
                communityLabel = dataStream.readUTF();
                helpLabel = dataStream.readUTF();
                infoLabel = dataStream.readUTF();
                gameMenuTitle = dataStream.readUTF();
                startupErrorMessage = dataStream.readUTF();
                syncingMessage = dataStream.readUTF();
                // The 21st entry is read and discarded; it must still be present so the entries
                // after it line up.
                dataStream.readUTF();
                loginSaveErrorMessage = dataStream.readUTF();
                gotoGamePrompt = dataStream.readUTF();
                networkPermissionMessage = dataStream.readUTF();
            }
        } catch (Exception e) {
            System.out.println(e);
        } finally {
            // Runs on every path, including when stream is still null because the resource was
            // absent.
            AppHelper.closeQuietly(stream);
        }
    }
}
