/*
 * Builds the application's main window: a toolbar, a central content area and a status bar, where
 * the content area shows either the form panel or a preview layout. Each part is created on first
 * request by a getter that caches it in a field, so later calls return the same instance. The
 * preview layout puts a navigation tree above an attachments panel. Beside it, a split holds the
 * scroll pane from Start and a validation view, placed below or to the east according to the
 * "validationpanel.position" setting. Sizes of the attachments panel and of the validation area
 * are loaded from Settings in initWindow and written back in close, so initWindow has to run
 * before those panels are first built for the stored sizes to take effect.
 */
package ch.talterio.jastine.pub.gr.nat;

import ch.talterio.common.validation.ValidationModel;
import ch.talterio.jastine.gui.validation.ValidationView;
import ch.talterio.jastine.gui.ZoomWindow;
import ch.talterio.jastine.gui.MainFrameLayout;
import ch.talterio.jastine.gui.form.ValidationPanel;
import ch.talterio.jastine.tree.NavigationTree;
import ch.talterio.jastine.gui.viewer.AttachmentViewer;
import ch.talterio.jastine.pub.config.SettingKeys;
import ch.talterio.jastine.pub.gr.nat.attachments.AttachmentsPanel;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.components.JfwPanel;
import ch.talterio.jfw.components.JfwScrollPane;
import ch.talterio.jfw.ui.JfwSplitPane;
import ch.talterio.jfw.components.TextLabel;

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
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

/**
 * Rahmen-Fenster der Applikation.
 *
 */
public class ApplicationFrame extends ZoomWindow
{
	/** Logger Comment für <code>LOG</code> */
	static final Logger LOG = Logger.getLogger("pub.vs.nat.ApplikationsFenster");

	/** <code>sichtbarermindestbreitefürdiefensterteile</code> */
	private static int minPanelWidth = 200;

	/** <code>sichtbarermindesthöhefürdiefensterteile</code> */
	private static int minPanelHeight = 150;

	/** Form view */
	public static final int FORM_VIEW = 1;

	/** Preview view */
	public static final int PREVIEW_VIEW = 2;

	/** Panel für Content */
	private JfwPanel contentPanel = null;

	/** Panel für Preview */
	private JfwPanel previewPanel = null;

	/** Panel für Formular-Ansicht */
	private JfwPanel formPanel = null;
	
	/**
	 * Form component shown in the form view; showForm deactivates it on every real switch and
	 * activates it again only when the form view is chosen.
	 */
	private ValidationPanel validationPanel = null;

	/** Fenster */
	private AttachmentViewer windowEntry;

	/** Splitpane für Formular-Liste und Anhänge */
	private JfwSplitPane formSplitPane = null;

	/** Splitpane zwischen Formular und Validierungsbereich */
	private JfwSplitPane validationSplitPane = null;

	/** Ansicht der Validierungen */
	private ValidationView validationView = null;

	/** Gespeicherte Grösse für das Formular */
	private Dimension savedFormSize = null;

	/** Gespeicherte Grösse für den Fehler-Bereich */
	private Dimension verticalValidationSize = null;

	/** Gespeicherte Grösse für den Fehler-Bereich */
	private Dimension horizontalValidationSize = null;

	/** Panel für die Anhänge */
	private AttachmentsPanel formView = null;

	/** Container für den Validierungsbereich */
	private JfwPanel validationWrapper = null;

	/**
	 * Erstellt das Applikationsfenster
	 */
	public ApplicationFrame(String title, String binary, String firmName, String formVersion)
	{
		super(title, binary, firmName, formVersion);

		// Icons in several sizes for setIconImages, which lets the platform pick the best fitting
		// one; getWindowEntry takes the first entry (SofTax32.gif) for its own icon.
		ArrayList list = new ArrayList();
		list.add((new ImageIcon(ResourceManager.getInstance().getResource("SofTax32.gif"))).getImage());
		list.add((new ImageIcon(ResourceManager.getInstance().getResource("SofTax40.gif"))).getImage());
		list.add((new ImageIcon(ResourceManager.getInstance().getResource("SofTax48.gif"))).getImage());
		list.add((new ImageIcon(ResourceManager.getInstance().getResource("SofTax64.gif"))).getImage());
		list.add((new ImageIcon(ResourceManager.getInstance().getResource("SofTax128.gif"))).getImage());
		list.add((new ImageIcon(ResourceManager.getInstance().getResource("SofTax256.gif"))).getImage());
		setIconImages(list);
	} // Schluss ApplikationsFenster(...)


