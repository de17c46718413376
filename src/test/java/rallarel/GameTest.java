/*
 * Drives Cupidos through emulated key presses on the real MIDlet. Each test starts the phone and
 * runs Start through to the game menu, then uses key, play and shootAt to steer. To reach states
 * quickly, tests write game fields such as score, arrows and timeLeft directly, and then poll the
 * game's fields through Phone.await, which fails after 15 seconds.
 */
package rallarel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.MenuCanvas;

/** The game as the wrapper's Start runs it, keys pressed on the emulator's display. */
public class GameTest {
    /**
     * This is the running MIDlet, set by toGameMenu. BestScoreTest reads it as well.
     */
    Cupidos game;

    /** Starts the phone and runs the wrapper's Start through to the game's own menu. */
    void toGameMenu(String... settings) throws Exception {
        // Each setting goes to Phone.start as either a JAD line or an emulator flag such as "--rms
        // file".
        game = start(settings);
        // FIRE on the new wrapper menu picks its first row, Start.
        press(FIRE);
        await("the game menu", () -> game.screen == 1);
    }

    /**
     * A key on the game's menu, once the last key's delay has run out, at the game's usual frame
     * rate: after a slow load a frame takes 1 ms, and a held key then steps again every few frames.
     */
    void key(int key, String what, BooleanSupplier then) throws Exception {
        // This is set on every call, so each key, not only the first, meets the usual frame rate.
        game.frameDelay = 80;
        await("the key delay", () -> game.keyDelay == 0);
        press(key);
        await(what, then);
    }

    /** Plays at the game's usual frame rate, which key sets, so that every step can be seen. */
    void play() throws Exception {
        // Walks up one row at a time to row 2; from row 7 that takes five UP keys. FIRE on row 2
        // then starts a game.
        while (game.menuItem > 2) {
            int item = game.menuItem;
            key(UP, "the row above", () -> game.menuItem == item - 1);
        }
        key(FIRE, "a ready cupid", () -> game.gameState == 1000 && game.readyCounter == 10);
    }

    /** Shoots, and puts the target, if any, where the flying arrow is; any other heart sits the shot out. */
    void shootAt(Sprite target) throws Exception {
        // Only one arrow flies at a time, so FIRE is pressed only once the last arrow is back.
        await("the arrow back at cupid", () -> game.arrowState == 0);
        press(FIRE);
        await("the arrow in flight", () -> game.arrowState == 2);
        game.heartSprite.setVisible(target == game.heartSprite);
        if (target != null) {
            // The target is moved onto the arrow's reference pixel, so the hit does not depend on
            // the aim or on where the target had moved.
            target.setRefPixelPosition(game.arrowSprite.getRefPixelX(), game.arrowSprite.getRefPixelY());
        }
    }

    /**
     * Reads row 0 of each column. For example, score 1 reads as 10, 10, 10, 1, 10 in a five-column
     * layer.
     */
    static int[] cells(TiledLayer layer) {
        int[] cells = new int[layer.getColumns()];
        for (int column = 0; column < cells.length; column++) {
            cells[column] = layer.getCell(column, 0);
        }
        return cells;
    }

