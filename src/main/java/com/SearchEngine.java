package com;

/**
 * Alpha-beta search with principal-variation windows, null moves, a transposition table, killer
 * moves and history ordering. The result is left in bestMove.
 */
public final class SearchEngine
{
    /**
     * Indexed by game.historyIndex; cleared before each search.
     */
    public int[] history = new int[4096];
	public int bestMove;
    /**
     * Scores above MATE_LIMIT in magnitude are mate scores. NO_SCORE lies outside plus or minus
     * INFINITY, so it can never be a real score.
     */
    private static final int INFINITY = 1000;
    private static final int MATE_LIMIT = 900;
    private static final int TT_SIZE = 4096;
    private static final short NO_SCORE = 1001;
    private TranspositionEntry transTable[] = new TranspositionEntry[TT_SIZE];
    /**
     * One killer pair per distance; 64 rows match the depth cap of 64.
     */
    public int killers[][] = new int[64][2];
    public  BoardUtil game;
	private int nodeCount;

    // Shell sort of the moves by their heuristic values, highest value first

	private static int gaps[] = new int[]{0, 1, 4, 13, 40, 121, 364, 1093};

    /**
     * Sorts m[0..r) in step with h, highest h first. For r = 20 the gaps used are 13, 4 and 1; the
     * final gap-1 pass fully sorts the list.
     */
    public static void shellSort(int m[], int h[], int l, int r) {
        int i, j, k, tmp, tmp2, step;

        // Find largest of the gap values that will fit
        for(step=1; gaps[step]<r; step++);
        // Picks the largest gap below r. For r of 0 or 1, step becomes 0 and nothing is sorted.
        step--;

        for(; step>0; step--) {
            k = gaps[step];
            // Insertion sort of all elements .. gap value apart
            for(i=k; i<r; i++) {
                tmp = m[i];
                tmp2 = h[i];
                for (j = i - k; j >= 0 && tmp2 > h[j]; j -= k) {
                    m[j+k] = m[j];
                    h[j+k] = h[j];
                }
                m[j+k] = tmp;
                h[j+k] = tmp2;
            }
        }
    }

    public SearchEngine() {

        for (int i = 0; i < TT_SIZE; i++) {
            this.transTable[i] = new TranspositionEntry();
        }

    }

    private TranspositionEntry currentEntry() {
        // The low 12 bits pick one of the 4096 slots; zobristLock is compared separately to reject
        // other positions sharing the slot.
        return this.transTable[this.game.zobristKey & 0xfff];
    }


    // This function implements the quiescence search: search till all captures are done.
    // If the best score is greater than beta, we backtrack and return with the best score.
    // If not and the best score is greater than alpha, we continue searching

