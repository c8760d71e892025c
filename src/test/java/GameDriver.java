import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Starts the game once in MicroEmulator's headless host, which calls AppMidlet as the phone would,
 * and drives it with the key codes the game reads.
 */
public abstract class GameDriver {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5;
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = 42, KEY_0 = 48;

    static OceanGame game;
    /** The screen states seen from the start until the title. */
    static final List<Integer> startStates = new ArrayList<Integer>();

    interface Condition {
        boolean holds();
    }

    @BeforeClass
    public static void startGame() {
        if (game != null) {
            return;
        }
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
                "--resizableDevice", "176", "208", "AppMidlet" });
        waitFor("the title", () -> {
            Integer state = Integer.valueOf(OceanGame.screenState);
            if (startStates.isEmpty() || !startStates.get(startStates.size() - 1).equals(state)) {
                startStates.add(state);
            }
            return AppMidlet.mainScreen != null && OceanGame.screenState == 0;
        });
        game = AppMidlet.mainScreen;
    }

    static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " (screen state " + OceanGame.screenState + ")");
            }
            sleep(2);
        }
    }

    static void waitFrames(int frames) {
        final int last = game.frameCounter + frames;
        waitFor(frames + " frames", () -> game.frameCounter > last);
    }

    /** Holds the key until the run loop has read it on a frame, then lets it go. */
    static void press(int key) {
        game.keyPressed(key);
        waitFrames(1);
        game.keyReleased(key);
    }

    static void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    /** Moves the title menu to the entry and picks it. */
    static void pickTitle(int entry) {
        for (int i = 0; i < 4 && OceanGame.titleSel != entry; i++) {
            press(RIGHT);
        }
        press(SELECT);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
