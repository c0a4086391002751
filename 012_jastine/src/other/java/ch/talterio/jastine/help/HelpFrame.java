package ch.talterio.jastine.help;

import ch.talterio.jastine.form.BoundsFrame;
import ch.talterio.jastine.form.ZoomDialog;
import ch.talterio.jfw.Application;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.PropertyStore;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.tools.GuiTools;
import ch.talterio.jfw.ui.AppFrame;
import ch.talterio.jfw.ui.AppMenu;
import ch.talterio.jfw.ui.AppMenuBar;
import ch.talterio.jfw.ui.AppMenuItem;
import ch.talterio.jfw.ui.BaseAction;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Base window showing a PDF help document, with a print, PDF reader and zoom menu, and persisted
 * bounds, zoom, state and split position.
 */
public abstract class HelpFrame extends BoundsFrame {
	private HelpFrame parentFrame = null;
	private PdfHelpPanel helpPanel = null;
	/**
	 * Preference key under which the divider location of the help panel is stored and restored.
	 */
	private String stateKey2 = null;
	
	// menu stuff
	private AppMenuBar menuBar = null;
	private AppMenu mnuFile = null;
	private AppMenu mnuView = null;
	
	/**
	 * stateKey2 is read as an integer from the property store before the panel is built, so it
	 * must already hold a value.
	 */
	public HelpFrame(AppFrame parentFrame, String title, URL pdfDocument, String coordKey, String zoomKey, String stateKey2, String stateKey) {
		super(title, coordKey, zoomKey, stateKey);
		// The field is set to this frame, not to the AppFrame argument; it is used as the owner of
		// the zoom dialog.
		this.parentFrame = this;
		this.setIconImage(parentFrame.getIconImage());
		
		// Setup the help window
		this.stateKey2 = stateKey2;
		// Add window listener
		this.addWindowListener(new WindowAdapter() {
			/**
			 * @see WindowAdapter#windowClosing(WindowEvent)
			 */
			@Override
			public void windowClosing(WindowEvent e) {
				onWindowClosing();
			}
		});
		// Add window state listener
		this.addWindowStateListener(new WindowAdapter() {
			/**
			 * @see WindowAdapter#windowStateChanged(WindowEvent)
			 */
			@Override
			public void windowStateChanged(WindowEvent e) {
				// The listener uses helpPanel, which is assigned only later in the constructor, so
				// a state change before then would hit a null panel.
				if (e.getNewState() == Frame.MAXIMIZED_BOTH)
					helpPanel.setFullScreen(true);
				else
					helpPanel.setFullScreen(false);
			}
		});
		// Add help panel
		this.helpPanel = new PdfHelpPanel(this, this.getTitle(), pdfDocument, PropertyStore.getInstance().getInteger(stateKey2).intValue());
				
		// Add menu items
		this.menuBar = new AppMenuBar();
		// Menu 'Datei' => undermenu 'Drucken'/'Beenden'
		this.mnuFile = new AppMenu("_menuDatei");
		// The menu items need the help panel, because the print and viewer actions are created by
		// it.
		this.mnuFile.add(this.createMenuItem("print.gif", "_menuItemDrucken", this.createPrintAction()));
		this.mnuFile.add(this.createMenuItem("printSeite.gif", "_menuItemDruckenSeite", this.createPrintPageAction()));
		this.mnuFile.addSeparator();
		this.mnuFile.add(this.createMenuItem("pdf.gif", "_menuItemPdfReader", this.createPdfAction()));
		this.mnuFile.addSeparator();
		// An empty image name gives no icon when the resource loader returns null.
		this.mnuFile.add(this.createMenuItem("", "_menuItemBeenden", this.createExitAction()));
		// Menu 'Ansicht' => undermenu 'Zoom'
		this.mnuView = new AppMenu("_menuAnsicht");
		this.mnuView.add(this.createMenuItem("", "_menuItemZoom", this.createZoomAction()));
		// Add menu components to menu bar
		this.menuBar.add(this.mnuFile);
		this.menuBar.add(this.mnuView);
		// Set menu bar
		if (!Application.instance.isMenuSuppressed()) {
			// The menu bar is built in every case but attached only when the application does not
			// suppress menus.
			this.setJMenuBar(this.menuBar);
		}
		// Add help panel
		this.getContentPane().add(this.helpPanel, BorderLayout.CENTER);
	}
	
	/**
	 * Is called when the help is closed
	 */
	public abstract void onWindowClosing();
	
	/**
	 * Displays the help
	 * 
	 * @param medID The id to display
	 */
	public void display(String medID) {
		// The busy cursor is reset at the end, but not if an exception is thrown in between.
		GuiTools.setBusy(this, true);
		// Show the window
		super.show();
		// Set full screen mode (only if state == FullScreen)
		if (this.getExtendedState() == Frame.ICONIFIED) {
			super.setExtendedState(Frame.NORMAL);
		}
		// Checked before the value 7 case, so a window restored from that state does not get full
		// screen here; the state listener handles it instead.
		if (this.getExtendedState() == Frame.MAXIMIZED_BOTH) {
			this.helpPanel.setFullScreen(true);
		}
		// 7 is ICONIFIED | MAXIMIZED_BOTH (1 | 6), a minimized maximized window, which is restored
		// to maximized.
		if (this.getExtendedState() == 7) { // iconified and maximized
			super.setExtendedState(Frame.MAXIMIZED_BOTH);
		}
		// Set auto zoom to width
		this.helpPanel.fitToWidth(super.getZoom());
		// Show selected medID
		this.helpPanel.showEntry(medID);
		GuiTools.setBusy(this, false);
	}
	
