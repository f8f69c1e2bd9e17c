/**
 * This class maintains enough information to track input key status.
 */
public final class KeyState {
	/** Key pressed state with indices assigned to {@link Canvas} key values. */
	public boolean[] keyDown;
	/** Key pressed state for digit key presses. */
	public boolean[] digitDown;
	
	/**
	 * Initializes the key state arrays.
	 */
	public KeyState() {
		// Sized 13 so every Canvas game action code, up to GAME_D (12), indexes directly.
		keyDown = new boolean[13];
		digitDown = new boolean[10];
	}
}
