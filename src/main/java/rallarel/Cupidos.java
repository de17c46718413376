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

/**
 * MIDlet that owns all game state, sprites, layers and audio players. Fields are package-private
 * so other classes in this package can reach them directly.
 */
public class Cupidos extends MIDlet {
    // --- Game Logic Fields ---
    public GameRandom random; // Game RND

    GameScreen gameLoop;

    LayerManager layers;

    Player gameMusic;
    Player getMusic; // Audio files

    Player hitMusic;
    Player hugMusic; // Audio files

    Sprite playerSprite;
    Sprite arrowSprite;
    Sprite targetSprite;
    Sprite dartSprite;
    Sprite balloonSprite;
    Sprite birdSprite;
    Sprite cloudSprite;
    Sprite coinSprite;

    Sprite heartSprite;
    Sprite bombSprite;
    Sprite starSprite;
    Sprite flagSprite;

    Sprite bannerSprite; // Sprite objects

    TiledLayer mapLayer;
    TiledLayer groundLayer;

    TiledLayer wallLayer;
    TiledLayer skyLayer;

    TiledLayer topLayer;
    int score;
    int level;
    int stage;
    int round;
    int bonus;
    int lives;
    int attempts;

    int combo;
    int speed;
    int hitCount;
    int missCount;
    int streak;

    int tick;
    int timeLeft;
    int bestScore;
    int pauseCount;

    int difficulty;
    int frameDelay; // Game state

    boolean musicOn;
    boolean sfxOn;
    boolean vibrateOn;
    boolean gameOver;

    TiledLayer hudLayer;
    Sprite menuSprite;

    Sprite buttonSprite;
    Sprite cursorSprite;

    short arrowSpeedX;
    short arrowSpeedY;
    short arrowDelay;

    int hearts;
    int hitsTaken;
    int wins;
    int pauseTicks;

    int lastCombo;
    boolean paused;
    int bonusTimer; // Extra counters


    int nextSpawn;
    boolean stopped;
    int startLevel;

    private long startTime;

    private long lastTime;
    private long elapsedTime;

    private String recordName;
    private RecordStore recordStore;

    private int bestScoreHigh;
    private int bestScoreLow;

    /**
     * Must run before startApp, which uses gameLoop both as the body of the game thread and as the
     * screen it shows.
     */
    public final void initGame() {
        random = new GameRandom(this);
        startLevel = 1;
        recordName = "cupidrec";
        gameLoop = new GameScreen(this);
    }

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
     * Splits bestScore in base 100 into two bytes, so 4273 is stored as 42 and 73. It round-trips
     * only while bestScore / 100 fits a signed byte, which means scores up to 12799. Both records
     * receive the same two bytes.
     */
    private void saveBestScore() {
        if (recordStore != null) {
            bestScoreHigh = bestScore / 100;
            bestScoreLow = bestScore % 100;
            byte[] bytes = new byte[2];
            bytes[0] = (byte) bestScoreHigh;
            bytes[1] = (byte) bestScoreLow;

            try {
                recordStore.setRecord(1, bytes, 0, bytes.length);
                recordStore.setRecord(2, bytes, 0, bytes.length);
            } catch (InvalidRecordIDException irde) {
                try {
                    recordStore.addRecord(bytes, 0, bytes.length);
                    recordStore.addRecord(bytes, 0, bytes.length);
                } catch (RecordStoreException rse) {
                }
            } catch (RecordStoreException rse) {
            }
        }
    }

    /**
     * Each clip is set to play once. Any exception stops loading, so the players after the failing
     * one stay null. Every close below checks for that. Calling realize after prefetch has no
     * effect, because prefetch already moves a player past the REALIZED state.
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
     * Resets the whole game state on every call, including a resume after pauseApp. It reopens the
     * record store but does not recreate the players closed there.
     */
    public void startApp() {
        Display display = Display.getDisplay(this);
        // Shadows the field but refers to the same object.
        GameScreen gameLoop = this.gameLoop;
        Thread thread;
        (thread = new Thread(gameLoop)).start();
        display.setCurrent(this.gameLoop);
        this.stopped = false;
        this.score = 0;
        this.level = 0;
        this.stage = 1;
        this.pauseTicks = 0;
        this.round = 1;
        this.lastCombo = 0;
        this.lives = 5;
        this.musicOn = true;
        this.sfxOn = true;
        this.vibrateOn = true;
        this.hitCount = 0;
        this.missCount = 0;
        this.streak = 0;
        this.gameOver = false;
        this.tick = 0;
        this.bonus = 0;
        this.timeLeft = 90;
        this.difficulty = 1;
        this.frameDelay = 20;
        this.arrowSpeedX = 0;
        this.arrowSpeedY = 2;
        this.arrowDelay = 2;
        this.hearts = 0;
        this.hitsTaken = 0;
        this.wins = 0;
        this.paused = false;

        // If the open fails, recordStore stays null and the else branch below sets bestScore to 0.
        try {
            this.recordStore = RecordStore.openRecordStore(this.recordName, true);
        } catch (RecordStoreException rse) {
        }

        if (this.recordStore != null) {
            try {
                // The high part comes from byte 0 of record 1 and the low part from byte 1 of
                // record 2. Both records hold identical bytes. On a new store, getRecord throws,
                // and bestScore keeps its current value, which is 0 on a first launch.
                this.bestScoreHigh = this.recordStore.getRecord(1)[0];
                this.bestScoreLow = this.recordStore.getRecord(2)[1];
                this.bestScore = this.bestScoreHigh * 100 + this.bestScoreLow;
            } catch (RecordStoreException rse) {
            }

        } else {
            this.bestScore = 0;
        }
    }

