/*
 * Checks the in-game pause menu on a fresh install. The count of games played comes from the first
 * int of the "chinachesszhanji" record, and is 0 while no record store exists. After one move in a
 * campaign, the left soft key opens the menu. Item 1 toggles sound, item 2 restarts the board,
 * item 3 opens help, and item 4 asks whether to leave. Each restart or leave is checked against
 * the stored count.
 */
package com;

import static com.BoardPlayTest.record;
import static com.BoardPlayTest.waitMoves;
import static com.BoardUtilTest.mv;
import static com.BoardUtilTest.sq;
import static com.Phone.DOWN;
import static com.Phone.FIRE;
import static com.Phone.LEFT_SOFT;
import static com.Phone.RIGHT_SOFT;
import static com.Phone.get;
import static com.Phone.match;
import static com.Phone.press;
import static com.Phone.waitState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

// The pause menu, on a new install (its own JVM, so no record of games played exists yet)
public class PauseMenuTest {

    // Games played in the first mode, as the pause menu records them
    static int played() throws Exception {
        // Opening the missing store throws RecordStoreException, which counts as no games played
        try {
            return new DataInputStream(new ByteArrayInputStream(record("chinachesszhanji", 1))).readInt();
        } catch (javax.microedition.rms.RecordStoreException none) {
            return 0;
        }
    }

    @Test
    public void pauseMenuResumesTogglesSoundRestartsHelpsAndLeaves() throws Exception {
        Phone.toMainMenu();
        int played = played();
        BoardUtil game = Phone.startCampaign();
        GameCanvas match = match();
        Phone.play(mv("h2e2"));
        waitMoves(2);
        press(LEFT_SOFT);
        assertTrue(GameCanvas.showMenu);
        // Item 1 toggles sound on each FIRE and keeps the menu open
        press(DOWN);
        press(FIRE);
        assertTrue(XiangqiCanvas.soundOn);
        press(FIRE);
        assertFalse(XiangqiCanvas.soundOn);
        // Item 2 restarts: it closes the menu, puts the move number back to 0, and returns the
        // cannon to h2
        press(DOWN);
        press(FIRE);
        assertFalse(GameCanvas.showMenu);
        assertEquals(0, game.moveNumber);
        assertEquals(BoardUtil.pieceMask(0) + 6, game.board[sq("h2")]);
        // a restart counts a game played for this mode
        assertEquals(played + 1, played());

        Phone.waitForInput();
        press(LEFT_SOFT);
        // Reopening the menu puts the cursor back on item 0, and FIRE there resumes the game
        assertEquals(0, get(match, "menuIndex"));
        press(FIRE);
        assertFalse(GameCanvas.showMenu);
        press(LEFT_SOFT);
        // Item 3 opens help (state 5), and the right soft key returns to the board with the menu
        // still showing
        press(DOWN, 3);
        press(FIRE);
        waitState(5);
        press(RIGHT_SOFT);
        waitState(99);
        assertTrue(GameCanvas.showMenu);
        // Item 4 asks for confirmation (state 111). The right soft key refuses it and leaves the
        // menu showing
        press(DOWN);
        press(FIRE);
        waitState(111);
        press(RIGHT_SOFT);
        waitState(99);
        assertTrue(GameCanvas.showMenu);
        // The cursor is still on item 4, so FIRE asks again and the second FIRE confirms the
        // return to the main menu
        press(FIRE);
        waitState(111);
        press(FIRE);
        waitState(3);
        // By the time the game has been left, the stored count has risen by three from the start
        assertEquals(played + 3, played());
    }
}
