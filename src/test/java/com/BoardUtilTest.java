/*
 * Checks the xiangqi rules engine in BoardUtil directly, with no phone or canvas involved.
 * Positions come from FEN strings passed through setPosition by reflection. Squares and moves are
 * written in ICCS and mapped onto the engine's 256-entry board by sq and name. The targets helper
 * compares generateAllMoves with isLegalMove for every board index, so each target check also
 * tests that the two agree. Each test builds its own BoardUtil, so no state passes between tests.
 */
package com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

// The rules of xiangqi as BoardUtil keeps them
public class BoardUtilTest {

    // A position in FEN (ranks from black's side); black to move when it ends with " b"
    static BoardUtil position(String fen) throws Exception {
        BoardUtil game = new BoardUtil();
        // Looked up by reflection and made accessible, so the call works whatever setPosition's
        // declared visibility is
        Method set = BoardUtil.class.getDeclaredMethod("setPosition", new Class[] {String.class});
        set.setAccessible(true);
        set.invoke(game, new Object[] {fen});
        // Only a trailing " b" changes anything: one passTurn hands the position that setPosition
        // left to black. A " w" or any other ending leaves the side as setPosition set it
        if (fen.endsWith(" b")) {
            game.passTurn();
        }
        return game;
    }

    // A move in ICCS: files a..i from red's left, ranks 0..9 from red's side
    static int mv(String iccs) {
        return BoardUtil.encodeMove(sq(iccs.substring(0, 2)), sq(iccs.substring(2, 4)));
    }

    static int sq(String at) {
        // Letter a..i becomes column 3..11 and digit 0..9 becomes row 12..3, so red's home rank is
        // the highest row. For example "e0" gives column 'e'-'a'+3 = 7 and row 12-0 = 12
        return BoardUtil.square(at.charAt(0) - 'a' + 3, 12 - (at.charAt(1) - '0'));
    }

    static String name(int sq) {
        // Inverse of sq: column 7 and row 12 give 'a'+7-3 = 'e' and 12-12 = 0, so the result is
        // "e0"
        return "" + (char) ('a' + BoardUtil.col(sq) - 3) + (12 - BoardUtil.row(sq));
    }

    // The targets of the piece on a square, checking that generation and isLegalMove agree
    static String targets(BoardUtil game, String from) {
        int[] moves = new int[128];
        // Counts all the side's moves, not just those from this square. The move is matched below
        // with its from square included
        int count = game.generateAllMoves(moves);
        StringBuffer found = new StringBuffer();
        // All 256 indices are tried, including those off the board, so isLegalMove must refuse
        // every target that generation does not produce
        for (int to = 0; to < 256; to++) {
            int move = BoardUtil.encodeMove(sq(from), to);
            boolean generated = false;
            for (int i = 0; i < count; i++) {
                generated |= moves[i] == move;
            }
            // The message is the target's name, so a failure shows which square generation and
            // legality disagree on
            assertEquals(name(to), generated, game.isLegalMove(move));
            if (generated) {
                // Names are joined in board index order. assertTargets sorts them, so expected
                // lists can be in any order
                found.append(found.length() == 0 ? "" : " ").append(name(to));
            }
        }
        return found.toString();
    }

    @Test
    public void openingPositionHasTheUsualFortyFourMoves() {
        BoardUtil game = new BoardUtil();
        game.setupBoard(0, 0, 0, false);
        assertEquals(0, game.sideToMove);
        // In the opening the kings stand on e0 and e9, so a side's mask plus 1 is the code of that
        // side's king
        assertEquals(BoardUtil.pieceMask(0) + 1, game.board[sq("e0")]);
        assertEquals(BoardUtil.pieceMask(1) + 1, game.board[sq("e9")]);
        // 44 is the usual count of red's first moves, so this confirms generation over the whole
        // opening array
        assertEquals(44, game.generateAllMoves(new int[128]));
        assertFalse(game.inCheck());
        assertFalse(game.isGameOver());
    }

