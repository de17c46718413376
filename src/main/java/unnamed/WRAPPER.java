/*
 * Subclass of the game MIDlet that hands startup to AppHelper and enters the game only through
 * later startApp calls. The static validated flag controls this: the first startApp sets it and
 * starts the helper. After that, startApp runs the game only while the flag is false, and
 * restartApp and quitApp clear it.
 */
package unnamed;

import rallarel.Cupidos;

import javax.microedition.midlet.MIDlet;

public class WRAPPER extends Cupidos {

    private boolean started;
    private static boolean validated;

    public static void launch(MIDlet midlet)
    {
        // Any MIDlet that is not a WRAPPER is destroyed at once.
        if (!(midlet instanceof WRAPPER))
        {
            midlet.notifyDestroyed();
            return;
        }

        validated = true;

        AppHelper appHelper = new AppHelper(midlet);
        appHelper.setGameId("YOUR_GAME_ID");
        appHelper.setWrapper((WRAPPER)midlet);
        appHelper.resume();
    }

    public final void quitApp()
    {
        validated = false;
        this.notifyDestroyed();
    }

    public void startApp()
    {
        if (started)
        {
            if (!validated)
            {
                super.startApp();
            }
        }
        else
        {
            validated = true;
            started = true;
            AppHelper appHelper = new AppHelper(this);
            appHelper.setGameId("YOUR_GAME_ID");
            appHelper.setWrapper(this);
            appHelper.start();
        }
    }


    public final void restartApp()
    {
        validated = false;
        try {
            // initGame must run before startApp because super.startApp needs the GameScreen it
            // builds.
            this.initGame();
        } catch (Exception e) {
            throw new Error(e.toString());
        }

        try {
            startApp();
        } catch (Exception e) {
            throw new Error(e.getMessage());
        }
    }


}
