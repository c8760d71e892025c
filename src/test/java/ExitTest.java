/*
 * Checks that picking the title menu's exit entry writes the best scores and unlock flags to the
 * SAVE record store and ends the MIDlet, then reads that store back once the host has moved past
 * the game.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit ends the game, so it runs in a JVM of its own. */
public class ExitTest extends GameDriver {

    @Test
    public void exitSavesTheRecordsAndEndsTheMidlet() {
        AppMidlet midlet = AppMidlet.instance;
        OceanGame.dsTopScore = 410;
        OceanGame.mulTopScore = 520;
        OceanGame.nmTopScore = 630;
        OceanGame.stageUnlocked[1] = true;
        press(LEFT);
        assertEquals(3, OceanGame.titleSel);
        // The key is sent without press, because press waits for a frame and a game that has ended
        // may never draw one.
        game.keyPressed(SELECT);
        waitFor("the MIDlet to end", () -> AppMidlet.instance == null);
        waitFor("the host's launcher", () -> MIDletBridge.getCurrentMIDlet() != midlet);

        RecordStoreHelper records = new RecordStoreHelper();
        records.openStore("SAVE");
        // Record 10 reads 1 from the second unlock flag set above, and record 9 reads 0.
        assertEquals(14, records.getRecordCount());
        assertEquals("410", records.getRecord(4));
        assertEquals("520", records.getRecord(6));
        assertEquals("630", records.getRecord(8));
        assertEquals("0", records.getRecord(9));
        assertEquals("1", records.getRecord(10));
        RecordStoreHelper.closeStore();
    }
}
