/*
 * Walks the emulated phone from the main menu into a list of puzzles, opens the entry three steps
 * down and checks that the board matches puzzle 3 with side 0 to move and an unflipped view. It
 * then solves it and checks the win is recorded both in memory and in the stored record. Finally
 * it checks that the entry seven steps down refuses to open and the list stays up.
 */
package com;

import static com.Phone.DOWN;
import static com.Phone.FIRE;
import static com.Phone.RIGHT_SOFT;
import static com.Phone.canvas;
import static com.Phone.get;
import static com.Phone.press;
import static com.Phone.state;
import static com.Phone.waitState;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The endgame puzzle list
public class PuzzleListTest {

    @Test
    public void anOpenPuzzleStartsItsPositionAWinIsMarkedAndALockedOneStaysShut() throws Exception {
        Phone.toMainMenu();
        Phone.menu(2);
        waitState(21);
        // Three DOWN presses from the top pick the entry whose board is compared against
        // loadGame(3) below.
        press(DOWN, 3);
        press(FIRE);
        waitState(99);
        BoardUtil game = Phone.waitForInput();
        BoardUtil puzzle = new BoardUtil();
        puzzle.loadGame(3);
        assertArrayEquals(puzzle.board, game.board);
        assertEquals(0, game.sideToMove);
        assertTrue(!GameCanvas.flipped);

        Phone.solve();
        assertEquals(1, get(Phone.match(), "result"));
        assertTrue(GameCanvas.wins[0][3]);
        // The saved GOLD record must now hold 1 at element 3, the same index as wins[0][3].
        assertEquals(1, BoardPlayTest.record("GOLD", 1)[3]);
        press(FIRE);
        waitState(3);

        Phone.menu(2);
        waitState(21);
        press(DOWN, 7);
        press(FIRE);
        // A locked entry only sets showLockedMessage, so the state must still be 21.
        assertTrue((Boolean) get(canvas, "showLockedMessage"));
        assertEquals(21, state());
        press(RIGHT_SOFT);
        waitState(3);
    }
}
