package ch.talterio.jastine.pub.gr.nat;

import ch.talterio.jfw.components.TextLabel;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Diese Klasse wird dazu verwendet um Pfadangaben darzustellen, welche im Explorer geoeffnet werden koennen.
 * Genau wie normale Hyperlinks ist diese klickbare Component unterstrichen
 *
 */
public class OpenPathInExplorerLabel extends TextLabel implements MouseListener
{

	/** Logger Comment fuer <code>logger</code>. */
	static final Logger LOG = Logger.getLogger("jastine.pub.vs.nat.dialoge.JfwOpenPathInExplorerLabel");

	/** Repraesentiert <code>text</code> */
	private String text;

	/** Repraesentiert <code>targetFolder</code> */
	private File targetFolder;


	/**
	 * Konstruktor.
	 *
	 * @param text
	 * @param targetFolder
	 */
	public OpenPathInExplorerLabel(String text, File targetFolder)
	{
		// The listener is added before the folder check, which may throw.
		addMouseListener(this);
		setTargetFolder(targetFolder);
		this.setText(text);
	}


	/**
	 * Noetig wenn das File zum Anfangszeitpunkt nicht bekannt ist.
	 */
	public OpenPathInExplorerLabel()
	{
		addMouseListener(this);
		this.setText("");
	}


	@Override
	public void setText(String text)
	{
		this.text = text;

		// The text goes into HTML without escaping, so characters such as "<" are read as markup.
		super.setText("<html><a href=\"\">" + this.text + "</a></html>");
	}


	/**
	 * @param targetFolder der Ordner, der geoeffnet werden soll
	 */
	public void setTargetFolder(File targetFolder)
	{
		this.targetFolder = targetFolder;
		// Throws for a path that is an existing file; a missing path or a folder is accepted. A
		// null argument throws a NullPointerException here.
		if (this.targetFolder.isFile())
		{
			LOG.error("\'" + targetFolder.getAbsolutePath() + "\' muss ein Pfad im Dateisystem sein.");
			throw new RuntimeException(targetFolder.getAbsolutePath() + " must be a path!");
		}
	} // Schluss setTargetFolder(...)


	public void mouseClicked(MouseEvent e)
	{
		if (!Desktop.isDesktopSupported())
		{
			LOG.warn("Desktop-Funktionen werden vom Betriebssystem nicht unterstützt!");
			return;
		}

		// The no-argument constructor leaves the folder null, so clicks do nothing until
		// setTargetFolder is called.
		if (targetFolder == null)
		{
			return;
		}

		try
		{
			Desktop.getDesktop().open(targetFolder);
		}
		catch (IOException e1)
		{
			LOG.warn("Explorer kann nicht geöffnet werden.", e1);
		}
	} // Schluss mouseClicked(...)


	public void mouseEntered(MouseEvent e)
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}


	public void mouseExited(MouseEvent e)
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}


	public void mousePressed(MouseEvent e)
	{
	}


	public void mouseReleased(MouseEvent e)
	{
	}


} // Schluss JfwOpenPathInExplorerLabel
