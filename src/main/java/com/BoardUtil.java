/*
 * Holds one xiangqi position on a 16x16 byte grid with Zobrist key and lock hashes, move
 * generation, check detection, evaluation, repetition scoring and an opening-book lookup.
 * setPosition or setupBoard builds a position and hashes it. Moves then go through makeMove and
 * undoMakeMove (or the null-move pair), which update the board, both hashes and four parallel
 * history arrays indexed by moveNumber. checkRepetition reads that history back, and evaluate,
 * material and the value helpers score the board as it stands. The hash tables, the puzzle lines
 * and the book are static and shared by every instance; puzzles and book are loaded on first use.
 */
package com;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

// The board, the rules of xiangqi and what the computer player searches on.
// The board is a 16x16 grid; its 9x10 playing area is columns 3..11, rows 3..12.
// Red (side 0, pieces 9..15) sits at the bottom on rows 8..12 and moves first,
// black (side 1, pieces 17..23) at the top on rows 3..7.
public final class BoardUtil {

    // Piece types: a red piece is 8 + type, a black piece 16 + type
    private static final int KING = 1;
    private static final int ADVISOR = 2;
    private static final int BISHOP = 3;
    private static final int KNIGHT = 4;
    private static final int ROOK = 5;
    private static final int CANNON = 6;
    private static final int PAWN = 7;

    /**
     * Mate scores are this value adjusted by distance, so a mate found fewer plies from the search
     * start scores further from zero.
     */
    private static final int MATE_VALUE = 1000;
    private static final int DRAW_VALUE = 2;
    private static final int ADVANCED_VALUE = 1;
    /**
     * Compared with material(sideToMove): two rooks (180) pass the first margin but not the
     * second.
     */
    private static final int NULL_OKAY_MARGIN = 100;
    private static final int NULL_SAFE_MARGIN = 200;
    private static final int MAX_MOVES = 512;

    private static final int[] KING_DELTA = {-16, -1, 1, 16};
    private static final int[] ADVISOR_DELTA = {-17, -15, 15, 17};
    // A knight move and the square next to the knight that must be empty for it
    private static final int[] KNIGHT_DELTA = {-33, -31, -18, 14, -14, 18, 31, 33};
    private static final int[] KNIGHT_LEG = {-16, -16, -1, -1, 1, 1, 16, 16};

    // Material of each piece type
    private static final int[] PIECE_VALUE = {0, 0, 20, 20, 40, 90, 45, 10};
    // Worth of each piece type for ordering captures
    private static final int[] MVV_LVA = {0, 5, 1, 1, 3, 4, 3, 2};

    // The opening position, from black's back rank (row 3) down to red's (row 12)
    private static final String OPENING = "rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RNBAKABNR w";
    private static final String PIECE_LETTERS = "KABNRCP";

    /**
     * Indexed [piece][square]; 24 rows cover every piece code up to black's 23.
     */
    private static int[][] keyTable = new int[24][256];
    private static int[][] lockTable = new int[24][256];
    private static int keySide;
    private static int lockSide;

    private static String[] puzzles;
    private static int[] bookLocks;
    private static int[] bookMoves;

    /**
     * Squares outside the 9x10 area are never written by setPosition and stay 0, which is why the
     * scanning loops must also test isValidSquare.
     */
    public byte[] board = new byte[256];
    public int sideToMove;
    public int moveNumber;
    /**
     * Plies made since the last setPosition, raised by makeMove and makeNullMove and lowered by
     * their undos; mate and draw values are measured by it.
     */
    public int distance;
    /**
     * Key and lock always change together through toggleKeys and changeSide; the lock is what
     * repetition detection and the book compare.
     */
    public int zobristKey;
    public int zobristLock;

    // One entry per move made: the move, the piece it took, whether it gives check, zobristLock before it
    private int[] moveList = new int[MAX_MOVES];
    private byte[] capturedList = new byte[MAX_MOVES];
    private boolean[] checkList = new boolean[MAX_MOVES];
    private int[] lockList = new int[MAX_MOVES];
    private Random random = new Random();

