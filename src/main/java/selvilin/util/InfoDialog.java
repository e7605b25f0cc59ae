/*
 * Builds a modal AWT dialog that shows a multi-line message above an OK button, optionally beeps,
 * sizes itself to its content and centers itself on the screen. The constructor shows the dialog
 * right away, so the caller waits until it is dismissed. The OK button and the window's close box
 * both lead to close(), which hides and disposes the dialog.
 */
package selvilin.util;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * A modal dialog that shows a message with an OK button,
 * centered on the screen.
 */
public class InfoDialog extends Dialog implements ActionListener, WindowListener {

    private Button ok_button;
    private MultiLineLabel info_area;


    public InfoDialog(Frame parent, String title, String text) {
	this(parent, title, text, false);
    }


    public InfoDialog(Frame parent, String title, String text, boolean beep) {
	// The true argument makes the dialog modal, so show() at the end blocks the constructor's
	// caller until close() hides the dialog.
	super(parent, title, true);
	Toolkit tk = Toolkit.getDefaultToolkit();
	if (beep)
	    tk.beep();
	setLayout(new BorderLayout());
	info_area = new MultiLineLabel(text);
	info_area.setFont(new Font("Dialog", Font.PLAIN, 12));
	add("Center", info_area);
	ok_button = new Button("  OK  ");
	ok_button.addActionListener(this);
	Panel ok_panel = new Panel();
	ok_panel.setLayout(new FlowLayout());
	ok_panel.add(ok_button);
	add("South", ok_panel);
	setResizable(false);
	// pack() must run before getSize() so the centering below uses the laid-out size rather than
	// zero.
	pack();
	Dimension screenSize = tk.getScreenSize();
	Dimension d = getSize();
	// Example: a 300x120 dialog on a 1920x1080 screen lands at (810, 480).
	setLocation((screenSize.width - d.width)/2, (screenSize.height - d.height)/2);
	this.addWindowListener(this);
	show();
    }


    private void close() {
	removeWindowListener(this);
	setVisible(false);
	dispose();
    }


    // ActionListener methods

    public void actionPerformed(ActionEvent event) {
	if (event.getSource() == ok_button) {
	    close();
	}
    }


    // WindowListener methods

    public void windowActivated(WindowEvent event) { }
    public void windowClosed(WindowEvent event) { }

    public void windowClosing(WindowEvent event) {
	// The close box gets the same teardown as the OK button.
	close();
    }

    public void windowDeactivated(WindowEvent event) { }
    public void windowDeiconified(WindowEvent event) { }
    public void windowIconified(WindowEvent event) { }
    public void windowOpened(WindowEvent event) { }

}