    @Test
    public void knightRookAndCannonMoveByTheirRules() throws Exception {
        assertTargets(position("3k5/9/9/9/9/4N4/9/9/9/5K3 w"), "e4", "d6 f6 c5 g5 c3 g3 d2 f2");
        // the leg above the knight blocks both moves that go up past it
        assertTargets(position("3k5/9/9/9/4p4/4N4/9/9/9/5K3 w"), "e4", "c5 g5 c3 g3 d2 f2");
        // the rook slides to the first piece and takes it when it is the other side's
        assertTargets(position("3k5/9/9/9/9/1p2R1P2/9/9/9/5K3 w"), "e4", "e9 e8 e7 e6 e5 b4 c4 d4 f4 e3 e2 e1 e0");
        // the cannon moves like the rook but takes only over exactly one screen
        BoardUtil cannon = position("3k5/9/9/4p4/9/9/4p4/4C4/9/5K3 w");
        // The pawn on e3 blocks the cannon going up and also serves as its screen. The pawn on e6,
        // just beyond it, is the only piece it can take
        assertTargets(cannon, "e2", "e6 a2 b2 c2 d2 f2 g2 h2 i2 e1 e0");
        int[] moves = new int[128];
        int[] values = new int[128];
        // Only captures are filled in, with a value for each in the parallel array. The count is
        // the return value
        assertEquals(1, cannon.generateCaptures(moves, values));
        assertEquals(mv("e2e6"), moves[0]);
        assertTrue(values[0] >= 10);
    }

    // The piece on the square reaches exactly these targets
    static void assertTargets(BoardUtil game, String from, String expected) {
        // An empty expected string splits to one empty entry, just as an empty targets result
        // does, so "no targets" can also be asserted
        String[] want = expected.split(" ");
        String[] found = targets(game, from).split(" ");
        java.util.Arrays.sort(want);
        java.util.Arrays.sort(found);
        assertEquals(from, java.util.Arrays.toString(want), java.util.Arrays.toString(found));
    }

    @Test
    public void knightLegAndBishopEyeBlock() throws Exception {
        BoardUtil game = position("5k3/9/9/9/9/9/9/3R5/3N5/2B1K4 w");
        // The rook on d2 is the knight's leg for c3 and e3. d0 leads only off the board, which
        // leaves the four targets through c1 and e1
        assertTargets(game, "d1", "b2 f2 b0 f0");
        // The knight on d1 blocks the eye toward e2, so only a2 is left
        assertTargets(game, "c0", "a2");
    }

    @Test
    public void palaceAndRiverBoundKingAdvisorBishopAndPawn() throws Exception {
        BoardUtil game = position("3k5/9/9/9/2P3P2/2B6/P8/9/9/3AK4 w");
        // d0 holds the king's own advisor, so only e1 and f0 remain inside the palace
        assertTargets(game, "e0", "e1 f0");
        assertTargets(game, "d0", "e1");
        // The bishop stays on its side of the river, so a6 and e6 are never offered
        assertTargets(game, "c4", "a2 e2");
        // A pawn on red's side of the river (ranks 0..4) only steps forward. From rank 5 on it
        // also steps sideways
        assertTargets(game, "a3", "a4");
        assertTargets(game, "c5", "c6 b5 d5");
    }

    @Test
    public void movesThatLeaveTheKingAttackedOrTheKingsFacingAreRefused() throws Exception {
        // isLegalMove accepts moving the advisor off the e-file, but makeMove refuses it because
        // the kings would face each other. The checks below show that a refused move leaves the
        // board, lock, move number and side unchanged
        BoardUtil shield = position("4k4/9/9/9/9/9/9/9/4A4/4K4 w");
        byte[] before = (byte[]) shield.board.clone();
        int lock = shield.zobristLock;
        assertTrue(shield.isLegalMove(mv("e1d2")));
        assertFalse(shield.makeMove(mv("e1d2")));
        assertArrayEquals(before, shield.board);
        assertEquals(lock, shield.zobristLock);
        assertEquals(0, shield.moveNumber);
        assertEquals(0, shield.sideToMove);
        // The knight shields its king from the rook on e8, so the knight cannot move. Stepping the
        // king to d0 is accepted and passes the turn
        BoardUtil pinned = position("4k4/4r4/9/9/9/9/9/9/4N4/4K4 w");
        assertFalse(pinned.makeMove(mv("e1c2")));
        assertTrue(pinned.makeMove(mv("e0d0")));
        assertEquals(1, pinned.sideToMove);
    }

