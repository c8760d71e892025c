/*
 * Runs the game twice under one temporary home, each time in a new JVM started on this class's
 * main, and compares what each launch printed. main starts the headless host with file record
 * stores and waits up to 15 seconds for the title or an alert, then prints one "shown: " line.
 * launch reads the child's output and returns that line's text. The first launch must reach the
 * title, and the second must show only the trial message.
 */
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.app.Headless;

import com.brabetix.billing.midp.MasUrl;

/**
 * Two launches on one phone: each starts the game in a JVM of its own with MicroEmulator's file
 * record stores under a fresh home, and reports what the phone shows.
 */
public class TrialTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test
    public void aLaunchPastTheTrialShowsTheMessageAndNeverTheGame() throws Exception {
        // The expectations below hold only when the trial allows exactly one launch.
        assertEquals(1, MasUrl.MAS_EXPIRATION_LAUNCHES);
        assertEquals("game at state 0", launch());
        assertEquals("alert: " + MasUrl.DISPLAY_MESSAGE, launch());
    }

    String launch() throws Exception {
        // The test class path that Surefire passes is preferred for the child, with
        // java.class.path as the fallback.
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-Duser.home=" + home.getRoot(), "-cp", classPath, "TrialTest")
                .redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so the child never blocks on a full pipe.
        // The last "shown: " line wins, and null means none was printed.
        BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        String shown = null;
        for (String line = output.readLine(); line != null; line = output.readLine()) {
            if (line.startsWith("shown: ")) {
                shown = line.substring(7);
            }
        }
        process.waitFor();
        return shown;
    }

    /** One launch: what the phone shows once the game reaches its title or the start stops. */
    public static void main(String[] args) throws Exception {
        Headless.main(new String[] { "--rms", "file", "--appclassloader", "system",
                "--resizableDevice", "176", "208", "AppMidlet" });
        long end = System.currentTimeMillis() + 15000;
        Displayable shown = null;
        // Polls every 10 ms until an alert appears, the title is reached, or 15 seconds pass.
        while (System.currentTimeMillis() < end && !(shown instanceof Alert) && OceanGame.screenState != 0) {
            Thread.sleep(10);
            shown = AppMidlet.display == null ? null : AppMidlet.display.getCurrent();
        }
        if (shown instanceof Alert) {
            // Half a second after the alert, the game canvas must still be hidden, or else "game
            // too" is printed.
            Thread.sleep(500);
            shown = AppMidlet.display.getCurrent();
            System.out.println("shown: " + (AppMidlet.mainScreen.isShown() ? "game too" : "alert: " + ((Alert) shown).getString()));
        } else {
            System.out.println("shown: " + (shown == AppMidlet.mainScreen ? "game at state " + OceanGame.screenState : shown));
        }
        System.exit(0);
    }
}
