/*
 * Walks the exit screens on the running MIDlet. Main menu entries 4 and 7 open states 31 and 33,
 * and the right soft key returns to menu state 3. In a game, the pause menu's sixth item opens
 * state 33, and the right soft key returns to the board with the menu still showing. Confirming
 * through states 33 and 32 ends the MIDlet.
 */
package com;

import static com.Phone.DOWN;
import static com.Phone.FIRE;
import static com.Phone.LEFT_SOFT;
import static com.Phone.RIGHT_SOFT;
import static com.Phone.press;
import static com.Phone.waitState;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

// The exit screens go back where they came from, and confirming ends the MIDlet
public class ExitTest {

    @Test
    public void backReturnsToMenuOrGameAndConfirmEndsTheMidlet() throws Exception {
        Phone.toMainMenu();
        Phone.menu(4);
        waitState(31);
        press(RIGHT_SOFT);
        waitState(3);
        Phone.menu(7);
        waitState(33);
        press(RIGHT_SOFT);
        waitState(3);

        Phone.startCampaign();
        press(LEFT_SOFT);
        press(DOWN, 5);
        press(FIRE);
        waitState(33);
        press(RIGHT_SOFT);
        waitState(99);
        assertTrue(GameCanvas.showMenu);
        press(FIRE);
        waitState(33);
        press(FIRE);
        waitState(32);
        // Taken before the last press, so the wait below can tell when the current MIDlet stops
        // being this one
        final Object game = MIDletBridge.getCurrentMIDlet();
        press(FIRE);
        Phone.waitFor("the MIDlet to end", new Phone.Condition() {
            boolean met() {
                return MIDletBridge.getCurrentMIDlet() != game;
            }
        });
    }
}
