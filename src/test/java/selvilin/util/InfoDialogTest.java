/*
 * Tests that an info dialog draws both lines of a two-line message and closes when OK is pressed.
 * A helper thread waits for the dialog to show, paints its label onto a white image, hands the
 * image over through a one-element array, then fires OK on the event thread. The main thread
 * expects the constructor to return only after closing.
 */
package selvilin.util;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class InfoDialogTest {

    /**
     * Depth-first search: returns the first match in child order, checking a child's descendants
     * before its later siblings, or null when nothing matches.
     */
    static Component find(Container c, Class<?> kind) {
	for (Component child : c.getComponents()) {
	    if (kind.isInstance(child))
		return child;
	    if (child instanceof Container) {
		Component found = find((Container)child, kind);
		if (found != null)
		    return found;
	    }
	}
	return null;
    }

    /**
     * A blue value below 128 marks a dark, drawn pixel on the white background; an empty row range
     * gives false.
     */
    static boolean has_ink(BufferedImage img, int y0, int y1) {
	for (int y = y0; y < y1; y++)
	    for (int x = 0; x < img.getWidth(); x++)
		if ((img.getRGB(x, y) & 0xFF) < 128)
		    return true;
	return false;
    }

    @Test(timeout = 20000)
    public void shows_every_line_and_closes_on_ok() throws Exception {
	final BufferedImage[] shot = new BufferedImage[1];
	Thread presser = new Thread(() -> {
	    try {
		InfoDialog dialog = null;
		MultiLineLabel label = null;
		while (label == null) {
		    Thread.sleep(50);
		    for (Window w : Window.getWindows())
			if (w instanceof InfoDialog && w.isShowing()) {
			    dialog = (InfoDialog)w;
			    label = (MultiLineLabel)find(dialog, MultiLineLabel.class);
			}
		}
		BufferedImage img = new BufferedImage(label.getWidth(), label.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setColor(Color.BLACK);
		g.setFont(label.getFont());
		label.paint(g);
		shot[0] = img;
		Button ok = (Button)find(dialog, Button.class);
		// invokeLater runs the action on the event dispatch thread.
		EventQueue.invokeLater(() -> ok.dispatchEvent(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, "OK")));
	    }
	    catch (InterruptedException e) {
	    }
	});
	presser.start();
	InfoDialog dialog = new InfoDialog(null, "Info", "first line\nsecond line");
	assertFalse(dialog.isShowing());
	BufferedImage img = shot[0];
	// equal margins above and below the two lines, so the middle divides them
	assertTrue(has_ink(img, 0, img.getHeight() / 2));
	assertTrue(has_ink(img, img.getHeight() / 2, img.getHeight()));
    }
}
