/**
 * Picks the computer's pit by simulating sowing on copies of the pit-count array and scoring each
 * result. chooseMove loads the root state and calls search. search tries every nonempty pit on
 * computer plies. On player plies it expands only the reply with the lowest score. Across all
 * computer plies, the highest score seen is credited to the first-ply move that led to it.
 * setDifficulty should run first so maxDepth limits the recursion.
 */
public final class MinimaxSearch {
	public Wari board;
	public SearchNode rootNode;
	public int maxDepth;
	public int bestMove;
	public SearchNode bestNode;
	public int bestScore;
	public int difficulty;
	
	public MinimaxSearch(Wari b) {
		board = b;
		rootNode = new SearchNode();
	}
	
	public final void setDifficulty(int level) {
		difficulty = level;
		// Levels 0, 1 and 2 give computer plies at depths 1, 1–3 and 1–5. Any other level leaves
		// maxDepth unchanged.
		if (difficulty == 0)
			maxDepth = 1;
		else if (difficulty == 1)
			maxDepth = 3;
		else if (difficulty == 2)
			maxDepth = 5;
	}
	
	public final void chooseMove(int[] state) {
		rootNode.state = state;
		rootNode.score = evaluate(rootNode.state);
		rootNode.move = -1;
		bestScore = -49;
		bestNode = null;
		search(rootNode, 1, false, null);
		// bestNode stays null when pits 0–5 hold no seeds, giving bestMove -1.
		if (bestNode != null)
			bestMove = bestNode.move;
		else
			bestMove = -1;
		// The root is reused on every call, so its subtree is cleared here.
		rootNode.children.removeAllElements();
	}
	
	public final void search(SearchNode node, int level, boolean playerPlays,
			SearchNode topNode) {
		SearchNode child;
		SearchNode bestChild;
		boolean validPit;
		
		// Computer plies sow from pits 0-5, player plies from pits 6-11.
		for (int i = 0; i < 6; ++i) {
			if (!playerPlays)
				validPit = node.state[i] != 0;
			else
				validPit = node.state[6 + i] != 0;
			if (validPit) {
				child = new SearchNode();
				child.state = board.simulateSow(node.state, i, playerPlays);
				child.move = i;
				child.score = evaluate(child.state);
				node.children.addElement(child);
				// Deeper nodes inherit this first-ply child, so a good score found deep in the
				// tree selects the root move that leads to it.
				if (level == 1)
					topNode = child;
				if (!playerPlays) {
					if (child.score > bestScore) {
						bestScore = child.score;
						bestNode = topNode;
					}
					else if (child.score == bestScore && Wari.random.nextInt() % 2 == 0) {
						bestScore = child.score;
						bestNode = topNode;
					}
					if (level < maxDepth) {
						search(child, level + 1, !playerPlays, topNode);
						child.children.removeAllElements();
					}
				}
			}
		}
		// No depth check here; recursion stops at the next computer ply once level reaches
		// maxDepth. Only the lowest-scored reply is expanded.
		if (playerPlays) {
			bestChild = null;
			for (int i = 0; i < node.children.size(); i++) {
				child = (SearchNode)node.children.elementAt(i);
				if (bestChild == null || bestChild.score > child.score)
					bestChild = child;
			}
			if (bestChild != null) {
				search(bestChild, level + 1, !playerPlays, topNode);
				bestChild.children.removeAllElements();
			}
		}
	}
	
	/**
	 * Computer store minus player store. For example, 20 and 15 gives 5, and higher scores favour
	 * the computer.
	 */
	public final int evaluate(int[] state) {
		int score;
		
		score = 0;
		score += state[12];
		score -= state[13];
		return score;
	}
}