    static {
        // A fixed seed makes the tables, and so every key and lock, identical on each run.
        Random keys = new Random(0x58514C);
        keySide = keys.nextInt();
        lockSide = keys.nextInt();
        for (int piece = 0; piece < 24; piece++) {
            for (int sq = 0; sq < 256; sq++) {
                keyTable[piece][sq] = keys.nextInt();
                lockTable[piece][sq] = keys.nextInt();
            }
        }
    }

    /**
     * For example square(3,3) is 51 and square(11,12) is 203, the first and last playing squares.
     */
    public static boolean isValidSquare(int sq) {
        int x = sq & 15;
        int y = sq >> 4;
        return x >= 3 && x <= 11 && y >= 3 && y <= 12;
    }

    private static boolean inPalace(int sq) {
        int x = sq & 15;
        int y = sq >> 4;
        return x >= 6 && x <= 8 && (y >= 3 && y <= 5 || y >= 10 && y <= 12);
    }

    public static boolean isHomeHalf(int sq, int side) {
        // Bit 0x80 is set exactly when the row is 8 or more, which is red's half; for black the
        // test is inverted.
        return ((sq & 0x80) != 0) == (side == 0);
    }

    public static int col(int sq) {
        return sq & 15;
    }

    public static int row(int sq) {
        return sq >> 4;
    }

    public static int square(int x, int y) {
        return x + (y << 4);
    }

    // The same square seen from the other side of the board
    public static int mirror(int sq) {
        // For example 51, black's left corner at (3,3), maps to 203 at (11,12); 254 - sq flips
        // both column and row about the centre of the area.
        return 254 - sq;
    }

    /**
     * A move keeps its from-square in the low byte and its to-square in the next byte: h2e2 is
     * square(10,10)=170 to square(7,10)=167, encoded as 170 + 167*256 = 42922.
     */
    public static int fromSquare(int mv) {
        return mv & 255;
    }

    public static int toSquare(int mv) {
        return mv >> 8;
    }

    public static int encodeMove(int from, int to) {
        return from + (to << 8);
    }

    public static int pieceMask(int side) {
        // Gives 8 for red and 16 for black; red codes 9..15 have bit 8 but not 16 and black codes
        // 17..23 the reverse, so piece & mask is non-zero only for that side's pieces.
        return 8 + (side << 3);
    }

    public final int historyIndex(int mv) {
        // piece & 15 keeps red codes as 9..15 and turns black 17..23 into 1..7, so the index stays
        // below 4096 and differs by colour and type.
        return ((board[fromSquare(mv)] & 15) << 8) + toSquare(mv);
    }

    /**
     * The counts clear red pieces from the left side first, so 1 removes only the left one and 2
     * removes both.
     */
    public final void setupBoard(int rooks, int knights, int cannons, boolean nine) {
        setPosition(OPENING);
        if (nine) {
            // Red gives nine pieces: both rooks, both knights, both cannons
            // and the pawns on the third, fifth and seventh files
            rooks = 2;
            knights = 2;
            cannons = 2;
            // These are the red pawns on row 9 at columns 5, 7 and 9.
            board[square(5, 9)] = 0;
            board[square(7, 9)] = 0;
            board[square(9, 9)] = 0;
        }
        // The left piece goes first, then the right one
        for (int i = 0; i < rooks; i++) {
            board[square(3 + 8 * i, 12)] = 0;
        }
        for (int i = 0; i < knights; i++) {
            board[square(4 + 6 * i, 12)] = 0;
        }
        for (int i = 0; i < cannons; i++) {
            board[square(4 + 6 * i, 10)] = 0;
        }
        // setPosition already hashed the full opening, so the keys must be rebuilt after squares
        // were cleared by hand.
        hashBoard();
    }

    public final void loadGame(int index) {
        if (puzzles == null) {
            // Read once and kept for every later call; index must lie within the non-empty lines
            // of the resource.
            puzzles = readLines("/canju.txt");
        }
        setPosition(puzzles[index]);
    }

