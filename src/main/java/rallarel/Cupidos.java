/*
 * Holds the state of a game MIDlet and manages its lifecycle. initGame creates the random source
 * and the GameScreen. startApp starts that screen on its own thread, shows it, resets the counters
 * and loads the best score from a record store. pauseApp and destroyApp take the scene apart and
 * save that score back. The package-private sprite, layer and counter fields are state shared with
 * other classes in the package, and this class only resets or detaches them. initGame must run
 * before startApp, and other classes reach the private timing fields only through the static
 * accessors at the end.
 */
package rallarel;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Cupidos extends MIDlet {
    // --- Game Logic Fields ---
    public GameRandom random; // Game RND

    /**
     * startApp both runs this on a new thread and makes it the current display, so it has to be a
     * Runnable and a Displayable at once.
     */
    GameScreen gameLoop;

    /**
     * pauseApp and destroyApp remove every non-null sprite and layer field from this manager, and
     * it is never created here, so any code that sets one of those fields must also set this.
     */
    LayerManager layerManager;

    /**
     * Filled by loadMusic and closed by pauseApp and destroyApp, after which a player cannot play
     * again.
     */
    Player gameMusic;
    Player getMusic; // Audio files

    Player hitMusic;
    Player hugMusic; // Audio files

    Sprite cupidSprite;
    Sprite arrowSprite;
    Sprite girlSprite;
    Sprite boySprite;
    Sprite ballOneSprite;
    Sprite ballTwoSprite;
    Sprite hugSprite;
    Sprite appleSprite;

    Sprite heartSprite;
    Sprite gameOverSprite;
    Sprite levelSprite;
    Sprite readySprite;

    Sprite logoSprite; // Sprite objects

    TiledLayer background;
    TiledLayer timerLayer;

    TiledLayer highScoreLayer;
    TiledLayer scoreLayer;

    TiledLayer levelLayer;
    /**
     * startApp resets this to 0, and saveBestScore persists highScore rather than this field.
     */
    int score;
    int level;
    int cupidAim;
    int arrowDirection;
    int levelUpState;
    int arrowSpeed;
    int arrows;

    int centerX;
    int ballOneSpeed;
    int appleState;
    int ballOneState;
    int ballTwoState;

    int timeTicks;
    int timeLeft;
    int highScore;
    int gameOverCounter;

    int readyCounter;
    int frameDelay; // Game state

    boolean heartMovingRight;
    boolean ballOneMovingRight;
    boolean ballTwoMovingRight;
    boolean arrowHit;

    TiledLayer arrowLayer;
    Sprite promoSprite;

    Sprite presentsSprite;
    Sprite frameSprite;

    short keyDelay;
    short sound;
    short menuItem;

    int gameState;
    int screen;
    int splashCounter;
    int arrowState;

    int coupleCounter;
    boolean keyDelayActive;
    int centerY; // Extra counters


    int heartRow;
    /**
     * startApp clears this before the game thread starts, and pauseApp and destroyApp set it; this
     * class itself never reads it.
     */
    boolean stopped;
    /**
     * initGame is the only place here that sets this, and unlike most counters startApp leaves it
     * unchanged.
     */
    int ballTwoSpeed;

    /**
     * The three timing values are read and written only through the static accessors below and
     * start at 0.
     */
    private long startTime;

    private long lastTime;
    private long elapsedTime;

    /**
     * initGame sets this, and startApp opens the store under this name with creation enabled.
     */
    private String recordName;
    /**
     * Holds the open store from startApp until pause or destroy, and stays null whenever the open
     * failed.
     */
    private RecordStore recordStore;

    /**
     * The two base-100 digits of highScore, as last loaded or saved.
     */
    private int bestScoreHigh;
    private int bestScoreLow;

    /**
     * Must run before startApp, which starts and displays gameLoop and opens the store named by
     * recordName.
     */
    public final void initGame() {
        random = new GameRandom(this);
        ballTwoSpeed = 1;
        recordName = "cupidrec";
        gameLoop = new GameScreen(this);
    }

    /**
     * The field is nulled only when the close succeeds; if closing throws, the error is ignored
     * and the reference is kept.
     */
    private void closeStore() {
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
                recordStore = null;
            } catch (RecordStoreException rse) {
            }
        }
    }

    /**
     * Splits highScore in base 100 into two bytes, so 4273 is stored as 42 and 73. It round-trips
     * only while highScore / 100 fits a signed byte, which means scores up to 12799. Both records
     * receive the same two bytes.
     */
    private void saveBestScore() {
        if (recordStore != null) {
            bestScoreHigh = highScore / 100;
            bestScoreLow = highScore % 100;
            byte[] bytes = new byte[2];
            bytes[0] = (byte) bestScoreHigh;
            bytes[1] = (byte) bestScoreLow;

            try {
                // Record IDs 1 and 2 exist only after the first save, so on a new store setRecord
                // throws InvalidRecordIDException and the catch below adds them.
                recordStore.setRecord(1, bytes, 0, bytes.length);
                recordStore.setRecord(2, bytes, 0, bytes.length);
            } catch (InvalidRecordIDException irde) {
                try {
                    // On a new store, addRecord hands out IDs 1 and 2 in turn, which are the IDs
                    // startApp reads back.
                    recordStore.addRecord(bytes, 0, bytes.length);
                    recordStore.addRecord(bytes, 0, bytes.length);
                } catch (RecordStoreException rse) {
                }
            } catch (RecordStoreException rse) {
            }
        }
    }

    /**
     * Creates, prefetches and realizes the four MIDI players from the application's resources,
     * with a loop count of 1 so each plays once per start. The first failure ends the loading and
     * prints its message, and the players not yet created stay null, which the close code in pause
     * and destroy allows.
     */
    final void loadMusic() {
        try {
            gameMusic = Manager.createPlayer(this.getClass().getResourceAsStream("/game.mid"), "audio/midi");
            gameMusic.setLoopCount(1);
            gameMusic.prefetch();
            gameMusic.realize();
            getMusic = Manager.createPlayer(this.getClass().getResourceAsStream("/get.mid"), "audio/midi");
            getMusic.setLoopCount(1);
            getMusic.prefetch();
            getMusic.realize();
            hitMusic = Manager.createPlayer(this.getClass().getResourceAsStream("/hit.mid"), "audio/midi");
            hitMusic.setLoopCount(1);
            hitMusic.prefetch();
            hitMusic.realize();
            hugMusic = Manager.createPlayer(this.getClass().getResourceAsStream("/hug.mid"), "audio/midi");
            hugMusic.setLoopCount(1);
            hugMusic.prefetch();
            hugMusic.realize();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

    }

    /**
     * The game thread starts and is shown first, then the counters below are reset, and the best
     * score is loaded last.
     */
    public void startApp() {
        Display display = Display.getDisplay(this);
        this.stopped = false;
        // gameLoop comes from initGame, and if initGame has not run, this line throws
        // NullPointerException.
        new Thread(this.gameLoop).start();
        display.setCurrent(this.gameLoop);
        this.score = 0;
        this.level = 0;
        this.cupidAim = 1;
        this.arrowState = 0;
        this.arrowDirection = 1;
        this.coupleCounter = 0;
        this.arrowSpeed = 5;
        this.heartMovingRight = true;
        this.ballOneMovingRight = true;
        this.ballTwoMovingRight = true;
        this.appleState = 0;
        this.ballOneState = 0;
        this.ballTwoState = 0;
        this.arrowHit = false;
        this.timeTicks = 0;
        this.levelUpState = 0;
        this.timeLeft = 90;
        this.readyCounter = 1;
        this.frameDelay = 20;
        this.keyDelay = 0;
        this.sound = 2;
        this.menuItem = 2;
        this.gameState = 0;
        this.screen = 0;
        this.splashCounter = 0;
        this.keyDelayActive = false;

        // If the open fails, recordStore stays null and the else branch below sets highScore to 0.
        try {
            // Passing true creates the store when it is absent, so a first launch gets an empty
            // store.
            this.recordStore = RecordStore.openRecordStore(this.recordName, true);
        } catch (RecordStoreException rse) {
        }

        if (this.recordStore != null) {
            try {
                // The high part comes from byte 0 of record 1 and the low part from byte 1 of
                // record 2. Both records hold identical bytes. On a new store, getRecord throws,
                // and highScore keeps its current value, which is 0 on a first launch.
                this.bestScoreHigh = this.recordStore.getRecord(1)[0];
                this.bestScoreLow = this.recordStore.getRecord(2)[1];
                this.highScore = this.bestScoreHigh * 100 + this.bestScoreLow;
            } catch (RecordStoreException rse) {
            }

        } else {
            // With no store, the score starts at 0, and saveBestScore later returns without
            // writing.
            this.highScore = 0;
        }
    }

    /**
     * Detaches every non-null layer, saves the best score, then closes the store and all players.
     * layerManager must be non-null whenever any of these fields is set. Closed players cannot be
     * restarted, so loadMusic must run again before sound can play.
     */
    public void pauseApp() {
        if (cupidSprite != null) {
            layerManager.remove(cupidSprite);
        }
        if (girlSprite != null) {
            layerManager.remove(girlSprite);
        }
        if (arrowSprite != null) {
            layerManager.remove(arrowSprite);
        }
        if (boySprite != null) {
            layerManager.remove(boySprite);
        }

        if (ballOneSprite != null) {
            layerManager.remove(ballOneSprite);
        }
        if (ballTwoSprite != null) {
            layerManager.remove(ballTwoSprite);
        }
        if (hugSprite != null) {
            layerManager.remove(hugSprite);
        }
        if (appleSprite != null) {
            layerManager.remove(appleSprite);
        }
        if (heartSprite != null) {
            layerManager.remove(heartSprite);
        }
        if (gameOverSprite != null) {
            layerManager.remove(gameOverSprite);
        }
        if (levelSprite != null) {
            layerManager.remove(levelSprite);
        }
        if (readySprite != null) {
            layerManager.remove(readySprite);
        }
        if (logoSprite != null) {
            layerManager.remove(logoSprite);
        }
        if (background != null) {
            layerManager.remove(background);
        }
        if (timerLayer != null) {
            layerManager.remove(timerLayer);
        }
        if (highScoreLayer != null) {
            layerManager.remove(highScoreLayer);
        }
        if (scoreLayer != null) {
            layerManager.remove(scoreLayer);
        }
        if (levelLayer != null) {
            layerManager.remove(levelLayer);
        }
        if (arrowLayer != null) {
            layerManager.remove(arrowLayer);
        }
        if (promoSprite != null) {
            layerManager.remove(promoSprite);
        }
        if (presentsSprite != null) {
            layerManager.remove(presentsSprite);
        }
        if (frameSprite != null) {
            layerManager.remove(frameSprite);
        }

        // Saving has to come before closeStore, because closeStore nulls recordStore and
        // saveBestScore would then do nothing.
        this.stopped = true;
        this.saveBestScore();
        this.closeStore();

        if (gameMusic != null) {
            gameMusic.close();
        }
        if (getMusic != null) {
            getMusic.close();
        }
        if (hitMusic != null) {
            hitMusic.close();
        }
        if (hugMusic != null) {
            hugMusic.close();
        }
    }

    /**
     * Runs the same teardown as pauseApp and ignores the unconditional flag.
     */
    public void destroyApp(boolean unconditional) {
        if (cupidSprite != null) {
            layerManager.remove(cupidSprite);
        }
        if (girlSprite != null) {
            layerManager.remove(girlSprite);
        }
        if (arrowSprite != null) {
            layerManager.remove(arrowSprite);
        }
        if (boySprite != null) {
            layerManager.remove(boySprite);
        }
        if (ballOneSprite != null) {
            layerManager.remove(ballOneSprite);
        }
        if (ballTwoSprite != null) {
            layerManager.remove(ballTwoSprite);
        }
        if (hugSprite != null) {
            layerManager.remove(hugSprite);
        }
        if (appleSprite != null) {
            layerManager.remove(appleSprite);
        }
        if (heartSprite != null) {
            layerManager.remove(heartSprite);
        }

        if (gameOverSprite != null) {
            layerManager.remove(gameOverSprite);
        }
        if (levelSprite != null) {
            layerManager.remove(levelSprite);
        }
        if (readySprite != null) {
            layerManager.remove(readySprite);
        }
        if (logoSprite != null) {
            layerManager.remove(logoSprite);
        }
        if (background != null) {
            layerManager.remove(background);
        }
        if (timerLayer != null) {
            layerManager.remove(timerLayer);
        }
        if (highScoreLayer != null) {
            layerManager.remove(highScoreLayer);
        }
        if (scoreLayer != null) {
            layerManager.remove(scoreLayer);
        }
        if (levelLayer != null) {
            layerManager.remove(levelLayer);
        }
        if (arrowLayer != null) {
            layerManager.remove(arrowLayer);
        }
        if (promoSprite != null) {
            layerManager.remove(promoSprite);
        }
        if (presentsSprite != null) {
            layerManager.remove(presentsSprite);
        }
        if (frameSprite != null) {
            layerManager.remove(frameSprite);
        }

        this.stopped = true;
        this.saveBestScore();
        this.closeStore();

        if (gameMusic != null) {
            gameMusic.close();
        }
        if (getMusic != null) {
            getMusic.close();
        }
        if (hitMusic != null) {
            hitMusic.close();
        }
        if (hugMusic != null) {
            hugMusic.close();
        }
    }

    /**
     * Static accessors for the private timing fields; each setter returns the value it stored, so
     * the call can sit inside an expression.
     */
    static long setLastTime(Cupidos cupidos, long lastTime) {
        cupidos.lastTime = lastTime;
        return lastTime;
    }

    static long setElapsedTime(Cupidos cupidos, long elapsedTime) {
        cupidos.elapsedTime = elapsedTime;
        return elapsedTime;
    }

    static long setStartTime(Cupidos cupidos, long startTime) {
        cupidos.startTime = startTime;
        return startTime;
    }

    static long getElapsedTime(Cupidos cupidos) {
        return cupidos.elapsedTime;
    }

    static long getLastTime(Cupidos cupidos) {
        return cupidos.lastTime;
    }

    static long getStartTime(Cupidos cupidos) {
        return cupidos.startTime;
    }

}
