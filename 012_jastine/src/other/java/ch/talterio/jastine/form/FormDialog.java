package ch.talterio.jastine.form;

import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.ui.BaseScrollPane;

import java.awt.Frame;

/**
 * Generic Dialog for FormPageHosts.
 */
public class FormDialog
	extends BaseDialog
{

	private BaseScrollPane scrollPane = null;
	private FormPageHost page = null;
	private double initialZoom;

	public FormDialog()
	{
		super();
	}

	/**
	 * Creates a Dialog from the given HostPage.
	 */
	public FormDialog(final Frame parent, final FormPageHost page, final double initialZoom)
	{
		super(parent, null, true);
		super.setTitle(page.getContext().getName());
		this.page = page;
		this.initialZoom = initialZoom;
		setupScrollPane();
		attachPage();
		sizeAndCenter();
	}

	public FormDialog(final BaseDialog parent, FormPageHost page, double initialZoom)
	{
		super(parent, null, true);
		super.setTitle(page.getContext().getName());
		this.page = page;
		this.initialZoom = initialZoom;
		setupScrollPane();
		attachPage();
		sizeAndCenter();
	}

	/**
	 * Creates an empty Dialog; the given pages are not used.
	 */
	public FormDialog(final Frame parent, final FormPageHost[] pages, boolean useTab )
	{
		super(parent, null, true);
	}

	public FormDialog(final BaseDialog parent, final FormPageHost[] pages, boolean useTab)
	{
		super(parent, null, true);
	}

	/**
	 * Use scrollpane, zoom to initial value.
	 */
	public void setupScrollPane()
	{
		setButtons(16); 
		
		scrollPane = new BaseScrollPane(); 
		scrollPane.getVerticalScrollBar()
			.setUnitIncrement(50);
		scrollPane.getHorizontalScrollBar()
			.setUnitIncrement(50);
		getContentPane().add(scrollPane); 
		
		// A zero initial zoom is taken as 1.0; a negative value switches the page to fit to width.
		if (initialZoom == 0)
		{
			((AbstractVisualFormPage) page).setZoom(1.0);
		}
		else
		{
			((AbstractVisualFormPage) page).setZoom(initialZoom);
		}
	}

	/**
	 * Adds the page to the enclosing scroll pane.
	 */
	public void attachPage()
	{
		// The page is activated before it is put in the viewport, so refresh and focus run before
		// it is shown.
		page.activate();
		// zooming is handled by the page
		scrollPane.setViewportView(page.asComponent());
	}

	/**
	 * Packs the dialog and positions it.
	 */
	public void sizeAndCenter()
	{
		pack();
		setResizable(true);
		setLocationRelativeTo(getParent()); 
	}

	public boolean onBack()
	{
		releasePage();
		return super.onBack();
	}

	public void close()
	{
		releasePage();
		super.close();
	}

	private void releasePage()
	{
		// Releasing the viewport before destruct detaches the page from the pane, so its listeners
		// are not triggered by a page being torn down.
		if (scrollPane == null || page == null)
		{
			return;
		}
		scrollPane.setViewportView(null);
		page.deactivate();
		page.destruct();
	}

	

}