    /**
     * Detaches every non-null layer, saves the best score, then closes the store and all players.
     * layers must be non-null whenever any of these fields is set. Closed players cannot be
     * restarted, so loadMusic must run again before sound can play.
     */
    public void pauseApp() {
        if (playerSprite != null) {
            layers.remove(playerSprite);
        }
        if (targetSprite != null) {
            layers.remove(targetSprite);
        }
        if (arrowSprite != null) {
            layers.remove(arrowSprite);
        }
        if (dartSprite != null) {
            layers.remove(dartSprite);
        }

        if (balloonSprite != null) {
            layers.remove(balloonSprite);
        }
        if (birdSprite != null) {
            layers.remove(birdSprite);
        }
        if (cloudSprite != null) {
            layers.remove(cloudSprite);
        }
        if (coinSprite != null) {
            layers.remove(coinSprite);
        }
        if (heartSprite != null) {
            layers.remove(heartSprite);
        }
        if (bombSprite != null) {
            layers.remove(bombSprite);
        }
        if (starSprite != null) {
            layers.remove(starSprite);
        }
        if (flagSprite != null) {
            layers.remove(flagSprite);
        }
        if (bannerSprite != null) {
            layers.remove(bannerSprite);
        }
        if (mapLayer != null) {
            layers.remove(mapLayer);
        }
        if (groundLayer != null) {
            layers.remove(groundLayer);
        }
        if (wallLayer != null) {
            layers.remove(wallLayer);
        }
        if (skyLayer != null) {
            layers.remove(skyLayer);
        }
        if (topLayer != null) {
            layers.remove(topLayer);
        }
        if (hudLayer != null) {
            layers.remove(hudLayer);
        }
        if (menuSprite != null) {
            layers.remove(menuSprite);
        }
        if (buttonSprite != null) {
            layers.remove(buttonSprite);
        }
        if (cursorSprite != null) {
            layers.remove(cursorSprite);
        }

        // Saving must come before closeStore, because saveBestScore does nothing once recordStore
        // is null.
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
     * Same teardown as pauseApp. The unconditional flag is not consulted.
     */
    public void destroyApp(boolean unconditional) {
        if (playerSprite != null) {
            layers.remove(playerSprite);
        }
        if (targetSprite != null) {
            layers.remove(targetSprite);
        }
        if (arrowSprite != null) {
            layers.remove(arrowSprite);
        }
        if (dartSprite != null) {
            layers.remove(dartSprite);
        }
        if (balloonSprite != null) {
            layers.remove(balloonSprite);
        }
        if (birdSprite != null) {
            layers.remove(birdSprite);
        }
        if (cloudSprite != null) {
            layers.remove(cloudSprite);
        }
        if (coinSprite != null) {
            layers.remove(coinSprite);
        }
        if (heartSprite != null) {
            layers.remove(heartSprite);
        }

        if (bombSprite != null) {
            layers.remove(bombSprite);
        }
        if (starSprite != null) {
            layers.remove(starSprite);
        }
        if (flagSprite != null) {
            layers.remove(flagSprite);
        }
        if (bannerSprite != null) {
            layers.remove(bannerSprite);
        }
        if (mapLayer != null) {
            layers.remove(mapLayer);
        }
        if (groundLayer != null) {
            layers.remove(groundLayer);
        }
        if (wallLayer != null) {
            layers.remove(wallLayer);
        }
        if (skyLayer != null) {
            layers.remove(skyLayer);
        }
        if (topLayer != null) {
            layers.remove(topLayer);
        }
        if (hudLayer != null) {
            layers.remove(hudLayer);
        }
        if (menuSprite != null) {
            layers.remove(menuSprite);
        }
        if (buttonSprite != null) {
            layers.remove(buttonSprite);
        }
        if (cursorSprite != null) {
            layers.remove(cursorSprite);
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
     * Static accessors for the private timing fields. Each setter returns the value it stored, so
     * it can be used inside an expression.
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
