/*
 * Tree cell renderer that replaces the default leaf, closed and open icons with images loaded
 * through AppContext resources, as used by the help panel's bookmark tree.
 */
package ch.talterio.jastine.help2;

import ch.talterio.jastine.AppContext;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Bookmark Cell Renderer
 *
 */
public class BookmarkCellRenderer extends DefaultTreeCellRenderer
{

  public BookmarkCellRenderer()
  {
     setLeafIcon(new ImageIcon(AppContext.getInstance().getResource("help.gif")));
     setClosedIcon(new ImageIcon(AppContext.getInstance().getResource("closed.gif")));
     setOpenIcon(new ImageIcon(AppContext.getInstance().getResource("open.gif")));
  }
}
