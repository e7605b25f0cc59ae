/*
 * An AWT canvas that splits its text at newlines once, in the constructor, and draws each piece on
 * its own row inside a fixed margin. Its preferred size is the widest line plus the margin on both
 * sides, and one font height per line.
 */
package selvilin.util;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * A label that shows each line of its text, one under the other.
 */
public class MultiLineLabel extends Canvas {
    private static final int margin = 10;
    private String[] lines;

    public MultiLineLabel(String text) {
	lines = text.split("\n");
    }

    public Dimension getPreferredSize() {
	FontMetrics fm = getFontMetrics(getFont());
	int width = 0;
	for (int i = 0; i < lines.length; i++)
	    width = Math.max(width, fm.stringWidth(lines[i]));
	return new Dimension(width + 2 * margin, lines.length * fm.getHeight() + 2 * margin);
    }

    public void paint(Graphics g) {
	FontMetrics fm = g.getFontMetrics();
	for (int i = 0; i < lines.length; i++)
	    g.drawString(lines[i], margin, margin + fm.getAscent() + i * fm.getHeight());
    }
}
