/*
 * Builds the start screen: a white, bevelled centre area holding a header, a bar of migrate, new
 * and open buttons and the file list, above a grid of buttons for the model's own actions. The
 * constructor calls createRootPanel, which pulls in every other builder. Each builder makes its
 * panel once, keeps it in a field and returns that same instance afterwards. The StartPanelModel
 * supplies the header text, files and actions, and receives every user request: opening, checking,
 * creating and migrating files. The header layout depends on the model type, and focus traversal
 * starts at the migrate button.
 */
package ch.talterio.jastine.startPanel;

import ch.talterio.jastine.JastineContext;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.action.JfwAction;
import ch.talterio.jfw.ui.JfwLabel;
import ch.talterio.jfw.swing.JfwPanel;
import ch.talterio.jfw.widgets.JfwTextField;
import ch.talterio.jfw.widgets.JfwComboBox;
import ch.talterio.jfw.Messages;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.LayoutFocusTraversalPolicy;

/**
 * Shows the start panel
 * 
 * 
 */
public class StartPanel extends JfwPanel {

	/**
	 * Preferred width in pixels of the centre panel; HEIGHT below is its preferred height.
	 */
	private static final int WIDTH = 740;

	private static final int HEIGHT = 500;

	/**
	 * Set once in the constructor before any panel is built, since every builder reads it for
	 * texts, files or actions.
	 */
	private StartPanelModel model;
	
	/**
	 * The locales are read once when the panel is built. The language chooser appears only when
	 * there is more than one.
	 */
	private Locale[] locales = JfwApplication.thisApp.getLocales();

	/**
	 * These panel fields start null, and each is filled by its create method on the first call.
	 */
	private JfwComboBox languageComboBox;
	private JfwPanel rootPanel;
	private JfwPanel actionPanel;
	private JfwPanel centerPanel;
	private JfwPanel headerPanel;
	private JfwPanel accomplishedHeaderPanel;
	private JfwPanel buttonBar;

	/**
	 * Created lazily by getFileChooser, so onBack, refreshFileChooser and the actions all reach
	 * the same list.
	 */
	private FileChooserPanel fileChooser;

	/**
	 * Always created in createButtonBar, whether or not it is added, so that the focus policy has
	 * a component to return.
	 */
	private ActionButton migrateButton;

	private ActionButton newButton;

	private ActionButton openButton;

	public StartPanel(StartPanelModel model) {
		super();
		// Must come before createRootPanel, because the builders and the action constructors read
		// the model.
		this.model = model;
		setOpaque(false);
		setLayout(new GridBagLayout());
		// With GridBagLayout and null constraints the root panel takes default constraints: a
		// single cell, centred, not stretched.
		add(createRootPanel(), null);
		// Makes this panel supply the focus policy for its own children instead of inheriting one
		// from an ancestor.
		this.setFocusTraversalPolicyProvider(true);
		// Focus starts on the migrate button. That button is created in createButtonBar, which
		// runs from createRootPanel before this point.
		this.setFocusTraversalPolicy(new LayoutFocusTraversalPolicy() {
			
			// Only the first component is overridden; the rest of the order still follows the
			// layout.
			@Override
			public Component getFirstComponent(Container container) {
				return migrateButton;
			}
		});
	}

	/**
	 * Only the list selection is cleared; the files themselves are not reloaded.
	 */
	public void onBack() {
		getFileChooser().clearSelection();
	}

	/**
	 * Asks the list to load its entries again, for example after files have changed.
	 */
	public void refreshFileChooser() {
		getFileChooser().reload();
	}

