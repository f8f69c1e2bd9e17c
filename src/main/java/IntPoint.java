/**
 * Mutable pair of integer coordinates, both zero by default.
 */
public final class IntPoint {
	public int posX;
	public int posY;
	
	public IntPoint() {
		posX = 0;
		posY = 0;
	}
	
	public IntPoint(int x, int y) {
		posX = x;
		posY = y;
	}
}
