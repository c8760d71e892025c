/*
 * Plays the game through its own keys: the title menu, the help pages, erasing and loading
 * records, stage select, each of the three stages up to its win screen, the clock, the endings,
 * the pause menu and the turning second picture. Every test shares the one running game and its
 * static fields. Each test therefore sets the scores and unlock flags it relies on, and
 * backToTitle returns to screen state 0 afterwards. The helpers at the end find right and wrong
 * answers by reading the game's own fields, then send the keys that choose them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

/**
 * The jobs of ../shared/jobs.md, played through the running game. Each test starts and ends on
 * the title screen.
 */
public class OceanGameTest extends GameDriver {

    /** Hiding the screen opens the pause menu from anywhere past the splash; 回主菜单 leaves. */
    @After
    public void backToTitle() {
        // Test order is not fixed, so a test that fails partway must not leave the next one
        // starting on a stage or a menu.
        if (OceanGame.screenState != 0) {
            hideAndShow();
            pickMenu(2);
        }
    }

    @Test
    public void startShowsTheSplashesThenTheTitle() {
        // startGame adds a state only when it differs from the last one seen, so this is the order
        // of screens, not how long each one lasted.
        assertEquals("[20, 100, 0]", startStates.toString());
        assertSame(game, AppMidlet.display.getCurrent());
        assertTrue(game.frameCounter >= 90);
    }

    @Test
    public void titleMenuCyclesBothWaysAndEachConfirmKeyPicks() {
        // An earlier test may leave any entry selected, so Right is pressed until entry 0, at most
        // four times.
        for (int i = 0; i < 4 && OceanGame.titleSel != 0; i++) {
            press(RIGHT);
        }
        // Each pair is {key, entry after it}: Right and Down step forward, Left and Up step back,
        // Up wraps from 0 to 3 and Down wraps from 3 to 0.
        int[][] moves = { { RIGHT, 1 }, { DOWN, 2 }, { UP, 1 }, { LEFT, 0 }, { UP, 3 }, { DOWN, 0 } };
        for (int i = 0; i < moves.length; i++) {
            press(moves[i][0]);
            assertEquals(moves[i][1], OceanGame.titleSel);
        }
        // Select, key 5 and the left soft key each open entry 2, the help screen (state 102), and
        // the right soft key closes it again.
        int[] confirmKeys = { SELECT, KEY_0 + 5, LEFT_SOFT };
        // From entry 0, two Rights reach entry 2, which every confirm key below then opens.
        press(RIGHT, 2);
        for (int i = 0; i < confirmKeys.length; i++) {
            press(confirmKeys[i]);
            assertEquals(102, OceanGame.screenState);
            press(RIGHT_SOFT);
            assertEquals(0, OceanGame.screenState);
        }
    }

    @Test
    public void helpScrollsTurnsPagesAndNeverShowsABlankPage() {
        pickTitle(2);
        assertEquals(102, OceanGame.screenState);
        // Down and 8 walk every page, scrolling those longer than a screen
        boolean[] seen = new boolean[4];
        // Down and key 8 alternate six times, and after each press at least one line must remain
        // from helpStartLine onward.
        for (int i = 0; i < 6; i++) {
            press(i % 2 == 0 ? DOWN : KEY_0 + 8);
            // helpStartLine indexes helpLines, so a start at or past the length would draw an
            // empty page.
            assertTrue("blank page after Down " + i, game.helpLines.length > game.helpStartLine);
            seen[game.helpPage] = true;
        }
        assertEquals("[true, true, true, true]", Arrays.toString(seen));
        // {key, page, first line} in turn from page 3; Up on a scrolled page returns to its top
        for (int i = 0; i < 4 && !(game.helpPage == 3 && game.helpStartLine == 0); i++) {
            // Up is pressed until page 3 shows from its top, at most four times.
            press(UP);
        }
        int[][] steps = { { DOWN, 3, 8 }, { UP, 3, 0 }, { KEY_0 + 8, 3, 8 }, { KEY_0 + 2, 3, 0 }, { UP, 2, 0 },
                { KEY_0 + 2, 1, 0 }, { UP, 0, 0 }, { SELECT, 1, 0 }, { LEFT_SOFT, 2, 0 } };
        for (int i = 0; i < steps.length; i++) {
            press(steps[i][0]);
            assertEquals("page after step " + i, steps[i][1], game.helpPage);
            assertEquals("line after step " + i, steps[i][2], game.helpStartLine);
            assertTrue("blank page after step " + i, game.helpLines.length > game.helpStartLine);
        }
        // The right soft key leaves help for the title.
        press(RIGHT_SOFT);
        assertEquals(0, OceanGame.screenState);
    }