    // Sets up a position written as FEN: ranks from black's side, digits for empty points
    private void setPosition(String fen) {
        // The whole grid is cleared, so no piece from an earlier position survives.
        for (int sq = 0; sq < 256; sq++) {
            board[sq] = 0;
        }
        int x = 3;
        int y = 3;
        for (int i = 0; i < fen.length() && fen.charAt(i) != ' '; i++) {
            char c = fen.charAt(i);
            if (c == '/') {
                x = 3;
                y++;
            } else if (c >= '1' && c <= '9') {
                x += c - '0';
            } else {
                // Upper-case letters (below 'a') become red codes 9..15, lower-case black codes
                // 17..23; 'r' at (3,3) gives 16 + 5 = 21.
                int type = PIECE_LETTERS.indexOf(Character.toUpperCase(c)) + 1;
                board[square(x, y)] = (byte) ((c < 'a' ? 8 : 16) + type);
                x++;
            }
        }
        // Red is always set to move; whatever follows the space in the string is not read.
        sideToMove = 0;
        moveNumber = 0;
        distance = 0;
        hashBoard();
    }

    /**
     * Rebuilds both hashes from scratch, XORing one table entry per occupied square plus the side
     * entries when black is to move.
     */
    private void hashBoard() {
        zobristKey = 0;
        zobristLock = 0;
        for (int sq = 0; sq < 256; sq++) {
            if (board[sq] != 0) {
                toggleKeys(sq, board[sq]);
            }
        }
        if (sideToMove == 1) {
            zobristKey ^= keySide;
            zobristLock ^= lockSide;
        }
    }

    private void toggleKeys(int sq, int piece) {
        zobristKey ^= keyTable[piece][sq];
        zobristLock ^= lockTable[piece][sq];
    }

    private void changeSide() {
        sideToMove = 1 - sideToMove;
        zobristKey ^= keySide;
        zobristLock ^= lockSide;
    }

    /**
     * Hashes are updated incrementally: the captured piece leaves the to-square, the mover leaves
     * from and enters to. Returns the captured code, 0 for none.
     */
    private int movePiece(int mv) {
        int from = fromSquare(mv);
        int to = toSquare(mv);
        int piece = board[from];
        int captured = board[to];
        if (captured != 0) {
            toggleKeys(to, captured);
        }
        toggleKeys(from, piece);
        toggleKeys(to, piece);
        board[to] = (byte) piece;
        board[from] = 0;
        return captured;
    }

    /**
     * XOR toggles are their own inverse, so applying the same three toggles restores the hashes
     * exactly.
     */
    private void undoMovePiece(int mv, int captured) {
        int from = fromSquare(mv);
        int to = toSquare(mv);
        int piece = board[to];
        toggleKeys(to, piece);
        toggleKeys(from, piece);
        if (captured != 0) {
            toggleKeys(to, captured);
        }
        board[from] = (byte) piece;
        board[to] = (byte) captured;
    }

    // Makes the move; refuses it (and changes nothing) when it leaves the mover's king attacked
    public final boolean makeMove(int mv) {
        // The lock is saved before the move so checkRepetition can compare earlier positions with
        // the current one.
        int lock = zobristLock;
        int captured = movePiece(mv);
        // sideToMove has not changed yet, so this tests the mover's own king.
        if (checked(sideToMove)) {
            undoMovePiece(mv, captured);
            return false;
        }
        changeSide();
        moveList[moveNumber] = mv;
        capturedList[moveNumber] = (byte) captured;
        // After changeSide this asks whether the opponent is now in check, i.e. whether the move
        // gave check.
        checkList[moveNumber] = checked(sideToMove);
        lockList[moveNumber] = lock;
        moveNumber++;
        distance++;
        return true;
    }

    // Takes back the last move made, if there is one
    public final void undoMakeMove() {
        if (moveNumber == 0) {
            return;
        }
        moveNumber--;
        distance--;
        // The side must change back before the board is restored so both hashes return to their
        // values before the move.
        changeSide();
        undoMovePiece(moveList[moveNumber], capturedList[moveNumber]);
    }

    // Passes the turn: the side to move changes, no move is recorded
    public final void passTurn() {
        // Nothing is recorded and moveNumber stays the same, so undoMakeMove takes back the move
        // before the pass, not the pass.
        changeSide();
    }

