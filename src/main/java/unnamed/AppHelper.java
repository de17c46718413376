/*
 * Builds the wrapper menu, reacts to its rows and to form commands, and carries out one HTTP
 * exchange per action on a background thread. commandSelected records the chosen item and then
 * either calls the wrapper or opens the login form. request stores the target and the optional
 * body in fields before it starts the thread. run reads those fields, opens the Server property
 * and lets HttpRequestTask fetch the status. It then reads the body as UTF-8 and either shows it
 * as a page or saves it as the login, and on any failure it shows an Alert over the menu. The
 * static helpers encode form values, read properties and close streams.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Shows the wrapper menu and runs its actions. Login, Help and Community each make one request
 * through the gateway named by the application property Server, on a thread of their own, while a
 * form shows the progress in its title.
 */
public final class AppHelper implements CommandListener, Runnable {
    /**
     * Only the MIDlet is set here. setGameId and setWrapper must run before the menu is used:
     * Start and Exit call the wrapper, and every request passes gameId to encodeUrl.
     */
    public AppHelper(MIDlet midlet) {
        this.midlet = midlet;
    }

    public final void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public final void setWrapper(WRAPPER wrapper) {
        this.wrapper = wrapper;
    }

    public final MIDlet getMidlet() {
        return this.midlet;
    }

    /**
     * start only delegates to resume, so both build a new menu.
     */
    public final void start() {
        this.resume();
    }

    /**
     * Each call builds a new MenuCanvas and stores it in menu, which is the screen that Back,
     * Continue, a saved login and every error alert go back to.
     */
    public final void resume() {
        this.menu = new MenuCanvas(this, new MenuItem[] {
            new MenuItem(Strings.startLabel, "cmd:start"),
            new MenuItem(Strings.loginLabel, "cmd:login"),
            new MenuItem(Strings.communityLabel, "cmd:community"),
            new MenuItem(Strings.helpLabel, "cmd:help"),
            new MenuItem(Strings.exitLabel, "cmd:exit")});
        Display.getDisplay(this.midlet).setCurrent(this.menu);
    }

    public final void commandSelected(MenuItem item) {
        String action = item.getAction();
        // Kept so that run can title a downloaded page with the label of the row that asked for
        // it.
        this.item = item;
        if ("cmd:start".equals(action)) {
            this.wrapper.restartApp();
        } else if ("cmd:exit".equals(action)) {
            this.wrapper.quitApp();
        } else if ("cmd:login".equals(action)) {
            Form form = new Form(item.getLabel());
            // Each visit to Login replaces both fields with empty ones, and commandAction reads
            // whichever fields are current.
            form.append(this.userField = new TextField("User", "", 32, TextField.ANY));
            form.append(this.passwordField = new TextField("Password", "", 32, TextField.PASSWORD));
            form.addCommand(this.loginCommand);
            form.addCommand(this.backCommand);
            form.setCommandListener(this);
            Display.getDisplay(this.midlet).setCurrent(form);
        } else if ("cmd:help".equals(action)) {
            this.request("help?game=", null);
        } else if ("cmd:community".equals(action)) {
            this.request("community?game=", null);
        }
    }

    /**
     * Only loginCommand sends anything. Every other command on the form or on a page, which here
     * is Back or Continue, returns to the stored menu.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.loginCommand) {
            // For user "Zoë & Bob" this gives "user=Zo%C3%AB+%26+Bob&password=hunter2&game="
            // followed by the encoded game id.
            StringBuffer body = new StringBuffer("user=");
            encodeUrl(this.userField.getString(), body);
            body.append("&password=");
            encodeUrl(this.passwordField.getString(), body);
            body.append("&game=");
            encodeUrl(this.gameId, body);
            this.request("login", body.toString());
        } else {
            Display.getDisplay(this.midlet).setCurrent(this.menu);
        }
    }

    /**
     * A GET of target plus the game id, or a POST of postBody to target.
     */
    private void request(String target, String postBody) {
        // These are fields rather than arguments because run reads them on the new thread, so they
        // hold one request at a time.
        this.target = target;
        this.postBody = postBody;
        // A GET carries the game id in the URL: target "help?game=" with id "a b" becomes
        // "help?game=a+b". A POST keeps the target "login", since the id is already in the body.
        if (postBody == null) {
            StringBuffer buffer = new StringBuffer(target);
            encodeUrl(this.gameId, buffer);
            this.target = buffer.toString();
        }

        // A new progress form is made for each request, and setTitle changes the title of this
        // one.
        this.progress = new Form(Strings.connectingMessage);
        Display.getDisplay(this.midlet).setCurrent(this.progress);
        // The exchange runs on its own thread, so commandSelected and commandAction return to the
        // event thread at once.
        new Thread(this).start();
    }

    /**
     * run calls this to show the download stage. The task is handed this helper as well.
     */
    public final void setTitle(String title) {
        this.progress.setTitle(title);
    }

