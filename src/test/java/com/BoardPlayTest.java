/*
 * Drives the running MIDlet through the Phone test helper, pressing keys and reading game state
 * from the shared canvas, the board and the match. Each test starts at the main menu. Games are
 * played as red unless a test chooses otherwise, and most of them leave through Phone.leaveGame.
 * waitMoves, result and record let the tests sync with the computer's replies and read back stored
 * results.
 */
package com;

import static com.BoardUtilTest.mv;
import static com.BoardUtilTest.sq;
import static com.Phone.DOWN;
import static com.Phone.FIRE;
import static com.Phone.LEFT;
import static com.Phone.LEFT_SOFT;
import static com.Phone.RIGHT;
import static com.Phone.board;
import static com.Phone.canvas;
import static com.Phone.get;
import static com.Phone.match;
import static com.Phone.press;
import static com.Phone.state;
import static com.Phone.waitState;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

// Games against the computer, by keys on the running MIDlet
public class BoardPlayTest {

    @Before
    public void atMainMenu() throws Exception {
        Phone.toMainMenu();
    }

    static void waitMoves(final int moveNumber) throws Exception {
        // Polls until the board reaches the wanted move count, then waits until the game accepts
        // input again, so the next key press is not lost while the computer is still thinking.
        Phone.waitFor("move " + moveNumber, new Phone.Condition() {
            boolean met() throws Exception {
                return board().moveNumber == moveNumber;
            }
        });
        Phone.waitForInput();
    }

    static int result() throws Exception {
        // Phase 3 is awaited before the match's private result field is read.
        Phone.waitPhase(3);
        return (Integer) get(match(), "result");
    }

    static byte[] record(String store, int id) throws Exception {
        // The store must already exist: false forbids creating it.
        RecordStore records = RecordStore.openRecordStore(store, false);
        byte[] data = records.getRecord(id);
        records.closeRecordStore();
        return data;
    }

    @Test
    public void campaignGameAgainstTheComputerRecordsAWin() throws Exception {
        Phone.menu(1);
        waitState(15);
        press(LEFT);
        assertEquals(5, canvas.roleIndex);
        press(FIRE);
        waitState(8);
        press(LEFT_SOFT);
        waitState(99);
        BoardUtil game = Phone.waitForInput();
        Phone.play(mv("h2e2"));
        waitMoves(2);
        assertEquals(0, game.sideToMove);
        // A red rook on b9 then mates the black king; the expected result 1 stands for this red
        // win.
        Phone.setBoard("4k4/R8/1R7/9/9/9/9/9/9/3K5 w");
        Phone.play(mv("b7b9"));
        assertEquals(1, result());
        // (0 + 45) % 27 = 18, so the win flag at index 18 and byte 27 + 18 = 45 of record 1 in the
        // GOLD store must both be set.
        int mark = (0 + 9 * 5) % 27;
        assertTrue(GameCanvas.wins[1][mark]);
        assertEquals(1, record("GOLD", 1)[27 + mark]);
        press(FIRE);
        waitState(3);
    }

    @Test
    public void cursorMarksTargetsMovesAndTheComputerAnswers() throws Exception {
        BoardUtil game = Phone.startCampaign();
        GameCanvas match = match();
        press(LEFT);
        assertEquals(6, get(match, "cursorX"));
        press(RIGHT);
        Phone.pick(sq("h2"));
        int[][] hints = (int[][]) get(match, "hintGrid");
        int marked = 0;
        for (int to = 0; to < 256; to++) {
            if (BoardUtil.isValidSquare(to)) {
                int shown = hints[BoardUtil.col(to) - 3][BoardUtil.row(to) - 3];
                assertEquals(game.isLegalMove(BoardUtil.encodeMove(sq("h2"), to)) ? 1 : 0, shown);
                marked += shown;
            }
        }
        // The opening cannon on h2 has exactly 12 targets, and the hint grid must mark the same
        // squares that isLegalMove accepts.
        assertEquals(12, marked);
        Phone.pick(sq("e2"));
        waitMoves(2);
        assertEquals(BoardUtil.pieceMask(0) + 6, game.board[sq("e2")]);
        assertEquals(0, game.sideToMove);

        // a pinned knight may not move: the move is refused with the think-again picture
        Phone.setBoard("3k5/4r4/9/9/9/9/9/9/4N4/R3K4 w");
        byte[] before = (byte[]) game.board.clone();
        Phone.play(mv("e1c2"));
        assertTrue(GameCanvas.moveRefused);
        assertArrayEquals(before, game.board);

        // a check lights the black king's fire, and the computer gets out of it
        Phone.play(mv("a0a9"));
        Phone.waitFor("the check to be answered", new Phone.Condition() {
            boolean met() throws Exception {
                return board().sideToMove == 0;
            }
        });
        assertTrue((Byte) get(match, "blackFireFrames") > 0);
        Phone.leaveGame();
    }

    @Test
    public void theHundredthMoveEndsTheGame() throws Exception {
        BoardUtil game = Phone.startCampaign();
        // After red's move the count reaches 100, which must end the game with result 2.
        game.moveNumber = 99;
        Phone.play(mv("h2e2"));
        assertEquals(2, result());
        assertEquals(100, game.moveNumber);
        press(FIRE);
        waitState(3);
    }

