// A rectangular dimension.

public final class Rect {
    /**
     * Stores left, top, width and height; the four-int constructor takes right and bottom and
     * converts them.
     */
    public int left;
    public int top;
    public int width;
    public int height;

    public Rect() {
    }

    public Rect(int left, int top, int right, int bottom) {
        this.setBounds(left, top, right, bottom);
    }

    public Rect(Rect rect) {
        this.copyFrom(rect);
    }

    public final void setBounds(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        // Rect(2, 3, 10, 7) gives width 8 and height 4.
        this.width = right - this.left;
        this.height = bottom - top;
    }

    // set all member variables of this object to equal those of the rectangle given
    public final void copyFrom(Rect rect) {
        this.left = rect.left;
        this.top = rect.top;
        this.width = rect.width;
        this.height = rect.height;
    }

    // return the rectangle in which this intersects the other rectangle
    public final Rect intersect(Rect other) {
        // When the rectangles don't overlap, the width or height comes out zero or negative,
        // meaning the result is empty.
        int left = this.left > other.left ? this.left : other.left;
        int right = this.left + this.width < other.left + other.width ? this.left + this.width : other.left
                + other.width;
        int top = this.top > other.top ? this.top : other.top;
        int bottom = this.top + this.height < other.top + other.height ? this.top + this.height : other.top
                + other.height;
        return new Rect(left, top, right, bottom);
    }
}
