/*
 * Tree cell renderer that replaces the default Swing leaf, closed-folder and open-folder icons
 * with images loaded through the TaxManager singleton.
 */
package ch.talterio.jastine.gui.help;

import ch.talterio.jastine.TaxManager;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renderer für die Bookmarks
 */
public class BookmarkCellRenderer extends DefaultTreeCellRenderer
{
	/**
	 * Konstruktor
	 */
	public BookmarkCellRenderer()
	{
		// Any node without children, such as a bookmark with no sub-bookmarks, is drawn with this
		// icon.
		setLeafIcon(new ImageIcon(TaxManager.getInstance().getResource("help.gif")));
		setClosedIcon(new ImageIcon(TaxManager.getInstance().getResource("closed.gif")));
		setOpenIcon(new ImageIcon(TaxManager.getInstance().getResource("open.gif")));
	}
}
