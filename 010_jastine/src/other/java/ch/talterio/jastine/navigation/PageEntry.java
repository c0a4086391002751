/*
 * Navigation entry for one page of a form. The page number comes from the first constructor
 * argument and the title from the node's PageInfo, while opening and status use the FormInstance
 * held by the parent node.
 */
package ch.talterio.jastine.navigation;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.model.PageInfo;
import ch.talterio.jastine.pdf.navigation.NavNode;
import ch.talterio.jfw.Resources;
import ch.talterio.jfw.tools.Utilities;

/**
 * Navigations Entry für eine Page innerhalb eine Section.
 *
 */
public class PageEntry implements NavEntry 
{

	private final NavNode node;
	private final Object[] args;
	/**
	 * Stays 1 when there are no arguments or the first one is not a whole number; for example, "3"
	 * gives 3, but "x" keeps 1.
	 */
	private int pageNumber = 1;
	
	public PageEntry(NavNode node, Object... args)
	{
		this.node = node;
		this.args = args;
		if (args != null && args.length > 0)
		{
			try
			{
				pageNumber = Integer.parseInt(args[0].toString());
			}
			catch (NumberFormatException e)
			{
				// ignorieren!
			}
		}
	}
	
	@Override
	public boolean isEnabled()
	{
		return true;
	}

	@Override
	public String getTitle()
	{
		PageInfo pageInfo = (PageInfo) node.getData();
		String title = pageInfo.getTitle();
		if (Utilities.hasText(title))
		{
			return title;
		}
		
		// With no title text, the entry falls back to the localized _Seite label followed by the
		// number, such as "<label> 3".
		return Resources.getInstance().getString("_Seite") + " " + pageNumber;
	}

	@Override
	public void open()
	{
		// The parent node holds the FormInstance; this node's own data is only used for the title.
		FormInstance formInstance = (FormInstance) node.getParent().getData();
		AppContext.getInstance().showPage(formInstance, pageNumber);
	}

	@Override
	public NavNode.Status getStatus()
	{
		FormInstance form = (FormInstance) node.getParent().getData();
		// Status is RED while flag 16 is missing, GREEN when flag 1 is also set, and YELLOW
		// otherwise; flag 1 alone without 16 still gives RED.
		if (!form.hasFlag(16))
		{
			return NavNode.Status.RED;
		}		
		if (form.hasFlag(1))
		{
			return NavNode.Status.GREEN;
		}
		return NavNode.Status.YELLOW;
	}
}
