/*
 * Drives the main menu of the running MIDlet by key presses. Each test starts from state 3 through
 * toMainMenu. The tests check that every entry opens its own screen and comes back, that the
 * cursor wraps around, that help turns its pages, and that the sound option starts and stops a
 * music Player. Sound and the Player are static in XiangqiCanvas, so a sound change carries from
 * the menu into a game and back.
 */
package com;

import static com.Phone.DOWN;
import static com.Phone.FIRE;
import static com.Phone.LEFT;
import static com.Phone.RIGHT;
import static com.Phone.RIGHT_SOFT;
import static com.Phone.UP;
import static com.Phone.canvas;
import static com.Phone.get;
import static com.Phone.press;
import static com.Phone.state;
import static com.Phone.waitState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

// The start, sound and help, by keys on the running MIDlet
public class MenuTest {

    @Before
    public void atMainMenu() throws Exception {
        Phone.toMainMenu();
    }

    @Test
    public void coverLeadsToTheMenuWhoseEightEntriesOpenTheirScreens() throws Exception {
        assertTrue(Phone.coverLeftByKey);
        // gameState expected for each menu index 0..7
        int[] screens = {24, 15, 21, 8, 31, 16, 5, 33};
        for (int entry = 0; entry < 8; entry++) {
            Phone.menu(entry);
            waitState(screens[entry]);
            // The sound screen (entry 5) is closed with FIRE. The others go back with the right
            // soft key
            press(entry == 5 ? FIRE : RIGHT_SOFT);
            waitState(3);
        }
        // The loop leaves the cursor on the last entry it opened, so DOWN wraps to 0 and UP wraps
        // back to 7
        assertEquals(7, get(canvas, "menuIndex"));
        press(DOWN);
        assertEquals(0, get(canvas, "menuIndex"));
        press(UP);
        assertEquals(7, get(canvas, "menuIndex"));
    }

    @Test
    public void helpTurnsItsPageAndGoesBack() throws Exception {
        Phone.menu(6);
        waitState(5);
        assertEquals(0, get(canvas, "helpPage"));
        press(RIGHT);
        assertEquals(1, get(canvas, "helpPage"));
        press(LEFT);
        assertEquals(0, get(canvas, "helpPage"));
        press(RIGHT_SOFT);
        waitState(3);
    }

    @Test
    public void soundScreenTogglesTheMusicAndAMovePlaysItsSound() throws Exception {
        Phone.menu(5);
        waitState(16);
        // Sound starts off in this JVM, and LEFT turns it on
        assertFalse(XiangqiCanvas.soundOn);
        press(LEFT);
        assertTrue(XiangqiCanvas.soundOn);
        press(FIRE);
        waitState(3);
        Player music = (Player) get(XiangqiCanvas.class, "player");
        assertNotNull(music);
        assertEquals(Player.STARTED, music.getState());
        // the board stops the music; a move plays its own sound
        Phone.startCampaign();
        // Opening the board stops the menu music and clears the static player
        assertTrue(get(XiangqiCanvas.class, "player") == null);
        Phone.play(BoardUtilTest.mv("h2e2"));
        // Waits for the computer's reply as well, so both moves have been played
        BoardPlayTest.waitMoves(2);
        Player down = (Player) get(XiangqiCanvas.class, "player");
        assertNotNull(down);
        assertTrue(down != music);
        Phone.leaveGame();
        assertEquals(3, state());
        // Back at the menu, the music is playing again
        assertEquals(Player.STARTED, ((Player) get(XiangqiCanvas.class, "player")).getState());
        Phone.menu(5);
        press(RIGHT);
        press(FIRE);
        waitState(3);
        // RIGHT turns sound off, and confirming clears the player
        assertFalse(XiangqiCanvas.soundOn);
        assertTrue(get(XiangqiCanvas.class, "player") == null);
    }
}