    @Test
    public void checksByEachAttackerAreSeen() throws Exception {
        assertTrue(position("R3k4/9/9/9/9/9/9/9/9/5K3 b").inCheck());
        assertTrue(position("4k4/9/9/4p4/9/9/9/9/4C4/3K5 b").inCheck());
        assertFalse(position("4k4/9/9/9/9/9/9/9/4C4/3K5 b").inCheck());
        // A knight on d7 reaches e9 through its leg on d8. In the next position an advisor on d8
        // blocks that leg
        assertTrue(position("4k4/9/3N5/9/9/9/9/9/9/3K5 b").inCheck());
        assertFalse(position("4k4/3a5/3N5/9/9/9/9/9/9/3K5 b").inCheck());
        assertTrue(position("4k4/4P4/9/9/9/9/9/9/9/3K5 b").inCheck());
        // Kings facing each other on an open file count as check for the side to move
        assertTrue(position("4k4/9/9/9/9/9/9/9/9/4K4 w").inCheck());
    }

    @Test
    public void mateAndStalemateEndTheGame() throws Exception {
        BoardUtil game = position("4k4/R8/1R7/9/9/9/9/9/9/3K5 w");
        assertFalse(game.isGameOver());
        // The rook on b9 checks along rank 9 while the rook on a8 holds all of rank 8, so the king
        // cannot escape
        assertTrue(game.makeMove(mv("b7b9")));
        assertTrue(game.inCheck());
        assertTrue(game.isGameOver());
        // Black's king on d9 has no move: d8 and e9 are covered by the pawns, and e9 would also
        // face the red king. inCheck is false, yet the game is over
        BoardUtil stalemate = position("3k5/4P4/3P5/9/9/9/9/9/9/4K4 b");
        assertFalse(stalemate.inCheck());
        assertTrue(stalemate.isGameOver());
    }

    @Test
    public void perpetualCheckLosesForTheCheckerAndOtherRepetitionDraws() throws Exception {
        BoardUtil game = position("3k5/9/9/9/9/9/9/9/9/4RK3 w");
        // Every red move checks the black king along the file it stands on, and the four moves
        // bring the position back to the start
        int[] cycle = {mv("e0d0"), mv("d9e9"), mv("d0e0"), mv("e9d9")};
        for (int round = 0; round < 3; round++) {
            // At the start of each round the count of 3 has not yet been reached
            assertEquals(0, game.checkRepetition(3));
            for (int i = 0; i < 4; i++) {
                assertTrue(game.makeMove(cycle[i]));
            }
        }
        int status = game.checkRepetition(3);
        assertTrue(status > 0);
        // Three full cycles satisfy a count of 3 but not 4
        assertEquals(0, game.checkRepetition(4));
        // Red, the side that kept giving check, is to move, and the value is far below zero
        assertTrue(game.repetitionValue(status) < -900);

        BoardUtil quiet = position("3k5/9/9/9/9/9/9/9/9/R4K3 w");
        // None of these moves checks. repetitionStatus reports the first return to the start,
        // after one cycle of four moves
        int[] shuffle = {mv("a0a1"), mv("d9e9"), mv("a1a0"), mv("e9d9")};
        for (int i = 0; i < 4; i++) {
            assertEquals(0, quiet.repetitionStatus());
            assertTrue(quiet.makeMove(shuffle[i]));
        }
        status = quiet.repetitionStatus();
        assertTrue(status > 0);
        assertTrue(Math.abs(quiet.repetitionValue(status)) < 10);
    }