	public void initWindow()
	{
		// The stored sizes are read before any panel is built, because getFormView and
		// getValidationWrapper apply them only when they first create their panel; a null value
		// leaves that panel at its layout's size.
		savedFormSize = Settings.getInstance().getDimension(SettingKeys.FORM_VIEW_SIZE);
		verticalValidationSize = Settings.getInstance().getDimension(SettingKeys.VALIDATION_SIZE_BELOW);
		horizontalValidationSize = Settings.getInstance().getDimension(SettingKeys.VALIDATION_SIZE_EAST);

		// Root pane of the window, distinct from the contentPanel field: MainFrameLayout places
		// the toolbar, the field's panel and the status bar by the names passed to add.
		JPanel contentPanel = new JPanel(new MainFrameLayout());
		contentPanel.add(Start.getInstance().getToolBar(), "ToolbarPanel");
		contentPanel.add(getContentPanel(), "ContentPanel");
		contentPanel.add(Start.getInstance().getStatusBar(), "StatusPanel");

		setContentPane(contentPanel);
		this.setJMenuBar(Start.getInstance().buildMenuBar());
		// The window is not hidden or disposed by itself when the user closes it, so closing is
		// left to explicit calls such as close, which saves sizes first.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setMinimumSize(new Dimension(475, 400));
	} // Schluss initWindow()


	/**
	 * Wir haben nur 2 Plaetze die etwas anzeigen: Formular und Validierungen. Diese werden in
	 * contentPanel abgedruckt.
	 */
	public JfwPanel getContentPanel()
	{
		if (contentPanel == null)
		{
			// GridBag with fill BOTH and weights 1 lets the single child take the whole area;
			// showForm uses the same settings when it swaps the child.
			contentPanel = new JfwPanel(new GridBagLayout());

			GridBagConstraints stellOff = new GridBagConstraints();
			stellOff.fill = GridBagConstraints.BOTH;
			stellOff.weightx = 1.0;
			stellOff.weighty = 1.0;
			contentPanel.add(getFormPanel(), stellOff);
		}

		return contentPanel;
	} // Schluss getContentPanel()


	/**
	 * Instanziert das Panel für die Formular-Ansicht.
	 *
	 */
	public JfwPanel getFormPanel()
	{
		if (formPanel == null)
		{
			formPanel = new JfwPanel();
			formPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			formPanel.setOpaque(true);
			formPanel.setLayout(new GridBagLayout());

			// Added with default GridBag constraints, so the validation panel stays at its
			// preferred size, centred in the bevelled frame.
			formPanel.add(getValidationPanel());
		}

		return formPanel;
	} // Schluss getFormPanel()


	/**
	 * Instanziert das Panel für die Vorschau.
	 *
	 */
	private JfwPanel getPreviewPanel()
	{
		if (previewPanel == null)
		{
			// Left side: navigation tree over attachments; right side: Start's scroll pane with
			// the validation area. Both split panes are created here on the first switch to the
			// preview.
			JfwSplitPane previewSplitPane = new JfwSplitPane(JfwSplitPane.HORIZONTAL_SPLIT, getFormSplitPane(),
				getValidationSplitPane());

			previewPanel = new JfwPanel(new BorderLayout());
			previewPanel.add(previewSplitPane, BorderLayout.CENTER);
			// A new wrapper starts visible, so this call really takes effect and the preview first
			// appears without the validation area.
			setValidationVisible(false);
		}

		return previewPanel;
	} // Schluss getPreviewPanel()