	/**
	 * The combo box lists the display names in the order of the locales array and is built only
	 * once.
	 */
	private JfwComboBox createLanguageComboBox() {

		if (languageComboBox == null) {
			Vector<String> elements = new Vector<String>();

			HashMap<String,Locale> localesByName = new HashMap<String, Locale>();
			String current = null;
			for (Locale locale : locales) {
				// Names are upper-cased in each locale's own language and used as map keys. Two
				// locales with the same display name would overwrite each other.
				String name = locale.getDisplayLanguage(locale).toUpperCase();
				elements.add(name);
				localesByName.put(name, locale);
				// The session locale is compared with equals, so the preselected entry is the name
				// of the matching locale.
				if(JastineContext.getInstance().getSession().getConfiguration().getLocale().equals(locale)) {
					current = name;
				}
			}

			// The items are the upper-cased names, so the listener has to map a selected name back
			// to its Locale.
			languageComboBox = new JfwComboBox(elements);
			languageComboBox.setStyled(true);

			// Colours are forced only when the editor component is a JfwTextField.
			if (languageComboBox.getEditor().getEditorComponent() instanceof JfwTextField) {
				languageComboBox.getEditor().getEditorComponent()
						.setBackground(Color.WHITE);
				languageComboBox.getEditor().getEditorComponent()
						.setForeground(Color.BLACK);
			}
			// If the session locale is not in the list, current stays null and nothing is
			// selected.
			languageComboBox.setSelectedItem(current);

			languageComboBox.setFont(languageComboBox.getFont().deriveFont(14f));
			// The listener receives the name-to-locale map built above, so a selected name can be
			// turned back into a Locale.
			languageComboBox.addItemListener(new LanguageItemListener(
					localesByName));
		}

		return languageComboBox;
	}

	/**
	 * An anonymous subclass that ties the list's callbacks to the model: opening and checking go
	 * to it, and the list contents come from it.
	 */
	private FileChooserPanel getFileChooser() {
		if (fileChooser == null) {
			fileChooser = new FileChooserPanel() {
				@Override
				public void open(StartPanelFile file) {
					model.open(file);
				}

				@Override
				public void check(StartPanelFile file) {
					model.setChecked(file);
				}

				@Override
				public StartPanelFile[] getFiles() {
					return model.getFiles();
				}

				@Override
				public String getListTitle() {
					// The file count is passed as the message argument; with 3 files the argument
					// is "3".
					return Messages
							.getInstance()
							.getMessage(
									"_startPanel.steuererklaerungen",
									new String[] { "" + model.getFileCount() });
				}

				@Override
				public Window getParentWindow() {
					// The application's main window is returned as the list's parent window.
					return JfwApplication.thisApp.getMainWindow();
				}

				@Override
				public boolean isMultiSelect() {
					return true;
				}

				@Override
				public boolean isCheckable() {
					// The main list allows multiple selection, unlike the migrate dialog. It is
					// checkable only if the model allows it.
					return model.isCheckable();
				}

				@Override
				public boolean isMigratable() {
					// Migration is not offered from this list; it runs through the migrate button
					// and its dialog.
					return false;
				}
			};
		}

		return fileChooser;
	}

	/**
	 * Builds a single row of buttons anchored west. With migration allowed, migrate, new and open
	 * each get weight 1 and share the extra width equally.
	 */
	private JfwPanel createButtonBar() {
		if (buttonBar == null) {
			buttonBar = new JfwPanel(new GridBagLayout());
			buttonBar.setOpaque(false);

			// One constraints object is reused for every add; GridBagLayout copies the constraints
			// on each add, so later changes don't affect components already added.
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			// A 15 pixel right inset separates the buttons; the last one has it removed below.
			gridBagConstraints.insets = new Insets(0, 0, 0, 15);
			gridBagConstraints.weightx = 1d;

			// All three buttons are always created, because the focus policy refers to
			// migrateButton even when that button is not added.
			migrateButton = new ActionButton(new MigrateAction());
			newButton = new ActionButton(new NewAction());
			openButton = new ActionButton(new OpenAction());

			// The migrate button is shown for every model except an accomplished model that
			// forbids migration.
			if (!(model instanceof AccomplishedStartPanelModel)
					|| (model instanceof AccomplishedStartPanelModel && ((AccomplishedStartPanelModel) model)
							.isMigrateAllowed())) {

				gridBagConstraints.gridx = 0;
				buttonBar.add(migrateButton, gridBagConstraints);

			} else {
				// Without the migrate button, the first visible button gets no weight, and the
				// glue added below takes the extra width.
				gridBagConstraints.weightx = 0d;
			}

			// The new button keeps the weight left from above: 1 when migrate is shown, 0
			// otherwise.
			gridBagConstraints.gridx = 1;
			buttonBar.add(newButton, gridBagConstraints);

			gridBagConstraints.gridx = 2;
			// The open button is the rightmost button, so it needs no gap after it.
			gridBagConstraints.insets = new Insets(0, 0, 0, 0);
			buttonBar.add(openButton, gridBagConstraints);

			// This is exactly the case where the migrate button was skipped above.
			if (model instanceof AccomplishedStartPanelModel
					&& !((AccomplishedStartPanelModel) model)
							.isMigrateAllowed()) {
				gridBagConstraints.weightx = 1d;
				buttonBar.add(Box.createHorizontalGlue(), gridBagConstraints);
			}

		}

		return buttonBar;
	}

