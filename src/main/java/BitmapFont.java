/*
 * Draws text from one image strip. loadFont loads the image, then cuts it into consecutive
 * character frames using x positions read from a companion .nfo text file, and keeps each frame's
 * width. Character codes map to frames with code 32 at frame 1, so drawText, textWidth and the
 * centring helpers need loadFont to have run first. Any code outside the loaded range is drawn and
 * measured as a space.
 */
import java.io.IOException;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Graphics;

// Simple bitmap font class.

public final class BitmapFont {

    public FrameSprite sprite = new FrameSprite();
    public int[] charWidths;

    // Load .png image and .nfo (character layout) file.
    public final void loadFont(String resName)
    throws IOException, NumberFormatException {
        sprite.loadImage("/" + resName + ".png");
        InputStreamReader in = new InputStreamReader(getClass().getResourceAsStream("/" + resName + ".nfo"));
        // Each line must fit this five-char buffer together with its CR LF, so values have at most
        // three characters. The final line may omit the terminator.
        char[] buf = new char[5];
        int bufLen = 0;
        int left = -1, right;
        int read;
        while ((read = in.read(buf, bufLen, buf.length - bufLen)) != -1 || bufLen != 0) {
            if (read != -1) {
                bufLen += read;
            }
            int i;
            for (i = 0; i < bufLen; i++) {
                if (buf[i] == '\r') {
                    break;
                }
            }
            String str = new String(buf, 0, i);
            i += 2; // skip "\r\n"
            int j;
            // Characters after the line end are shifted to the buffer front, so the next read
            // appends after them.
            for (j = i; j < bufLen; j++) {
                buf[j - i] = buf[j];
            }
            bufLen = j - i; // number of chars not used
            if (left == -1) {
                left = Integer.parseInt(str);
                continue;
            }
            // Each later value closes a frame that starts at the previous value. For example,
            // values 0, 6, 10 give a 6-wide frame for space and a 4-wide one for '!'.
            right = Integer.parseInt(str);
            Rect frame = new Rect(left, 0, right, sprite.image.getHeight());
            sprite.addFrame(frame);
            left = right;
        }
        in.close();
        
        // Widths start at frame 1, matching drawText's frameIndex of 1 + (code - 32).
        charWidths = new int[sprite.getFrameCount() - 1];
        for (int i = 1; i < sprite.getFrameCount(); i++) {
            charWidths[i - 1] = ((Rect) sprite.frames.elementAt(i)).width;
        }
    }

    // Draw (left-aligned) string to canvas at coordinates given.
    public final void drawText(Graphics g, int x, int topY, String str) {
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (ch < 32 || ch >= 32 + charWidths.length) { // replace unsupported chars with space
                ch = ' ';
            }
            int ofs = ch - 32;
            sprite.setPosition(x, topY);
            sprite.frameIndex = 1 + ofs;
            sprite.draw(g);
            x += charWidths[ofs];
        }
    }

    // Draw center-aligned string.
    public final void drawTextCentered(Graphics g, int centerX, int topY, String str)  {
        int w = textWidth(str);
        // Integer halving puts odd widths one pixel right of centre; width 7 at centre 50 starts
        // at x 47.
        drawText(g, centerX - w / 2, topY, str);
    }

    // Get pixel width of given string.
    public final int textWidth(String str)  {
        int w = 0;
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (ch < 32 || ch >= 32 + charWidths.length) { // replace unsupported chars with space
                ch = ' ';
            }
            int ofs = ch - 32;
            w += charWidths[ofs];
        }
        return w;
    }

    // Get height of font image.
    public final int getHeight()
    {
        return sprite.getHeight();
    }

    // Get rectangle surrounding center-aligned text.
    public final Rect getTextBounds(int centerX, int topY, String str) {
        int w = textWidth(str);
        return new Rect(centerX - w / 2, topY, centerX + w, topY + sprite.getHeight());
    }
}
