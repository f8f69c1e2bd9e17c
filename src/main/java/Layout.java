/**
 * Holds layout settings for user interface components.
 */
public final class Layout {
	/**
	 * Java runs these static initializers in the order they are written, so each derived value
	 * below is computed once from the values above it. Changing a base field such as fontHeight
	 * later does not update them.
	 */
	public static int screenWidth = 176;
	public static int screenHeight = 208;
	public static int handWidth = 72;
	public static int handHeight = 144;
	public static int seedSpreadX = 7;
	public static int seedSpreadY = 7;
	public static int nearRowHandStep = 15;
	public static int fontHeight = 19;
	/**
	 * With fontHeight 19, farRowHandStep is 23 and pitSpacing is 25.
	 */
	public static int farRowHandStep = fontHeight + 4;
	public static int pitSpacing = fontHeight + 6;
	public static int firstPitX = 24;
	public static int upperPitsY = 71;
	public static int storeY = 98;
	public static int lowerPitsY = 125;
	public static int leftStoreX = 40;
	public static int rightStoreX = 132;
	public static int centerX = screenWidth / 2;
	/**
	 * With the defaults, rowY is 208 / 3 = 69 and rowStep is (208 - 69) / 6 = 23.
	 */
	public static int rowY = screenHeight / 3;
	public static int rowStep = (screenHeight - rowY) / 6;
	/**
	 * At width 176 the first formula applies: (88 - 27) / 2 + 13 = 43. rightColumnX is (88 - 20) /
	 * 2 + 88 + 10 = 132.
	 */
	public static int leftColumnX = (screenWidth >= 176 ?
			(screenWidth / 2 - 27) / 2 + 13 : (screenWidth / 2 - 19) / 2 + 9);
	public static int rightColumnX = (screenWidth >= 176 ?
			(screenWidth / 2 - 20) / 2 + screenWidth / 2 + 10 :
				(screenWidth / 2 - 14) / 2 + screenWidth / 2 + 7);
	/**
	 * With the defaults this is 71 - 7 - 3 - 19 = 42.
	 */
	public static int upperCountY = upperPitsY - seedSpreadY - seedSpreadY / 2 -
		(screenWidth >= 176 ? fontHeight : 13);
	public static int lowerCountY = lowerPitsY + seedSpreadY * 2;
}