    public final void run() {
        Display display = Display.getDisplay(this.midlet);
        HttpConnection connection = null;
        InputStream stream = null;
        try {
            String server = this.midlet.getAppProperty("Server");
            connection = (HttpConnection) Connector.open(server);
            HttpRequestTask task = new HttpRequestTask();
            task.connection = connection;
            task.method = this.postBody == null ? HttpConnection.GET : HttpConnection.POST;
            task.url = server + this.target;
            task.helper = this;
            task.postBody = this.postBody;
            // Any status other than 200 becomes an IOException with the prefix and the code as its
            // message. The catch below shows that message, for example "Response: 401".
            int code = task.getResponseCode();
            if (code != HttpConnection.HTTP_OK) {
                throw new IOException(Strings.responsePrefix + code);
            }

            this.setTitle(Strings.downloadingLabel);
            stream = connection.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The whole body is buffered before it is decoded, so a multi-byte UTF-8 character is
            // never split.
            for (int read = stream.read(); read != -1; read = stream.read()) {
                bytes.write(read);
            }

            String text = new String(bytes.toByteArray(), "UTF-8");
            // A null body marks Help or Community, whose answer is shown as text with Continue.
            // Otherwise the answer is the login reply.
            if (this.postBody == null) {
                Form page = new Form(this.item.getLabel());
                page.append(text);
                page.addCommand(this.continueCommand);
                page.setCommandListener(this);
                display.setCurrent(page);
            } else {
                try {
                    // Any storage failure is rethrown with a fixed message, so the alert shows
                    // that message and not the store's own.
                    UserSession.saveLoginInfo(text);
                } catch (Exception e) {
                    throw new IOException(Strings.loginSaveErrorMessage);
                }
                display.setCurrent(this.menu);
            }
        } catch (Exception e) {
            // Every failure in the exchange, including a bad status or a failed save, ends here.
            // The alert shows the exception message, and the menu is shown after the alert is
            // dismissed.
            display.setCurrent(new Alert(Strings.errorLabel, e.getMessage(), null, AlertType.ERROR), this.menu);
        } finally {
            // Both are null-checked, so a failure before opening still reaches here without a
            // second error. The stream is closed before the connection.
            closeQuietly(stream);
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException e) {
                }
            }
        }
    }

    static MIDlet midletOf(AppHelper helper) {
        return helper.midlet;
    }

    static String contentTypeHackOf(AppHelper helper) {
        // Returns the property unchanged, or null when the JAD does not define it.
        return helper.midlet.getAppProperty("Content-Type-Hack");
    }

    /**
     * Appends text form-url-encoded: letters, digits and - _ . * stay, a space becomes +, and
     * every other UTF-8 byte becomes %XX.
     */
    static void encodeUrl(String text, StringBuffer buffer) {
        byte[] bytes;
        try {
            bytes = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // This falls back to the platform's default encoding only when UTF-8 is unsupported.
            bytes = text.getBytes();
        }

        for (int index = 0; index < bytes.length; ++index) {
            // The mask turns the signed byte into 0 to 255: the byte -61 becomes 195, which is
            // 0xC3.
            int c = bytes[index] & 0xff;
            // Comparing against single ASCII characters works because every value of c is below
            // 256.
            if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || "-_.*".indexOf(c) != -1) {
                buffer.append((char) c);
            } else if (c == ' ') {
                buffer.append('+');
            } else {
                // The high nibble comes first, then the low one: '&' is 38, giving "%" then HEX[2]
                // and HEX[6], so "%26".
                buffer.append('%').append(HEX.charAt(c >> 4)).append(HEX.charAt(c & 15));
            }
        }
    }

    /**
     * The property as a decimal int, or the default when it is absent or unreadable.
     */
    static int parseInt(String value, int defaultValue) {
        try {
            // A null value also gives the default, because Integer.parseInt(null) throws
            // NumberFormatException.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The property as true or false, or the default when it is absent or neither.
     */
    static boolean parseBoolean(String value, boolean defaultValue) {
        // The test ignores case, so "TRUE" counts as true. equalsIgnoreCase(null) is false, so
        // null falls through to the default.
        if ("true".equalsIgnoreCase(value)) {
            return true;
        } else if ("false".equalsIgnoreCase(value)) {
            return false;
        } else {
            return defaultValue;
        }
    }

    /**
     * Errors from close are swallowed, so a finally block never replaces the exception that is
     * already on its way to the alert.
     */
    static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Upper-case digits, indexed by a nibble from 0 to 15.
     */
    private static final String HEX = "0123456789ABCDEF";

    private final MIDlet midlet;
    /**
     * commandAction tells the commands apart by identity, not by label.
     */
    private final Command loginCommand = new Command(Strings.loginLabel, Command.OK, 1);
    /**
     * This command has the exit label but the BACK type, and it only returns to the menu.
     */
    private final Command backCommand = new Command(Strings.exitLabel, Command.BACK, 1);
    private final Command continueCommand = new Command(Strings.continueLabel, Command.OK, 1);
    private String gameId;
    private WRAPPER wrapper;
    private MenuCanvas menu;
    /**
     * The fields from item down are written on the event thread and read by the request thread.
     */
    private MenuItem item;
    private TextField userField;
    private TextField passwordField;
    private Form progress;
    private String target;
    private String postBody;
}