    public final void makeNullMove() {
        // A 0 move ends the backward scan in checkRepetition, so no repetition is counted across a
        // null move.
        moveList[moveNumber] = 0;
        capturedList[moveNumber] = 0;
        checkList[moveNumber] = false;
        lockList[moveNumber] = zobristLock;
        moveNumber++;
        distance++;
        changeSide();
    }

    public final void undoNullMove() {
        moveNumber--;
        distance--;
        changeSide();
    }

    public final boolean inCheck() {
        return checked(sideToMove);
    }

    // Whether the king of this side is attacked, or faces the other king on an open file
    private boolean checked(int side) {
        int self = pieceMask(side);
        int opponent = pieceMask(1 - side);
        int king = 0;
        // Only the palace rows of this side are searched: 10..12 for red, 3..5 for black. The
        // outer loop stops as soon as the king is found.
        for (int y = side == 0 ? 10 : 3, last = y + 2; y <= last && king == 0; y++) {
            for (int x = 6; x <= 8; x++) {
                if (board[square(x, y)] == self + KING) {
                    king = square(x, y);
                }
            }
        }
        // With no king in its palace the side is reported as not in check.
        if (king == 0) {
            return false;
        }
        int forward = side == 0 ? -16 : 16;
        // An enemy pawn attacks from straight ahead of the king or from either side.
        if (board[king + forward] == opponent + PAWN || board[king - 1] == opponent + PAWN || board[king + 1] == opponent + PAWN) {
            return true;
        }
        for (int i = 0; i < 8; i++) {
            // A knight at king - delta would move by delta onto the king, so its leg square is
            // knight + KNIGHT_LEG[i], the same leg the move generator tests.
            int knight = king - KNIGHT_DELTA[i];
            if (board[knight] == opponent + KNIGHT && board[knight + KNIGHT_LEG[i]] == 0) {
                return true;
            }
        }
        for (int i = 0; i < 4; i++) {
            int delta = KING_DELTA[i];
            int sq = king + delta;
            // The first piece along each line attacks if it is a rook, or if it is the enemy king,
            // which covers the two kings facing each other.
            while (isValidSquare(sq) && board[sq] == 0) {
                sq += delta;
            }
            if (!isValidSquare(sq)) {
                continue;
            }
            if (board[sq] == opponent + ROOK || board[sq] == opponent + KING) {
                return true;
            }
            // Step over the first piece, the screen; the next piece beyond it checks if it is a
            // cannon.
            sq += delta;
            while (isValidSquare(sq) && board[sq] == 0) {
                sq += delta;
            }
            if (isValidSquare(sq) && board[sq] == opponent + CANNON) {
                return true;
            }
        }
        return false;
    }

    public final int generateAllMoves(int[] moves) {
        return generateMoves(moves, null);
    }

    public final int generateCaptures(int[] moves, int[] values) {
        return generateMoves(moves, values);
    }