    private int quiescence(int a, int b) {
        this.nodeCount++;

        int best, score;

	    // Return the mate value if it already reaches beta

        if ((best = this.game.mateValue()) >= b) {
            return best;
        }

	    // Check for a repeated position

        if ((score = this.game.repetitionStatus()) > 0) {
	        return this.game.repetitionValue(score);
	    }

	    // If we have reached the maximum depth, return with the current valuation

	    if (this.game.distance == 64) {
            return this.game.evaluate();
        }

        best = -INFINITY;

    	// Make a move list
	    int moves[] = new int[128];
	    int num_moves;
	    if (this.game.inCheck()) {
    		// King is in check.  We are under check so we cannot call the quiscence search
	    	// Generate all moves
		    num_moves = this.game.generateAllMoves(moves);
		    int heuristics[] = new int[128];
		    for (int i=0; i<num_moves; i++) {
			    heuristics[i] = this.history[this.game.historyIndex(moves[i])];
		    }
		    shellSort(moves, heuristics, 0, num_moves);
        } else {
        	// Get the static evaluation
    		if ((score = this.game.evaluate()) > -INFINITY) {
    			// Cut off if the evaluation already reaches beta
			    if (score >= b) {
				    return score;
			    }

    			// Raise alpha to the evaluation
	    		best = score;
		    	a = Math.max(score, a);
    		}
	    	// Generate the captures
		    int heuristics[] = new int[128];
		    num_moves = this.game.generateCaptures(moves, heuristics);
		    shellSort(moves, heuristics, 0, num_moves);
		    // Limit the search to the capture moves
		    for (int i = 0; i < num_moves; i++) {
			    // Captures are sorted by value, so the first one below 10 ends the list. Those
			    // from 10 to 19 are also cut if they land on our own half.
			    if (heuristics[i] < 10) {
			    	num_moves = i;
			    	break;
			    }

				if (heuristics[i] < 20) {
		    		// Skip low-valued captures that land on our own half of the board
		            if (BoardUtil.isHomeHalf(BoardUtil.toSquare(moves[i]), this.game.sideToMove)) {
		                num_moves = i;
		                break;
		            }
				}
		    }
        }

	    // Loop through all the moves
	    for (int i = 0; i < num_moves; i++) {

		    // Make a move
		    if (!this.game.makeMove(moves[i])) {
			    continue;
		    }
		    // Search each move
		    score = -this.quiescence(-b, -a);

		    // Undo the move
		    this.game.undoMakeMove();

    		// If score is bigger, then return the best score
		    if (score > best) {
			if (score >= b) {
				best = score;
				break;
			}
			a = Math.max(score, a);
			best = score;
		    }
	    }

	    // Return the best score
	    if (best != -INFINITY) {
            return best;
        }

        return this.game.mateValue();
    }

    // The main search procedure

    private int searchPv(int a, int b, int depth) {

	    return alphaBeta(a, b, depth, true);
    }

    private int searchNull(int a, int b, int depth) {

	    return alphaBeta(a, b, depth, false);
    }

