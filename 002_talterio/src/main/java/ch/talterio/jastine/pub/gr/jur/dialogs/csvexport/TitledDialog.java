/*
 * A panel, not a window, that holds the settings of a titled dialog page: title, subtitle and hint
 * strings, flags for title, subtitle and buttons, and an owning BaseDialog. Nothing in this class
 * reads these values back except its own getters. Subclasses call initialize to clear the panel
 * before building their content.
 */
package ch.talterio.jastine.pub.gr.jur.dialogs.csvexport;

import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jastine.border.ButtonPanel;

import java.awt.LayoutManager;

public class TitledDialog extends BasePanel 
{

	/**
	 * All three flags start as true until a setter changes them.
	 */
	private boolean showTitle = true;
	private boolean showSubTitle = true;
	private boolean showButtons = true;
	
	private String title = null;
	private String subTitle = null;
	private String hint = null;
	
	private BaseDialog owner = null;
	
	public TitledDialog() {
		super();
	}

	public TitledDialog(boolean isDoubleBuffered) {
		super(isDoubleBuffered);
	}

	public TitledDialog(LayoutManager layout) {
		super(layout);
	}

	public TitledDialog(LayoutManager layout, boolean isDoubleBuffered) {
		super(layout, isDoubleBuffered);
	}

	/**
	 * Clears the content before a subclass builds it.
	 */
	protected void initialize() {
		removeAll();
	}

	public boolean isShowTitle()
	{
		return showTitle;
	}


	public void setShowTitle(boolean showTitle)
	{
		this.showTitle = showTitle;
	}


	public boolean isShowSubTitle()
	{
		return showSubTitle;
	}


	public void setShowSubTitle(boolean showSubTitle)
	{
		this.showSubTitle = showSubTitle;
	}


	public boolean isShowButtons()
	{
		return showButtons;
	}


	public void setShowButtons(boolean showButtons)
	{
		this.showButtons = showButtons;
	}


	public String getTitle()
	{
		return title;
	}


	public void setTitle(String title)
	{
		this.title = title;
	}


	public String getSubTitle()
	{
		return subTitle;
	}


	public void setSubTitle(String subTitle)
	{
		this.subTitle = subTitle;
	}


	public String getHint()
	{
		return hint;
	}


	public void setHint(String hint)
	{
		this.hint = hint;
	}


	public BaseDialog getOwner()
	{
		return owner;
	}


	public void setOwner(BaseDialog owner)
	{
		this.owner = owner;
	}


	public ButtonPanel getBottomPanel() {
		// Returns null here; a subclass can override it to supply a button panel.
		return null;
	}
	
}