	/**
	 * Instanziert das Panel für die Formular-Liste.
	 *
	 */
	private JfwSplitPane getFormSplitPane()
	{
		if (formSplitPane == null)
		{
			NavigationTree navigationSequence = NavigationTree.getInstance();
			navigationSequence.setRootName(Start.getInstance().getNavigationSequence());

			JfwPanel container = new JfwPanel(new GridBagLayout());
			container.setBackground(Color.WHITE);

			TextLabel headline = new TextLabel("_menuFormulare");
			headline.setFont(headline.getFont().deriveFont(16f));
			headline.setOpaque(true);
			headline.setBackground(SystemColor.control);
			headline.setBorder(BorderFactory.createEmptyBorder(3, 5, 0, 0));

			// The layout copies the constraints on each add, so changing this object afterwards
			// for the tree leaves the headline's placement unchanged; weighty 1 on the tree row
			// gives it all spare height.
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.ipady = 3;
			gridBagConstraints.ipadx = 5;
			gridBagConstraints.insets = new Insets(0, 0, 3, 0);
			container.add(headline, gridBagConstraints);

			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.insets = new Insets(5, 2, 0, 0);
			gridBagConstraints.gridy = 2;
			gridBagConstraints.weighty = 1;
			gridBagConstraints.ipady = 0;
			gridBagConstraints.ipadx = 0;
			container.add(navigationSequence, gridBagConstraints);

			JfwScrollPane pane = new JfwScrollPane();
			pane.setMinimumSize(new Dimension(150, 150));
			pane.setBorder(new EmptyBorder(0, 0, 0, 0));
			pane.add(container);

			JViewport viewport = new JViewport();
			viewport.add(container);
			pane.setViewport(viewport);

			// resizeWeight 1.0 gives all extra height to the tree when the split grows, so the
			// attachments panel below keeps its size.
			formSplitPane = new JfwSplitPane(JfwSplitPane.VERTICAL_SPLIT, pane, getFormView());
			formSplitPane.setResizeWeight(1.0);
		}

		return formSplitPane;
	} // Schluss getFormSplitPane()


	/**
	 * Instanziert das Panel für die Validierungen.
	 *
	 */
	private JfwSplitPane getValidationSplitPane()
	{
		if (validationSplitPane == null)
		{
			// Created vertical and then set from the position setting; resizeWeight 1.0 gives
			// extra space to Start's scroll pane, so the validation area keeps its size when the
			// window is resized.
			validationSplitPane = new JfwSplitPane(JfwSplitPane.VERTICAL_SPLIT, Start.getInstance().getScrollPane(),
				getValidationWrapper());

			if (isValidationBelow())
			{
				validationSplitPane.setOrientation(JfwSplitPane.VERTICAL_SPLIT);
			}
			else
			{
				validationSplitPane.setOrientation(JfwSplitPane.HORIZONTAL_SPLIT);
			}
			validationSplitPane.setResizeWeight(1.0);
		}

		return validationSplitPane;
	} // Schluss getValidationSplitPane()


	/**
	 * Instanziert den Container für den Validierungsbereich.
	 *
	 */
	private JfwPanel getValidationWrapper()
	{
		if (validationWrapper == null)
		{
			JViewport valViewport = new JViewport();
			valViewport.add(getValidationView());
			validationWrapper = new JfwPanel(new BorderLayout());
			// Preferred size comes from the stored size for the current position, otherwise from
			// the view's preferred size with the look-and-feel divider size added to the height: a
			// view of 300x120 with a divider of 5 gives 300x125. The east branch uses the same
			// default.
			validationWrapper.add(getValidationView(), BorderLayout.CENTER);

			if (isValidationBelow())
			{
				if (verticalValidationSize != null)
				{
					validationWrapper.setPreferredSize(verticalValidationSize);
				}
				else
				{
					validationWrapper.setPreferredSize(new Dimension(
						getValidationView().getPreferredSize().width,
						getValidationView().getPreferredSize().height
								+ ((Integer) UIManager.get("SplitPane.dividerSize")).intValue()));
				}
			}
			else
			{
				if (horizontalValidationSize != null)
				{
					validationWrapper.setPreferredSize(horizontalValidationSize);
				}
				else
				{
					validationWrapper.setPreferredSize(new Dimension(
						getValidationView().getPreferredSize().width,
						getValidationView().getPreferredSize().height
								+ ((Integer) UIManager.get("SplitPane.dividerSize")).intValue()));
				}
			}
		}

		// Set on every call, not only on creation; with 200x150 the split pane does not let the
		// divider shrink the validation area below that.
		validationWrapper.setMinimumSize(new Dimension(minPanelWidth, minPanelHeight));

		return validationWrapper;
	} // Schluss getValidationWrapper()