    private int alphaBeta(int a, int b, int depth, boolean noNull) {

        if (depth <= 0) {
            return this.quiescence(a, b);
        }

	    this.nodeCount++;

        int score;
        int move;
        int value;
        int initialDepth;

	    // Return the mate value if it already reaches beta

        if ((score = game.mateValue()) >= b) {
            return score;
        }

	    // Check for a repeated position

        if ((score = this.game.repetitionStatus()) > 0) {
	        return this.game.repetitionValue(score);
	    }

	    // Probe the transposition table
        value = NO_SCORE;
	    TranspositionEntry entry;
	    int hashMove = 0;
        if ((entry = this.currentEntry()).key == this.game.zobristLock) {
    		hashMove = entry.move;
    		boolean mate = false;
		// Mate scores are stored relative to the node and converted back with the current
		// distance. Mate entries are used whatever their depth.
		if (entry.score > MATE_LIMIT) {
			entry.score -= this.game.distance;
			mate = true;
		} else if (entry.score < -MATE_LIMIT) {
            		entry.score += this.game.distance;
			mate = true;
		}
		if (entry.depth >= depth || mate) {
                    // A beta bound cuts only at or above b, an alpha bound only at or below a; an
                    // exact entry is used as is.
                    if (entry.flag == TranspositionEntry.HASH_BETA) {
                value = (entry.score >= b) ? entry.score : NO_SCORE;
            } else if (entry.flag == TranspositionEntry.HASH_ALPHA) {
                value = (entry.score <= a) ? entry.score : NO_SCORE;
            } else {
                value = entry.score;
            }
	}
        }
        if (value != NO_SCORE) {
            return value;
        }

	    // Make a null move

        if (!noNull && !this.game.inCheck() && this.game.nullOkay()) {

        	// Null move with a reduction of 2: the opponent is searched at depth - 3 with a
        	// zero-width window. The searchPv call sets noNull, so two null moves never follow
        	// each other.
        	initialDepth = 2;

		// Make a null move
        	this.game.makeNullMove();

		// Search for the opponent
		value = -searchPv(-b, -b+1, depth-1-initialDepth);

		// Restore the board
        	this.game.undoNullMove();

		if (value >= b) {
		    // A null-move cutoff is confirmed by a full search at the same depth before it is
		    // trusted.
		    if (this.game.nullSafe()) {
			if (searchPv(a, b, depth) >= b) {
		    	    return value;
			}
		    }
		}
	}

	// Loop through all the moves
        int alpha = a;
        // The best score
        int best = -INFINITY;
        int bestMove;
        bestMove = 0;
        int hashFlag = TranspositionEntry.HASH_ALPHA;

	MoveIterator iter = new MoveIterator(this, hashMove);
	while (true) {
	    // Pick the next move: hash move, then the killers, then the other moves ordered by history
	    pick: {
		// Stage 0 tries the hash move, stages 1 and 2 the killers, and stage 4 the remaining moves
		// sorted by history. Killers come from other positions, so they are checked with
		// isLegalMove.
		if (iter.stage == 0) {
		    iter.stage = 1;
		    if (iter.hashMove > 0) {
			move = iter.hashMove;
			break pick;
		    }
		}
		if (iter.stage == 1) {
		    iter.stage = 2;
		    if (iter.killer1 != iter.hashMove && iter.killer1 > 0 && iter.owner.game.isLegalMove(iter.killer1)) {
			move = iter.killer1;
			break pick;
		    }
		}
		if (iter.stage == 2) {
		    iter.stage = 3;
		    if (iter.killer2 != iter.hashMove && iter.killer2 > 0 && iter.owner.game.isLegalMove(iter.killer2)) {
			move = iter.killer2;
			break pick;
		    }
		}
		if (iter.stage == 3) {
		    iter.stage = 4;
		    iter.moves = new int[128];
		    iter.moveScores = new int[128];
		    iter.count = iter.owner.game.generateAllMoves(iter.moves);
		    for (int i = 0; i < iter.count; i++) {
			iter.moveScores[i] = iter.owner.history[iter.owner.game.historyIndex(iter.moves[i])];
		    }
		    shellSort(iter.moves, iter.moveScores, 0, iter.count);
		    iter.index = 0;
		}
		while (true) {
		    if (iter.index >= iter.count) {
			move = 0;
			break;
		    }
		    int next = iter.moves[iter.index];
		    iter.index++;
		    // Skips moves already tried in the earlier stages.
		    if (next != iter.hashMove && next != iter.killer1 && next != iter.killer2) {
			move = next;
			break;
		    }
		}
	    }
	    // Moves are positive, so 0 means the list is exhausted.
	    if (move <= 0) {
		break;
	    }
            
	    // Make a move

	    if (!game.makeMove(move)) {
		continue;
	    }
		// Extend the search depth
		if (this.game.inCheck()) {
			initialDepth = depth;
		} else {
			initialDepth = depth-1;
		}
		// Search each move with a full window
		if (best == -INFINITY) {
			// Search the first move in the PV node
			value = -searchNull(-b, -alpha, initialDepth);
		} else {
			// Search for each move with a minimal window
			value = -searchNull(-alpha-1, -alpha, initialDepth);
			// The zero-window search beat alpha without reaching b, so the move is searched again
			// with the full window.
			if (value>alpha && value<b) {
				// Do PV search
				value = -searchNull(-b, -alpha, initialDepth);
			}
		    }

	    // Undo the move
	    this.game.undoMakeMove();

	    // If score is bigger, then return the best score
        if (value > best) {

		    // Update the best score with the current value
        	best = value;

		    // If we have failed beta, stop searching
            if (value >= b) {

        	    hashFlag = TranspositionEntry.HASH_BETA;
        	    bestMove = move;
			    break;

            } else if (value > alpha) {

			    // Exact score
			    hashFlag = TranspositionEntry.HASH_EXACT;
        	    alpha = value;
        	    bestMove = move;
		    }
        }
	}

	// Save the bestMove for the root
	if (this.game.distance == 0) {
		// Only the root, at distance 0, publishes its move.
		this.bestMove = bestMove;
	}

	// Update the transposition table
    if (best == -INFINITY) {
        return this.game.mateValue();
    } else {

    	// Depth-preferred replacement: a slot searched deeper is kept.
    	if ((entry = this.currentEntry()).depth <= depth) {
		    entry.flag = (byte)hashFlag;
		    entry.depth = (byte)depth;

		// Update for the score
		if (best > MATE_LIMIT) {
			// Scores stay within about 1000 + 64, so the short cast does not overflow.
			entry.score = (short)(best + this.game.distance);
		} else if (best < -MATE_LIMIT) {
			entry.score = (short)(best - this.game.distance);
		} else {
	    		entry.score = (short)(best);
		}

		entry.move = bestMove;
		entry.key = this.game.zobristLock;
	}

	// Update the killer and history heuristics
	if (bestMove > 0){
    	    // History bonus is depth squared; a best move at depth 5 adds 25.
    	    this.history[game.historyIndex(bestMove)] += depth*depth;

	    // Update the killer tables
	    int killer[] = this.killers[this.game.distance];
	    // The old first killer moves to the second slot, unless the same move is already first.
	    if (killer[0] != bestMove) {
		killer[1] = killer[0];
		killer[0] = bestMove;
	    }
	    }
    }

        // Return with the best score
        return best;
    }