	/**
	 * Lays out one row: header text, bold product name at 20 points, grey version text and, if
	 * present, the language box.
	 */
	private JfwPanel createHeaderPanel() {
		if (headerPanel == null) {
			headerPanel = new JfwPanel(new GridBagLayout());
			headerPanel.setOpaque(false);
			GridBagConstraints gridBagConstraints;

			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.weightx = 0d;
			gridBagConstraints.insets = new Insets(10, 0, 5, 5);
			gridBagConstraints.gridx = 0;
			// The header text comes from the model; the product name and version come from the
			// application.
			JLabel headerLabel = new JLabel(model.getHeaderText());
			headerPanel.add(headerLabel, gridBagConstraints);

			JfwLabel productLabel = new JfwLabel();
			productLabel.setRawText(JfwApplication.thisApp.getProductName());
			productLabel.setFont(productLabel.getFont().deriveFont(Font.BOLD,
					20f));
			gridBagConstraints.insets = new Insets(10, 25, 5, 5);
			gridBagConstraints.gridx = 1;
			headerPanel.add(productLabel, gridBagConstraints);

			JLabel versionLabel = new JLabel(JfwApplication.thisApp.getVersion());
			versionLabel.setForeground(Color.LIGHT_GRAY);
			gridBagConstraints.insets = new Insets(10, 10, 5, 5);
			// Only the version label has weight, so it takes the spare width and pushes the
			// language box to the right edge.
			gridBagConstraints.weightx = 1d;
			gridBagConstraints.gridx = 2;
			headerPanel.add(versionLabel, gridBagConstraints);

			// The language box is shown only when there is more than one locale.
			if (locales != null && locales.length > 1) {
				gridBagConstraints.weightx = 0d;

				gridBagConstraints.anchor = GridBagConstraints.EAST;
				gridBagConstraints.insets = new Insets(10, 5, 5, 0);
				// Column 4 is left beyond the used columns; GridBagLayout gives empty columns no
				// width.
				gridBagConstraints.gridx = 4;
				headerPanel.add(createLanguageComboBox(), gridBagConstraints);
			}
		}

		return headerPanel;
	}