	/**
	 * Instanziert das Panel für das Validierungsobjekt
	 *
	 */
	private ValidationView getValidationView()
	{
		if (validationView == null)
		{
			// Built on the shared ValidationModel instance and activated once, at creation.
			validationView = new ValidationView(ValidationModel.getInstance());
			validationView.activate();
		}

		return validationView;
	} // Schluss getValidationView()


	/**
	 * Instanziert das Panel für die Anhänge.
	 *
	 */
	public AttachmentsPanel getFormView()
	{
		if (formView == null)
		{
			formView = new AttachmentsPanel();

			// The stored size is applied only here, at creation, so it has effect only if
			// initWindow loaded it before the first call.
			if (savedFormSize != null)
			{
				formView.setPreferredSize(savedFormSize);
			}
		}

		return formView;
	} // Schluss getFormView()


	/**
	 * Setzt die Ansicht (Formular oder Vorschau)
	 *
	 * @param b true bedeutet Formular-Ansicht
	 */
	public void showForm(boolean b)
	{
		// True when the form panel's visibility already equals b; then nothing is swapped and the
		// window is only laid out and repainted again. A new form panel is visible, so the first
		// showForm(true) takes this path.
		if ((getFormPanel().isVisible() && b) || (!getFormPanel().isVisible() && !b))
		{
			this.revalidate();
			this.repaint();
			return;
		}

		// The content panel holds exactly one child; it is cleared and the validation panel
		// deactivated before the chosen view is added.
		getContentPanel().removeAll();
		getValidationPanel().deactivate();

		GridBagConstraints stell1 = new GridBagConstraints();
		stell1.fill = GridBagConstraints.BOTH;
		stell1.weightx = 1.0;
		stell1.weighty = 1.0;

		if (b)
		{
			getFormPanel().setVisible(true);
			getPreviewPanel().setVisible(false);
			getContentPanel().add(getFormPanel(), stell1);
			
			// Only the form view reactivates the validation panel and gives it keyboard focus.
			getValidationPanel().activate();
			getValidationPanel().requestFocusInWindow();
		}
		else
		{
			getFormPanel().setVisible(false);
			getPreviewPanel().setVisible(true);
			getContentPanel().add(getPreviewPanel(), stell1);
		}

		this.revalidate();
		this.repaint();
		this.getJMenuBar().revalidate();
	} // Schluss showForm(...)


	/**
	 * Bestimmt, ob die Validierungen unter dem Formular oder rechts angezeigt werden sollen.
	 *
	 */
	private boolean isValidationBelow()
	{
		// Sollte der Keyparameter position den Wert "east"
		// haben, wird auf den östlichen Rand des GUIs gelegt,
		// ansonsten aber an unteren.
		if ("east".equals(Settings.getInstance().getString("validationpanel.position")))
		{
			return false;
		}

		// Any value other than exactly "east", including a missing one, places the validation area
		// below.
		return true;
	} // isValidationBelow


	/**
	 * Ordnet den Validierungsbereich gemäss der eingestellten Position neu an.
	 *
	 */
	public void relayoutValidation()
	{
		// The area is hidden and, if it was shown, shown again, so setValidationVisible recomputes
		// the divider position for the new orientation.
		boolean visible = isValidationVisible();

		setValidationVisible(false);

		if (isValidationBelow())
		{
			getValidationSplitPane().setOrientation(JfwSplitPane.VERTICAL_SPLIT);

			// This overwrites the size that the hide step just saved; the stored size fields are
			// assigned only in initWindow and close.
			getValidationWrapper().setPreferredSize(verticalValidationSize);
		}
		else
		{
			getValidationSplitPane().setOrientation(JfwSplitPane.HORIZONTAL_SPLIT);

			getValidationWrapper().setPreferredSize(horizontalValidationSize);
		}

		if (visible)
		{
			setValidationVisible(true);
		}

		getValidationView().refresh();
	} // Schluss relayoutValidation()