    public final void iterativeDeepen() {

    // Play a move from the opening book, unless it repeats the position a third time
	this.bestMove = this.game.bookMove();
    if (bestMove > 0) {
		this.game.makeMove(bestMove);
		// A book move is played only if it does not give a third repetition.
		if (this.game.checkRepetition(3) == 0) {
			this.game.undoMakeMove();
			return;
		}
		this.game.undoMakeMove();
	}

    int moves[] = new int[128];
    int num_moves;
    int i;
    int legalMoves = 0;
    num_moves = this.game.generateAllMoves(moves);
    // loop through all moves
    for (i=0; i < num_moves; i++) {
	    // Counts the legal moves. bestMove ends as the last legal one, and a lone legal move is
	    // returned without searching.
	    if (!this.game.makeMove(moves[i])) {
		    continue;
	    }
	    this.game.undoMakeMove();
		    this.bestMove = moves[i];
	    legalMoves++;
    }
    if (legalMoves == 1) {
	    return;
	}

    // Initialize the transposition table and history heuristic
    for (i = 0; i < TT_SIZE; i++) {
        // Tables, killers and history are cleared, so nothing carries over between searches.
        this.transTable[i].flag = 0;
        this.transTable[i].depth = 0;
        this.transTable[i].score = 0;
        this.transTable[i].key = 0;
        this.transTable[i].move = 0;
}

    for (i = 0; i < 64; i++) {
        this.killers[i][0] = 0;
        this.killers[i][1] = 0;
    }

	for (i = 0; i < 4096; i++) {
        this.history[i] = 0;
}

		this.game.distance = 0;

	int score;
	int initialDepth;

	this.nodeCount = 0;

	// Begin the search
	long startTime = System.currentTimeMillis();
	// Iterative deepening from depth 1 to 64 stops once a mate score is found.
	for (initialDepth = 1; initialDepth <= 64; initialDepth++) {

	    if ((score = this.searchPv(-INFINITY, INFINITY, initialDepth)) > MATE_LIMIT) {
		break;
	    } else if (score < -MATE_LIMIT) {
		break;
	    }

	    // Stop search when we reach end of time
        // The game is set to a timeout of 0.1 seconds
	    long timeMillis = System.currentTimeMillis();
	    // Time is checked only between depths, so one depth can run past 100 ms.
	    if (timeMillis - startTime > 100) {
        break;
	    }
	}
}
}