    // Moves of the side to move that obey each piece's rules; with values, captures only
    private int generateMoves(int[] moves, int[] values) {
        int self = pieceMask(sideToMove);
        int count = 0;
        // 51..203 spans every playing square from (3,3) to (11,12); off-area squares in between
        // hold 0 and are skipped.
        for (int from = 51; from <= 203; from++) {
            int piece = board[from];
            if ((piece & self) == 0) {
                continue;
            }
            switch (piece & 7) {
            case KING:
            case ADVISOR:
                for (int i = 0; i < 4; i++) {
                    // Kings step orthogonally and advisors diagonally, and both must stay inside a
                    // palace.
                    int to = from + ((piece & 7) == KING ? KING_DELTA[i] : ADVISOR_DELTA[i]);
                    if (inPalace(to) && (board[to] & self) == 0) {
                        count = addMove(moves, values, count, from, to);
                    }
                }
                break;
            case BISHOP:
                for (int i = 0; i < 4; i++) {
                    // The bishop moves two diagonal steps, needs the midpoint (the eye) empty and
                    // may not cross to the enemy half.
                    int to = from + 2 * ADVISOR_DELTA[i];
                    if (isValidSquare(to) && isHomeHalf(to, sideToMove) && board[from + ADVISOR_DELTA[i]] == 0 && (board[to] & self) == 0) {
                        count = addMove(moves, values, count, from, to);
                    }
                }
                break;
            case KNIGHT:
                for (int i = 0; i < 8; i++) {
                    int to = from + KNIGHT_DELTA[i];
                    if (isValidSquare(to) && board[from + KNIGHT_LEG[i]] == 0 && (board[to] & self) == 0) {
                        count = addMove(moves, values, count, from, to);
                    }
                }
                break;
            case ROOK:
            case CANNON:
                for (int i = 0; i < 4; i++) {
                    int delta = KING_DELTA[i];
                    int to = from + delta;
                    while (isValidSquare(to) && board[to] == 0) {
                        count = addMove(moves, values, count, from, to);
                        to += delta;
                    }
                    // A cannon moves like a rook onto empty squares but captures only by jumping
                    // over exactly one screen, so the square after the first blocker is skipped.
                    if ((piece & 7) == CANNON) {
                        to += delta;
                        while (isValidSquare(to) && board[to] == 0) {
                            to += delta;
                        }
                    }
                    // For a rook this is the first blocker; for a cannon it is the first piece
                    // past the screen. Either way it is added only if it is not our own piece.
                    if (isValidSquare(to) && (board[to] & self) == 0) {
                        count = addMove(moves, values, count, from, to);
                    }
                }
                break;
            default:
                // Pawns always move one row forward, up for red and down for black.
                int to = from + (sideToMove == 0 ? -16 : 16);
                if (isValidSquare(to) && (board[to] & self) == 0) {
                    count = addMove(moves, values, count, from, to);
                }
                // After crossing the river a pawn may also step one file sideways: from - 1 then
                // from + 1.
                if (!isHomeHalf(from, sideToMove)) {
                    for (to = from - 1; to <= from + 1; to += 2) {
                        if (isValidSquare(to) && (board[to] & self) == 0) {
                            count = addMove(moves, values, count, from, to);
                        }
                    }
                }
                break;
            }
        }
        return count;
    }

    private int addMove(int[] moves, int[] values, int count, int from, int to) {
        // In capture mode, moves onto empty squares are dropped and each kept move gets an
        // ordering value.
        if (values != null) {
            if (board[to] == 0) {
                return count;
            }
            // Victim worth times 8 minus attacker worth: a pawn taking a rook scores 4*8 - 2 = 30,
            // a rook taking a pawn 2*8 - 4 = 12.
            values[count] = (MVV_LVA[board[to] & 7] << 3) - MVV_LVA[board[from] & 7];
        }
        moves[count] = encodeMove(from, to);
        return count + 1;
    }

    // Whether the move obeys its piece's rules; it may still leave the mover's king attacked
    public final boolean isLegalMove(int mv) {
        int from = fromSquare(mv);
        int to = toSquare(mv);
        int self = pieceMask(sideToMove);
        int piece = board[from];
        // The piece must belong to the side to move and the target must be on the board and not
        // hold one of its own pieces.
        if ((piece & self) == 0 || !isValidSquare(to) || (board[to] & self) != 0) {
            return false;
        }
        int delta = to - from;
        switch (piece & 7) {
        case KING:
            return inPalace(to) && (delta == 1 || delta == -1 || delta == 16 || delta == -16);
        case ADVISOR:
            return inPalace(to) && (delta == 15 || delta == -15 || delta == 17 || delta == -17);
        case BISHOP:
            // delta / 2 is the diagonal midpoint, the bishop's eye, which must be empty.
            return (delta == 30 || delta == -30 || delta == 34 || delta == -34) && isHomeHalf(to, sideToMove) && board[from + delta / 2] == 0;
        case KNIGHT:
            for (int i = 0; i < 8; i++) {
                if (KNIGHT_DELTA[i] == delta) {
                    return board[from + KNIGHT_LEG[i]] == 0;
                }
            }
            return false;
        case ROOK:
        case CANNON:
            int step;
            if (row(from) == row(to)) {
                step = delta > 0 ? 1 : -1;
            } else if (col(from) == col(to)) {
                step = delta > 0 ? 16 : -16;
            } else {
                return false;
            }
            int between = 0;
            // Counts occupied squares strictly between from and to along the row or column.
            for (int sq = from + step; sq != to; sq += step) {
                if (board[sq] != 0) {
                    between++;
                }
            }
            // A cannon capture needs exactly one screen; any other rook or cannon move needs a
            // clear path.
            if ((piece & 7) == CANNON && board[to] != 0) {
                return between == 1;
            }
            return between == 0;
        default:
            return delta == (sideToMove == 0 ? -16 : 16) || !isHomeHalf(from, sideToMove) && (delta == 1 || delta == -1);
        }
    }

