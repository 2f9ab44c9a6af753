/*
 * Runs one board game session on a 240x320 screen, drawing the SearchEngine's board in paint and
 * turning the host XiangqiCanvas's key state into cursor moves, piece selection, player moves and
 * engine replies in update. Both methods share the cursor, the selection, the marked move, the
 * phase (3 means the game is over) and a set of animation flags. playMove, captureAt and
 * playOpponentMove set those flags and then spin on host.repaint until paint clears them, so paint
 * must keep running while update is blocked. Several static fields (flipped, clearsLeft, showMenu,
 * wins and others) are shared with the rest of the program, and the constructor must run resetGame
 * before the first paint.
 */
package com;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas {
    /**
     * Owns the game state: engine.game holds the 256-entry board array plus sideToMove and
     * moveNumber, and bestMove is filled by iterativeDeepen.
     */
    public SearchEngine engine;
    /**
     * Cursor column, 0..8, in screen orientation. update wraps it modulo 9, and the board square
     * is BoardUtil.square(cursorX + 3, cursorY + 3), mirrored when flipped.
     */
    private int cursorX;
    /**
     * Cursor row, 0..9, in screen orientation, wrapped modulo 10 by update.
     */
    private int cursorY;
    /**
     * Board square of the selected piece of the side to move. 0 means none, because square 0 is
     * not on the board.
     */
    private int selectedSquare;
    /**
     * Remaining uses of the clear-piece tool. resetGame sets it to 3, captureAt lowers it, and
     * single-player undo gives a use back, never above 3.
     */
    public static byte clearsLeft;
    /**
     * Move code of the last move or hint, drawn with both its from and to squares outlined. 0
     * hides the outline.
     */
    private int markedMove;
    /**
     * 0 while play goes on. It becomes 1 or 2 when a game ends: 1 is recorded as a win, and paint
     * uses result - 1 as the row of the end banner.
     */
    private int result;
    private int boardX;
    private int boardY;
    /**
     * 0 until the engine has moved, 1 after an engine reply, 3 once the game is over. A value of 2
     * blocks selection and cursor movement.
     */
    private int phase;
    private byte animStep;
    private XiangqiCanvas host;
    private Image cachedImage = null;
    public static boolean flipped = false;
    public int stageId = 0;
    public static boolean showMenu = false;
    /**
     * Stays -1 unless set elsewhere. When it is not -1, results go to row 1 of wins and to
     * GameData.recordWin.
     */
    public int savedIndex = -1;
    /**
     * Counts calls to playOpponentMove. While the view is flipped and this is 0, the engine's
     * opening reply does not enable undo.
     */
    public int moveCount = 0;
    /**
     * Gates the undo tool. It is set once the player has made a move of their own and cleared by
     * resetGame.
     */
    public static boolean playerMoved = false;
    private boolean networkMode = false;
    /**
     * Random value in 0..8, drawn so that it differs from sideB where the retry succeeds.
     */
    private int sideA = 0;
    /**
     * 0..8: random in a new game, otherwise XiangqiCanvas.selectedItem.
     */
    public int sideB = 0;
    private GameData gameData;
    private Random random = new Random();
    /**
     * Marks for the legal targets of the selected piece, indexed [column][row] in screen
     * orientation, so paint draws them without mirroring.
     */
    private int[][] hintGrid = new int[9][10];
    private boolean needRedraw = true;
    /**
     * -1 for a normal game set up with handicaps. Any other value is passed to loadGame and
     * selects row 0 of wins.
     */
    private int puzzleIndex = -1;
    /**
     * Feeds only the screen-shake offsets, kept apart from the generator used for side selection.
     */
    private Random animRandom;
    private boolean hasSavedGame;
    /**
     * Cycles 0..9 while selectBlink is on. Outlines are skipped at 9, so they vanish one frame in
     * ten.
     */
    private byte blinkCounter;
    /**
     * false while the intro counts down, so update ignores keys until the board is shown.
     */
    private boolean inputEnabled;
    /**
     * Paint frames left in the opening animation. Its banner is drawn once the count drops below
     * 30, and 0 skips the animation.
     */
    private int introFrames = 35;
    /**
     * Frame 0..2 of the "biao" strip used as the cursor in clear-piece mode. Frame 2 shows that
     * the cursor is over a removable piece.
     */
    private byte pointerImage;
    private byte pointerCounter;
    /**
     * In two-player mode, an undo request is waiting for the other player to accept or decline.
     */
    private boolean undoPending;
    private byte messageIndex;
    /**
     * Two fixed notices selected by messageIndex: 0 is shown when the clear tool is used up, 1
     * when undo is refused.
     */
    private String[] messages = {"\u5df2\u4f7f\u7528\u4e09\u6b21\uff0c\u8bf7\u4e0b\u5c40\u518d\u4f7f\u7528",
            "\u53ea\u6709\u60a8\u4e0b\u5b50\u4e4b\u540e\uff0c\u65b9\u53ef\u6094\u68cb"};
    private static boolean showMessage;
    /**
     * Frame count of the capture effect. paint clears attackPending when it reaches 6.
     */
    private byte attackFrame;
    /**
     * Frame counter shared by the check banner (reset after 25) and the piece-removal effect
     * (reset after 12).
     */
    private byte effectTick;
    public static boolean[] redAlive = new boolean[3];
    public static boolean[] blackAlive = new boolean[3];
    /**
     * Highlighted entry of the six-entry pause menu, 0..5.
     */
    private int menuIndex = 0;
    /**
     * Counts checks given, capped at 10. Once it reaches 5, drawPieces draws flames over piece
     * code 9. It rises on player checks when flipped and on engine checks otherwise.
     */
    private byte redFireFrames;
    /**
     * Same as redFireFrames, for piece code 17, with the roles of flipped swapped.
     */
    private byte blackFireFrames;
    /**
     * Current 0..3 frame of the flame strip over piece code 9.
     */
    private byte redFlameFrame;
    private byte blackFlameFrame;
    /**
     * Shake offset in -2..2, because Java's % keeps the sign of nextInt(). It stays 0 unless
     * effects are on and the check banner is running.
     */
    private int shakeX;
    private int shakeY;
    /**
     * Counter for the highlighted piece. Each paint advances it modulo 10, and the piece is
     * skipped when it lands on 0, so it flickers one frame in ten.
     */
    private int flameTick;
    /**
     * Pixel position of the last capture or the pointer, where the capture and removal effects are
     * drawn.
     */
    private int effectX;
    private int effectY;
    /**
     * While it is negative the board is shown, and resetGame sets it to -30. When 0 or more, paint
     * draws the post-game option screen and the value (0 or 1) is the highlighted option.
     */
    private int slideOffset = 0;
    /**
     * Tick counter behind the animated strips drawn by drawEffect types 1 and 2.
     */
    private int shotTick;
    /**
     * Whether the last move took a piece. It decides whether playMove still plays the quiet-move
     * sound.
     */
    private boolean captured;
    /**
     * Set when a move captures. paint plays the "za" effect and clears it, and playMove waits on
     * that.
     */
    private boolean attackPending;
    /**
     * Static flag set when makeMove rejects a move that isLegalMove accepted, and cleared on the
     * next accepted move.
     */
    public static boolean moveRefused;
    /**
     * Set by captureAt while the "delZa" removal effect plays. paint clears it after 12 frames.
     */
    private boolean removingPiece;
    // Pieces removed by the clear-piece hint: move number, square and piece, three entries each
    private Vector clearedPieces = new Vector();
    /**
     * Screen column of the last legal-move mark computed in update. It is range-checked before
     * indexing hintGrid.
     */
    private int hintX = -1;
    private int hintY = -1;
    /**
     * Makes the outlines blink. The hint tool turns it on and playOpponentMove turns it off.
     */
    private boolean selectBlink;
    /**
     * True while the 25-frame check banner runs. Cursor movement is blocked and playOpponentMove
     * waits for it to end.
     */
    private boolean attacking;
    /**
     * Board square of the selected piece, drawn flickering. Resetting it to 0 stops the flicker
     * because no valid square is 0.
     */
    private int highlightIndex = -1;
    /**
     * Win flags. Row 0 is for puzzle games and row 1 for savedIndex games, and the column is
     * (index + 9 * host.roleIndex) % 27, so three roles of nine stages each fit.
     */
    public static boolean[][] wins = new boolean[2][27];
    /**
     * Tool menu of three buttons (hint, clear piece or concede, undo) opened with the back key.
     */
    private boolean inMenu;
    /**
     * Highlighted tool, 0..2. In two-player mode it only alternates between 0 and 2.
     */
    private byte menuChoice;
    /**
     * Clear-piece targeting mode. The select key then calls captureAt instead of selecting.
     */
    private boolean pointerActive;
    /**
     * Cursor position from the player's last key move. After playOpponentMove has shown the
     * engine's target, the cursor returns here.
     */
    private int savedX;
    private int savedY;
    /**
     * Indexed by piece code, plus 24 when XiangqiCanvas.pieceSideOption picks the second set.
     */
    private static Image[] pieceImages;
    /**
     * 48 image names. Entries 9..15 and 17..23 match the piece codes drawn by drawPieces, and the
     * same offsets plus 24 give the alternate set. null marks codes with no image.
     */
    private static final String[] pieceImageKeys = {
        null, null, null, null, null, null, null, null, null,
        "rk", "ra", "rb", "rn", "rr", "rc", "rp",
        null, "bk", "ba", "bb", "bn", "br", "bc", "bp",
        null, null, null, null, null, null, null, null, null,
        "d01", "d02", "d03", "d04", "d05", "d06", "d07",
        null, "c01", "c02", "c03", "c04", "c05", "c06", "c07"
    };

    static {
        // Loads every piece image once, when the class is first used. Any loading failure is
        // rethrown as a RuntimeException that carries only the message, so the class cannot
        // initialize.
        pieceImages = new Image[48];
        try {
            for (int index = 0; index < 48; index++) {
                if (pieceImageKeys[index] == null) {
                    pieceImages[index] = null;
                } else {
                    pieceImages[index] = UiResources.loadImage(pieceImageKeys[index]);
                }
            }
        } catch (Exception exception) {
            throw new RuntimeException(exception.getMessage());
        }
    }

    /**
     * index is the puzzle to load or -1. A non-null boardData replaces the board that resetGame
     * built, which restores a saved position.
     */
    public GameCanvas(XiangqiCanvas host, int index, boolean network, byte[] boardData) {
        animRandom = new Random();
        this.host = host;
        puzzleIndex = index;
        networkMode = network;
        // A fresh game with no puzzle and no selected item gets two random values. Otherwise sideB
        // comes from the host's selection.
        if (puzzleIndex == -1 && XiangqiCanvas.selectedItem == -1) {
            hasSavedGame = false;
            // nextInt() % 9 lies in -8..8, so Math.abs gives 0..8. A clash triggers exactly one
            // redraw of sideA, and that redraw is not checked again.
            sideA = Math.abs(random.nextInt() % 9);
            sideB = Math.abs(random.nextInt() % 9);
            if (sideA == sideB) {
                sideA = Math.abs(random.nextInt() % 9);
            }
        } else {
            sideB = XiangqiCanvas.selectedItem;
            hasSavedGame = true;
            sideA = Math.abs(random.nextInt() % 9);
            if (sideA == sideB) {
                sideA = Math.abs(random.nextInt() % 9);
            }
        }
        // Puzzles are always shown from the unflipped side. Free games follow the host's
        // first-hand option, which also makes the engine move first.
        if (puzzleIndex != -1) {
            flipped = false;
        } else {
            flipped = this.host.firstHandOption;
        }
        stageId = XiangqiCanvas.difficulty;
        engine = new SearchEngine();
        engine.game = new BoardUtil();
        gameData = new GameData(engine);
        // resetGame must run before boardData is applied, because it sets up or loads the board
        // and would otherwise overwrite the restored position.
        resetGame();
        if (boardData != null) {
            // Skips the opening animation for a restored board. resetGame has just set introFrames
            // to 35.
            introFrames = 0;
            engine.game.board = boardData;
        }
    }

    /**
     * Restores the per-session state for a new game. It is called by the constructor and by the
     * restart choices in the option screen and the pause menu.
     */
    private void resetGame() {
        redFireFrames = 0;
        blackFireFrames = 0;
        clearsLeft = 3;
        clearedPieces.removeAllElements();
        moveCount = 0;
        playerMoved = false;
        if (puzzleIndex == -1) {
            // Free games start from the standard setup with the host's handicap choices. Puzzle
            // games load their stored position.
            engine.game.setupBoard(host.handicapRooks, host.handicapKnights, host.handicapCannons, host.nineHandicap);
        } else {
            engine.game.loadGame(puzzleIndex);
        }
        // The cursor and its saved copy both start at screen column 7, row 7.
        savedY = 7;
        savedX = 7;
        cursorY = 7;
        cursorX = 7;
        markedMove = 0;
        selectedSquare = 0;
        boardX = 3;
        boardY = 26;
        phase = 0;
        animStep = 0;
        needRedraw = true;
        introFrames = 35;
        showMenu = false;
        menuIndex = 0;
        // Negative so that paint shows the board rather than the option screen.
        slideOffset = -30;
        result = 0;
    }

    /**
     * Draws one frame. The option screen is drawn alone and returns early. Otherwise the order is
     * board background, soft keys, intro, pieces, marks, outlines, tool menu, cursor, end banner,
     * effects, messages and pause menu, so later items appear on top.
     */
    protected final void paint(Graphics graphics) {
        if (slideOffset >= 0) {
            graphics.setColor(208, 159, 110);
            graphics.fillRect(0, 0, 240, 320);
            graphics.drawImage(UiResources.loadImage("kuang2"), (240 - UiResources.loadImage("kuang2").getWidth()) / 2, 33, 0);
            UiResources.drawImageRegion(graphics, UiResources.loadImage("pause"), 25, 0, 25, 13, 0, 107, 38);
            // The arrow's y is 66 + slideOffset * 30, so option 0 sits at 66 and option 1 at 96,
            // matching the two entries drawn below.
            UiResources.drawImageRegion(graphics, UiResources.loadImage("option"), 0, 0, 7, 13, 0, 88, 66 + slideOffset * 30);
            UiResources.drawImageRegion(graphics, UiResources.loadImage("pause"), 0, 26, 51, 13, 0, 101, 66);
            UiResources.drawImageRegion(graphics, UiResources.loadImage("pause"), 0, 52, 51, 13, 0, 101, 96);
            graphics.drawImage(UiResources.loadImage("kuang"), 0, 320 - UiResources.loadImage("kuang").getHeight(), 0);
            UiResources.drawImageRegion(graphics, UiResources.loadImage("pause"), 0, 0, 25, 13, 0, 12, 303);
            return;
        }
        // Every board element adds host.menuOffset + 240, so with menuOffset at -240 it lands at
        // its normal x, and other values slide the whole board sideways.
        UiResources.drawImageRegion(graphics, UiResources.loadImage("qpbg"), 0, 0, 240, 320, 0, 0 + host.menuOffset + 240, 0);
        // The board frame image is chosen by difficulty, e.g. difficulty 2 gives "bobg2". It is
        // centred horizontally and moved by the shake offsets.
        UiResources.drawImageRegion(graphics, UiResources.loadImage(new StringBuffer("bobg").append(XiangqiCanvas.difficulty).toString()), 0, 0, UiResources.loadImage(new StringBuffer("bobg").append(XiangqiCanvas.difficulty).toString()).getWidth(), UiResources.loadImage(new StringBuffer("bobg").append(XiangqiCanvas.difficulty).toString()).getHeight(), 0, (240 - UiResources.loadImage(new StringBuffer("bobg").append(XiangqiCanvas.difficulty).toString()).getWidth()) / 2 + host.menuOffset + 240 + shakeX, 5 + shakeY);
        graphics.setColor(255, 255, 0);
        // The soft-key boxes are hidden while the tool menu, the pause menu or the undo prompt use
        // the bottom of the screen.
        if (!inMenu && !showMenu && !undoPending) {
            graphics.drawImage(UiResources.loadImage("kuang"), 240 - UiResources.loadImage("kuang").getWidth() + host.menuOffset + 240, 320 - UiResources.loadImage("kuang").getHeight(), 0);
            UiResources.drawImageRegion(graphics, UiResources.loadImage("cd"), 0, 13, 26, 13, 0, 200, 303);
        }
        if (!inMenu && !showMenu && !undoPending) {
            graphics.drawImage(UiResources.loadImage("kuang"), 0 + host.menuOffset + 240, 320 - UiResources.loadImage("kuang").getHeight(), 0);
            UiResources.drawImageRegion(graphics, UiResources.loadImage("cd"), 0, 0, 26, 13, 0, 12 + host.menuOffset + 240, 303);
        }
        // During the intro only the pieces are drawn and input is off. The banner frame row is
        // introFrames / 3 % 3 * 61: e.g. 29 gives row 0, 26 gives 8 % 3 = 2, which is y 122.
        if (introFrames != 0) {
            inputEnabled = false;
            drawPieces(graphics);
            if (introFrames < 30 && host.menuOffset == -240) {
                XiangqiCanvas.drawClippedImage(graphics, UiResources.loadImage("kaizhanback"), 0, 99, 240, 61, 0, introFrames / 3 % 3 * 61);
                XiangqiCanvas.drawClippedImage(graphics, UiResources.loadImage("kaizhan"), 61, 114, 118, 42, 0, 0);
            }
            introFrames--;
            return;
        }
        inputEnabled = true;
        // On the first playable frame of a flipped single-player game the engine makes the opening
        // move. Drawing stops for this frame, and playOpponentMove sets phase 1, so this happens
        // once.
        if (phase == 0 && !host.loadedFromSave) {
            animStep = 0;
            if (flipped && !XiangqiCanvas.heroDuelMode) {
                playOpponentMove();
                return;
            }
        }
        drawPieces(graphics);
        for (int col = 0; col < 9; col++) {
            for (int row = 0; row < 10; row++) {
                if (hintGrid[col][row] == 1) {
                    graphics.drawImage(UiResources.loadImage("tishi"), boardX + 8 + col * 27, boardY + 5 + row * 28, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        int selFrom = 0;
        int selTo = 0;
        // A marked move outranks a plain selection. With selectBlink on, blinkCounter runs 0..9
        // and the outlines are drawn for 0..8.
        if (markedMove > 0 && !inMenu) {
            selFrom = BoardUtil.fromSquare(markedMove);
            selTo = BoardUtil.toSquare(markedMove);
            if (selectBlink) {
                blinkCounter = (byte) (++blinkCounter % 10);
                if (blinkCounter <= 8) {
                    drawEffect(graphics, UiResources.loadImage("selected"), selFrom, 36, 36, 0, 0, 0, 0, 0);
                    drawEffect(graphics, UiResources.loadImage("selected"), selTo, 36, 36, 0, 0, 0, 0, 0);
                }
            } else {
                drawEffect(graphics, UiResources.loadImage("selected"), selFrom, 36, 36, 0, 0, 0, 0, 0);
                drawEffect(graphics, UiResources.loadImage("selected"), selTo, 36, 36, 0, 0, 0, 0, 0);
            }
        } else if (selectedSquare > 0) {
            if (selectBlink) {
                blinkCounter = (byte) (++blinkCounter % 10);
                if (blinkCounter <= 8) {
                    drawEffect(graphics, UiResources.loadImage("selected2"), selectedSquare, 36, 36, 0, 0, 0, 0, 0);
                }
            } else {
                drawEffect(graphics, UiResources.loadImage("selected2"), selectedSquare, 36, 36, 0, 0, 0, 0, 0);
            }
        }
        drawToolsMenu(graphics);
        // Board square under the cursor. E.g. cursor (7, 7) gives BoardUtil.square(10, 10),
        // mirrored when flipped, and is compared with the outlined squares so the hand does not
        // cover them.
        int mapSquare = BoardUtil.square(cursorX + 3, cursorY + 3);
        if (flipped) {
            mapSquare = BoardUtil.mirror(mapSquare);
        }
        if (mapSquare != selFrom && mapSquare != selTo && mapSquare != selectedSquare) {
            // Pointer animation: the counter runs 0..9, giving frame 0 for 0..4 and frame 1 for
            // 5..9. Frame 2 replaces both when the cursor holds a piece in the range that
            // captureAt accepts: 10..15 when flipped, 18..23 otherwise.
            if (pointerActive) {
                pointerCounter = (byte) (++pointerCounter % 10);
                if (pointerCounter < 5) {
                    pointerImage = 0;
                } else if (pointerCounter < 10) {
                    pointerImage = 1;
                }
                int mySquare = BoardUtil.square(cursorX + 3, cursorY + 3);
                if (flipped) {
                    mySquare = BoardUtil.mirror(mySquare);
                }
                byte piece = engine.game.board[mySquare];
                if (flipped) {
                    if (piece != 0 && piece > 9 && piece <= 15) {
                        pointerImage = 2;
                    }
                } else if (piece != 0 && piece > 17 && piece <= 23) {
                    pointerImage = 2;
                }
                // Mirroring again when flipped turns the board square back into its position on
                // screen, the same mapping drawPieces uses. The pixel spot is also stored for the
                // removal effect.
                int square = flipped ? BoardUtil.mirror(mapSquare) : mapSquare;
                int px = boardX + (BoardUtil.col(square) - 3) * 27 + 4;
                int py = boardY + (BoardUtil.row(square) - 3) * 28 + 2;
                effectX = px;
                effectY = py;
                // "biao" holds three equal frames side by side, so the source x is pointerImage
                // times a third of its width.
                UiResources.drawImageRegion(graphics, UiResources.loadImage("biao"), pointerImage * UiResources.loadImage("biao").getWidth() / 3, 0, UiResources.loadImage("biao").getWidth() / 3, UiResources.loadImage("biao").getHeight(), 0, px - 7, py - 5);
            } else if (!inMenu) {
                // Type 2 plays the five-cell, 21-pixel-wide hand animation at the cursor.
                drawEffect(graphics, UiResources.loadImage("shou"), mapSquare, 21, 25, 0, 0, 5, 5, 2);
            }
        } else if (pointerActive) {
            pointerCounter = (byte) (++pointerCounter % 10);
            if (pointerCounter < 5) {
                pointerImage = 0;
            } else if (pointerCounter < 10) {
                pointerImage = 1;
            }
            int mySquare = BoardUtil.square(cursorX + 3, cursorY + 3);
            if (flipped) {
                mySquare = BoardUtil.mirror(mySquare);
            }
            byte piece = engine.game.board[mySquare];
            if (flipped) {
                if (piece != 0 && piece > 9 && piece <= 15) {
                    pointerImage = 2;
                }
            } else if (piece != 0 && piece > 17 && piece <= 23) {
                pointerImage = 2;
            }
            int square = flipped ? BoardUtil.mirror(mapSquare) : mapSquare;
            int px = boardX + (BoardUtil.col(square) - 3) * 27 + 4;
            int py = boardY + (BoardUtil.row(square) - 3) * 28 + 2;
            effectX = px;
            effectY = py;
            UiResources.drawImageRegion(graphics, UiResources.loadImage("biao"), pointerImage * UiResources.loadImage("biao").getWidth() / 3, 0, UiResources.loadImage("biao").getWidth() / 3, UiResources.loadImage("biao").getHeight(), 0, px - 7, py - 5);
        } else if (!inMenu) {
            drawEffect(graphics, UiResources.loadImage("shou"), mapSquare, 21, 25, 0, 0, 5, 5, 2);
        }
        // End-of-game banner: row result - 1 of "RRover", 33 pixels high, so result 1 uses y 0 and
        // result 2 uses y 33.
        if (phase != 2 && phase == 3 && !attacking) {
            UiResources.drawImageRegion(graphics, UiResources.loadImage("RRover"), 0, 33 * (result - 1), 127, 33, 0, 56, 127);
            if (slideOffset < -28) {
                slideOffset++;
            }
        }
        // Check banner timeline: frames 1..11 are still. From 12 on, effectsOn draws new shake
        // offsets that later frames apply, and after 25 frames the shake and the counter are reset
        // and attacking ends, which releases playOpponentMove.
        if (attacking) {
            effectTick++;
            if (effectTick < 6) {
                XiangqiCanvas.drawClippedImage(graphics, UiResources.loadImage("kaizhanback"), 0, 99, 240, 61, 0, introFrames / 3 % 3 * 61);
                XiangqiCanvas.drawClippedImage(graphics, UiResources.loadImage("kaizhan"), 61, 114, 118, 42, 0, 42);
            } else if (effectTick < 9) {
                XiangqiCanvas.drawClippedImage(graphics, UiResources.loadImage("kaizhanback"), 0, 99, 240, 61, 0, introFrames / 3 % 3 * 61);
                XiangqiCanvas.drawClippedImage(graphics, UiResources.loadImage("kaizhan"), 61, 114, 118, 42, 0, 42);
            } else if (effectTick < 12) {
                XiangqiCanvas.drawClippedImage(graphics, UiResources.loadImage("kaizhanback"), 0, 99, 240, 61, 0, introFrames / 3 % 3 * 61);
                XiangqiCanvas.drawClippedImage(graphics, UiResources.loadImage("kaizhan"), 61, 114, 118, 42, 0, 42);
            } else if (effectTick < 15) {
                XiangqiCanvas.drawClippedImage(graphics, UiResources.loadImage("kaizhanback"), 0, 99, 240, 61, 0, introFrames / 3 % 3 * 61);
                XiangqiCanvas.drawClippedImage(graphics, UiResources.loadImage("kaizhan"), 61, 114, 118, 42, 0, 42);
                if (host.effectsOn) {
                    shakeX = animRandom.nextInt() % 3;
                    shakeY = animRandom.nextInt() % 3;
                }
            } else if (effectTick < 18) {
                XiangqiCanvas.drawClippedImage(graphics, UiResources.loadImage("kaizhanback"), 0, 99 + shakeX, 240 + shakeY, 61, 0, introFrames / 3 % 3 * 61);
                XiangqiCanvas.drawClippedImage(graphics, UiResources.loadImage("kaizhan"), 61 + shakeX, 114 + shakeY, 118, 42, 0, 42);
                if (host.effectsOn) {
                    shakeX = animRandom.nextInt() % 3;
                    shakeY = animRandom.nextInt() % 3;
                }
            } else if (effectTick < 21) {
                XiangqiCanvas.drawClippedImage(graphics, UiResources.loadImage("kaizhanback"), 0 + shakeX, 99 + shakeY, 240, 61, 0, introFrames / 3 % 3 * 61);
                XiangqiCanvas.drawClippedImage(graphics, UiResources.loadImage("kaizhan"), 61 + shakeX, 114 + shakeY, 118, 42, 0, 42);
                if (host.effectsOn) {
                    shakeX = animRandom.nextInt() % 3;
                    shakeY = animRandom.nextInt() % 3;
                }
            } else if (effectTick < 25) {
                XiangqiCanvas.drawClippedImage(graphics, UiResources.loadImage("kaizhanback"), 0 + shakeX, 99 + shakeY, 240, 61, 0, introFrames / 3 % 3 * 61);
                XiangqiCanvas.drawClippedImage(graphics, UiResources.loadImage("kaizhan"), 61 + shakeX, 114 + shakeY, 118, 42, 0, 42);
                if (host.effectsOn) {
                    shakeX = animRandom.nextInt() % 3;
                    shakeY = animRandom.nextInt() % 3;
                }
            } else {
                shakeX = 0;
                shakeY = 0;
                effectTick = 0;
                attacking = false;
            }
        }
        // Capture effect: frames 1..3 show the first cell of "za", frames 4..5 show a wider second
        // cell, and frame 6 ends it. With effects off the flag is cleared at once so playMove's
        // wait ends.
        if (host.effectsOn) {
            if (attackPending) {
                attackFrame++;
                if (attackFrame < 4) {
                    UiResources.drawImageRegion(graphics, UiResources.loadImage("za"), 0, 0, 56, UiResources.loadImage("za").getHeight(), 0, effectX - 14, effectY - 26);
                } else if (attackFrame < 6) {
                    UiResources.drawImageRegion(graphics, UiResources.loadImage("za"), 62, 0, 68, UiResources.loadImage("za").getHeight(), 0, effectX - 20, effectY - 26);
                } else {
                    attackFrame = 0;
                    attackPending = false;
                }
            }
        } else {
            attackFrame = 0;
            attackPending = false;
        }
        // Removal effect: three equal cells of "delZa", each held four frames (1..3, 4..7, 8..11).
        // At 12 the flag clears so captureAt can continue.
        if (removingPiece) {
            int delX = effectX - 20;
            int delY = effectY - 15;
            effectTick++;
            if (effectTick < 4) {
                UiResources.drawImageRegion(graphics, UiResources.loadImage("delZa"), 0 * UiResources.loadImage("delZa").getWidth() / 3, 0, UiResources.loadImage("delZa").getWidth() / 3, UiResources.loadImage("delZa").getHeight(), 0, delX, delY);
            } else if (effectTick < 8) {
                UiResources.drawImageRegion(graphics, UiResources.loadImage("delZa"), 1 * UiResources.loadImage("delZa").getWidth() / 3, 0, UiResources.loadImage("delZa").getWidth() / 3, UiResources.loadImage("delZa").getHeight(), 0, delX, delY);
            } else if (effectTick < 12) {
                UiResources.drawImageRegion(graphics, UiResources.loadImage("delZa"), 2 * UiResources.loadImage("delZa").getWidth() / 3, 0, UiResources.loadImage("delZa").getWidth() / 3, UiResources.loadImage("delZa").getHeight(), 0, delX, delY);
            } else {
                effectTick = 0;
                removingPiece = false;
            }
        }
        // Notice centred on the screen at (120, 160) using the large font.
        if (showMessage) {
            drawLabel(graphics, messages[messageIndex], 120 - UiResources.largeFont.stringWidth(messages[messageIndex]) / 2, 160 - UiResources.largeFont.getHeight() / 2);
        }
        // Undo prompt, with its two answer labels at the bottom-left and bottom-right corners
        // where the soft keys would be.
        if (undoPending) {
            drawLabel(graphics, "\u662f/\u5426\u5141\u8bb8\u5bf9\u5bb6\u6094\u68cb?", 120 - UiResources.largeFont.stringWidth("\u662f/\u5426\u5141\u8bb8\u5bf9\u5bb6\u6094\u68cb?") / 2, 260 - UiResources.largeFont.getHeight() / 2);
            drawLabel(graphics, "\u662f", 4, 316 - UiResources.largeFont.getHeight());
            drawLabel(graphics, "\u5426", 240 - UiResources.largeFont.stringWidth("\u5426") - 4, 316 - UiResources.largeFont.getHeight());
        }
        if (showMenu) {
            drawMenu(graphics);
        }
    }

    /**
     * Draws text on a rounded box: a black box 2 pixels larger on every side, a grey box the size
     * of the text, then white text with its top-left at (x, y). The font and colour stay changed
     * afterwards.
     */
    private static void drawLabel(Graphics graphics, String text, int x, int y) {
        graphics.setColor(0x000000);
        int textHeight = UiResources.largeFont.getHeight();
        graphics.fillRoundRect(x - 2, y - 2, UiResources.largeFont.stringWidth(text) + 4, textHeight + 4, 5, 5);
        graphics.setColor(0x443C3C);
        graphics.fillRoundRect(x, y, UiResources.largeFont.stringWidth(text), textHeight, 5, 5);
        graphics.setFont(UiResources.largeFont);
        graphics.setColor(0xFFFFFF);
        graphics.drawString(text, x, y, 0);
    }

    /**
     * Draws the tool buttons 70 pixels apart starting at x 10. The highlighted one gets a frame
     * cut from x 75 of "jianzi01", and each icon is cell index * 21 of "jianzi". Nothing is drawn
     * when the menu is closed.
     */
    private void drawToolsMenu(Graphics graphics) {
        if (inMenu) {
            for (int index = 0; index < 3; index++) {
                // the middle button is hidden in two-player mode
                if (index != 1 || !XiangqiCanvas.heroDuelMode) {
                    XiangqiCanvas.drawClippedImage(graphics, UiResources.loadImage("jianzi01"), 10 + index * 70, 110, 77, 70, 0, 0);
                    if (index == menuChoice) {
                        XiangqiCanvas.drawClippedImage(graphics, UiResources.loadImage("jianzi01"), 13 + 70 * menuChoice, 110, 56, 70, 75, 0);
                    }
                    XiangqiCanvas.drawClippedImage(graphics, UiResources.loadImage("jianzi"), 10 + index * 70 + 25, 129, 21, 37, index * 21, 0);
                }
            }
            return;
        }
    }

    /**
     * Pause menu: six 28-pixel rows of "caidan" starting at y 80. Unselected rows use the left
     * half and the selected row the right half, drawn last so it sits on top.
     */
    private void drawMenu(Graphics graphics) {
        graphics.drawImage(UiResources.loadImage("menukuang"), 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        for (int index = 0; index < 6; index++) {
            if (menuIndex != index) {
                UiResources.drawImageRegion(graphics, UiResources.loadImage("caidan"), 0, index * 28, UiResources.loadImage("caidan").getWidth() / 2, UiResources.loadImage("caidan").getHeight() / 6, 0, 46, 80 + index * 28);
            }
        }
        // The sound icon is one quarter of "caidan2": the column follows whether entry 1 is
        // highlighted, and the row follows soundOn (top for on).
        if (menuIndex == 1) {
            if (XiangqiCanvas.soundOn) {
                UiResources.drawImageRegion(graphics, UiResources.loadImage("caidan2"), UiResources.loadImage("caidan2").getWidth() / 2, 0, UiResources.loadImage("caidan2").getWidth() / 2, UiResources.loadImage("caidan2").getHeight() / 2, 0, 140, 108);
            } else {
                UiResources.drawImageRegion(graphics, UiResources.loadImage("caidan2"), UiResources.loadImage("caidan2").getWidth() / 2, UiResources.loadImage("caidan2").getHeight() / 2, UiResources.loadImage("caidan2").getWidth() / 2, UiResources.loadImage("caidan2").getHeight() / 2, 0, 140, 108);
            }
        } else if (XiangqiCanvas.soundOn) {
            UiResources.drawImageRegion(graphics, UiResources.loadImage("caidan2"), 0, 0, UiResources.loadImage("caidan2").getWidth() / 2, UiResources.loadImage("caidan2").getHeight() / 2, 0, 140, 108);
        } else {
            UiResources.drawImageRegion(graphics, UiResources.loadImage("caidan2"), 0, UiResources.loadImage("caidan2").getHeight() / 2, UiResources.loadImage("caidan2").getWidth() / 2, UiResources.loadImage("caidan2").getHeight() / 2, 0, 140, 108);
        }
        graphics.setClip(0, 0, 240, 320);
        UiResources.drawImageRegion(graphics, UiResources.loadImage("caidan"), UiResources.loadImage("caidan").getWidth() / 2, menuIndex * 28, UiResources.loadImage("caidan").getWidth() / 2, UiResources.loadImage("caidan").getHeight() / 6, 0, 46, 80 + menuIndex * 28);
        graphics.drawImage(UiResources.loadImage("kuang"), 0, 320 - UiResources.loadImage("kuang").getHeight(), 0);
        UiResources.drawImageRegion(graphics, UiResources.loadImage("pause"), 0, 0, 25, 13, 0, 12, 303);
    }

    /**
     * Scans all 256 board indices and skips invalid squares and empty or non-positive codes. Each
     * piece is drawn 4 pixels up-left of its 27x28 cell, at its mirrored position when flipped.
     */
    private void drawPieces(Graphics graphics) {
        needRedraw = true;
        if (needRedraw) {
            graphics.setColor(0xFFFFFF);
            for (int boardIndex = 0; boardIndex < 256; boardIndex++) {
                byte pieceType;
                if (BoardUtil.isValidSquare(boardIndex) && (pieceType = engine.game.board[boardIndex]) > 0) {
                    Image pieceImage = pieceImages[pieceType + (XiangqiCanvas.pieceSideOption ? 24 : 0)];
                    int square = flipped ? BoardUtil.mirror(boardIndex) : boardIndex;
                    int x = boardX + (BoardUtil.col(square) - 3) * 27 - 4;
                    int y = boardY + (BoardUtil.row(square) - 3) * 28 - 4;
                    if (highlightIndex != boardIndex) {
                        graphics.drawImage(pieceImage, x + host.menuOffset + 240, y, Graphics.TOP | Graphics.LEFT);
                    } else {
                        // The selected piece is left out on the frames where flameTick wraps to 0,
                        // so it flickers.
                        flameTick = ++flameTick % 10;
                        if (flameTick != 0) {
                            graphics.drawImage(pieceImage, x + host.menuOffset + 240, y, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    // Once five or more checks are counted for that side, the flame strip is drawn
                    // above piece codes 9 and 17. Outside the check banner its frame advances one
                    // per paint and wraps at 4.
                    if (pieceType == 9) {
                        if (redFireFrames >= 5) {
                            int flameFrame;
                            if (attacking) {
                                flameFrame = ++redFlameFrame / 2 % 4;
                            } else {
                                flameFrame = ++redFlameFrame;
                            }
                            redFlameFrame = (byte) (flameFrame % 4);
                            UiResources.drawImageRegion(graphics, UiResources.loadImage("huo"), UiResources.loadImage("huo").getWidth() / 4 * redFlameFrame, 0, UiResources.loadImage("huo").getWidth() / 4, UiResources.loadImage("huo").getHeight(), 0, x + 1, y - 24);
                        }
                    } else if (pieceType == 17) {
                        if (blackFireFrames >= 5) {
                            int flameFrame;
                            if (attacking) {
                                flameFrame = ++blackFlameFrame / 2 % 4;
                            } else {
                                flameFrame = ++blackFlameFrame;
                            }
                            blackFlameFrame = (byte) (flameFrame % 4);
                            UiResources.drawImageRegion(graphics, UiResources.loadImage("huo"), UiResources.loadImage("huo").getWidth() / 4 * blackFlameFrame, 0, UiResources.loadImage("huo").getWidth() / 4, UiResources.loadImage("huo").getHeight(), 0, x + 1, y - 24);
                        }
                    }
                }
            }
            needRedraw = false;
            return;
        }
    }

    /**
     * Draws an image at a board square, mirrored when flipped, and clipped to width x height. Type
     * 1 steps a three-cell, 36-pixel strip every 5 ticks. Type 2 steps a five-cell, 21-pixel strip
     * every 2 ticks: shotTick 7 gives 7 / 2 % 5 = 3, a 63-pixel shift. Other types draw one still
     * image 9 pixels up-left.
     */
    private void drawEffect(Graphics graphics, Image image, int index, int width, int height, int sx, int sy, int offsetX, int offsetY, int type) {
        int squareIndex = flipped ? BoardUtil.mirror(index) : index;
        int x = boardX + (BoardUtil.col(squareIndex) - 3) * UiResources.baseX + offsetX;
        int y = boardY + (BoardUtil.row(squareIndex) - 3) * UiResources.baseY + offsetY;
        if (type == 1) {
            shotTick++;
            graphics.setClip(x - 5, y - 5, width, height);
            graphics.drawImage(image, x - 5 - shotTick / 5 % 3 * 36, y - 5, Graphics.TOP | Graphics.LEFT);
            // The clip is reset to the full 240x320 screen so later drawing is not cut off.
            graphics.setClip(0, 0, 240, 320);
        } else if (type == 2) {
            shotTick++;
            graphics.setClip(x + 5, y + 5, width, height);
            graphics.drawImage(image, x + 5 - shotTick / 2 % 5 * 21, y + 5, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, 240, 320);
        } else {
            graphics.setClip(x - 9, y - 9, width, height);
            graphics.drawImage(image, x - 9, y - 9, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, 240, 320);
        }
    }

    /**
     * Returns true and sets result when the game has ended. fromOpponent is true after the
     * engine's move and false after the player's. Checkmate is checked first, then threefold
     * repetition, then the limit at move 100. A true return makes the caller set phase 3.
     */
    private boolean handleMoveResult(boolean fromOpponent) {
        if (engine.game.isGameOver()) {
            if (XiangqiCanvas.heroDuelMode) {
                // In two-player mode the winner follows sideToMove: 1 gives result 1. Otherwise
                // the side that just moved wins, so an engine move that ends the game gives 2.
                result = engine.game.sideToMove == 1 ? 1 : 2;
            } else {
                result = fromOpponent ? 2 : 1;
            }
            if (result == 1) {
                if (puzzleIndex != -1) {
                    // Win column example: puzzle 4 with roleIndex 2 gives (4 + 18) % 27 = 22.
                    wins[0][(puzzleIndex + 9 * host.roleIndex) % 27] = true;
                } else if (puzzleIndex == -1 && savedIndex != -1) {
                    wins[1][(savedIndex + 9 * host.roleIndex) % 27] = true;
                }
            }
            System.out.println(new StringBuffer("Can:").append(puzzleIndex + 9 * host.roleIndex).toString());
            System.out.println(new StringBuffer("Xin:").append(savedIndex + 9 * host.roleIndex).toString());
            // When both the puzzle win and the saved-game win are set for the host's current
            // stage, the host moves to the next stage modulo 9 (8 becomes 0) and its map flags are
            // reset so the map redraws.
            if (wins[0][(host.mapIndex + 9 * host.roleIndex) % 27] && wins[1][(host.mapIndex + 9 * host.roleIndex) % 27]) {
                System.out.println("\u79fb\u52a8\u68cb\u5b50");
                host.mapIndex = ++host.mapIndex % 9;
                XiangqiCanvas.selectedItem = ++XiangqiCanvas.selectedItem % 9;
                host.cursorDirty = true;
                host.mapDirty = true;
                host.arrivedX = false;
                host.arrivedY = false;
                host.arrived = false;
            }
            // The win table is saved only when the game ends by checkmate, not after repetition or
            // the move limit.
            GameData.saveWins();
            return true;
        }
        int status;
        // The repetition score is negated after an engine move. result is 1 only when the score is
        // below -900: e.g. a value of 1000 after an engine move gives -1000 and result 1, and the
        // same value after a player move gives result 2.
        if ((status = engine.game.checkRepetition(3)) > 0) {
            int score = fromOpponent ? -engine.game.repetitionValue(status) : engine.game.repetitionValue(status);
            result = score <= 900 && score < -900 ? 1 : 2;
            return true;
        }
        if (engine.game.moveNumber == 100) {
            result = 2;
            return true;
        }
        return false;
    }

    /**
     * Plays a player move if isLegalMove accepts it and makeMove succeeds. It returns true then,
     * and false with moveRefused set when makeMove refuses. The target piece is read before
     * makeMove because the move overwrites that square.
     */
    private boolean playMove(int moveCode) {
        if (engine.game.isLegalMove(moveCode)) {
            byte piece = engine.game.board[BoardUtil.toSquare(moveCode)];
            if (engine.game.makeMove(moveCode)) {
                moveRefused = false;
                captured = false;
                if (piece > 0) {
                    if (XiangqiCanvas.soundOn) {
                        XiangqiCanvas.stopMusic();
                        host.playSound("down", false, 1);
                    }
                    captured = true;
                    attackPending = true;
                    // The unmirrored cursor square gives the on-screen spot for the capture
                    // effect, which is where the player pressed.
                    int square = BoardUtil.square(cursorX + 3, cursorY + 3);
                    effectX = boardX + (BoardUtil.col(square) - 3) * 27;
                    effectY = boardY + (BoardUtil.row(square) - 3) * 28;
                    // Blocks until paint has played the capture effect and cleared attackPending,
                    // repainting every 80 ms. This only ends if paint keeps running while update
                    // waits.
                    while (attackPending) {
                        try {
                            host.repaint();
                            Thread.sleep(80L);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                int givesCheck = 0;
                // After the move the side to move is in check, so the player gave check: the
                // banner starts and that side's check counter rises (red when flipped, black
                // otherwise), capped at 10.
                if (engine.game.inCheck()) {
                    givesCheck = 1;
                    attacking = true;
                    if (flipped) {
                        if (redFireFrames < 10) {
                            redFireFrames++;
                        }
                    } else if (blackFireFrames < 10) {
                        blackFireFrames++;
                    }
                }
                // A quiet move plays the same sound as a capture. Capturing moves have already
                // played it, and checking moves stay silent.
                if (givesCheck == 0) {
                    if (!captured) {
                        if (XiangqiCanvas.soundOn) {
                            XiangqiCanvas.stopMusic();
                            host.playSound("down", false, 1);
                        }
                    }
                }
                // The selection is replaced by the outline of the move just played.
                selectedSquare = 0;
                markedMove = moveCode;
                return true;
            }
            moveRefused = true;
        }
        return false;
    }

    /**
     * Clear-piece tool: removes the piece under the cursor if its code is 10..15 when flipped or
     * 18..23 otherwise, the same range the pointer shows, and then lets the engine reply. Any
     * other square is ignored without using up a clear.
     */
    private void captureAt() {
        int mySquare = BoardUtil.square(cursorX + 3, cursorY + 3);
        if (flipped) {
            mySquare = BoardUtil.mirror(mySquare);
        }
        byte piece = engine.game.board[mySquare];
        if (flipped) {
            if (piece == 0 || piece <= 9 || piece > 15) {
                return;
            }
        } else if (piece == 0 || piece <= 17 || piece > 23) {
            return;
        }
        // The turn is passed before recording, so the stored move number is the one after the
        // pass. Undo compares it with moveNumber - 1 to find whether the clear came right before
        // the latest move.
        engine.game.passTurn();
        // Each clear adds three strings (move number, square, piece code), so undo reads the
        // newest entry at size-3, size-2 and size-1 and removes three elements.
        clearedPieces.addElement(String.valueOf(engine.game.moveNumber));
        clearedPieces.addElement(String.valueOf(mySquare));
        clearedPieces.addElement(String.valueOf(engine.game.board[mySquare]));
        engine.game.board[mySquare] = 0;
        pointerActive = false;
        removingPiece = true;
        clearsLeft--;
        // Waits for paint to finish the 12-frame removal effect, repainting every 20 ms.
        while (removingPiece) {
            try {
                host.repaint();
                Thread.sleep(20L);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
        // If the engine's reply ends the game, the phase goes to 3 so update shows the result and
        // waits for the confirm key.
        if (!playOpponentMove()) {
            animStep = 0;
            phase = 3;
            needRedraw = true;
            return;
        }
        return;
    }

    /**
     * Checks the player's move for a game end, then searches and, outside two-player mode, plays
     * the engine's best move. After a 500 ms pause it checks again. Returns false when either
     * check ends the game. In two-player mode the search runs but no move is made.
     */
    private boolean playOpponentMove() {
        selectBlink = false;
        // The check banner from the player's move must finish first, because this method blocks
        // update while it works.
        while (attacking) {
            try {
                host.repaint();
                Thread.sleep(20L);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
        if (handleMoveResult(false)) {
            return false;
        }
        // When flipped, the engine's opening reply (moveCount 0) does not enable undo, because the
        // player has not moved yet. Any reply after the game is over does not enable it either.
        if (phase != 3 && flipped && moveCount != 0) {
            playerMoved = true;
        } else if (phase != 3 && !flipped) {
            playerMoved = true;
        }
        moveCount++;
        engine.iterativeDeepen();
        if (!XiangqiCanvas.heroDuelMode) {
            // The captured code is read before makeMove changes the board.
            byte piece = engine.game.board[BoardUtil.toSquare(engine.bestMove)];
            boolean moved = engine.game.makeMove(engine.bestMove);
            markedMove = engine.bestMove;
            // The cursor briefly jumps to the engine's target, in screen orientation, so the
            // capture effect and cursor show where it moved. savedX and savedY bring it back
            // below.
            int target = BoardUtil.toSquare(markedMove);
            if (flipped) {
                target = BoardUtil.mirror(target);
            }
            cursorX = BoardUtil.col(target) - 3;
            cursorY = BoardUtil.row(target) - 3;
            if (moved) {
                captured = false;
                if (piece > 0) {
                    captured = true;
                    attackPending = true;
                    // Unlike playMove, this does not wait for the capture effect. paint plays it
                    // during the pause that follows.
                    int square = BoardUtil.square(cursorX + 3, cursorY + 3);
                    effectX = boardX + (BoardUtil.col(square) - 3) * 27;
                    effectY = boardY + (BoardUtil.row(square) - 3) * 28;
                }
            }
            phase = 1;
            animStep = 0;
            needRedraw = true;
            // After the engine's move the player is in check: the banner starts and the engine
            // side's counter rises (black when flipped, red otherwise), capped at 10.
            if (engine.game.inCheck()) {
                attacking = true;
                if (flipped) {
                    if (blackFireFrames < 10) {
                        blackFireFrames++;
                    }
                } else if (redFireFrames < 10) {
                    redFireFrames++;
                }
            }
        }
        // The 500 ms sleep lets the new position, outline and effects show before the cursor
        // returns.
        host.repaint();
        try {
            Thread.sleep(500L);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        cursorX = savedX;
        cursorY = savedY;
        if (handleMoveResult(true)) {
            return false;
        }
        return true;
    }

    /**
     * Handles one frame of input, checking states in order: post-game confirm, option screen,
     * pause menu, tool menu, back key, notice, undo prompt, select key, direction keys. Most
     * branches return, so one frame handles one of them.
     */
    protected final void update() {
        if (phase == 3 && host.isKeyPressed(4194079)) {
            // Dialog id for each value of host.progress, passed to showDialog after a story game.
            // Id 14 also moves the host to state 28.
            int[] postGameDialogs = {16, 123, 34, 135, 49, 146, 62, 156, 82, 14, 95, 176, 109, 13, 109, 0};
            if (XiangqiCanvas.storyMode) {
                host.setState((byte) 27);
                XiangqiCanvas.dialogActive = false;
                XiangqiCanvas.showDialog(postGameDialogs[host.progress]);
                if (postGameDialogs[host.progress] == 14) {
                    host.setState((byte) 28);
                }
            }
            // Losses and non-story games go to state 3. A story win stays in the dialog state set
            // above.
            if (result == 2 || !XiangqiCanvas.storyMode) {
                host.setState((byte) 3);
            }
            if (XiangqiCanvas.soundOn) {
                host.playSound("sound", true, 1);
            }
            System.out.println(new StringBuffer("theresult= ").append(result).toString());
            System.out.println("\u6e38\u620f\u80dc\u5229");
            return;
        }
        if (inputEnabled) {
            // Option screen: the move key toggles between 0 and 1. Confirming 1 restarts, and 0
            // leaves to state 3 for free games or state 21 otherwise. Puzzle and savedIndex games
            // record the result under their index modulo 9.
            if (slideOffset >= 0) {
                if (host.isKeyPressed(66563)) {
                    slideOffset = ++slideOffset % 2;
                }
                if (host.isKeyPressed(1056784)) {
                    if (slideOffset == 1) {
                        resetGame();
                    } else if (puzzleIndex == -1 && savedIndex == -1) {
                        if (host.gameMode == 1) {
                            host.restoreOptions();
                        }
                        host.setState((byte) 3);
                    } else {
                        host.setState((byte) 21);
                    }
                    if (puzzleIndex != -1) {
                        GameData.recordWin(puzzleIndex % 9, result == 1);
                        return;
                    }
                    if (puzzleIndex == -1 && savedIndex != -1) {
                        GameData.recordWin(savedIndex % 9, result == 1);
                    }
                }
                return;
            }
            if (showMenu) {
                // 65538 is 65536 | 2, the two codes the direction switch below treats as down, so
                // it moves the highlight down with wrap-around. 1025 (1024 | 1) moves it up.
                if (host.isKeyPressed(65538)) {
                    menuIndex = ++menuIndex % 6;
                    return;
                }
                if (host.isKeyPressed(1025)) {
                    menuIndex = (--menuIndex + 6) % 6;
                    return;
                }
                if (host.isKeyPressed(1056784)) {
                    // Entries: 0 resumes, 1 toggles sound, 2 restarts and records, 3 goes to state
                    // 5, 4 records, restores host options in mode 1 and goes to state 111, 5
                    // records and goes to state 33.
                    switch (menuIndex) {
                        case 0:
                            showMenu = false;
                            return;
                        case 1:
                            XiangqiCanvas.soundOn = !XiangqiCanvas.soundOn;
                            return;
                        case 2:
                            resetGame();
                            if (puzzleIndex != -1) {
                                GameData.recordWin(puzzleIndex % 9, result == 1);
                                return;
                            }
                            if (puzzleIndex == -1 && savedIndex != -1) {
                                GameData.recordWin(savedIndex % 9, result == 1);
                                return;
                            }
                            break;
                        case 3:
                            host.setState((byte) 5);
                            return;
                        case 4:
                            showMenu = false;
                            if (puzzleIndex != -1) {
                                GameData.recordWin(puzzleIndex % 9, result == 1);
                            } else if (puzzleIndex == -1 && savedIndex != -1) {
                                GameData.recordWin(savedIndex % 9, result == 1);
                            }
                            if (host.gameMode == 1) {
                                host.restoreOptions();
                            }
                            host.setState((byte) 111);
                            return;
                        case 5:
                            if (puzzleIndex != -1) {
                                GameData.recordWin(puzzleIndex % 9, result == 1);
                            } else if (puzzleIndex == -1 && savedIndex != -1) {
                                GameData.recordWin(savedIndex % 9, result == 1);
                            }
                            host.setState((byte) 33);
                            break;
                        default:
                            break;
                    }
                }
                return;
            }
            if (inMenu) {
                // 4100 (4096 | 4) is left and 16392 (16384 | 8) is right. In two-player mode tool
                // 1 is hidden, so both keys only swap between 0 and 2. Otherwise the choice wraps
                // through 0..2.
                if (host.isKeyPressed(4100)) {
                    if (XiangqiCanvas.heroDuelMode) {
                        if (menuChoice == 0) {
                            menuChoice = 2;
                            return;
                        }
                        menuChoice = 0;
                        return;
                    }
                    menuChoice = (byte) ((--menuChoice + 3) % 3);
                    return;
                }
                if (host.isKeyPressed(16392)) {
                    if (XiangqiCanvas.heroDuelMode) {
                        if (menuChoice == 0) {
                            menuChoice = 2;
                            return;
                        }
                        menuChoice = 0;
                        return;
                    }
                    menuChoice = (byte) (++menuChoice % 3);
                    return;
                }
                // 8208 is the select key also used for picking pieces below.
                if (host.isKeyPressed(8208)) {
                    switch (menuChoice) {
                        // Hint: clears the marks, searches the current position and outlines the
                        // engine's best move for the player, blinking.
                        case 0: {
                            inMenu = false;
                            highlightIndex = 0;
                            for (int col = 0; col < 9; col++) {
                                for (int row = 0; row < 10; row++) {
                                    hintGrid[col][row] = 0;
                                }
                            }
                            engine.iterativeDeepen();
                            markedMove = engine.bestMove;
                            selectBlink = true;
                            return;
                        }
                        // In two-player mode this tool concedes: sideToMove decides result as in
                        // handleMoveResult and the game ends. Otherwise it enables clear mode
                        // while uses remain, or shows notice 0.
                        case 1:
                            highlightIndex = 0;
                            for (int col = 0; col < 9; col++) {
                                for (int row = 0; row < 10; row++) {
                                    hintGrid[col][row] = 0;
                                }
                            }
                            if (XiangqiCanvas.heroDuelMode) {
                                animStep = 0;
                                result = engine.game.sideToMove == 1 ? 1 : 2;
                                phase = 3;
                            } else if (clearsLeft > 0) {
                                pointerActive = true;
                            } else {
                                messageIndex = 0;
                                showMessage = true;
                            }
                            inMenu = false;
                            return;
                        case 2:
                            // Undo works only after the player has moved and before the game is
                            // over. Otherwise notice 1 is shown below.
                            if (playerMoved && phase != 3) {
                                highlightIndex = 0;
                                for (int col = 0; col < 9; col++) {
                                    for (int row = 0; row < 10; row++) {
                                        hintGrid[col][row] = 0;
                                    }
                                }
                                inMenu = false;
                                boolean firstMove = true;
                                // In two-player mode undo needs more than two moves played, and
                                // then asks the other player through undoPending instead of
                                // undoing at once.
                                if (XiangqiCanvas.heroDuelMode) {
                                    if (engine.game.moveNumber <= 2) {
                                        messageIndex = 1;
                                        showMessage = true;
                                        undoPending = false;
                                        inMenu = false;
                                        return;
                                    }
                                    undoPending = true;
                                } else {
                                    // Single-player undo steps back two plies, the engine reply
                                    // and the player's move. A recorded clear counts as one of the
                                    // steps and its use is refunded up to 3.
                                    for (int step = 0; step < 2; step++) {
                                        // When flipped, within the first two moves the engine's
                                        // opening move stays on the board and only the turn is
                                        // passed.
                                        if (flipped && engine.game.moveNumber <= 2) {
                                            engine.game.passTurn();
                                        } else {
                                            if (clearedPieces.size() > 0) {
                                                if (flipped) {
                                                    // Flipped: if the newest clear came just before the
                                                    // latest move, that move is undone, the cleared
                                                    // piece restored, the turn passed and the loop
                                                    // stopped. Otherwise one move is undone and the next
                                                    // step is checked again.
                                                    if (firstMove && Integer.parseInt((String) clearedPieces.elementAt(clearedPieces.size() - 3)) == engine.game.moveNumber - 1) {
                                                        engine.game.undoMakeMove();
                                                        engine.game.board[Integer.parseInt((String) clearedPieces.elementAt(clearedPieces.size() - 2))] = (byte) Integer.parseInt((String) clearedPieces.elementAt(clearedPieces.size() - 1));
                                                        for (int k = 0; k < 3; k++) {
                                                            clearedPieces.removeElementAt(clearedPieces.size() - 1);
                                                        }
                                                        firstMove = false;
                                                        engine.game.passTurn();
                                                        if (clearsLeft < 3) {
                                                            clearsLeft++;
                                                        }
                                                        break;
                                                    }
                                                    engine.game.undoMakeMove();
                                                    continue;
                                                }
                                                // Normal orientation: a clear matching the latest
                                                // move makes the first step a plain move undo. The
                                                // second step then restores the clear if its number
                                                // no longer matches moveNumber - 1, and otherwise
                                                // undoes another move.
                                                if (firstMove && Integer.parseInt((String) clearedPieces.elementAt(clearedPieces.size() - 3)) == engine.game.moveNumber - 1) {
                                                    engine.game.undoMakeMove();
                                                    System.out.println("\u8fd8\u539f\u6094\u68cb");
                                                    firstMove = false;
                                                    continue;
                                                }
                                                if (!firstMove && Integer.parseInt((String) clearedPieces.elementAt(clearedPieces.size() - 3)) != engine.game.moveNumber - 1) {
                                                    System.out.println("\u8fd8\u539f\u6e05\u5b50");
                                                    engine.game.board[Integer.parseInt((String) clearedPieces.elementAt(clearedPieces.size() - 2))] = (byte) Integer.parseInt((String) clearedPieces.elementAt(clearedPieces.size() - 1));
                                                    for (int k = 0; k < 3; k++) {
                                                        clearedPieces.removeElementAt(clearedPieces.size() - 1);
                                                    }
                                                    engine.game.passTurn();
                                                    if (clearsLeft < 3) {
                                                        clearsLeft++;
                                                    }
                                                    continue;
                                                }
                                                System.out.println("\u666e\u901a\u6094\u68cb");
                                            }
                                            engine.game.undoMakeMove();
                                        }
                                    }
                                }
                            }
                            if (!playerMoved) {
                                messageIndex = 1;
                                showMessage = true;
                            }
                            inMenu = false;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (host.isKeyPressed(2097152)) {
                    inMenu = false;
                }
                return;
            }
            // The back key leaves clear mode if it is active, and otherwise opens the tool menu.
            // It does nothing once the game is over.
            if (host.isKeyPressed(2097152) && phase != 3) {
                if (pointerActive) {
                    pointerActive = false;
                } else {
                    inMenu = true;
                }
            }
            if (showMessage && host.isKeyPressed(4194079)) {
                showMessage = false;
                return;
            }
            // Accepting the undo rolls back two plies. If on the first step the newest clear
            // matches the latest move, the piece is put back and the turn passed instead, and that
            // counts as one step. No clear use is refunded here.
            if (undoPending) {
                if (host.isKeyPressed(1056784)) {
                    boolean firstMove = true;
                    for (int step = 0; step < 2; step++) {
                        if (clearedPieces.size() > 0) {
                            if (firstMove && Integer.parseInt((String) clearedPieces.elementAt(clearedPieces.size() - 3)) == engine.game.moveNumber - 1) {
                                engine.game.board[Integer.parseInt((String) clearedPieces.elementAt(clearedPieces.size() - 2))] = (byte) Integer.parseInt((String) clearedPieces.elementAt(clearedPieces.size() - 1));
                                for (int k = 0; k < 3; k++) {
                                    clearedPieces.removeElementAt(clearedPieces.size() - 1);
                                }
                                firstMove = false;
                                engine.game.passTurn();
                                continue;
                            }
                            engine.game.undoMakeMove();
                        } else {
                            engine.game.undoMakeMove();
                        }
                    }
                    undoPending = false;
                    inMenu = false;
                    return;
                }
                if (host.isKeyPressed(2097152)) {
                    System.out.println("aaaaaaaaaaaaaaaaaaaaaaa");
                    undoPending = false;
                    inMenu = false;
                }
                return;
            }
            int dx = 0;
            int dy = 0;
            // The select key either removes a piece in clear mode, selects a piece of the side to
            // move, or moves the selected piece to the cursor square.
            if (host.isKeyPressed(8208) && phase != 2) {
                if (pointerActive) {
                    captureAt();
                    return;
                }
                highlightIndex = 0;
                markedMove = 0;
                for (int col = 0; col < 9; col++) {
                    for (int row = 0; row < 10; row++) {
                        hintGrid[col][row] = 0;
                    }
                }
                int square = BoardUtil.square(cursorX + 3, cursorY + 3);
                if (flipped) {
                    square = BoardUtil.mirror(square);
                }
                byte piece = engine.game.board[square];
                // pieceMask(sideToMove) keeps the side's bit of the piece code, so a non-zero
                // result means the cursor is on one of its pieces.
                if ((piece & BoardUtil.pieceMask(engine.game.sideToMove)) != 0) {
                    selectedSquare = square;
                    // Every index is tried as a target. Legal targets are marked in screen
                    // orientation: when flipped, column 5 row 4 maps to (8 - 2, 9 - 1) = (6, 8).
                    for (int target = 0; target < 256; target++) {
                        if (engine.game.isLegalMove(BoardUtil.encodeMove(selectedSquare, target))) {
                            if (!flipped) {
                                highlightIndex = square;
                                hintX = BoardUtil.col(target) - 3;
                                hintY = BoardUtil.row(target) - 3;
                            } else {
                                highlightIndex = square;
                                hintX = 8 - (BoardUtil.col(target) - 3);
                                hintY = 9 - (BoardUtil.row(target) - 3);
                            }
                            if (hintX >= 0 && hintX <= 8 && hintY >= 0 && hintY <= 9) {
                                hintGrid[hintX][hintY] = 1;
                            }
                        }
                    }
                    return;
                }
                // Any square that is not one of the mover's pieces is tried as a target. A legal
                // move is followed by the engine reply, and phase 3 is set if that ends the game.
                if (selectedSquare > 0 && playMove(BoardUtil.encodeMove(selectedSquare, square)) && !playOpponentMove()) {
                    animStep = 0;
                    phase = 3;
                    needRedraw = true;
                    return;
                }
                return;
            }
            if (phase != 2 && inputEnabled && !attacking) {
                // pressedKeys must equal one code exactly, so two keys held together move nothing.
                // Each direction has two codes.
                switch (host.pressedKeys) {
                    case 1:
                    case 1024:
                        dy = -1;
                        break;
                    case 2:
                    case 65536:
                        dy = 1;
                        break;
                    case 4:
                    case 4096:
                        dx = -1;
                        break;
                    case 8:
                    case 16384:
                        dx = 1;
                        break;
                    case 1048576:
                        showMenu = true;
                        break;
                    default:
                        break;
                }
                // Adding 9 or 10 before the modulo keeps the cursor non-negative: column 0 moved
                // left gives (0 - 1 + 9) % 9 = 8.
                cursorX = (cursorX + dx + 9) % 9;
                cursorY = (cursorY + dy + 10) % 10;
                // Remembered so the cursor can return here after playOpponentMove moves it to the
                // engine's target.
                savedX = cursorX;
                savedY = cursorY;
                // Clearing the keys makes each press move the cursor once instead of repeating
                // every frame.
                host.pressedKeys = 0;
            }
        }
    }
}
