/*
 * Builds the OceanGame canvas and gets the Display in the constructor, and keeps both plus the
 * MIDlet itself in static fields. startApp runs TrialOnLaunches.expirationOnLaunches once per
 * session and, unless it returns true, shows the canvas.
 */
import com.brabetix.billing.midp.TrialOnLaunches;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class AppMidlet extends MIDlet {

    /**
     * Static, so it survives pause and resume; once set, later startApp calls skip the check.
     */
    private static boolean isMasTrialStarted = false;
    public static AppMidlet instance;
    public static Display display;
    public static OceanGame mainScreen;

    public AppMidlet() {
        instance = this;
        mainScreen = new OceanGame();
        display = Display.getDisplay(this);
    }

    protected void startApp() throws MIDletStateChangeException {
        // The trial check runs only once per session; an expired trial stops the start
        if (!isMasTrialStarted) {
            if (TrialOnLaunches.expirationOnLaunches(this)) {
                // No screen is set on this path.
                return;
            } else {
                isMasTrialStarted = true;
                TrialOnLaunches.setIsCheckedExpiration();
            }

        }
        showMainScreen();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Static so game code can quit through the stored instance.
     */
    public static void exitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    protected void showMainScreen() {
        display.setCurrent(mainScreen);
    }
}
