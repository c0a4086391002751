package ch.talterio.jastine.pub.vs.nat.attachments.importdialog;

import ch.talterio.jastine.data.record.AppContext;
import ch.talterio.jastine.pub.vs.nat.attachments.api.ClientContext;
import ch.talterio.jastine.pub.vs.nat.attachments.api.ImportDocument;
import ch.talterio.jfw.gui.BusyGlassPane;
import ch.talterio.jfw.gui.TabbedPane;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;

import javax.swing.JTabbedPane;

/**
 * ImportDialog is a queueing dialog which appears when importing VSTax messages. It keeps one tab per item
 * until they are imported. To add or change items, use addItem.
 */
public class ImportDialog extends AbstractImportDialog {

	/**
	 * Holds a handle to the controller which is connected to this dialog. Used in callbacks.
	 */
	ClientContext controller = null;

	/**
	 * Holds a handle to the app context. Needed in the AttachmentEditPanel for showing all Beilagetypen.
	 */
	AppContext context = null;
	
	/**
	 * Our Glasspane with a work-indicator.
	 */
	BusyGlassPane busyPane = null;
	
	/**
	 * A tabpanel, containing AttachmentEditPanels which are replaced by addItems.
	 */
	TabbedPane tabs = null;
	
	/**
	 * A helper flag to say whether the first tab is still unfilled.
	 */
	boolean firstTab = true;
	
	
	/**
	 * Constructor
	 * 
	 * @param newController the controller.
	 * @param owner The main frame which owns this dialog.
	 * @param newContext the app context.
	 * @throws HeadlessException A thrown exception if no X handling.
	 */
    public ImportDialog(ClientContext newController, Frame owner, AppContext newContext) throws HeadlessException {
    	// The dialog is modal, so making it visible blocks the caller until it is closed.
    	super(owner, "Import von VSTax Doc", true);
        controller = newController;
    	context = newContext;     
    	initialize();
    }    
    
	private void initialize() {
        setSize( new Dimension( 900, 400 ));
        // The numeric close action is passed as given; its meaning lies with the dialog base
        // class.
        setCloseAction( 3 );
        
        tabs = new TabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
        // A placeholder panel on an empty document keeps tab 0 present so the first addItem can
        // fill it instead of adding a tab.
        tabs.addTab(" ", new AttachmentEditPanel(new ImportDocument(), context));
        setContentPane( tabs );        
        busyPane = new BusyGlassPane();
        setGlassPane(busyPane);
	}

	/**
	 * This is not implemented in this dialog. Use addItem(item) to add single items.
	 * 
	 * @param items not used
	 */
	@Override
	public void setItems(ImportDocument[] items) {
	}
	
	/**
	 * Adds another item. The first item fills the initial tab, every further item gets a new tab.
	 */
	@Override
	public void addItem(ImportDocument item) {
		String tabName = null;

		tabName = item.getFileName();
		
		// The first call reuses the placeholder tab; without the flag a blank extra tab would stay
		// in front of the real items.
		if (firstTab) {
			((AttachmentEditPanel)tabs.getComponentAt(0)).setItem(item);
			tabs.setTitleAt(0, tabName);
			firstTab = false;
		} else {
			tabs.addTab(tabName, new AttachmentEditPanel(item, context));
		}
	}

	@Override
	public void setBusyMessage(final String description) {
		
		// The message may be set from a worker thread, so the label update is handed to the event
		// thread.
		ch.talterio.jfw.util.StringUtils.runOnEventThread(new Runnable() {
			@Override
			public void run() {			
				busyPane.setMessage(description);
			}
		});
	}

	@Override
	public void showBusy() {
		busyPane.start();
	}
	
	@Override
	public void hideBusy() {
		busyPane.stop();
	}
	
	/**
	 * Callback which takes the dialog's contents and applies all changes to the currently edited importdocuments,
	 * then notifies the controller.
	 */
	@Override
	public boolean onOk() {
		// Every tab is written back, not only the visible one, so edits on unvisited tabs are kept
		// too.
		for (int i = 0; i < tabs.getTabCount(); i++) {
			((AttachmentEditPanel)tabs.getComponentAt(i)).applyToItem();
		}

		controller.confirmImport();
		// Returns false in both callbacks, leaving any closing of the dialog to the controller.
		return false;
	}
	
	/**
	 * Callback which is called if dialog canceled. Notifies the controller.
	 */
	@Override
	public boolean onCancel() {
		controller.cancelImport();
		return false;
	}
}