	/**
	 * Lays out two rows: the header text across two columns on top, then the model's product name
	 * and a version label below.
	 */
	private JfwPanel createAccomplishedHeaderPanel() {
		if (accomplishedHeaderPanel == null) {
			accomplishedHeaderPanel = new JfwPanel(new GridBagLayout());
			accomplishedHeaderPanel.setOpaque(false);
			GridBagConstraints gridBagConstraints;

			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.NONE;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.weightx = 0d;
			gridBagConstraints.insets = new Insets(10, 0, 5, 5);
			gridBagConstraints.gridx = 0;
			// Spanning two columns lets the header sit above both the product name and the version
			// in the row below.
			gridBagConstraints.gridwidth = 2;
			JLabel headerLabel = new JLabel(model.getHeaderText());
			accomplishedHeaderPanel.add(headerLabel, gridBagConstraints);

			JfwLabel productLabel = new JfwLabel();
			// The cast is safe only because this header is built just for
			// AccomplishedStartPanelModel.
			productLabel
					.setRawText(((AccomplishedStartPanelModel) model).getProductName());
			productLabel.setFont(productLabel.getFont().deriveFont(
					Font.PLAIN, 16f));
			gridBagConstraints.insets = new Insets(10, 5, 5, 5);
			gridBagConstraints.gridy = 1;
			gridBagConstraints.gridwidth = 1;
			accomplishedHeaderPanel.add(productLabel, gridBagConstraints);

			JLabel versionLabel = new JLabel(Messages.getInstance().getText("_startPanel.version")
					+ " " + JfwApplication.thisApp.getVersion());
			// The version font is derived from the product label's font, so both are plain at 16
			// points.
			versionLabel.setFont(productLabel.getFont().deriveFont(
					Font.PLAIN, 16f));
			versionLabel.setForeground(Color.LIGHT_GRAY);
			gridBagConstraints.insets = new Insets(10, 10, 5, 5);
			gridBagConstraints.weightx = 1d;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.gridx = 1;
			accomplishedHeaderPanel.add(versionLabel, gridBagConstraints);

			if (locales != null && locales.length > 1) {
				gridBagConstraints.weightx = 0d;
				gridBagConstraints.anchor = GridBagConstraints.EAST;
				gridBagConstraints.insets = new Insets(10, 5, 5, 0);
				gridBagConstraints.gridx = 4;
				// The language box goes back to the top row, right-aligned beside the header text.
				gridBagConstraints.gridy = 0;
				accomplishedHeaderPanel.add(createLanguageComboBox(),
						gridBagConstraints);
			}
		}

		return accomplishedHeaderPanel;
	}

	/**
	 * Stacks the header, the button bar and the file list in rows 0 to 2 on a white background
	 * inside a raised bevel.
	 */
	private JfwPanel createCenterPanel() {
		if (centerPanel == null) {
			centerPanel = new JfwPanel(new GridBagLayout());
			centerPanel.setPreferredSize(new Dimension(WIDTH, HEIGHT));
			centerPanel.setSize(getPreferredSize());
			centerPanel.setBackground(Color.white);
			centerPanel.setBorder(BorderFactory.createRaisedBevelBorder());

			GridBagConstraints gridBagConstraints;

			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.weightx = 1.0d;
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.insets = new Insets(20, 30, 40, 30);
			gridBagConstraints.gridy = 0;

			// An accomplished model that hides its special header gets the standard header, as
			// does any other model.
			if (model instanceof AccomplishedStartPanelModel
					&& ((AccomplishedStartPanelModel) model)
							.isAccomplishedHeaderVisible()) {
				// The accomplished header uses a smaller bottom gap, 15 instead of 40 pixels,
				// because it is already two rows high.
				gridBagConstraints.insets = new Insets(20, 30, 15, 30);
				centerPanel.add(createAccomplishedHeaderPanel(),
						gridBagConstraints);
			} else {
				gridBagConstraints.insets = new Insets(20, 30, 40, 30);
				centerPanel.add(createHeaderPanel(), gridBagConstraints);
			}

			gridBagConstraints.insets = new Insets(5, 30, 30, 30);
			gridBagConstraints.gridy = 1;
			centerPanel.add(createButtonBar(), gridBagConstraints);

			gridBagConstraints.insets = new Insets(5, 30, 30, 30);
			gridBagConstraints.gridy = 2;
			// Only the file list row has vertical weight, so it takes all extra height.
			gridBagConstraints.weighty = 1.0d;
			centerPanel.add(getFileChooser(), gridBagConstraints);
		}

		return centerPanel;
	}