    @Test
    public void movesTakenBackRestoreBoardAndKeys() {
        BoardUtil game = new BoardUtil();
        game.setupBoard(0, 0, 0, false);
        byte[] before = (byte[]) game.board.clone();
        int key = game.zobristKey;
        int lock = game.zobristLock;
        // With no move played yet, this call changes neither the move number nor the side
        game.undoMakeMove();                                   // nothing to take back yet
        assertEquals(0, game.moveNumber);
        assertEquals(0, game.sideToMove);
        // The cannon on h2 takes the black knight on h9. The null move and both undos must restore
        // the board and both keys exactly
        assertTrue(game.makeMove(mv("h2h9")));
        game.makeNullMove();
        game.undoNullMove();
        game.undoMakeMove();
        assertArrayEquals(before, game.board);
        assertEquals(key, game.zobristKey);
        assertEquals(lock, game.zobristLock);
        assertEquals(0, game.moveNumber);
        // the same position reached by two move orders has the same keys
        BoardUtil other = new BoardUtil();
        other.setupBoard(0, 0, 0, false);
        // The same three moves in another order give the same position. Equal keys show that the
        // key depends on the position and not on the move history
        game.makeMove(mv("h2e2"));
        game.makeMove(mv("h9g7"));
        game.makeMove(mv("h0g2"));
        other.makeMove(mv("h0g2"));
        other.makeMove(mv("h9g7"));
        other.makeMove(mv("h2e2"));
        assertEquals(game.zobristKey, other.zobristKey);
        assertEquals(game.zobristLock, other.zobristLock);
        // passing the turn changes the side to move and records nothing
        game.passTurn();
        // After three moves black was to move. passTurn hands the turn to red without adding a
        // move, and the lock now differs from the other board's, which still has black to move
        assertEquals(0, game.sideToMove);
        assertEquals(3, game.moveNumber);
        assertTrue(game.zobristLock != other.zobristLock);
    }

    @Test
    public void clearedPiecesWrittenIntoTheBoardAreSeen() {
        BoardUtil game = new BoardUtil();
        game.setupBoard(0, 0, 0, false);
        int even = game.evaluate();
        // The board is written directly, with no engine call, so evaluate must read pieces from
        // the array itself. It also leaves the position outside the book
        game.board[sq("a9")] = 0;
        assertTrue(game.evaluate() > even + 50);
        assertEquals(0, game.bookMove());
        game.passTurn();
        // Black loses the two moves of the rook on a9 (to a8 and a7): 44 - 2 = 42
        assertEquals(42, game.generateAllMoves(new int[128]));
    }

    @Test
    public void handicapRemovesRedPieces() {
        BoardUtil game = new BoardUtil();
        // One red rook (a0) and both red knights are removed. The rook on i0 and the cannon on b2
        // stay, so 16 - 3 = 13 red pieces remain
        game.setupBoard(1, 2, 0, false);
        assertEquals(0, game.board[sq("a0")]);
        assertEquals(BoardUtil.pieceMask(0) + 5, game.board[sq("i0")]);
        assertEquals(0, game.board[sq("b0")]);
        assertEquals(0, game.board[sq("h0")]);
        assertEquals(BoardUtil.pieceMask(0) + 6, game.board[sq("b2")]);
        assertEquals(13, pieces(game, 0));
        // The third count removes two red pieces, one of them the cannon on h2
        game.setupBoard(0, 0, 2, false);
        assertEquals(14, pieces(game, 0));
        assertEquals(0, game.board[sq("h2")]);
        // The nine-piece handicap leaves red 7 pieces: e3's pawn is gone, a3's remains, and black
        // keeps all 16
        game.setupBoard(0, 0, 0, true);
        assertEquals(7, pieces(game, 0));
        assertEquals(16, pieces(game, 1));
        assertEquals(0, game.board[sq("e3")]);
        assertEquals(BoardUtil.pieceMask(0) + 7, game.board[sq("a3")]);
        assertFalse(game.isGameOver());
    }

    static int pieces(BoardUtil game, int side) {
        int count = 0;
        for (int sq = 0; sq < 256; sq++) {
            // A square counts when its code carries the side's mask bits
            if ((game.board[sq] & BoardUtil.pieceMask(side)) != 0) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void openingBookAnswersOnlyPositionsItHolds() {
        BoardUtil game = new BoardUtil();
        game.setupBoard(0, 0, 0, false);
        // The book answers both of the first two plies with a move that is legal and accepted
        for (int ply = 0; ply < 2; ply++) {
            int move = game.bookMove();
            assertTrue(move != 0);
            assertTrue(game.isLegalMove(move));
            assertTrue(game.makeMove(move));
        }
        BoardUtil handicap = new BoardUtil();
        handicap.setupBoard(1, 0, 0, false);
        // A handicap setup is not a position the book holds, so it returns 0
        assertEquals(0, handicap.bookMove());
    }
}