    // The side to move has no legal move: in xiangqi that loses
    public final boolean isGameOver() {
        // Moves that pass the piece rules are tried one by one; the first that does not leave the
        // king attacked is undone and proves the game goes on.
        int[] moves = new int[128];
        int count = generateAllMoves(moves);
        for (int i = 0; i < count; i++) {
            if (makeMove(moves[i])) {
                undoMakeMove();
                return false;
            }
        }
        return true;
    }

    // Value of a piece on its square, seen from its own side
    private static int pieceValue(int piece, int sq) {
        // Black squares are mirrored so x (0..8) and y (0..9, rows from the piece's own back rank)
        // read the same for both sides; centre is 4 on the middle file and 0 on the edges.
        int own = piece < 16 ? sq : mirror(sq);
        int x = col(own) - 3;
        int y = 12 - row(own);
        int centre = 4 - Math.abs(x - 4);
        switch (piece & 7) {
        case KING:
            return -y;
        case KNIGHT:
            return PIECE_VALUE[KNIGHT] + centre + (y >= 3 && y <= 7 ? 4 : 0);
        case ROOK:
            return PIECE_VALUE[ROOK] + (y >= 3 ? 2 : 0);
        case CANNON:
            return PIECE_VALUE[CANNON] + (x == 4 ? 3 : 0);
        case PAWN:
            // An uncrossed pawn is worth 10; a crossed one 20 + centre, less 6 on the enemy back
            // rank. A red pawn at (7,7) has x=4, y=5 and scores 24.
            return y < 5 ? PIECE_VALUE[PAWN] : 2 * PIECE_VALUE[PAWN] + centre - (y == 9 ? 6 : 0);
        default:
            return PIECE_VALUE[piece & 7];
        }
    }

    // The position's worth for the side to move, read from the board as it stands
    public final int evaluate() {
        int red = 0;
        int black = 0;
        for (int sq = 51; sq <= 203; sq++) {
            int piece = board[sq];
            if (piece == 0) {
                continue;
            }
            if (piece < 16) {
                red += pieceValue(piece, sq);
            } else {
                black += pieceValue(piece, sq);
            }
        }
        // The difference is taken from the mover's side, plus a small bonus for having the move.
        return (sideToMove == 0 ? red - black : black - red) + ADVANCED_VALUE;
    }

    private int material(int side) {
        int self = pieceMask(side);
        int value = 0;
        for (int sq = 51; sq <= 203; sq++) {
            // Counts only the pieces of this side, without any square bonus.
            if ((board[sq] & self) != 0) {
                value += PIECE_VALUE[board[sq] & 7];
            }
        }
        return value;
    }

    /**
     * Used with the null-move pair: the side to move needs material above 100 here and above 200
     * for nullSafe.
     */
    public final boolean nullOkay() {
        return material(sideToMove) > NULL_OKAY_MARGIN;
    }

    public final boolean nullSafe() {
        return material(sideToMove) > NULL_SAFE_MARGIN;
    }

    public final int mateValue() {
        // Negative: at distance 3 this gives -997, a loss for the side to move that is less bad
        // the later it comes.
        return distance - MATE_VALUE;
    }

    private int drawValue() {
        // The sign alternates with ply parity: -2 at even distance and +2 at odd.
        return (distance & 1) == 0 ? -DRAW_VALUE : DRAW_VALUE;
    }

    public final int repetitionStatus() {
        return checkRepetition(1);
    }

