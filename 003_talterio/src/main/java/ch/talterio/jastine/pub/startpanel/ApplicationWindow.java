/*
 * Main application frame, whose layout switches between two modes. In validation mode the content
 * panel shows only the start panel. In the collapsed layout it shows a horizontal split:
 * navigation above the attachment work area on one side, and the start scroll pane beside or above
 * the file-list container on the other. Components are built lazily by their getters, and several
 * getters are shared. loadSizes reads saved dimensions from UserSettings and builds the content
 * pane, and it must run before the work area or validation container are first created so their
 * saved preferred sizes apply. close writes the current sizes back before delegating to the
 * parent.
 */
package ch.talterio.jastine.pub.startpanel;

import ch.talterio.features.filelist.FileListPanel;
import ch.talterio.features.filelist.FileListProvider;
import ch.talterio.jastine.gui.MainWindow;
import ch.talterio.jastine.gui.MainWindowLayout;
import ch.talterio.jastine.core.dialog.ComponentDialog;
import ch.talterio.jastine.core.navigation.NavigationPanel;
import ch.talterio.jastine.core.startpanel.StartPanel;
import ch.talterio.jastine.pub.config.ConfigKey;
import ch.talterio.jastine.pub.vs.nat.attachments.AttachmentPanel;
import ch.talterio.jfw.Resources;
import ch.talterio.jfw.UserSettings;
import ch.talterio.jfw.ui.JfwLabel;
import ch.talterio.jfw.swing.JfwPanel;
import ch.talterio.jfw.swing.JfwScrollPane;
import ch.talterio.jfw.ui.JfwSplitPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

public class ApplicationWindow extends MainWindow {
	static final Logger LOG = Logger.getLogger("pub.vs.nat.ApplikationsFenster");
	
	/**
	 * The minimal width of the validation container.
	 */
	private static int MIN_WIDTH = 240;
	
	/**
	 * The minimal height of the validation container.
	 */
	private static int MIN_HEIGHT = 150;
	
	private JfwPanel contentPanel = null;
	private JfwPanel collapsedPanel = null;
	private JfwPanel validationBorderPanel = null;
	private StartPanel validationPanel = null;
	private ComponentDialog dialog;
	private JfwSplitPane mainSplitPane = null;
	private JfwScrollPane toolbarScrollPane;
	private JfwSplitPane validationSplitPane = null;
	private FileListPanel fileListPanel = null;
	/**
	 * Read by loadSizes and applied as preferred sizes only when the work area and validation
	 * container are first created; close refreshes the validation size of the active orientation
	 * and writes every non-null size back to UserSettings.
	 */
	private Dimension savedMainSize = null;
	private Dimension savedHorizontalValidationSize = null;
	private Dimension savedVerticalValidationSize = null;
	private AttachmentPanel workArea = null;
	
