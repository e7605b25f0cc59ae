package selvilin.util;

/**
 * A rectangle given by its edges: left, top, right and bottom, with right and bottom exclusive.
 */
public class rect {
    public int left;
    public int top;
    public int right;
    public int bottom;

    /**
     * Edges are stored as given, with no check that right >= left or bottom >= top.
     */
    public rect(int left, int top, int right, int bottom) {
	this.left = left;
	this.top = top;
	this.right = right;
	this.bottom = bottom;
    }
}
