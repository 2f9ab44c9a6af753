/*
 * Tests the computer player on BoardUtil positions; search() builds a new engine, gives it the
 * position, runs iterative deepening and returns bestMove. One test needs a known mate in one, one
 * mixes seeded random moves with search moves and checks each search move is legal, and one loads
 * all 27 puzzles. For these it checks piece placement, side 0 to move with black not in check, and
 * that search play for both sides ends in a win for side 0 within three of its moves.
 */
package com;

import static com.BoardUtilTest.mv;
import static com.BoardUtilTest.position;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

// The computer player: SearchEngine searching on BoardUtil, and the puzzles it must solve
public class SearchEngineTest {

    /**
     * The engine works on the caller's BoardUtil itself; the answer is whatever bestMove holds
     * once iterative deepening returns.
     */
    static int search(BoardUtil game) {
        SearchEngine engine = new SearchEngine();
        engine.game = game;
        engine.iterativeDeepen();
        return engine.bestMove;
    }

    @Test
    public void findsTheMateInOne() throws Exception {
        BoardUtil game = position("4k4/R8/1R7/9/9/9/9/9/9/3K5 w");
        int move = search(game);
        assertEquals(mv("b7b9"), move);
        assertTrue(game.makeMove(move));
        // Playing the chosen move must end the game, which is what makes it a mate in one rather
        // than just a good move.
        assertTrue(game.isGameOver());
    }

    @Test
    public void alwaysAnswersWithALegalMove() {
        Random random = new Random(7);
        // The seeded Random makes every run play the same games.
        for (int game = 0; game < 6; game++) {
            BoardUtil board = new BoardUtil();
            // game % 3 and game % 2 together give all six pairings over games 0 to 5, e.g. game 3
            // gives (0, 1) and game 4 gives (1, 0).
            board.setupBoard(game % 3, 0, game % 2, false);
            for (int ply = 0; ply < 40 && !board.isGameOver(); ply++) {
                // Only plies 3, 7, 11, ... go to the search; the rest are random.
                if (ply % 4 == 3) {
                    int move = search(board);
                    assertTrue(board.isLegalMove(move));
                    assertTrue(board.makeMove(move));
                } else {
                    int[] moves = new int[128];
                    int count = board.generateAllMoves(moves);
                    // A generated move that makeMove rejects is simply redrawn until one is
                    // accepted.
                    while (!board.makeMove(moves[random.nextInt(count)])) {
                    }
                }
            }
        }
    }

    @Test
    public void everyPuzzleIsALegalPositionWithARedWinTheSearchFinds() {
        for (int i = 0; i < 27; i++) {
            BoardUtil game = new BoardUtil();
            game.loadGame(i);
            assertEquals(0, game.sideToMove);
            assertEquals(0, game.moveNumber);
            assertLegalPlacement(i, game);
            // Passing the turn lets inCheck test black's king; the second pass restores side 0 to
            // move before play.
            game.passTurn();
            assertFalse("black is in check in puzzle " + i, game.inCheck());
            game.passTurn();
            assertFalse(game.isGameOver());
            // red plays the search's move, black the search's defence, until black has no move
            int redMoves = 0;
            while (!game.isGameOver()) {
                if (game.sideToMove == 0) {
                    // redMoves counts only side 0's turns, so a fourth move by that side fails the
                    // puzzle.
                    assertTrue("no mate in three found in puzzle " + i, ++redMoves <= 3);
                }
                int move = search(game);
                assertTrue(game.isLegalMove(move));
                assertTrue(game.makeMove(move));
            }
            // The game must be over with side 1 to move, so it ended on a move by side 0.
            assertEquals("puzzle " + i + " ends with red to move", 1, game.sideToMove);
        }
    }

    // Kings and advisors in their palace, bishops on their points, pawns where pawns can be, no extra pieces
    static void assertLegalPlacement(int puzzle, BoardUtil game) {
        // Indexed by piece code: side 0 uses 9 to 15 and side 1 uses 17 to 23, so 24 slots cover
        // both.
        int[] count = new int[24];
        for (int sq = 0; sq < 256; sq++) {
            int piece = game.board[sq];
            if (piece == 0) {
                continue;
            }
            assertTrue(BoardUtil.isValidSquare(sq));
            count[piece]++;
            int side = piece < 16 ? 0 : 1;
            // Side 1's squares are mirrored so that one set of zone rules serves both sides.
            int own = side == 0 ? sq : BoardUtil.mirror(sq);
            int x = BoardUtil.col(own) - 3;
            // x runs across the files and y counts rows from the owner's back rank; a square in
            // column 7 and row 12 gives x = 4, y = 0.
            int y = 12 - BoardUtil.row(own);
            boolean ok;
            // The low three bits give the piece type checked below.
            switch (piece & 7) {
            case 1:
                ok = x >= 3 && x <= 5 && y <= 2;
                break;
            case 2:
                ok = (x == 4 && y == 1) || ((x == 3 || x == 5) && (y == 0 || y == 2));
                break;
            case 3:
                // Type 3 may stand only on seven points: (2,0), (6,0), (2,4), (6,4), (0,2), (4,2)
                // and (8,2).
                ok = (y == 0 || y == 4) && (x == 2 || x == 6) || y == 2 && (x == 0 || x == 4 || x == 8);
                break;
            case 7:
                // Type 7 may stand on any square from y = 5, but on y = 3 or 4 only at even x.
                ok = y >= 5 || (y == 3 || y == 4) && x % 2 == 0;
                break;
            default:
                ok = true;
            }
            assertTrue("piece " + piece + " misplaced in puzzle " + puzzle, ok);
        }
        // The most of each type one side may have, indexed by type; index 0 is unused.
        int[] most = {0, 1, 2, 2, 2, 2, 2, 5};
        for (int type = 1; type <= 7; type++) {
            assertTrue(count[8 + type] <= most[type] && count[16 + type] <= most[type]);
        }
        // most[1] only caps type 1 at one; these require exactly one for each side.
        assertEquals(1, count[9]);
        assertEquals(1, count[17]);
    }
}