	private JfwPanel validationContainer = null;
	
	
/**
 * Only sets up the frame title data and icon; the content pane, menu bar and size limits are not
 * installed until loadSizes is called.
 */
public ApplicationWindow(String applikationsname, String produktName, String produktVersion, String produktJahr) {
	super(applikationsname, produktName, produktVersion, produktJahr);
	
	ImageIcon icon = 
    	new ImageIcon(Resources.getInstance().getResource("vs.gif"));
	setIconImage(icon.getImage());
}

/**
 * Must be called before anything first calls getWorkArea or getValidationContainer, because those
 * getters apply the saved sizes only once, at creation; called later, the saved sizes are loaded
 * but never used for those components.
 */
public void loadSizes() {
	savedMainSize = UserSettings.getInstance().getDimension(ConfigKey.MAIN_SIZE);
	// A missing main size is reset to its configured default and read again, so the work area gets
	// an explicit preferred size; the two validation sizes may stay null and fall back to computed
	// sizes.
	if (savedMainSize == null) {
		UserSettings.getInstance().resetDimension(ConfigKey.MAIN_SIZE);
		savedMainSize = UserSettings.getInstance().getDimension(ConfigKey.MAIN_SIZE);
	}
	
	savedHorizontalValidationSize = UserSettings.getInstance().getDimension(ConfigKey.HORIZONTAL_VALIDATION_SIZE);
	savedVerticalValidationSize = UserSettings.getInstance().getDimension(ConfigKey.VERTICAL_VALIDATION_SIZE);
	
	JPanel cp = new JPanel(new MainWindowLayout());
	cp.add(Start.getInstance().getToolBar(), "ToolbarPanel");
	cp.add(getContentPanel(), "ContentPanel");
	cp.add(Start.getInstance().getStatusPanel(), "StatusPanel");
	setContentPane(cp);
	setJMenuBar(Start.getInstance().getMenuBar());
	// The frame neither hides nor disposes itself when the user closes it, so the size saving in
	// close() runs only when close() is called.
	setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	setMinimumSize(new Dimension(475,400));
}


/**
 * The content panel always holds a single child stretched over all its space; it starts with the
 * validation border panel, and setValidationMode replaces that child with the collapsed panel or
 * puts it back.
 */
public JfwPanel getContentPanel() {
	if (contentPanel == null) {
		contentPanel = new JfwPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		contentPanel.add(getValidationBorderPanel(), c);
	}
	return contentPanel;
}


public JfwPanel getValidationBorderPanel() {
	if (validationBorderPanel == null) {
		validationBorderPanel = new JfwPanel();
		validationBorderPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		validationBorderPanel.setOpaque(true);
		validationBorderPanel.setLayout(new GridBagLayout());
		validationBorderPanel.add(getValidationPanel());
	}
	return validationBorderPanel;
}

public StartPanel getValidationPanel() {
	if (validationPanel == null) {
		// StartPanelImpl is the handler that supplies the start panel's files and actions; reload
		// fills the panel once here, and setValidationMode calls release and reload again each
		// time it switches.
		validationPanel = new StartPanel(new StartPanelImpl());
		validationPanel.reload();
	}
	return validationPanel;
}


private JfwPanel getCollapsedPanel() {
	if (collapsedPanel == null) {
		// Left side holds navigation above the work area, right side the start scroll pane with
		// the file-list container.
		JfwSplitPane splitPane = new JfwSplitPane (
				JSplitPane.HORIZONTAL_SPLIT,
				getMainSplitPane(),
				getValidationSplitPane());
		collapsedPanel = new JfwPanel(new BorderLayout());
		collapsedPanel.add(splitPane, BorderLayout.CENTER);
		
		// The file-list container starts hidden; this runs the hide path of
		// setValidationPanelVisible, which detaches the container from the validation split.
		setValidationPanelVisible(false);
	}
	return collapsedPanel;
}

private JfwSplitPane getMainSplitPane()
{
	if (mainSplitPane == null)
	{
		mainSplitPane = new JfwSplitPane(JSplitPane.VERTICAL_SPLIT, getToolbarScrollPane(), getWorkArea());
		// A resize weight of 1 gives all extra height to the navigation scroll pane, so the work
		// area keeps its preferred height when the window grows.
		mainSplitPane.setResizeWeight(1D);
	}
	return mainSplitPane;
}

private JfwScrollPane getToolbarScrollPane()
{
	if (toolbarScrollPane == null)
	{
		NavigationPanel navigationPanel = NavigationPanel.getInstance();
		// NavigationPanel is a shared instance, so the sequence set here comes from Start each
		// time this scroll pane is first built.
		navigationPanel.setNavigationSequence(Start.getInstance().getNavigationSequence());
		
		JfwPanel forms = new JfwPanel(new GridBagLayout());
		forms.setBackground(Color.WHITE);
		JfwLabel LForms = new JfwLabel("_menuFormulare");
		LForms.setFont(LForms.getFont().deriveFont(16f));
		LForms.setOpaque(true); 
		LForms.setBackground(SystemColor.control);
		LForms.setBorder(BorderFactory.createEmptyBorder(3, 5, 0, 0));
		
		GridBagConstraints c1 = new GridBagConstraints();
		c1.fill = GridBagConstraints.HORIZONTAL;
		c1.weightx = 1.0;
		// The heading goes in row 1 and the navigation panel in row 2; only row 2 has vertical
		// weight, so the navigation takes all remaining height.
		c1.gridy = 1;
		c1.ipady = 3;
		c1.ipadx = 5;
		c1.insets = new Insets(0, 0, 3, 0);
		forms.add(LForms, c1);
		
		
		GridBagConstraints c2 = new GridBagConstraints();
		c2.fill = GridBagConstraints.BOTH;
		c2.insets = new Insets(5, 2, 0,0);
		c2.gridy = 2;
		c2.weightx = 1.0;
		c2.weighty = 1.0;
		forms.add(navigationPanel, c2);
		
		
		toolbarScrollPane = new JfwScrollPane(forms);
		toolbarScrollPane.setMinimumSize(new Dimension(150, 150) );
		toolbarScrollPane.setBorder(new EmptyBorder(0,0,0,0));
	}
	return toolbarScrollPane;
}


private JfwSplitPane getValidationSplitPane() {
	if (validationSplitPane == null) {
		validationSplitPane = new JfwSplitPane(JSplitPane.VERTICAL_SPLIT, Start.getInstance().getScrollPane(), getValidationContainer());
		// Created with a vertical split and then given the orientation implied by the position
		// setting: vertical when isValidationPositionEast is true, horizontal otherwise.
		if (isValidationPositionEast()) {
			validationSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		} else {
			validationSplitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		}
		// Extra space goes to the start scroll pane, so the file-list container keeps its size
		// while the window is resized.
		validationSplitPane.setResizeWeight(1D);
	}
	return validationSplitPane;
}


/** The attachments of the record (the work area's attachment panel). */
public AttachmentPanel getAttachments() {
	return getWorkArea();
}

public AttachmentPanel getWorkArea() {
	if (workArea == null) {
		workArea = new AttachmentPanel();
		
		// Null only when loadSizes has not run yet; the panel then uses its own computed preferred
		// size.
		if (savedMainSize != null) {
			workArea.setPreferredSize(savedMainSize);
		}
	}
	
	return workArea;
}

private JfwPanel getValidationContainer() {
	if (validationContainer == null) {
		validationContainer = new JfwPanel(new BorderLayout());
		validationContainer.add(getFileListPanel(), BorderLayout.CENTER);
		
		// The saved size is chosen by orientation: the horizontal size for the vertical split and
		// the vertical size for the horizontal split, the same pairing used by updateLayout and
		// close.
		if (isValidationPositionEast()) {
			if (savedHorizontalValidationSize != null) {
				validationContainer.setPreferredSize(savedHorizontalValidationSize);
			} else {
				// Without a saved size, the container asks for the file list's preferred size plus
				// one divider thickness from the look and feel, e.g. a 300×200 list with a 5-pixel
				// divider gives 300×205.
				validationContainer.setPreferredSize(new Dimension(
						getFileListPanel().getPreferredSize().width, 
						getFileListPanel().getPreferredSize().height + ((Integer)UIManager.get("SplitPane.dividerSize")).intValue()));
			}
		} else {
			if (savedVerticalValidationSize != null) {
				validationContainer.setPreferredSize(savedVerticalValidationSize);
			} else {
				validationContainer.setPreferredSize(new Dimension(
						getFileListPanel().getPreferredSize().width, 
						getFileListPanel().getPreferredSize().height + ((Integer)UIManager.get("SplitPane.dividerSize")).intValue()));
			}
		}
	}
	// Applied on every call, not just at creation, so the 240×150 minimum is put back whenever the
	// container is fetched.
	validationContainer.setMinimumSize(new Dimension(MIN_WIDTH, MIN_HEIGHT));
	return validationContainer;
}

private FileListPanel getFileListPanel() {
	if (fileListPanel == null) {
		fileListPanel = new FileListPanel(FileListProvider.getInstance());
	}
	return fileListPanel;
}

/**
 * Sets the validation mode on or off.
 * 
 * @param value <code>true</code> to switch on validation mode, <code>false</code> to switch off.
 */
public void setValidationMode(boolean value) {
	// The border panel's visibility shows which mode is active; if it already matches the
	// requested mode, only revalidate and repaint run.
	final boolean visible = getValidationBorderPanel().isVisible();
	if ((visible && value) || (!visible && !value)) {
		revalidate();
		repaint();
	} else {
		// The start panel is released before the content panel is rebuilt, and it is reloaded only
		// when validation mode is entered again.
		getContentPanel().removeAll();
		getValidationPanel().release();
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;

		if (value) {
			getValidationBorderPanel().setVisible(true);
			getCollapsedPanel().setVisible(false);
			getContentPanel().add(getValidationBorderPanel(), c);
			getValidationPanel().reload();
			// Focus is requested after reload so keyboard input goes to the freshly filled start
			// panel.
			getValidationPanel().requestFocusInWindow();
		} else {
			getValidationBorderPanel().setVisible(false);
			getCollapsedPanel().setVisible(true);
			getContentPanel().add(getCollapsedPanel(), c);
		}
		revalidate();
		repaint();
		// The menu bar is revalidated separately because it does not sit inside the content pane
		// that was rebuilt.
		getJMenuBar().revalidate();
	}
}

private boolean isValidationPositionEast() {
	// The result is true for any value other than exactly "east", including a missing setting.
	String pos = UserSettings.getInstance().getProperty("validationpanel.position");
	if ("east".equals(pos)) {
		return false;
	}
	
	return true;
}

/**
 * Called to recalculate the file list layout, in case the orientation changes.
 * Closes and re-opens the validation panel.
 */
public void updateLayout() {
	boolean visible = isValidationVisible();
	// Hiding first detaches the container so the orientation and preferred size can change;
	// showing it again recomputes the divider from the new preferred size.
	setValidationPanelVisible(false);
	if (isValidationPositionEast()) {
		getValidationSplitPane().setOrientation(JSplitPane.VERTICAL_SPLIT);
		// A null saved size resets the preferred size, so the container falls back to its layout's
		// computed size.
		getValidationContainer().setPreferredSize(savedHorizontalValidationSize);
	} else {
		getValidationSplitPane().setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		getValidationContainer().setPreferredSize(savedVerticalValidationSize);
	}
	if (visible) {
		setValidationPanelVisible(true);
	}
	getFileListPanel().relayout();
}

public void setWorkAreaVisible(boolean visible) {
	if (visible) {
		// Re-attaches the work area only when the slot is empty, so repeated calls do not replace
		// a component that is already there.
		if (getMainSplitPane().getRightComponent() == null) {
			getMainSplitPane().setRightComponent(getWorkArea());
		}
	} else {
		// The current size is kept as the preferred size only when both sides are positive, so a
		// work area that was never laid out (0×0) does not overwrite a useful preferred size.
		if (getWorkArea().getSize().getHeight() > 0 && getWorkArea().getSize().getWidth() > 0) {
			getWorkArea().setPreferredSize(getWorkArea().getSize());
		}
		getMainSplitPane().setRightComponent(null);
	}
}


public void setValidationPanelVisible(boolean visible) {
	// vorab wird geprüft, ob der Vorgang die Validation öffnet oder
	// schliesst
	if ((isValidationVisible() && visible) || (!isValidationVisible() && !visible)) {
		return;
	}
	
	getValidationContainer().setVisible(visible);
	
	if (visible) {
		if (isValidationPositionEast()) {
			// The divider is placed so the container gets its preferred height: split height 600,
			// preferred 200 and divider 5 give 395, leaving 205 ≥ 150, so it is set; with a
			// preferred 100 the leftover 105 < 150 keeps the old divider.
			int separatorY = getValidationSplitPane().getSize().height
					- getValidationContainer().getPreferredSize().height
					- getValidationSplitPane().getDividerSize();
			if (getValidationSplitPane().getSize().height - separatorY >= MIN_HEIGHT) {
				getValidationSplitPane().setDividerLocation(separatorY);
			}
		} else {
			int separatorX = getValidationSplitPane().getSize().width
					- getValidationContainer().getPreferredSize().width
					- getValidationSplitPane().getDividerSize();
			if (getValidationSplitPane().getSize().width - separatorX >= MIN_WIDTH) {
				getValidationSplitPane().setDividerLocation(separatorX);
			}
		}
		getValidationSplitPane().setRightComponent(getValidationContainer());
	} else {
		// When the frame is visible, the container's current size becomes its preferred size
		// before it is detached, so showing it again restores the size the user left it at.
		if (isVisible()) {
			getValidationContainer().setPreferredSize(getValidationContainer().getSize());
		}
		getValidationSplitPane().setRightComponent(null);
	}
}


/** Returns the visibility of the validation panel.
 * <p>
 * @return <code>true</code> if the panel is visible,
 *         <code>false</code> otherwise.
 */
public boolean isValidationVisible() {
	return getValidationContainer().isVisible();
}

@Override
public void close() {
	// Under fit-to-window zoom the zoom is set to 0 before the work area is measured.
	if (Start.getInstance().isZoomFit()) {
		setZoom(0);
	}
	
	// A 0×0 work area, for example one detached by setWorkAreaVisible, is not saved; the earlier
	// saved main size stays in UserSettings.
	if (getWorkArea().getSize().getHeight() > 0 && getWorkArea().getSize().getWidth() > 0) {
		UserSettings.getInstance().setDimension(ConfigKey.MAIN_SIZE, getWorkArea().getSize());
	}
	
	// Only the size for the active orientation is refreshed: the actual size when the container is
	// shown, otherwise the preferred size kept on hiding. The other orientation keeps the value
	// loaded at startup.
	if (isValidationPositionEast()) {
		if (isValidationVisible()) {
			savedHorizontalValidationSize = getValidationContainer().getSize();
		} else {
			savedHorizontalValidationSize = getValidationContainer().getPreferredSize();
		}
	} else {
		if (isValidationVisible()) {
			savedVerticalValidationSize = getValidationContainer().getSize();
		} else {
			savedVerticalValidationSize = getValidationContainer().getPreferredSize();
		}
	}
	
	// Null sizes are not written, so a size never loaded or measured leaves any stored value
	// unchanged.
	if (savedVerticalValidationSize != null) {
		UserSettings.getInstance().setDimension(ConfigKey.VERTICAL_VALIDATION_SIZE, savedVerticalValidationSize);
	}
	
	if (savedHorizontalValidationSize != null) {
		UserSettings.getInstance().setDimension(ConfigKey.HORIZONTAL_VALIDATION_SIZE, savedHorizontalValidationSize);
	}
	
	super.close();
}

@Override
public void setZoom(double newZoom) {
	super.setZoom(newZoom);
	// The zoom is also passed to Start so its view follows the frame's zoom.
	Start.getInstance().setZoom(newZoom);
}


public ComponentDialog getDialog() {
	// Built once with the frame title as it is at the first call and with the shared work area
	// component as its content; later title changes do not reach the dialog.
	if (dialog == null) {
		dialog = new ComponentDialog(
				this.getTitle(), 
				new ImageIcon(Resources.getInstance().getResource("vs.gif")),
				getWorkArea(),
				true);
	}
	
	
	return dialog;
}


private class GradientPanel extends JfwPanel {
	@Override
	protected void paintComponent(Graphics g) {
		// The background is painted as a vertical gradient from a twice-brightened background to
		// the plain background over the top eleventh of the height, e.g. 0–10 pixels for a height
		// of 110; being acyclic, the rest is filled with the plain colour.
		Color color1 = getBackground().brighter().brighter();
		Color color2 = getBackground();
		int width = getWidth();
		int height = getHeight();
		int stripeCount = 1;
		int stripeHeight = height /11;
        // The previous paint is restored after filling so later painting on the same Graphics is
        // not affected by the gradient.
        Paint lastPaint = ((Graphics2D)g).getPaint();
        int cc = Math.abs((stripeCount * stripeHeight));
        GradientPaint paint = new GradientPaint(
        		0, 0, color1, 
        		0, cc, color2, 
        		false);
        ((Graphics2D)g).setPaint(color1);
        ((Graphics2D)g).setPaint(paint);
        g.fillRect(0, 0, width, height);
        ((Graphics2D)g).setPaint(lastPaint);
	}
	
}
}