    @Test
    public void eraseRecordsOnLeftSoftAndKeepThemOnRightSoft() {
        // The scores are saved and then zeroed, so the values seen after the right soft key can
        // only have been read back from the store.
        setBestScores(120, 230, 340);
        game.saveRecords();
        setBestScores(0, 0, 0);
        // Title entry 1 opens the erase prompt, state 103.
        pickTitle(1);
        assertEquals(103, OceanGame.screenState);
        press(RIGHT_SOFT);
        assertEquals(0, OceanGame.screenState);
        assertEquals(120, OceanGame.dsTopScore);
        assertEquals(230, OceanGame.mulTopScore);
        assertEquals(340, OceanGame.nmTopScore);

        pickTitle(1);
        // The left soft key deletes the SAVE store and zeroes all three scores, and the screen
        // stays open with mode 1 until another key is pressed.
        press(LEFT_SOFT);
        assertEquals(1, game.mode);
        assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("SAVE"));
        assertEquals(0, OceanGame.dsTopScore + OceanGame.mulTopScore + OceanGame.nmTopScore);
        // Any key, here 7, then returns to the title without reloading anything.
        press(KEY_0 + 7);
        assertEquals(0, OceanGame.screenState);
        assertEquals(0, OceanGame.dsTopScore + OceanGame.mulTopScore + OceanGame.nmTopScore);

