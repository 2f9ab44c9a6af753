package com;

/**
 * Move-ordering state for one alphaBeta node. The killers are copied from the owner's table at the
 * current distance when it is created.
 */
public final class MoveIterator {
	public int index;
	public int count;
	public int stage;
	public int[] moves;         // list of moves
	public int[] moveScores;        // move scores
	public int hashMove;                // Move from hash table
	public int killer1;         // First killer move
	public int killer2;         // Second killer move
    final SearchEngine owner;
	public MoveIterator(SearchEngine owner, int hashMove) {
		this.owner = owner;
		this.hashMove = hashMove;
		this.killer1 = owner.killers[owner.game.distance][0];
		this.killer2 = owner.killers[owner.game.distance][1];
	}
}
