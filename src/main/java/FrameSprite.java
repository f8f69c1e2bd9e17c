import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A horizontal-frame-based sprite that can be drawn on a {@link Graphics} object.
 */
public final class FrameSprite {
	/** The image containing the sprite frames. */
	public Image image;
	/** The screen x location of the sprite. */
	public int posX = 0;
	/** The screen y location of the sprite. */
	public int posY = 0;
	/** Horizontal frame rectangle image coordinate bounds stored as instances of {@link Rect}. */
	public Vector frames;
	/** The current sprite frame index. */
	public int frameIndex = 0;
	
	/**
	 * Creates an empty frame list.
	 */
	public FrameSprite() {
		frames = new Vector();
	}
	
	/**
	 * Loads an image and uses it as a single frame for the sprite.
	 * @param fileName Relative path of the image.
	 * @throws IOException If the image cannot be loaded.
	 */
	public final void loadImage(String fileName) throws IOException {
		Rect frame;
		
		// Frames already listed are kept; this appends one frame covering the whole new image.
		image = Image.createImage(fileName);
		frame = new Rect();
		frame.setBounds(0, 0, image.getWidth(), image.getHeight());
		addFrame(frame);
	}
	
	/**
	 * Returns the width of the sprite.
	 * @return Image width.
	 */
	public final int getWidth() {
		// Whole image width, not the width of the current frame.
		return image.getWidth();
	}
	
	/**
	 * Returns the height of the sprite.
	 * @return Image height.
	 */
	public final int getHeight() {
		return image.getHeight();
	}
	
	/**
	 * Changes the sprite's position on the screen without changing its frame.
	 * @param x Screen x location in pixels.
	 * @param y Screen y location in pixels.
	 */
	public final void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}
	
	/**
	 * Appends a frame to the frame list.
	 * @param frame Horizontal frame rectangle image coordinate bounds.
	 */
	public final void addFrame(Rect frame) {
		frames.addElement(frame);
	}
	
	/**
	 * Returns the number of frames the sprite has.
	 * @return Frame count.
	 */
	public final int getFrameCount() {
		return frames.size();
	}
	
	/**
	 * Returns the frame bounds for the specified frame index.
	 * @param index Frame index.
	 * @return Frame bounds in image coordinates.
	 */
	public final Rect getFrame(int index) {
		return (Rect)frames.elementAt(index);
	}
	
	/**
	 * Returns the horizontal frame rectangle screen coordinate bounds.
	 * @return Frame bounds in screen coordinates.
	 */
	public final Rect getFrameBounds() {
		Rect bounds;
		
		// Width and height come from the current frame; left and top are replaced by the screen
		// position.
		bounds = new Rect((Rect)frames.elementAt(frameIndex));
		bounds.left = posX;
		bounds.top = posY;
		return bounds;
	}
	
	/**
	 * Draws the current sprite frame onto a {@link Graphics} object.
	 * @param g The graphics object.
	 */
	public final void draw(Graphics g) {
		Rect frame;
		
		// frameIndex must be from 0 to getFrameCount() - 1, or elementAt throws.
		frame = (Rect)frames.elementAt(frameIndex);
		// The clip shows only this frame, and shifting the image by the frame offset puts that
		// frame at posX, posY. Example: frame.left 24 and posX 10 draw the image at x -14. The
		// clip stays set afterwards.
		g.setClip(posX, posY, frame.width, frame.height);
		g.drawImage(image, posX - frame.left, posY - frame.top,
					Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Clips and draws the current sprite frame onto a {@link Graphics} object.
	 * @param g The graphics object.
	 * @param clip The screen coordinates bounds of the clipping rectangle.
	 */
	public final void drawClipped(Graphics g, Rect clip) {
		Rect frame, bounds;
		
		frame = (Rect)frames.elementAt(frameIndex);
		bounds = new Rect(frame);
		bounds.left = posX;
		bounds.top = posY;
		bounds = bounds.intersect(clip);
		// An intersection without area draws nothing and leaves the clip of g unchanged.
		if (bounds.width > 0 && bounds.height > 0) {
			g.setClip(bounds.left, bounds.top, bounds.width, bounds.height);
			g.drawImage(image, posX - frame.left, posY - frame.top,
						Graphics.TOP | Graphics.LEFT);
		}
	}
}
