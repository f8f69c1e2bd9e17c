import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Keeps a list of dirty rectangles; each paint redraws the background only inside them.
 */
public class Stage {

    // background image
    public FrameSprite background = new FrameSprite();
    // regions that need to be repainted
    public Vector regions = new Vector();

    // delete all regions that need to be repainted
    public final void clearRegions() {
        regions.removeAllElements();
    }

    // repaint all regions and clear list of regions at end
    public final void drawRegions(Graphics g) {
        for (int i = 0; i < regions.size(); i++) {
            Rect frame = (Rect) regions.elementAt(i);
            background.drawClipped(g, frame);
        }
        // Regions are used up by one paint, so anything that moves must queue its bounds again
        // every frame.
        clearRegions();
    }

    // do a complete repainting on next frame
    public final void addFullRegion()  {
        Rect frame = new Rect(0, 0, background.getWidth(), background.getHeight());
        regions.addElement(frame);
    }

    // add region to be redrawn
    public final void addRegion(Rect frame) {
        regions.addElement(frame);
    }

    // set background image
    public final void loadBackground(String filename)
    throws IOException {
        background.loadImage(filename);
        // GameCanvas's constructor sets the board size to Layout's screen size, which makes this
        // offset (0, 0). That size must be set before this runs.
        background.setPosition((GameCanvas.boardWidth - Layout.screenWidth) / 2,
                (GameCanvas.boardHeight  - Layout.screenHeight) / 2);
    }

    // repaint background
    public final void drawBackground(Graphics g)  {
        background.draw(g);
    }
}
