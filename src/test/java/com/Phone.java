package com;

import java.io.File;
import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the game in MicroEmulator's headless host, as the emulator starts it, and presses its keys.
final class Phone {

    /**
     * These are the key codes the canvas is given for the arrows, OK and the two soft keys.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    static XiangqiCanvas canvas;
    // the cover was on screen and a key took the game to the main menu
    static boolean coverLeftByKey;

    static XiangqiCanvas start() throws Exception {
        // The host starts once per JVM, and later tests reuse the same canvas.
        if (canvas == null) {
            // records kept in files, as the README's start keeps them, in a new folder for each test JVM
            System.setProperty("user.home", new File("target/home-" + System.nanoTime()).getAbsolutePath());
            Thread host = new Thread() {
                public void run() {
                    Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "com.Tmpmidlet"});
                }
            };
            // Running as a daemon, the host thread does not keep the JVM alive after the tests
            // end.
            host.setDaemon(true);
            host.start();
            // The MIDlet has 20 seconds to put its canvas on screen.
            long end = System.currentTimeMillis() + 20000;
            while (canvas == null && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                // the MIDlet's own canvas once it is on screen (asking the Display from here races the host's start)
                if (MIDletBridge.getCurrentMIDlet() instanceof Tmpmidlet) {
                    XiangqiCanvas current = (XiangqiCanvas) get(MIDletBridge.getCurrentMIDlet(), "canvas");
                    if (current != null && current.isShown()) {
                        canvas = current;
                    }
                }
            }
            if (canvas == null) {
                throw new IllegalStateException("the MIDlet did not start");
            }
        }
        return canvas;
    }

    // From the cover (once its animation lets keys in) to the main menu
    static void toMainMenu() throws Exception {
        start();
        // State 17 is the cover. Keys are waited for until its animation reaches 32, unless the
        // cover leaves for the main menu on its own.
        if (state() == 17) {
            waitFor("cover ready", new Condition() {
                boolean met() throws Exception {
                    return (Integer) get(canvas, "xiaoheX") >= 32 || state() == 3;
                }
            });
            if (state() == 17) {
                press(FIRE);
                // This is true only if the key itself brought state 3.
                coverLeftByKey = state() == 3;
            }
        }
        // A game still running (phase not 3) is left through its pause menu; a finished one is
        // not.
        if (state() == 99 && (Integer) get(match(), "phase") != 3) {
            leaveGame();
        }
        waitState(3);
    }

    // One key press, given time to be latched and handled by the game loop
    static void press(int keyCode) throws Exception {
        // Press and release go in together; pendingPressed back at 0 shows the game loop took the
        // key, and the pause lets it act.
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        waitFor("key " + keyCode + " taken", new Condition() {
            boolean met() throws Exception {
                return (Integer) get(canvas, "pendingPressed") == 0;
            }
        });
        Thread.sleep(250);
    }

    static void press(int keyCode, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    // Moves the main menu's cursor to an entry and opens it
    static void menu(int entry) throws Exception {
        waitState(3);
        // The cursor only moves down, so reaching an entry above relies on the menu wrapping
        // around.
        while ((Integer) get(canvas, "menuIndex") != entry) {
            press(DOWN);
        }
        press(FIRE);
    }

    // Main menu 1: role select, options, the board; returns once the board takes keys
    static BoardUtil startCampaign() throws Exception {
        menu(1);
        waitState(15);
        press(FIRE);
        waitState(8);
        press(LEFT_SOFT);
        waitState(99);
        return waitForInput();
    }

    // Waits until no move is being played or animated and the board takes keys
    static BoardUtil waitForInput() throws Exception {
        waitFor("the board to take keys", new Condition() {
            boolean met() throws Exception {
                return !moving() && (Boolean) get(match(), "inputEnabled") && !(Boolean) get(match(), "attacking");
            }
        });
        return board();
    }

    static boolean moving() {
        // A move is in progress while any thread is inside one of GameCanvas's move or capture
        // methods.
        java.util.Iterator stacks = Thread.getAllStackTraces().values().iterator();
        while (stacks.hasNext()) {
            StackTraceElement[] stack = (StackTraceElement[]) stacks.next();
            for (int i = 0; i < stack.length; i++) {
                String method = stack[i].getMethodName();
                if (stack[i].getClassName().equals("com.GameCanvas") && (method.equals("playOpponentMove")
                        || method.equals("playMove") || method.equals("captureAt"))) {
                    return true;
                }
            }
        }
        return false;
    }

    // Pause menu, back to main menu, yes
    static void leaveGame() throws Exception {
        waitForInput();
        press(LEFT_SOFT);
        // Entry 4 of the pause menu is back to main menu, confirmed in state 111.
        while ((Integer) get(match(), "menuIndex") != 4) {
            press(DOWN);
        }
        press(FIRE);
        waitState(111);
        press(FIRE);
        waitState(3);
    }

    // Opens the tools menu (right soft key) and picks hint (0), clear (1) or undo (2)
    static void tool(int choice) throws Exception {
        waitForInput();
        press(RIGHT_SOFT);
        // The tool choice is a byte, and RIGHT cycles through it.
        while ((Byte) get(match(), "menuChoice") != choice) {
            press(RIGHT);
        }
        press(FIRE);
    }

    // Writes a position (FEN, red to move) straight into the game's board
    static void setBoard(String fen) throws Exception {
        BoardUtil position = BoardUtilTest.position(fen);
        // Only the squares and the side are written, and red is to move whatever the FEN ends
        // with.
        System.arraycopy(position.board, 0, board().board, 0, 256);
        board().sideToMove = 0;
    }

    static int state() throws Exception {
        return (Byte) get(canvas, "gameState");
    }

    static void waitState(final int state) throws Exception {
        waitFor("state " + state, new Condition() {
            boolean met() throws Exception {
                return state() == state;
            }
        });
    }

    static GameCanvas match() throws Exception {
        return (GameCanvas) get(canvas, "match");
    }

    static BoardUtil board() throws Exception {
        return match().engine.game;
    }

    // Moves the board cursor onto a square (as the player sees it) and presses OK there
    static void pick(int sq) throws Exception {
        waitForInput();
        GameCanvas match = match();
        // The cursor works in screen squares counted from column and row 3. For example, e0 (7,
        // 12) is cursor (4, 9) unflipped; when flipped, the mirrored square is the one to reach.
        int shown = GameCanvas.flipped ? BoardUtil.mirror(sq) : sq;
        int dx = BoardUtil.col(shown) - 3 - (Integer) get(match, "cursorX");
        int dy = BoardUtil.row(shown) - 3 - (Integer) get(match, "cursorY");
        // The cursor moves horizontally first, then vertically.
        press(dx > 0 ? RIGHT : LEFT, Math.abs(dx));
        press(dy > 0 ? DOWN : UP, Math.abs(dy));
        press(FIRE);
    }

    // Plays a move by keys: OK on the piece, OK on its target
    static void play(int mv) throws Exception {
        pick(BoardUtil.fromSquare(mv));
        pick(BoardUtil.toSquare(mv));
        waitForInput();
    }

    // The computer's choice for the position on the game's board, searched on a copy
    static int bestMove(BoardUtil game) {
        BoardUtil copy = new BoardUtil();
        // Only the squares and the side are copied, so the search starts with no move history.
        System.arraycopy(game.board, 0, copy.board, 0, 256);
        copy.sideToMove = game.sideToMove;
        return SearchEngineTest.search(copy);
    }

    // Plays the search's moves for red by keys until the game ends
    static void solve() throws Exception {
        while ((Integer) get(match(), "phase") != 3) {
            BoardUtil game = waitForInput();
            // The phase is checked again because black's reply may have ended the game.
            if (game.sideToMove == 0 && (Integer) get(match(), "phase") != 3) {
                play(bestMove(game));
            }
        }
    }

    static void waitPhase(final int phase) throws Exception {
        waitFor("phase " + phase, new Condition() {
            boolean met() throws Exception {
                return (Integer) get(match(), "phase") == phase;
            }
        });
    }

    static abstract class Condition {
        abstract boolean met() throws Exception;
    }

    static void waitFor(String what, Condition condition) throws Exception {
        // Every wait gives up after 20 seconds, naming what it waited for and the current state.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (state " + state() + ")");
            }
            Thread.sleep(20);
        }
    }

    static Object get(Object owner, String name) throws Exception {
        // A Class owner means a static field. getDeclaredField finds only fields declared on that
        // exact class, not inherited ones.
        Class type = owner instanceof Class ? (Class) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }
}