	/**
	 * Sagt dem FormPanel, ob es das FormViewPanel anzeigen soll, oder nicht.
	 * <p>
	 * If the FormView is supposed to be hidden, the width/height should be
	 * saved beforehand, as otherwise, it will be empty.
	 *
	 * @param b Flag, das bestimmt, ob das Panel angezeigt werden soll, oder
	 *           nicht.
	 */
	public void setFormViewVisible(boolean b)
	{
		if (b)
		{
			// For a vertical split the right component is the bottom one; the panel is reattached
			// only when that slot is empty, so repeated calls do nothing.
			if (getFormSplitPane().getRightComponent() == null)
			{
				getFormSplitPane().setRightComponent(getFormView());
			}
		}
		else
		{
			// The current size is kept as preferred size only when both sides are positive, so a
			// panel never laid out does not record 0x0 and a later reattach restores its last
			// size.
			if (getFormView().getSize().getHeight() > 0 && getFormView().getSize().getWidth() > 0)
			{
				getFormView().setPreferredSize(getFormView().getSize());
			}
			getFormSplitPane().setRightComponent(null);
		}
	} // setFormViewVisible(...)


	/**
	 * Sagt dem Fenster, ob der Validierungsbereich anzuzeigen ist oder nicht.
	 *
	 */
	public void setValidationVisible(boolean b)
	{
		// Returns early when the wrapper's visibility already equals b, so repeated calls neither
		// move the divider nor save a size.
		if ((isValidationVisible() && b) || (!isValidationVisible() && !b))
		{
			return;
		}

		getValidationWrapper().setVisible(b);

		if (b)
		{
			if (isValidationBelow())
			{
				// The check reduces to preferred height plus divider width at least 150. Example:
				// split 600, preferred 200, divider 5 gives 395, and 600 - 395 = 205, so the
				// divider moves; with preferred 120 the difference is 125 and it stays.
				int newPos =
						getValidationSplitPane().getSize().height -
								getValidationWrapper().getPreferredSize().height -
								getValidationSplitPane().getDividerSize();

				if (getValidationSplitPane().getSize().height - newPos >= minPanelHeight)
				{
					getValidationSplitPane().setDividerLocation(newPos);
				}
			}
			else
			{
				// Same calculation on widths with at least 200 needed: split 800, preferred 250,
				// divider 5 gives 545, and 800 - 545 = 255 passes.
				int newPos =
						getValidationSplitPane().getSize().width -
								getValidationWrapper().getPreferredSize().width -
								getValidationSplitPane().getDividerSize();

				if (getValidationSplitPane().getSize().width - newPos >= minPanelWidth)
				{
					getValidationSplitPane().setDividerLocation(newPos);
				}
			}

			getValidationSplitPane().setRightComponent(getValidationWrapper());
		}
		else
		{
			// Before the window is shown the wrapper has no laid-out size, so its size is saved as
			// preferred only on a visible window.
			if (isVisible())
			{
				getValidationWrapper().setPreferredSize(getValidationWrapper().getSize());
			}

			getValidationSplitPane().setRightComponent(null);
		}
	} // Schluss setValidationVisible()


	/**
	 * Liefert, ob der Validierungsbereich angezeigt wird.
	 *
	 */
	public boolean isValidationVisible()
	{
		// Read from the wrapper's own visible flag, which setValidationVisible changes together
		// with attaching or detaching it.
		return getValidationWrapper().isVisible();
	} // Schluss isValidationVisible()