    // 0 when the position has not come back that many times since the last capture, else
    // 1, plus 2 when the side to move gave check with every move since, plus 4 when the other side did
    public final int checkRepetition(int recur) {
        boolean selfSide = false;
        boolean perpetualCheck = true;
        boolean opponentPerpetualCheck = true;
        for (int i = moveNumber - 1; i >= 0 && moveList[i] != 0 && capturedList[i] == 0; i--) {
            if (selfSide) {
                perpetualCheck = perpetualCheck && checkList[i];
                if (lockList[i] == zobristLock) {
                    recur--;
                    if (recur == 0) {
                        return 1 + (perpetualCheck ? 2 : 0) + (opponentPerpetualCheck ? 4 : 0);
                    }
                }
            } else {
                opponentPerpetualCheck = opponentPerpetualCheck && checkList[i];
            }
            selfSide = !selfSide;
        }
        return 0;
    }

    // Perpetual check loses for the side that gives it, any other repetition is a draw
    public final int repetitionValue(int status) {
        // Bit 2 scores as a loss (distance - 1000), bit 4 as a win (1000 - distance). With both
        // set the sum is 0 and falls back to the draw value, as does a plain repetition.
        int value = ((status & 2) == 0 ? 0 : distance - MATE_VALUE) + ((status & 4) == 0 ? 0 : MATE_VALUE - distance);
        return value == 0 ? drawValue() : value;
    }

    // A move from the opening book for the position on the board, 0 when it is out of book
    public final int bookMove() {
        // cleared pieces are written straight into the board: key the position as it stands
        hashBoard();
        if (bookLocks == null) {
            loadBook();
        }
        int[] found = new int[bookMoves.length];
        int count = 0;
        for (int i = 0; i < bookLocks.length; i++) {
            if (bookLocks[i] == zobristLock) {
                found[count++] = bookMoves[i];
            }
        }
        // Several book lines may share a position; one of the matching moves is picked at random,
        // and Math.abs keeps the index in 0..count-1.
        return count == 0 ? 0 : found[Math.abs(random.nextInt() % count)];
    }

    // Each book line is a sequence of moves from the opening (files a..i, ranks 0..9 from red's side)
    private static void loadBook() {
        String[] lines = readLines("/book.txt");
        Vector locks = new Vector();
        Vector moves = new Vector();
        BoardUtil replay = new BoardUtil();
        for (int i = 0; i < lines.length; i++) {
            replay.setupBoard(0, 0, 0, false);
            String line = lines[i] + " ";
            // Each move takes four characters plus a separator: "h2e2" reads column 'h'-'a'+3 = 10
            // and row 12-2 = 10, so it runs from square(10,10) to square(7,10).
            for (int at = 0; at + 4 < line.length(); at += 5) {
                int mv = encodeMove(square(line.charAt(at) - 'a' + 3, 12 - (line.charAt(at + 1) - '0')),
                        square(line.charAt(at + 2) - 'a' + 3, 12 - (line.charAt(at + 3) - '0')));
                // The lock is taken before the move, so it matches the position in which the book
                // move is to be played.
                locks.addElement(new Integer(replay.zobristLock));
                moves.addElement(new Integer(mv));
                replay.makeMove(mv);
            }
        }
        bookMoves = new int[moves.size()];
        bookLocks = new int[locks.size()];
        for (int i = 0; i < bookMoves.length; i++) {
            bookLocks[i] = ((Integer) locks.elementAt(i)).intValue();
            bookMoves[i] = ((Integer) moves.elementAt(i)).intValue();
        }
    }

    // The non-empty lines of a text resource
    private static String[] readLines(String name) {
        Vector lines = new Vector();
        try {
            InputStream in = BoardUtil.class.getResourceAsStream(name);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                bytes.write(b);
            }
            in.close();
            String text = new String(bytes.toByteArray());
            int start = 0;
            // i == length flushes the last line when the text does not end with '\n'; trim also
            // drops a trailing '\r'.
            for (int i = 0; i <= text.length(); i++) {
                if (i == text.length() || text.charAt(i) == '\n') {
                    String line = text.substring(start, i).trim();
                    if (line.length() > 0) {
                        lines.addElement(line);
                    }
                    start = i + 1;
                }
            }
        } catch (Exception exception) {
            // On any read failure the error is logged and the lines gathered so far, possibly
            // none, are returned.
            UiResources.logError(exception);
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
