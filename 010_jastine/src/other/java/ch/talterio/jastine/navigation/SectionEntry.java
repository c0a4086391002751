/*
 * Navigation entry for a section node whose data is a FormInstance. It takes enablement from the
 * node and its title from the form, opens page 1, and derives a traffic-light status from the
 * form's flags.
 */
package ch.talterio.jastine.navigation;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.pdf.navigation.NavNode;

/**
 * Navigation Entry für einen Sectionknoten.
 *
 */
public class SectionEntry implements NavEntry
{
	private final NavNode node;

	public SectionEntry(NavNode node)
	{
		this.node = node;
	}

	@Override
	public boolean isEnabled()
	{
		return !node.isDisabled();
	}

	@Override
	public String getTitle()
	{
		FormInstance formInst = (FormInstance) node.getData();
		return formInst.getTitle();
	}

	/**
	 * Öffnet die erste Seite der Section.
	 */
	@Override
	public void open()
	{
		FormInstance formInst = (FormInstance) node.getData();
		// A section whose form has no pages opens page 1 of the form that owns its first leaf
		// instead.
		if (formInst.getPages().size() < 1)
		{
			NavNode firstLeaf = (NavNode) node.getFirstLeaf();
			formInst = (FormInstance) firstLeaf.getParent().getData();
		}
		
		AppContext.getInstance().showPage(formInst, 1);
	}

	@Override
	public NavNode.Status getStatus()
	{
		FormInstance form = (FormInstance) node.getData();
		// Same rule as for pages: no flag 16 means RED, flag 1 means GREEN, anything else YELLOW.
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
