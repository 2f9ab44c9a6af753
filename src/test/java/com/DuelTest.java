/*
 * Plays a two-player game on the running MIDlet through Phone's simulated key presses. Main menu
 * entry 3 turns on heroDuelMode and clears firstHandOption. The options then set red's nine-piece
 * handicap. Both sides move from the same keys with no computer reply. An undo request waits for
 * the other player's answer. Leaving the game restores firstHandOption.
 */
package com;

import static com.BoardUtilTest.mv;
import static com.BoardUtilTest.pieces;
import static com.BoardUtilTest.sq;
import static com.Phone.DOWN;
import static com.Phone.LEFT_SOFT;
import static com.Phone.RIGHT;
import static com.Phone.RIGHT_SOFT;
import static com.Phone.canvas;
import static com.Phone.get;
import static com.Phone.press;
import static com.Phone.waitState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Two players on one phone, with the nine-piece handicap
public class DuelTest {

    @Test
    public void bothSidesMoveByKeysAndUndoAsksTheOtherPlayer() throws Exception {
        Phone.toMainMenu();
        // Set beforehand so the test can show that entering a duel clears it and leaving restores
        // it
        canvas.firstHandOption = true;      // as saved by an earlier campaign
        Phone.menu(3);
        waitState(8);
        assertTrue(XiangqiCanvas.heroDuelMode);
        assertFalse(canvas.firstHandOption);
        press(DOWN, 3);
        // The handicap row is three rows down, and one RIGHT selects red giving nine pieces
        press(RIGHT);                       // handicap: red gives nine pieces
        press(LEFT_SOFT);
        waitState(99);
        BoardUtil game = Phone.waitForInput();
        assertEquals(7, pieces(game, 0));

        Phone.play(mv("a3a4"));
        Thread.sleep(1500);
        Phone.waitForInput();
        assertEquals(1, game.moveNumber);
        assertEquals(1, game.sideToMove);
        // Black's move is entered from the same keys, and the count rises by one with no computer
        // move between
        Phone.play(mv("h9g7"));
        assertEquals(2, game.moveNumber);
        Phone.play(mv("a4a5"));
        assertEquals(3, game.moveNumber);

        // undo: the other player refuses, then allows it
        Phone.tool(2);
        // The request stays pending until the other player answers. The right soft key refuses it
        // and the moves stay
        assertTrue((Boolean) get(Phone.match(), "undoPending"));
        press(RIGHT_SOFT);
        assertFalse((Boolean) get(Phone.match(), "undoPending"));
        assertEquals(3, game.moveNumber);
        Phone.tool(2);
        press(LEFT_SOFT);
        // Accepting takes back the last move of each side: 3 becomes 1, the pawn returns to a4,
        // the knight to h9, and black is to move again
        assertEquals(1, game.moveNumber);
        assertEquals(1, game.sideToMove);
        assertEquals(BoardUtil.pieceMask(0) + 7, game.board[sq("a4")]);
        assertEquals(BoardUtil.pieceMask(1) + 4, game.board[sq("h9")]);

        Phone.leaveGame();
        assertTrue(canvas.firstHandOption);
    }
}