	@Override
	public void close()
	{
		// With auto zoom the zoom is set to 0.0 before any size is measured, so the saved sizes
		// are taken at that level.
		if (Start.getInstance().isAutoZoom())
		{
			setZoom(0.0);
		}

		// Saved only when both sides are positive, so a panel never laid out does not overwrite
		// the stored value with 0x0.
		if (getFormView().getSize().getHeight() > 0 && getFormView().getSize().getWidth() > 0)
		{
			Settings.getInstance().setDimension(SettingKeys.FORM_VIEW_SIZE, getFormView().getSize());
		}

		// Only the size for the current position is refreshed, from the actual size when shown and
		// from the preferred size, which hiding stored, when not; the other position keeps the
		// value loaded in initWindow.
		if (isValidationBelow())
		{
			if (isValidationVisible())
			{
				verticalValidationSize = getValidationWrapper().getSize();
			}
			else
			{
				verticalValidationSize = getValidationWrapper().getPreferredSize();
			}
		}
		else if (isValidationVisible())
		{
			horizontalValidationSize = getValidationWrapper().getSize();
		}
		else
		{
			horizontalValidationSize = getValidationWrapper().getPreferredSize();
		}


		if (horizontalValidationSize != null)
		{
			Settings.getInstance().setDimension(SettingKeys.VALIDATION_SIZE_EAST, horizontalValidationSize);
		}

		if (verticalValidationSize != null)
		{
			Settings.getInstance().setDimension(SettingKeys.VALIDATION_SIZE_BELOW, verticalValidationSize);
		}

		super.close();
	} // Schluss close(...)


	/**
	 * Setzt den Zoom-Level.
	 *
	 * @param percent Zoom-Level.
	 */
	@Override
	public void setZoom(double percent)
	{
		// The window zoom is set first and then passed to Start, so both follow the same level.
		super.setZoom(percent);

		Start.getInstance().zoom(percent);
	} // Schluss setZoom(...)


	/**
	 * Instanziert das Panel für das komplette Formular.
	 *
	 */
	private ValidationPanel getValidationPanel()
	{
		if (validationPanel == null)
		{
			// Built once with its own FormController and activated at creation; showForm toggles
			// activation afterwards.
			validationPanel = new ValidationPanel(new FormController());
			validationPanel.setOpaque(true);
			validationPanel.activate();
		}

		return validationPanel;
	} // Schluss getValidationPanel()


	/**
	 * Liefert das Fenster
	 *
	 */
	public AttachmentViewer getWindowEntry()
	{
		if (windowEntry == null)
		{
			// Created once with the frame's title, its first icon image and the same attachments
			// panel instance that getFormView returns.
			windowEntry = new AttachmentViewer(getTitle(), new ImageIcon(getIconImages().get(0)),
				getFormView());
			windowEntry.setIconImages(getIconImages());
		}

		return windowEntry;
	} // Schluss getWindowEntry()


	/**
	 * Panel mit einem Farbverlauf als Hintergrund.
	 *
	 */
	private class GradientPanel3d extends JfwPanel
	{

		/**
		 * Zeichnet die komponente.
		 *
		 * @param g Grafik-Kontext
		 */
		protected void paintComponent(Graphics g)
		{
			// Vertical gradient from the background brightened twice at the top to the plain
			// background at one eleventh of the height; as the paint is not cyclic, everything
			// below is plain background. Example: height 220 gives a gradient over the top 20
			// pixels.
			Color topGradientColor = getBackground().brighter().brighter();
			Color bottomGradientColor = getBackground();

			int w = getWidth();
			int h = getHeight();

			int increment = h / 11;
			int maxHeight = Math.abs(increment * 1);

			GradientPaint gp = new GradientPaint(0, 0, topGradientColor, 0, maxHeight,
				bottomGradientColor, false);

			Graphics2D g2d = (Graphics2D) g;
			// The previous paint is restored after filling so that later painting on the same
			// Graphics is not affected.
			Paint oldPaint = g2d.getPaint();

			g2d.setPaint(topGradientColor);

			g2d.setPaint(gp);

			// ich loesche erstmal hintergrund
			g2d.fillRect(0, 0, w, h);

			// alten Paint wiederherstellen
			g2d.setPaint(oldPaint);
		} // Schluss paintComponent(...)

	} // Schluss Innere Klasse GradientPanel3d

} // end of class ApplicationFrame