	/**
	 * Lays out one button per model action in a grid, filling each row left to right.
	 */
	private JfwPanel createActionPanel() {
		if (actionPanel == null) {
			actionPanel = new JfwPanel(new GridBagLayout());
			actionPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20,
					20));
			// More than 5 actions use 3 columns, otherwise 4. For example, 7 actions give rows of
			// 3, 3 and 1, and 5 actions give rows of 4 and 1.
			int columns = model.getActions().length > 5 ? 3 : 4;
			int i = 0;
			int j = 0;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			// Adds 4 pixels to each button's minimum width.
			gridBagConstraints.ipadx = 4;
			for (JfwAction action : model.getActions()) {
				// The grid moves to the next row when the column index reaches the column count.
				if (i == columns) {
					j++;
					i = 0;
				}

				// i is the column and j the row; with 4 columns, the fifth action lands at column
				// 0, row 1.
				gridBagConstraints.gridx = i;
				gridBagConstraints.gridy = j;

				ActionButton button = new ActionButton(action);
				button.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
				button.setFont(button.getFont().deriveFont(14f));
				actionPanel.add(button, gridBagConstraints);
				i++;
			}
		}

		return actionPanel;
	}

	/**
	 * Puts the centre panel above the action panel; both have weight 1 on both axes, so they share
	 * extra space.
	 */
	private JfwPanel createRootPanel() {
		if (rootPanel == null) {
			rootPanel = new JfwPanel(new GridBagLayout());

			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.weightx = 1d;
			gridBagConstraints.weighty = 1d;

			gridBagConstraints.gridy = 0;

			rootPanel.add(createCenterPanel(), gridBagConstraints);
			gridBagConstraints.gridy = 1;

			rootPanel.add(createActionPanel(), gridBagConstraints);
		}

		return rootPanel;
	}

	/**
	 * Its label text is built once, in the constructor, so the file count it shows is the count at
	 * the time the button was made.
	 */
	private class MigrateAction extends JfwAction {

		public MigrateAction() {
			super(Messages.getInstance().getMessage("_startPanel.actions.perueb",
					new String[] { "" + model.getFileCount() }),
					Messages.getInstance().getMessage("_startPanel.actions.perueb",
							new String[] { "" + model.getFileCount() }),
					new ImageIcon(
							ResourceLoader
									.getInstance().getResource("document_into_48.png")));
		}

		/**
		 * Nimmt die Aktionsausführung vor
		 * 
		 * @param event
		 *            Das Event
		 */
		protected void performAction(final ActionEvent event) {

			// Stays null when the main window is not a Frame, and the dialog then gets no parent
			// frame.
			Frame mP = null;
			if (JfwApplication.thisApp.getMainWindow() instanceof Frame) {
				mP = (Frame) JfwApplication.thisApp.getMainWindow();
			}
			// The selection is cleared before the dialog opens, so the list shows no stale
			// selection afterwards.
			getFileChooser().clearSelection();

			// The list is reloaded only when the dialog returns the option value set in
			// MigrateDialog.
			if (new MigrateDialog(model, mP).showDialog() == 16) {
				// Reloading only on this result leaves the list as it is when the dialog is
				// cancelled or closed otherwise.
				getFileChooser().reload();
			}

		}
	}

	/**
	 * Starts a new file through the model after clearing the list selection.
	 */
	private class NewAction extends JfwAction {

		public NewAction() {
			super(Messages.getInstance().getMessage("_startPanel.actions.neu",
					new String[] { "" + model.getFileCount() }),
					Messages.getInstance().getMessage("_startPanel.actions.neu",
							new String[] { "" + model.getFileCount() }),
					new ImageIcon(
							ResourceLoader
									.getInstance().getResource("document_new_48.png")));
		}

		/**
		 * Nimmt die Aktionsausführung vor
		 * 
		 * @param event
		 *            Das Event
		 */
		protected void performAction(final ActionEvent event) {
			getFileChooser().clearSelection();

			// Creating the file is left entirely to the model; the list is not reloaded here.
			model.createFile();

		}
	}

	/**
	 * Opens a file through the model without using an entry from the list.
	 */
	private class OpenAction extends JfwAction {

		public OpenAction() {
			super(Messages.getInstance().getMessage("_startPanel.dateiOeffnen",
					new String[] { "" + model.getFileCount() }),
					Messages.getInstance().getMessage("_startPanel.dateiOeffnen",
							new String[] { "" + model.getFileCount() }),
					new ImageIcon(
							ResourceLoader
									.getInstance().getResource("folder_48.png")));

		}

		/**
		 * Nimmt die Aktionsausführung vor
		 * 
		 * @param event
		 *            Das Event
		 */
		protected void performAction(final ActionEvent event) {
			// The selection is cleared first, so no list entry looks chosen during the open.
			getFileChooser().clearSelection();
			// Null asks the model to open a file it chooses itself, rather than one from the list.
			model.open(null);
		}
	}
}