    /**
     * This checks membership in the layer manager rather than visibility, because pausing detaches
     * layers.
     */
    boolean shown(Layer layer) {
        for (int index = 0; index < game.layerManager.getSize(); index++) {
            if (game.layerManager.getLayerAt(index) == layer) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void loadingAndSplashEndOnTheGameMenu() throws Exception {
        toGameMenu();
        assertEquals(4, game.gameState);
        assertFalse(shown(game.logoSprite) || shown(game.presentsSprite) || game.promoSprite.isVisible());
        // The load time must equal the last time minus the start time, and it decides the frame
        // delay: 1500 ms gives 1, and 600 ms gives 80.
        long loadTime = Cupidos.getElapsedTime(game);
        assertEquals(Cupidos.getLastTime(game) - Cupidos.getStartTime(game), loadTime);
        assertEquals(loadTime > 1000 ? 1 : 80, game.frameDelay);
    }

    @Test
    public void gameMenuTogglesSoundShowsEachPageAndExitsToTheWrapperWhoseStartRunsItAgain() throws Exception {
        toGameMenu();
        // Row 3 is Sound, and FIRE switches it between 1 and 2.
        key(DOWN, "Sound", () -> game.menuItem == 3);
        key(FIRE, "sound off", () -> game.sound == 1);
        key(FIRE, "sound on", () -> game.sound == 2);
        // Each pair is a menu row and the screen it opens: row 4 opens screen 3, row 5 opens 5,
        // and row 6 opens 4. FIRE on a page returns to screen 1.
        int[][] pages = {{4, 3}, {5, 5}, {6, 4}};
        for (int[] page : pages) {
            key(DOWN, "row " + page[0], () -> game.menuItem == page[0]);
            key(FIRE, "page " + page[1], () -> game.screen == page[1]);
            key(FIRE, "the menu", () -> game.screen == 1);
        }
        key(DOWN, "Exit", () -> game.menuItem == 7);
        key(FIRE, "the wrapper menu", () -> current() instanceof MenuCanvas);
        await("the game stopped", () -> game.stopped); // destroyApp runs after launch has shown the wrapper menu
        // Starts 2 to 7 check that Start works again after each Exit.
        for (int start = 2; start <= 7; start++) {
            // A person's Start comes after the ended game's last frame, whose thread then sees stopped and ends.
            Thread.sleep(300);
            // The time is taken before FIRE, so a last time at or after it shows that a frame ran
            // for this start and not for the previous one.
            long exited = System.currentTimeMillis();
            press(FIRE);
            await("the game menu on start " + start, () -> Cupidos.getLastTime(game) >= exited && game.screen == 1);
            game.menuItem = 7; // Exit, without walking the rows again
            key(FIRE, "the wrapper menu", () -> current() instanceof MenuCanvas);
        }
    }

    @Test
    public void cupidAimsWithinFiveAimsAndTheArrowBouncesOffTheWalls() throws Exception {
        toGameMenu();
        play();
        // Six presses are more than the four steps from 1 to 5, so the aim ends at 5 wherever it
        // began. The six LEFT presses below end it at 1 in the same way.
        press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
        await("the rightmost aim", () -> game.cupidAim == 5);
        shootAt(null);
        assertEquals(5, game.arrowDirection);
        // The arrow leaves in the aim's direction, 5, and the divider turns it to 1. The left wall
        // turns 1 back to 5.
        await("the bounce off the divider", () -> game.arrowDirection == 1);
        await("the arrow back at cupid", () -> game.arrowState == 0);
        press(LEFT, LEFT, LEFT, LEFT, LEFT, LEFT);
        await("the leftmost aim", () -> game.cupidAim == 1);
        shootAt(null);
        assertEquals(1, game.arrowDirection);
        await("the bounce off the left wall", () -> game.arrowDirection == 5);
        await("a missed arrow", () -> game.arrowState == 0);
        // A game starts with 20 arrows, a hit keeps 20, and these two misses leave 18.
        assertEquals(18, game.arrows);
    }

    @Test
    public void aHeartScoresTenAndRaisesTheHighScore() throws Exception {
        toGameMenu();
        play();
        shootAt(game.heartSprite);
        await("the hit", () -> game.score == 1);
        assertEquals(1, game.highScore);
        assertArrayEquals(new int[] {10, 10, 10, 1, 10}, cells(game.scoreLayer));
        assertArrayEquals(new int[] {10, 10, 10, 1, 10}, cells(game.highScoreLayer));
        await("the arrow back at cupid", () -> game.arrowState == 0);
        assertEquals(20, game.arrows);
    }

    @Test
    public void everyTwentiethHeartSendsAnAppleThatGivesAnArrowUpToNinetyNine() throws Exception {
        toGameMenu();
        play();
        // One hit makes the score 20, a multiple of twenty, which sends the apple.
        game.score = 19;
        shootAt(game.heartSprite);
        await("the apple", () -> game.appleState == 2 && game.appleSprite.isVisible());
        // With 98 arrows the apple gives 99. The second apple, at 99, leaves 99, which the arrow
        // layer shows as 9, 9.
        game.arrows = 98;
        await("the arrow back at cupid", () -> game.arrowState == 0);
        shootAt(game.appleSprite);
        await("the apple's arrow", () -> game.arrows == 99);
        assertArrayEquals(new int[] {9, 9}, cells(game.arrowLayer));
        // One hit makes 40, the next multiple of twenty.
        game.score = 39;
        shootAt(game.heartSprite);
        await("the next apple", () -> game.appleState == 2);
        await("the arrow back at cupid", () -> game.arrowState == 0);
        shootAt(game.appleSprite);
        await("the apple hit", () -> game.appleState == 0);
        assertEquals(99, game.arrows);
    }

    @Test
    public void everyTwentyFifthHeartPlaysTheCoupleAndBringsTheBallsFromLevelTwoAndThree() throws Exception {
        toGameMenu();
        play();
        // One hit makes 100, a multiple of both 25 and 20. Only the couple plays, and the apple
        // state stays 0.
        game.score = 99;
        shootAt(game.heartSprite);
        await("the couple", () -> game.levelUpState == 2 && game.boySprite.isVisible());
        assertEquals(0, game.appleState);
        await("level 2", () -> game.level == 2 && game.ballOneSprite.isVisible());
        assertFalse(game.ballTwoSprite.isVisible());
        // The level layer shows 10 and then the level digit.
        assertArrayEquals(new int[] {10, 2}, cells(game.levelLayer));
        shootAt(game.ballOneSprite);
        await("the bounce off ball one", () -> game.arrowDirection == 5);
        // One hit makes 125, the next multiple of 25, which brings level 3.
        game.score = 124;
        await("the arrow back at cupid", () -> game.arrowState == 0);
        shootAt(game.heartSprite);
        await("level 3 with both balls", () -> game.level == 3 && game.ballOneSprite.isVisible()
                && game.ballTwoSprite.isVisible());
    }

    @Test
    public void theTimerCountsDownAndGameOverComesWhenTimeRunsOut() throws Exception {
        toGameMenu();
        play();
        // The timer shows 89 one second in, as the digits 8 and 9.
        await("a second gone", () -> game.timeLeft == 89);
        assertArrayEquals(new int[] {8, 9}, cells(game.timerLayer));
        // With one second left, the next tick runs the time out.
        game.timeLeft = 1;
        await("game over", () -> game.gameOverCounter == 20);
        assertTrue(game.gameOverSprite.isVisible());
        assertFalse(game.heartSprite.isVisible());
        press(FIRE);
        await("the game menu", () -> game.screen == 1 && game.menuItem == 2);
    }

    @Test
    public void gameOverComesWhenTheLastArrowMisses() throws Exception {
        toGameMenu();
        play();
        // With one arrow left, a miss ends the game, and the count is back to 20 for the next
        // game.
        game.arrows = 1;
        shootAt(null);
        await("game over", () -> game.gameOverCounter == 20);
        assertEquals(20, game.arrows);
        assertTrue(game.gameOverSprite.isVisible());
    }

    @Test
    public void theClearKeyLeavesAGame() throws Exception {
        toGameMenu();
        play();
        // Key code -8 leaves the game for row 2 of the menu. The second play shows that a new game
        // starts from there.
        press(-8);
        await("the game menu", () -> game.screen == 1 && game.menuItem == 2);
        assertFalse(game.frameSprite.isVisible());
        play();
    }

    @Test
    public void soundClipsPlayOnlyWhenSoundIsOn() throws Exception {
        toGameMenu();
        // The three clips are taken before sound is turned off, so they are the ones checked
        // afterwards.
        Player[] clips = {game.gameMusic, game.getMusic, game.hitMusic};
        key(DOWN, "Sound", () -> game.menuItem == 3);
        key(FIRE, "sound off", () -> game.sound == 1);
        play();
        shootAt(game.heartSprite);
        await("the hit", () -> game.score == 1);
        for (Player clip : clips) {
            assertNotEquals(Player.STARTED, clip.getState());
        }
        press(-8);
        await("the game menu", () -> game.screen == 1);
        key(DOWN, "Sound", () -> game.menuItem == 3);
        key(FIRE, "sound on", () -> game.sound == 2);
        play();
        await("the game's music", () -> game.gameMusic.getState() == Player.STARTED);
        shootAt(game.heartSprite);
        await("the shot and hit clips", () -> game.getMusic.getState() == Player.STARTED
                && game.hitMusic.getState() == Player.STARTED);
    }

    @Test
    public void pauseSavesAndDetachesAndResumeReloads() throws Exception {
        toGameMenu();
        play();
        shootAt(game.heartSprite);
        await("the hit", () -> game.score == 1);
        Sprite heart = game.heartSprite;
        // Pauses through MIDletBridge, as the phone would. The game must stop and detach the heart
        // it showed.
        MIDletBridge.getMIDletAccess(game).pauseApp();
        assertTrue(game.stopped);
        assertFalse(shown(heart));
        Thread.sleep(300);
        // The high score is cleared here, so a 1 after resuming can only come from reloading the
        // store.
        game.highScore = 0;
        MIDletBridge.getMIDletAccess(game).startApp();
        await("the game menu", () -> game.screen == 1 && game.gameState == 4);
        assertEquals(1, game.highScore);
        // A new heart sprite in the layer manager shows that resuming rebuilt the game, and the
        // game loop canvas must be on screen again.
        assertTrue(game.heartSprite != heart && shown(game.heartSprite));
        assertSame(game.gameLoop, current());
    }
}
