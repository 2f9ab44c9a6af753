/*
 * Plays story mode through the emulated phone: next() reads one dialog line, pressing FIRE on each
 * page once it is written out, and the tests chain lines into a chapter's puzzle. The first test
 * starts a new game, reads chapter lines, solves puzzle 0 and checks that moving on saves progress
 * 2 in record 1 of the "xiangqi" store. It also checks that the continue entry reloads that
 * progress. The second writes a save by hand and checks that finishing the last chapter stores
 * progress 12 with all 27 puzzles open.
 */
package com;

import static com.Phone.DOWN;
import static com.Phone.FIRE;
import static com.Phone.RIGHT_SOFT;
import static com.Phone.UP;
import static com.Phone.canvas;
import static com.Phone.get;
import static com.Phone.press;
import static com.Phone.waitState;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

// The story, line by line into the chapter's puzzle, then on to the next chapter
public class StoryTest {

    static int line() throws Exception {
        // Reads the static dialogId from the canvas class through the reflective get helper.
        return (Integer) get(XiangqiCanvas.class, "dialogId");
    }

    static boolean talking() throws Exception {
        return Phone.state() == 27 || Phone.state() == 28;
    }

    // Reads a line to its end: OK on each of its pages once it has been written out
    static void next(final int line) throws Exception {
        assertEquals(line, line());
        // Stops once the dialog moves to another line or leaves states 27 and 28, so a line of any
        // page count is read through.
        while (line() == line && talking()) {
            Phone.waitFor("line " + line, new Phone.Condition() {
                boolean met() throws Exception {
                    // pages is checked first, so isPageDone is only asked once a message is laid
                    // out; a changed line also ends the wait, so FIRE is never held back.
                    return line() != line || !talking() || get(MessageBox.class, "pages") != null && MessageBox.isPageDone();
                }
            });
            press(FIRE);
        }
    }

    @Test
    public void chapterLinesLeadToItsPuzzleAndTheNextChapterIsSavedAndContinued() throws Exception {
        Phone.toMainMenu();
        Phone.menu(0);
        waitState(24);
        press(UP);                          // 新游戏
        press(FIRE);
        waitState(26);
        waitState(27);
        for (int line = 0; line <= 13; line++) {
            next(line);
        }
        waitState(99);
        assertEquals(0, get(Phone.match(), "puzzleIndex"));
        Phone.solve();
        assertEquals(1, get(Phone.match(), "result"));
        press(FIRE);
        waitState(27);
        for (int line = 16; line <= 24; line++) {
            next(line);
        }
        waitState(28);
        next(14);
        // back on line 15 ("saved") goes on to the next chapter as OK does, and saves it
        assertEquals(15, line());
        press(RIGHT_SOFT);
        waitState(26);
        assertEquals(2, canvas.progress);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(BoardPlayTest.record("xiangqi", 1)));
        // The record holds a leading int, then progress, then one int per puzzle, the layout the
        // second test writes by hand.
        assertEquals(0, saved.readInt());
        assertEquals(2, saved.readInt());
        waitState(27);
        assertEquals(25, line());
        press(RIGHT_SOFT);
        waitState(3);

        // Clearing progress in memory means the 2 checked below can only come back from the stored
        // record.
        canvas.progress = 0;
        Phone.menu(0);
        waitState(24);
        press(DOWN);
        press(FIRE);
        waitState(26);
        assertEquals(2, canvas.progress);
        waitState(27);
        assertEquals(25, line());
        press(RIGHT_SOFT);
        waitState(3);
    }

    @Test
    public void theLastChapterEndOpensEveryPuzzle() throws Exception {
        Phone.toMainMenu();
        // a save at chapter 6: the puzzles its chapters opened (0 to 10) and progress 10
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0);
        out.writeInt(10);
        // Flags are 1 for puzzles 0 to 10 and 0 for puzzles 11 to 26.
        for (int i = 0; i < 27; i++) {
            out.writeInt(i <= 10 ? 1 : 0);
        }
        RecordStore store = RecordStore.openRecordStore("xiangqi", true);
        // In either branch the save lands as record 1, because RecordStore numbers the first
        // record added as 1.
        if (store.getNumRecords() > 0) {
            store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
        } else {
            store.addRecord(bytes.toByteArray(), 0, bytes.size());
        }
        store.closeRecordStore();

        Phone.menu(0);
        waitState(24);
        press(DOWN);
        press(FIRE);
        waitState(27);
        for (int line = 88; line <= 94; line++) {
            next(line);
        }
        waitState(99);
        assertEquals(10, get(Phone.match(), "puzzleIndex"));
        Phone.solve();
        press(FIRE);
        waitState(27);
        for (int line = 95; line <= 98; line++) {
            next(line);
        }
        waitState(28);
        next(14);
        next(15);
        waitState(26);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(BoardPlayTest.record("xiangqi", 1)));
        saved.readInt();
        // Progress goes from the 10 written above to 12.
        assertEquals(12, saved.readInt());
        for (int i = 0; i < 27; i++) {
            // Puzzles 11 to 26, written as 0, must now read 1 as well.
            assertEquals("puzzle " + i, 1, saved.readInt());
        }
        waitState(27);
        press(RIGHT_SOFT);
        waitState(3);
    }
}