        // Deleting another store leaves the open one open
        RecordStoreHelper records = new RecordStoreHelper();
        // SAVE was deleted above, so the first record added to it after it is opened again gets id
        // 1.
        records.openStore("OTHER");
        records.openStore("SAVE");
        RecordStoreHelper.deleteStore("OTHER");
        assertEquals(1, records.addRecord("0"));
        // Deleting SAVE again leaves no saved progress for later tests to read.
        RecordStoreHelper.deleteStore("SAVE");
    }

    @Test
    public void startGameReadsBackTheSavedRecords() {
        // Scores and unlock flags 0 and 2 are saved and then zeroed, so title entry 0 (stage
        // select, state 1) must read them back from the store.
        setBestScores(150, 250, 350);
        OceanGame.stageUnlocked[0] = true;
        OceanGame.stageUnlocked[2] = true;
        game.saveRecords();
        setBestScores(0, 0, 0);
        Arrays.fill(OceanGame.stageUnlocked, false);
        pickTitle(0);
        assertEquals(1, OceanGame.screenState);
        assertEquals(150, OceanGame.dsTopScore);
        assertEquals(250, OceanGame.mulTopScore);
        assertEquals(350, OceanGame.nmTopScore);
        assertEquals("[true, false, true, false]", Arrays.toString(OceanGame.stageUnlocked));
        // The flags and the store are cleared so that later tests start with nothing unlocked.
        Arrays.fill(OceanGame.stageUnlocked, false);
        RecordStoreHelper.deleteStore("SAVE");
        press(RIGHT_SOFT);
    }

    @Test
    public void stageSelectMovesAmongSlotsAndKeepsLockedSlotsShut() {
        pickTitle(0);
        // With every flag false, only the three stage slots open.
        Arrays.fill(OceanGame.stageUnlocked, false);
        toSlot(0);
        // {key, slot} in turn: rows go up in pairs, slot 6 sits alone on top
        int[][] moves = { { RIGHT, 1 }, { RIGHT, 1 }, { LEFT, 0 }, { LEFT, 0 }, { UP, 2 }, { RIGHT, 3 },
                { UP, 5 }, { UP, 6 }, { RIGHT, 6 }, { DOWN, 5 }, { DOWN, 3 }, { DOWN, 1 }, { DOWN, 1 } };
        for (int i = 0; i < moves.length; i++) {
            press(moves[i][0]);
            assertEquals("slot after move " + i, moves[i][1], OceanGame.selectedStage);
        }
        // Slots 1, 2, 5 and 6 stay shut while locked: Select leaves the screen on stage select.
        int[] locked = { 1, 2, 5, 6 };
        for (int i = 0; i < locked.length; i++) {
            toSlot(locked[i]);
            press(SELECT);
            assertEquals(1, OceanGame.screenState);
        }
        press(RIGHT_SOFT);
        assertEquals(0, OceanGame.screenState);
    }

    @Test
    public void differenceStageRunsTwelveLevelsToTheWinScreen() {
        // Slot 0 opens the difference stage, screen state 3, with dsState 0 and the hand at 50,50.
        toStage(0);
        setBestScores(0, 0, 0);
        assertEquals(0, game.dsState);
        assertEquals(50, game.cursorX);
        assertEquals(50, game.cursorY);
        // Star switches dsState to 1, where Right and key 2 move the hand right and up.
        press(STAR);
        assertEquals(1, game.dsState);
        press(RIGHT);
        press(KEY_0 + 2);
        assertTrue(game.cursorX > 50 && game.cursorY < 50);

        // The clock keeps counting down during the press, so each cost may read one more than its
        // size: a miss costs 15 or 16.
        int time = game.timeLeft;
        miss();
        assertTrue("a miss costs 15", time - game.timeLeft >= 15 && time - game.timeLeft <= 16);
        time = game.timeLeft;
        // Star back to dsState 0 costs 10 or 11 seconds.
        press(STAR);
        assertEquals(0, game.dsState);
        assertTrue("the original costs 10", time - game.timeLeft >= 10 && time - game.timeLeft <= 11);
        // Star again returns to dsState 1, where the boxes are selected.
        press(STAR);

        // Each of the twelve levels has five boxes, and finding all five raises the score by one
        // bonus of 100 to 199.
        for (int level = 0; level < 12; level++) {
            assertEquals(level, game.levelIndex);
            int score = OceanGame.stageScore;
            for (int box = 0; box < 5; box++) {
                hitBox(box);
            }
            assertBonus(score);
            if (level < 11) {
                // Between levels the game returns to dsState 0 by itself, so Star is needed again.
                waitFor("the next level", () -> game.dsState == 0 && OceanGame.screenState == 3);
                press(STAR);
            }
        }
        assertEquals(3, OceanGame.screenState);
        leaveWinScreen(0);
    }

    @Test
    public void multiplyStageScoresRightProductsAndEndsOnThe21st() {
        // Slot 3 opens the multiply stage, screen state 2.
        toStage(3);
        setBestScores(0, 0, 0);
        // A wrong pair shows the answer (mulState 1) with the right flag off and leaves 4 lives,
        // and Select resumes play.
        multiply(false);
        assertEquals(1, game.mulState);
        assertFalse(game.showingRight);
        assertEquals(4, game.lives);
        press(SELECT);
        assertEquals(0, game.mulState);

        // Each right product adds a bonus and counts in mulSolved. The 21st ends on the win screen
        // instead of mulState 1.
        for (int right = 1; right <= 21; right++) {
            int score = OceanGame.stageScore;
            multiply(true);
            assertTrue(game.showingRight);
            assertBonus(score);
            assertEquals(right, game.mulSolved);
            if (right < 21) {
                assertEquals(1, game.mulState);
                press(SELECT);
                assertEquals(0, game.mulState);
            }
        }
        leaveWinScreen(1);
    }

    @Test
    public void samePictureStageScoresTheCellHoldingTheReferencePiece() {
        // Slot 4 opens the same-picture stage, screen state 4.
        toStage(4);
        setBestScores(0, 0, 0);
        // The run of right picks carries over from an earlier visit to the stage.
        int streak = game.nmStreak;
        // Keys 1 to 9 pick cells 0 to 8. The cell after nmRightPos, wrapped by % 9, is a wrong
        // one: with nmRightPos 8, that is cell 0 and key 1.
        press(KEY_0 + 1 + (game.nmRightPos + 1) % 9);
        assertEquals(1, game.nmState);
        assertFalse(game.nmRightFlag);
        assertEquals(4, game.lives);
        press(SELECT);

        // The win comes once the carried streak plus these picks reaches 70, and nmRound is their
        // total divided by 7: for example, a streak of 3 and 4 picks give round 1.
        for (int right = 1; right <= 70 - streak; right++) {
            assertEquals(0, game.nmState);
            assertEquals("the reference piece sits on the right cell", game.nmRightPos, game.nmOrder[game.nmTarget]);
            int score = OceanGame.stageScore;
            press(KEY_0 + 1 + game.nmRightPos);
            assertTrue(game.nmRightFlag);
            assertBonus(score);
            press(SELECT);
            assertEquals((streak + right) / 7, game.nmRound);
        }
        leaveWinScreen(2);
    }

    @Test
    public void timeRunningOutCostsALifeAndLivesBelowZeroLoseTheStage() {
        // For slots 0, 3 and 4 in turn, the clock first runs out with lives left and then with
        // none.
        int[] stages = { 0, 3, 4 };
        for (int i = 0; i < stages.length; i++) {
            toStage(stages[i]);
            setBestScores(0, 0, 0);
            // The difference stage is first put in dsState 1 with Star, as in play.
            if (stages[i] == 0) {
                press(STAR);
            }
            // A timeLeft of 1 makes the next tick of the clock run out.
            game.timeLeft = 1;
            waitFor("the clock", () -> game.timeUp && roundState() == 3);
            // Running out with lives left leaves 4 lives and refills the clock to 99, but keeps it
            // stopped until a key is pressed.
            assertEquals(4, game.lives);
            assertEquals(99, game.timeLeft);
            assertFalse(game.timerRunning);
            press(SELECT);
            assertEquals("a key restarts the round", 0, roundState());
            assertTrue(game.timerRunning && !game.timeUp);

            if (stages[i] == 0) {
                press(STAR);
            }
            // With no lives left, running out loses the stage. The 777 must still be kept as that
            // stage's best, the only nonzero one of the three.
            OceanGame.stageScore = 777;
            game.lives = 0;
            game.timeLeft = 1;
            waitFor("the lost stage", () -> game.stageFailed && roundState() == 3);
            press(SELECT);
            assertEquals(1, OceanGame.screenState);
            assertEquals(777, OceanGame.dsTopScore + OceanGame.mulTopScore + OceanGame.nmTopScore);
            press(RIGHT_SOFT);
        }
    }

    @Test
    public void endingsOpenOnceUnlockedAndTheFinalSlotShowsTheTotal() {
        // Unlocking slots 0 to 2 with best scores 100, 200 and 300 must lead the game to set flag
        // 3 and a total of 600 on its own.
        pickTitle(0);
        setBestScores(100, 200, 300);
        OceanGame.stageUnlocked[0] = true;
        OceanGame.stageUnlocked[1] = true;
        OceanGame.stageUnlocked[2] = true;
        waitFor("the final slot", () -> OceanGame.stageUnlocked[3] && OceanGame.totalScore == 600);
        // Once unlocked, slots 1, 2 and 5 open endings 0, 1 and 2 (state 5), and the right soft
        // key goes back to stage select.
        int[] slots = { 1, 2, 5 };
        for (int i = 0; i < slots.length; i++) {
            toSlot(slots[i]);
            press(SELECT);
            assertEquals(5, OceanGame.screenState);
            assertEquals(i, OceanGame.selectedEnding);
            waitFrames(2);
            press(RIGHT_SOFT);
            assertEquals(1, OceanGame.screenState);
        }
        // Slot 6 is shown for two frames. The flags are then cleared, so slot 2 must stay shut.
        toSlot(6);
        waitFrames(2);
        Arrays.fill(OceanGame.stageUnlocked, false);
        toSlot(2);
        press(SELECT);
        assertEquals("a locked ending stays shut", 1, OceanGame.screenState);
        press(RIGHT_SOFT);
    }

    @Test
    public void pauseMenuContinuesShowsHelpAndLeavesForTheTitle() {
        // The left soft key on stage select opens the pause menu, state 6. Item 0 continues, item
        // 1 shows help (102), whose right soft key returns to the stage, and item 2 goes to the
        // title.
        pickTitle(0);
        press(LEFT_SOFT);
        assertEquals(6, OceanGame.screenState);
        pickMenu(0);
        assertEquals(1, OceanGame.screenState);
        toSlot(0);
        press(SELECT);
        waitFor("the stage", () -> OceanGame.screenState == 3);
        press(LEFT_SOFT);
        assertEquals(6, OceanGame.screenState);
        press(RIGHT_SOFT);
        assertEquals(3, OceanGame.screenState);
        press(LEFT_SOFT);
        pickMenu(1);
        assertEquals(102, OceanGame.screenState);
        press(RIGHT_SOFT);
        assertEquals(3, OceanGame.screenState);

        // Hiding the canvas during a stage also opens the menu, and item 0 returns to the stage.
        hideAndShow();
        pickMenu(0);
        assertEquals(3, OceanGame.screenState);

        // Every way back through 回主菜单, from each stage and from an ending, leaves each stage playable.
        int[] stages = { 4, 0, 3, 0, 4 };
        // The order 4, 0, 3, 0, 4 leaves each stage and comes back to another. On pass 3, an
        // ending is also left through the menu before the next stage opens.
        for (int i = 0; i < stages.length; i++) {
            press(LEFT_SOFT);
            pickMenu(2);
            assertEquals(0, OceanGame.screenState);
            if (i == 3) {
                pickTitle(0);
                OceanGame.stageUnlocked[0] = true;
                toSlot(1);
                press(SELECT);
                assertEquals(5, OceanGame.screenState);
                hideAndShow();
                OceanGame.stageUnlocked[0] = false;
                pickMenu(2);
                assertEquals(0, OceanGame.screenState);
            }
            toStage(stages[i]);
            answerRightAndWrong(stages[i]);
        }
        press(LEFT_SOFT);
        pickMenu(2);
        assertEquals(0, OceanGame.screenState);
    }

    @Test
    public void secondPictureAndItsDifferenceBoxesTurnTogether() {
        // Box 0 of level 0 marked black on a white picture; the hand is 3,3 from the playfield.
        Image picture = Image.createImage(102, 102);
        // Box 0 of level 0 is drawn in black at its picture coordinates on a white 102 by 102
        // image, which stands for both pictures.
        Graphics g = picture.getGraphics();
        g.setColor(0x000000);
        g.fillRect(game.pieceXs[0][0], game.pieceYs[0][0], game.pieceWs[0][0], game.pieceHs[0][0]);
        game.levelIndex = 0;
        OceanGame.stageImages[0] = picture;
        OceanGame.stageImages[6] = picture;
        boolean[] seen = new boolean[4];
        // The loop repeats until transitions 1, 2 and 3 have each been set up and checked.
        while (!(seen[1] && seen[2] && seen[3])) {
            game.setupTransition();
            seen[game.transition] = true;
            Image drawn = Image.createImage(110, 110);
            // Sprite 1 is painted into a larger image, and the 102 by 102 playfield is read from
            // offset 3,3.
            OceanGame.sprites[1].paint(drawn.getGraphics());
            int[] pixels = new int[102 * 102];
            drawn.getRGB(pixels, 0, 102, 3, 3, 102, 102);
            for (int y = 0; y < 102; y++) {
                for (int x = 0; x < 102; x++) {
                    // In every turn the black pixels must be exactly the box at pieceX[0],
                    // pieceY[0], pieceW[0], pieceH[0], the box as placed for that turn.
                    boolean inBox = x >= game.pieceX[0] && x < game.pieceX[0] + game.pieceW[0]
                            && y >= game.pieceY[0] && y < game.pieceY[0] + game.pieceH[0];
                    assertEquals("rotation " + game.transition + " at " + x + "," + y, inBox,
                            (pixels[y * 102 + x] & 0xffffff) == 0);
                }
            }
        }
        // The test pictures and sprites are cleared so that no later test draws them.
        OceanGame.stageImages[0] = null;
        OceanGame.stageImages[6] = null;
        OceanGame.sprites[0] = null;
        OceanGame.sprites[1] = null;
    }

    /** From the title or stage select, opens the stage in slot 0 (difference), 3 (multiply) or 4. */
    static void toStage(final int slot) {
        // Title entry 0 leads to stage select, and this step is skipped when the game is already
        // there.
        if (OceanGame.screenState == 0) {
            pickTitle(0);
        }
        toSlot(slot);
        press(SELECT);
        // Slot 0 gives screen state 3, slot 3 gives state 2, and any other slot gives state 4.
        final int state = slot == 0 ? 3 : slot == 3 ? 2 : 4;
        waitFor("the stage", () -> OceanGame.screenState == state);
    }

    static void toSlot(int slot) {
        // Down at the bottom and Left on the left edge stay put, so four Downs and a Left reach
        // slot 0 from any slot. Each Up then climbs a row of two, and Right takes the right-hand
        // slot: slot 5 is two Ups and a Right.
        press(DOWN, 4);
        press(LEFT);
        press(UP, slot / 2);
        press(RIGHT, slot % 2);
    }

    static void hideAndShow() {
        // Showing another screen hides the canvas, and the game answers by opening the pause menu.
        AppMidlet.display.setCurrent(new Form("call"));
        waitFor("the pause menu", () -> OceanGame.screenState == 6);
        AppMidlet.display.setCurrent(game);
        // Two frames pass so the run loop is drawing the canvas again before the next key.
        waitFrames(2);
    }

    static void pickMenu(int item) {
        // Down is pressed until the item is selected, at most three times.
        for (int i = 0; i < 3 && game.menuSel != item; i++) {
            press(DOWN);
        }
        press(SELECT);
    }

    static void setBestScores(int difference, int multiply, int samePicture) {
        OceanGame.dsTopScore = difference;
        OceanGame.mulTopScore = multiply;
        OceanGame.nmTopScore = samePicture;
    }

    /** A success gives 100 plus the time left. */
    static void assertBonus(int scoreBefore) {
        // With 40 seconds left, the score rises by 140.
        int bonus = OceanGame.stageScore - scoreBefore;
        assertTrue("bonus " + bonus, bonus >= 100 && bonus <= 199);
    }

    /** 你通关了: the slot is open, and a key returns to stage select keeping the score as best. */
    static void leaveWinScreen(int unlocked) {
        assertEquals(3, roundState());
        assertTrue(game.stageCleared && !game.timeUp && !game.stageFailed);
        assertTrue(OceanGame.stageUnlocked[unlocked]);
        int score = OceanGame.stageScore;
        waitFrames(2);
        press(SELECT);
        assertEquals(1, OceanGame.screenState);
        // The test zeroed all three bests, so the sum equals the finished stage's score only if
        // that stage kept it.
        assertEquals(score, OceanGame.dsTopScore + OceanGame.mulTopScore + OceanGame.nmTopScore);
        // The flag is cleared so that later tests see the slot locked again.
        OceanGame.stageUnlocked[unlocked] = false;
        press(RIGHT_SOFT);
    }

    /** The stage's own state: 0 playing, 1 showing an answer, 3 clock, lost or won. */
    static int roundState() {
        // Screen state 3 is the difference stage, 2 is multiply, and any other state reads the
        // same-picture stage.
        return OceanGame.screenState == 3 ? game.dsState
                : OceanGame.screenState == 2 ? game.mulState : game.nmState;
    }

    static void hitBox(int box) {
        // A box already found is not selected again.
        if (!game.pieceFound[box]) {
            // The hand goes to the middle of the box: a box at x 20 with width 10 gives x 25.
            game.cursorX = game.pieceX[box] + game.pieceW[box] / 2;
            game.cursorY = game.pieceY[box] + game.pieceH[box] / 2;
            press(SELECT);
        }
    }

    static void miss() {
        // Scans the playfield on a 5-pixel grid for the first spot at least 4 pixels clear of
        // every box and selects it; if no spot qualifies, nothing is pressed.
        for (int y = 5; y < 100; y += 5) {
            for (int x = 5; x < 100; x += 5) {
                boolean inside = false;
                for (int a = 0; a < 5; a++) {
                    inside |= x > game.pieceX[a] - 4 && x < game.pieceX[a] + game.pieceW[a] + 4
                            && y > game.pieceY[a] - 4 && y < game.pieceY[a] + game.pieceH[a] + 4;
                }
                if (!inside) {
                    game.cursorX = x;
                    game.cursorY = y;
                    press(SELECT);
                    return;
                }
            }
        }
    }

    /** Confirms two different cells whose product is the target, or is not. */
    static void multiply(boolean right) {
        // Cell 8 holds the target, and cells 0 to 7 are the choices, each with its value in column
        // 0.
        int target = game.mulCells[8][0];
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                // Takes the first ordered pair of different cells whose product matches or misses
                // as asked, and fails the test if no pair fits.
                if (i != j && (game.mulCells[i][0] * game.mulCells[j][0] == target) == right) {
                    chooseCell(i);
                    chooseCell(j);
                    return;
                }
            }
        }
        throw new AssertionError("no pair of cells makes " + target + ": " + Arrays.deepToString(game.mulCells));
    }

    static void chooseCell(int cell) {
        // Up puts the choice in the top row of cells 0 to 3 and Down in the bottom row of 4 to 7,
        // and then Right or Left steps until mulChoice is the cell.
        press(cell < 4 ? UP : DOWN);
        for (int i = 0; i < 4 && game.mulChoice != cell; i++) {
            press(game.mulChoice < cell ? RIGHT : LEFT);
        }
        press(SELECT);
    }

    static void answerRightAndWrong(int slot) {
        // Difference finds one box and makes one miss. Multiply gives a right pair and a wrong
        // one, and same picture a right cell and a wrong one, each followed by Select.
        if (slot == 0) {
            press(STAR);
            hitBox(0);
            assertTrue(game.pieceFound[0]);
            miss();
        } else if (slot == 3) {
            multiply(true);
            press(SELECT);
            multiply(false);
            press(SELECT);
        } else {
            press(KEY_0 + 1 + game.nmRightPos);
            assertTrue(game.nmRightFlag);
            press(SELECT);
            press(KEY_0 + 1 + (game.nmRightPos + 1) % 9);
            assertFalse(game.nmRightFlag);
            press(SELECT);
        }
        // A few frames later the stage must still be showing, not stage select or the title.
        waitFrames(3);
        assertEquals(slot == 0 ? 3 : slot == 3 ? 2 : 4, OceanGame.screenState);
    }
}