    @Test
    public void toolsHintClearAndUndo() throws Exception {
        BoardUtil game = Phone.startCampaign();
        GameCanvas match = match();
        Phone.tool(0);
        int hint = (Integer) get(match, "markedMove");
        assertTrue((Boolean) get(match, "selectBlink"));
        assertTrue(game.isLegalMove(hint));

        Phone.tool(1);
        assertTrue((Boolean) get(match, "pointerActive"));
        Phone.pick(sq("e9"));
        assertEquals(BoardUtil.pieceMask(1) + 1, game.board[sq("e9")]);
        byte[] before = null;
        // Each clear lets the computer reply, so move counts 1, 2, 3 are awaited while clearsLeft
        // falls 2, 1, 0.
        for (int clear = 1; clear <= 3; clear++) {
            if (clear > 1) {
                Phone.tool(1);
            }
            before = (byte[]) game.board.clone();
            clearBlackPiece(game, clear);
            assertEquals(3 - clear, GameCanvas.clearsLeft);
            assertEquals(0, game.sideToMove);
        }
        // With no clears left the tool stays off and message 0 is shown instead.
        Phone.tool(1);
        assertFalse((Boolean) get(match, "pointerActive"));
        assertTrue((Boolean) get(GameCanvas.class, "showMessage"));
        assertEquals((byte) 0, get(match, "messageIndex"));
        press(FIRE);
        // undo takes back the computer's reply and puts the last cleared piece back
        Phone.tool(2);
        assertArrayEquals(before, game.board);
        assertEquals(2, game.moveNumber);
        assertEquals(0, game.sideToMove);
        assertEquals(1, GameCanvas.clearsLeft);
        Phone.leaveGame();
    }

    // With the clear tool on: picks the first black piece but the king, and waits for the computer's answer
    static void clearBlackPiece(BoardUtil game, int moveNumber) throws Exception {
        // Scans squares from 0 upward and takes the first square holding a black piece other than
        // the king.
        int target = 0;
        for (int sq = 0; sq < 256 && target == 0; sq++) {
            if ((game.board[sq] & BoardUtil.pieceMask(1)) != 0 && game.board[sq] != BoardUtil.pieceMask(1) + 1) {
                target = sq;
            }
        }
        Phone.pick(target);
        waitMoves(moveNumber);
    }

    /**
     * Pieces cleared before a restart must not be put back: undo after the new game's first
     * exchange returns the plain opening.
     */
    @Test
    public void undoAfterARestartPutsBackNoPieceClearedInTheGameBefore() throws Exception {
        BoardUtil game = Phone.startCampaign();
        for (int clear = 1; clear <= 2; clear++) {
            Phone.tool(1);
            clearBlackPiece(game, clear);
        }
        press(LEFT_SOFT);
        // Opens the in-game menu and picks its third entry.
        press(DOWN, 2);
        press(FIRE);                        // restart
        Phone.play(mv("h2e2"));
        waitMoves(2);
        Phone.tool(2);
        BoardUtil opening = new BoardUtil();
        opening.setupBoard(0, 0, 0, false);
        assertArrayEquals(opening.board, game.board);
        assertEquals(0, game.moveNumber);
        Phone.leaveGame();
    }

    @Test
    public void undoPlayingBlackTakesBackTheComputersMoveOntoAClearedPoint() throws Exception {
        Phone.menu(1);
        waitState(15);
        press(FIRE);
        waitState(8);
        press(RIGHT);                       // first move: the computer, the board turned round
        press(LEFT_SOFT);
        waitState(99);
        waitMoves(1);
        BoardUtil game = board();
        Phone.play(mv("h9g7"));
        waitMoves(3);
        // red keeps its king and a cannon beside it: with the cannon cleared, the king's one move is onto its point
        Phone.setBoard("5k3/9/9/9/9/9/9/9/r8/3CK4 w");
        // The position is set with black, the side the player has here, to move.
        game.sideToMove = 1;
        byte[] before = (byte[]) game.board.clone();
        Phone.tool(1);
        // Clearing red's cannon on d0 leaves the king one move, onto d0, and undo must restore the
        // board from before the clear.
        Phone.pick(sq("d0"));
        waitMoves(4);
        assertEquals(BoardUtil.pieceMask(0) + 1, game.board[sq("d0")]);
        Phone.tool(2);
        assertArrayEquals(before, game.board);
        assertEquals(1, game.sideToMove);
        Phone.leaveGame();
        canvas.firstHandOption = false;     // the other games here play red
    }

    @Test
    public void hiddenByThePhoneTheGamePausesAndComesBackWithItsMenu() throws Exception {
        Phone.startCampaign();
        // Hiding pauses the game; on showing again the menu stays up and the game stays paused
        // until FIRE, with the menu closed only by a second FIRE.
        canvas.hideNotify();
        assertTrue(XiangqiCanvas.paused);
        canvas.showNotify();
        assertEquals(99, state());
        assertTrue(GameCanvas.showMenu);
        Thread.sleep(300);
        assertTrue(XiangqiCanvas.paused);
        press(FIRE);
        assertFalse(XiangqiCanvas.paused);
        assertTrue(GameCanvas.showMenu);
        press(FIRE);
        assertFalse(GameCanvas.showMenu);
        Phone.leaveGame();
    }
}
