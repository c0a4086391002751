package ch.talterio.jastine.pub.startpanel;

import ch.talterio.jfw.ui.JfwLabel;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Diese Klasse wird verwendet, um ein JLabel zu erstellen, welches im Explorer
 * einen Pfad öffnet. Das Label bekommt einen Text, welcher den anzuklickenden
 * Link wiedergiebt und ein Pfad, welcher diesen Text belinkt.
 * 
 * Somit können Nutzer wie auch Programmierer innerhalb der Anwendung den
 * Benutzer direkt zu Pfaden in seinen Explorern navigieren.
 */
public class OpenPathInExplorerLabel extends JfwLabel implements MouseListener
{
	static final Logger LOG = Logger.getLogger("jastine.pub.vs.nat.dialoge.JfwOpenPathInExplorerLabel");
	private String text;
	private File file;
	
	/**
	 * The file must not be a regular file; setFile throws when it is one.
	 */
	public OpenPathInExplorerLabel(String app, File f)
	{
		addMouseListener(this);
		setFile(f);
		setText(app);
	}
	
	public OpenPathInExplorerLabel()
	{
		addMouseListener(this);
		setText("");
	}

	@Override
	public void setText(String text)
	{
		this.text = text;
		// The text is wrapped in an HTML anchor so the label is drawn as a link; the text is
		// inserted without escaping.
		super.setText("<html><a href=\"\">" + this.text + "</a></html>");
	}
	
    public void setFile(final File f) 
    {
    	this.file = f;
    	// Only regular files are rejected; a path that does not exist passes this check. A null
    	// file throws a NullPointerException here.
    	if (this.file.isFile())
    	{
    		LOG.error("'" + f.getAbsolutePath() + "' muss ein Pfad im Dateisystem sein.");
    			throw new RuntimeException(f.getAbsolutePath() + " must be a path!");
    	}
    }
    
    
    @Override
    public void mouseClicked(MouseEvent event)
    {
        if (!Desktop.isDesktopSupported())
        {
        	LOG.warn("Desktop-Funktionen werden vom Betriebssystem nicht unterstützt!");
        	return;
        }

        // The label made by the no-argument constructor has no file, so a click does nothing.
        if (file == null)
        	return;

        try
        {
			Desktop.getDesktop().open(this.file);
		} catch (IOException e) 
		{
			LOG.warn("Explorer kann nicht geöffnet werden.", e);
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
	      this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		
	}

	@Override
	public void mouseExited(MouseEvent e) {
		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		
	}
}
