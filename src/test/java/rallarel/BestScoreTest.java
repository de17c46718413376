/*
 * Checks that a best score survives a restart. The first run raises the high score using the file
 * record store and leaves through the game menu, and a second run in the same JVM finds it again.
 */
package rallarel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static rallarel.Phone.DOWN;
import static rallarel.Phone.FIRE;
import static rallarel.Phone.await;
import static rallarel.Phone.current;

import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.MenuCanvas;

/** On its own: the record stores live in files under a home of this JVM's own. */
public class BestScoreTest {
    @BeforeClass
    public static void homeOfItsOwn() throws Exception {
        // This runs once before the tests, so the first run starts with no best score saved from
        // elsewhere.
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
    }

    @Test
    public void theBestScoreIsKeptForTheNextRun() throws Exception {
        GameTest first = new GameTest();
        first.toGameMenu("--rms file");
        first.play();
        // One heart hit adds one point, so the score goes from 4272 to 4273. That makes 4273 a
        // value only this run could have stored.
        first.game.score = 4272;
        first.shootAt(first.game.heartSprite);
        await("the best score", () -> first.game.highScore == 4273);
        Phone.press(-8);
        await("the game menu", () -> first.game.screen == 1);
        // Rows 3 to 7 are walked one key at a time. Row 7 is Exit, as the menu test also uses.
        for (int item = 3; item <= 7; item++) {
            int row = item;
            first.key(DOWN, "row " + row, () -> first.game.menuItem == row);
        }
        first.key(FIRE, "the wrapper menu", () -> current() instanceof MenuCanvas);

        GameTest next = new GameTest();
        next.toGameMenu("--rms file");
        assertEquals(4273, next.game.highScore);
        next.play();
        // The high score layer shows the digits 4, 2, 7, 3 followed by a 10, just as score 1 shows
        // as 10, 10, 10, 1, 10.
        assertArrayEquals(new int[] {4, 2, 7, 3, 10}, GameTest.cells(next.game.highScoreLayer));
    }
}
