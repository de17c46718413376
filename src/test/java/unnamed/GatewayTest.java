/*
 * Runs Login, Help and Community against a gateway program started from stubs/Gateway.java on a
 * free loopback port in a separate JVM. Each test passes that port as the Server line to
 * Phone.start. It then opens menu rows, fires commands by label and checks the page text, the
 * alert or the login saved in UserSession. The menu rows are 1 for Login, 2 for Community and 3
 * for Help.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static rallarel.Phone.DOWN;
import static rallarel.Phone.FIRE;
import static rallarel.Phone.UP;
import static rallarel.Phone.await;
import static rallarel.Phone.current;
import static rallarel.Phone.display;
import static rallarel.Phone.press;
import static rallarel.Phone.start;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Login, Help and Community against the stand-in gateway from stubs/, on a loopback port. */
public class GatewayTest {
    private static Process gateway;
    private static String server;

    static int freePort() throws Exception {
        // Port 0 lets the system choose a free port. The socket is closed before the gateway or a
        // test uses that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @BeforeClass
    public static void startGateway() throws Exception {
        int port = freePort();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        gateway = new ProcessBuilder(java, "stubs/Gateway.java", String.valueOf(port)).redirectErrorStream(true).start();
        // Blocks until the gateway prints its first line of output, so that no test runs before
        // then.
        new BufferedReader(new InputStreamReader(gateway.getInputStream())).readLine();
        // A JAD line in the form Phone.start takes, which replaces the Server line from
        // cupidos.jad.
        server = "Server: http://localhost:" + port + "/";
    }

    @AfterClass
    public static void stopGateway() {
        gateway.destroy();
    }

    /** Fires the current screen's command of that label, as its soft key does. */
    static void choose(String label) throws Exception {
        // getCommands is not public, so it is reached by reflection. Every command whose label
        // matches is fired.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object command : (Vector<?>) commands.invoke(current())) {
            if (label.equals(((Command) command).getLabel())) {
                display().commandAction((Command) command, current());
            }
        }
    }

    /** Selects the menu's row from the top, whatever was selected before. */
    static void open(int row) throws Exception {
        // Four UP presses reach the top from any of the five rows, and each DOWN then moves down
        // one row.
        press(UP, UP, UP, UP);
        for (int down = 0; down < row; down++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** Opens the menu row, a page of the gateway's, and returns its text. */
    static String page(int row, String title) throws Exception {
        open(row);
        await(title, () -> current() instanceof Form && title.equals(current().getTitle()));
        // The page's first item is the StringItem that appending the body text created.
        String text = ((StringItem) ((Form) current()).get(0)).getText();
        choose("Continue");
        await("the menu", () -> current() instanceof MenuCanvas);
        return text;
    }

    static void login(String user, String password) throws Exception {
        open(1);
        await("the login form", () -> current() instanceof Form);
        Form form = (Form) current();
        ((TextField) form.get(0)).setString(user);
        ((TextField) form.get(1)).setString(password);
        choose("Login");
        // A login ends on the menu when it succeeds, or on an Alert when it fails.
        await("the login's end", () -> current() instanceof MenuCanvas || current() instanceof Alert);
    }

    @Test
    public void loginGreetsTheUserAndCommunityListsEveryoneWhoLoggedIn() throws Exception {
        start(server);
        // The pixel count on the wrapper menu's screenshot must change once a login is saved.
        int unregistered = WrapperTest.count(WrapperTest.screenshot(), 4824021, 23, 35);
        login("alice", "secret");
        assertEquals("alice", UserSession.getLoginInfo()[0]);
        assertTrue(unregistered != WrapperTest.count(WrapperTest.screenshot(), 4824021, 23, 35));
        // The name's non-ASCII letter, spaces and "&" pass through encodeUrl. The saved answer has
        // three lines, with the name first.
        login("Zoë & Bob", "hunter2");
        assertEquals(3, UserSession.getLoginInfo().length);
        assertEquals("Zoë & Bob", UserSession.getLoginInfo()[0]);
        String community = page(2, "Community");
        assertTrue(community, community.contains("alice") && community.contains("Zoë & Bob"));
    }

    @Test
    public void helpShowsTheGatewaysPageForThisGame() throws Exception {
        start(server);
        // The help page must contain the game id that the request carried in its URL.
        assertTrue(page(3, "Help").contains("YOUR_GAME_ID"));
    }

    @Test
    public void anEmptyFieldIsRefusedAndNoLoginIsKept() throws Exception {
        start(server);
        // An empty password draws status 401, which becomes the alert text "Response: 401", and
        // nothing is saved.
        login("carol", "");
        Alert alert = (Alert) current();
        assertArrayEquals(new String[] {"Error", "Response: 401"}, new String[] {alert.getTitle(), alert.getString()});
        assertNull(UserSession.getLoginInfo());
    }

    @Test
    public void aGatewayThatIsNotThereShowsTheError() throws Exception {
        // A port that was free a moment ago has nothing listening, so Help fails and shows the
        // error alert.
        start("Server: http://localhost:" + freePort() + "/");
        open(3);
        await("the error", () -> current() instanceof Alert && "Error".equals(current().getTitle()));
    }
}
