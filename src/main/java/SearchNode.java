/*
 * Search-tree node: pit counts, score, pit moved, and expanded children.
 */
import java.util.Vector;

public final class SearchNode {
	public int[] state;
	public int score;
	public int move;
	public Vector children;
	
	public SearchNode() {
		children = new Vector();
	}
}
