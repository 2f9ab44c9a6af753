package com;

import static com.BoardUtilTest.mv;
import static com.BoardUtilTest.pieces;
import static com.Phone.DOWN;
import static com.Phone.FIRE;
import static com.Phone.LEFT_SOFT;
import static com.Phone.RIGHT;
import static com.Phone.canvas;
import static com.Phone.press;
import static com.Phone.waitState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

// The options screen, saved and applied to the new board
public class OptionsTest {

    @Test
    public void computerFirstPieceSetLevelAndHandicapCountsAreSavedAndApplied() throws Exception {
        Phone.toMainMenu();
        // a new install: the options in memory are the ones stored
        DataInputStream stored = new DataInputStream(new ByteArrayInputStream(BoardPlayTest.record("chinachessoption", 1)));
        for (int i = 0; i < 4; i++) {
            assertEquals(stored.readInt(), GameData.loadOptions()[i]);
        }
        Phone.menu(1);
        waitState(15);
        // OK leaves the role-select screen (15) for the options screen (8).
        press(FIRE);
        waitState(8);
        press(RIGHT);                       // first move: the computer
        press(DOWN);
        press(RIGHT);                       // the other piece set
        press(DOWN);
        press(RIGHT);                       // level 1
        press(DOWN);
        press(RIGHT, 2);                    // handicap: yes, then the counts
        press(RIGHT);                       // one red rook
        press(DOWN);
        press(RIGHT, 2);                    // two red knights
        assertTrue(canvas.firstHandOption);
        assertTrue(XiangqiCanvas.pieceSideOption);
        assertEquals(1, XiangqiCanvas.difficulty);
        press(LEFT_SOFT);
        waitState(99);
        // With the computer moving first, the board is shown flipped.
        assertTrue(GameCanvas.flipped);
        assertEquals(1, Phone.match().stageId);
        // the computer opens with red, short of a rook and both knights
        Phone.waitFor("the computer's opening", new Phone.Condition() {
            boolean met() throws Exception {
                return Phone.board().moveNumber == 1;
            }
        });
        BoardUtil game = Phone.waitForInput();
        // Red, played by the computer, is short of one rook and both knights; black keeps all
        // sixteen and is to move after the computer's opening.
        assertEquals(13, pieces(game, 0));
        assertEquals(16, pieces(game, 1));
        assertEquals(1, game.sideToMove);
        Phone.play(mv("h9g7"));
        // The player's move and the computer's reply make three moves, so black is to move again.
        BoardPlayTest.waitMoves(3);
        assertEquals(1, game.sideToMove);

        // The options are read back from the store as saved, in the order first hand, handicap
        // mode, level.
        RecordStore store = RecordStore.openRecordStore("chinachessoption", false);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        assertEquals(1, saved.readInt());   // computer first
        assertEquals(2, saved.readInt());   // handicap with counts
        assertEquals(1, saved.readInt());   // level
        Phone.leaveGame();
    }
}