	/**
	 * @see BoundsFrame#setZoom(double)
	 */
	@Override
	public void setZoom(double zoom) {
		// The panel is refitted with the value read back from the superclass, which may differ
		// from the argument passed in.
		super.setZoom(zoom);
		this.helpPanel.fitToWidth(super.getZoom());
	}
	
	/**
	 * Sets the scale of the help panel
	 * 
	 * @param zoom The scale
	 */
	public void setPageZoom(double zoom) {
		this.helpPanel.setScale(zoom);
	}
	
	/**
	 * @return Returns true if auto zoom to width is selected.
	 */
	public boolean isAutoZoom() {
		return this.helpPanel.getZoomPanel().isAutoZoom();
	}

	/**
	 * Closes the window
	 */
	@Override
	public void close() {
		// Save divier location for next time
		int dividerLocation = this.helpPanel.getSplitLocation();
		// The divider location must be read and saved before the resources are released and the
		// frame is disposed.
		PropertyStore.getInstance().setValue(this.stateKey2, new Integer(dividerLocation));
		// Releases pdf resources
		this.helpPanel.releaseResources();
		// Close window and dispose
		super.close();
		this.dispose();
	}
	
	/**
	 * Creates a new menu item with a given image and a i18N label
	 * 
	 * @param imgName The name of the image
	 * @param labelKey The lookup key for the label
	 * @param actAction The action to assign to the menu item
	 * @return Returns the created meny item
	 */
	private AppMenuItem createMenuItem(String imgName, String labelKey, AbstractAction actAction) {
		// Load image
		ImageIcon item = null;
		URL imgURL = ResourceLoader.getInstance().getResource(imgName);
		if (imgURL != null)
			item = new ImageIcon(imgURL);
		// Create menu item
		AppMenuItem menuItem = null;
		// Create menu item
		if (actAction != null) {
			// The icon goes onto the action, so every component sharing the action also shows it.
			if (item != null)
				actAction.putValue(Action.SMALL_ICON, item);
			menuItem = new AppMenuItem(actAction);
		} else {
			// Without an action the item only gets an icon and does nothing when clicked.
			menuItem = new AppMenuItem(item);
		}
		// Set label of the menu item
		menuItem.setText(Messages.getInstance().getString(labelKey));
		return menuItem;
	}
	
	/**
	 * Creates a new action for printing
	 * 
	 * @return The action
	 */
	public AbstractAction createPrintAction() {
		// false prints the whole document; the page variant passes true.
		AbstractAction actPrint = this.helpPanel.createPrintAction(false);
		actPrint.putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK));
		actPrint.putValue(AbstractAction.MNEMONIC_KEY, new Integer(Messages.getInstance().getMnemonic("_menuItemDrucken")));
		return actPrint;
	}
	
	/**
	 * Creates a new action for printing
	 * 
	 * @return The action
	 */
	public AbstractAction createPrintPageAction() {
		AbstractAction actPrint = this.helpPanel.createPrintAction(true);
		actPrint.putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
		actPrint.putValue(AbstractAction.MNEMONIC_KEY, new Integer(Messages.getInstance().getMnemonic("_menuItemDruckenSeite")));
		return actPrint;
	}
	
	/**
	 * Creates a new action for opening the pdf with the default reader application
	 * 
	 * @return The action
	 */
	public AbstractAction createPdfAction() {
		AbstractAction actPdf = this.helpPanel.createViewerAction();
		actPdf.putValue(AbstractAction.MNEMONIC_KEY, new Integer(Messages.getInstance().getMnemonic("_menuItemPdfReader")));
		return actPdf;
	}
	
	/**
	 * Creates a new action for closing the window
	 * 
	 * @return The action
	 */
	public BaseAction createExitAction() {
		BaseAction actExit = new BaseAction() {
			public void performAction(ActionEvent e) {
				// Alt+F4 and the menu follow the same close path as the window X button.
				onWindowClosing();
			}
		};
		actExit.putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F4, KeyEvent.ALT_MASK));
		actExit.putValue(AbstractAction.MNEMONIC_KEY, new Integer(Messages.getInstance().getMnemonic("_menuItemBeenden")));
		return actExit;
	}
	
	/**
	 * Creates a new action for setting zoom
	 * 
	 * @return The action
	 */
	public BaseAction createZoomAction() {
		BaseAction actZoom = new BaseAction() {
			public void performAction(ActionEvent e) {
				double oldZoom = getZoom();
				boolean wasAutoZoom = isAutoZoom();
				ZoomDialog dialog = new ZoomDialog(parentFrame, getZoom());
				// A result of 2 is treated as cancel: the zoom in effect before the dialog is
				// restored, and 0 re-selects auto zoom.
				if (dialog.showDialog() == 2) {
					if (wasAutoZoom)
						setZoom(0d);
					else
						setZoom(oldZoom);
				}
			}
		};
		actZoom.putValue(AbstractAction.MNEMONIC_KEY, new Integer(Messages.getInstance().getMnemonic("_menuItemZoom")));
		return actZoom;
	}
}
