package ch.talterio.jfw.gui;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JLabel;

/** A link showing a path; clicking it opens the file or folder with the system's program. */
public class FileLink extends JLabel {
	private static final long serialVersionUID = 1L;

	public FileLink(String text, final File file) {
		// The text goes into HTML unescaped, so a < or & in it is read as markup.
		super("<html><u>" + text + "</u></html>");
		// file must not be null.
		setToolTipText(file.getAbsolutePath());
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				Browser.openFile(file, true);
			}
		});
	}
}
