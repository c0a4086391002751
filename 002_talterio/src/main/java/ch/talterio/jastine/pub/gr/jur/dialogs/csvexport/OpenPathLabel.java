/*
 * Shows a text as an HTML link and, on a click, asks the desktop to open the stored path. It
 * switches to a hand cursor while the mouse is over it. The label listens to its own mouse events,
 * and setFile rejects any path that is an existing regular file.
 */
package ch.talterio.jastine.pub.gr.jur.dialogs.csvexport;

import ch.talterio.jfw.gui.TextLabel;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class OpenPathLabel extends TextLabel  implements MouseListener
{

	static final Logger LOGGER = Logger.getLogger("jastine.pub.gr.jur.dialoge.JfwOpenPathInExplorerLabel");
	private String text;
	private File file;

	public OpenPathLabel(String text, File file){
		addMouseListener(this);
		setFile(file);
		setText(text);
	}

	public OpenPathLabel(){
		addMouseListener(this);
		setText("");
	}
	
	@Override
	public void setText(String text) {
		this.text = text;
		// The text is placed into the markup as is; the empty href gives it link styling.
		super.setText("<html><a href=\"\">" + this.text + "</a></html>");
	}

	public void setFile(File file) {
		this.file = file;
		// isFile is false for directories and for paths that don't exist, so both pass this check.
		if(this.file.isFile()){
			LOGGER.error("'"+file.getAbsolutePath()+"' muss ein Pfad im Dateisystem sein.");
			throw new RuntimeException(file.getAbsolutePath()
					+ " must be a path!");
		}
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		if (!Desktop.isDesktopSupported()) {
			LOGGER.warn("Desktop-Funktionen werden vom Betriebssystem nicht unterst\u00fctzt!");
			return;
		}
		// A label built with the no-argument constructor has no file until setFile runs, so clicks
		// on it do nothing.
		if (file == null)
			return;
		try {
			Desktop.getDesktop().open(this.file);
		} catch (IOException e1) {
			LOGGER.warn("Explorer kann nicht ge\u00f6ffnet werden.",e1);
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	@Override
	public void mouseExited(MouseEvent e) {
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}
