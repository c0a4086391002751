/*
 * Builds the start screen that lists a host's entries and offers buttons to start, open or migrate
 * work, with the host supplying the data and handling each choice. The constructor calls
 * createMainPanel, which lazily assembles the nested panels in a fixed order: content (header,
 * button row, entry list), then a grid of host-supplied action buttons. Each create method caches
 * its panel in a field, so it is built once. The entry list is an anonymous AbstractStartPanelList
 * that forwards selections, deletions and data requests to the StartPanelHost. Every button action
 * clears the list before handing control elsewhere, and suspendController/activateController let
 * the owner empty and reload it.
 */
package ch.talterio.jastine.startpanel;

import ch.talterio.jfw.Settings;
import ch.talterio.jfw.gui.ActionButton;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.Resources;
import ch.talterio.jfw.components.BaseAction;
import ch.talterio.jfw.components.BasePanel;
import ch.talterio.jfw.gui.ComboBox;
import ch.talterio.jfw.components.EditorTextField;
import ch.talterio.jfw.components.TitleLabel;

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

public class StartPanel extends BasePanel {

	/**
	 * Preferred size of the white content panel, which holds the header, buttons and list; the
	 * action grid sits below it and is not included.
	 */
	private static final int PREFERRED_WIDTH = 740;
	private static final int PREFERRED_HEIGHT = 500;
	
	private StartPanelHost host;
	/**
	 * Read when the instance is created, before the constructor body, so both header builders see
	 * the same array; a null or single-element array suppresses the language box.
	 */
	private Locale[] locales = JfwApplication.thisApp.getLocales();

	private ComboBox languageBox;
	
	private BasePanel mainPanel;
	private BasePanel actionPanel;
	private BasePanel contentPanel;
	private BasePanel headerPanel;
	private BasePanel compactHeaderPanel;
	private BasePanel buttonPanel;
	/**
	 * Created lazily by getController and shared by the content panel, the button actions and
	 * suspend/activate, so all of them act on the same list.
	 */
	private AbstractStartPanelList controller;

	private ActionButton transferButton;
	private ActionButton newButton;
	private ActionButton openButton;

	public StartPanel(StartPanelHost host) {

		this.host = host;

		this.setOpaque(false);

		this.setLayout(new GridBagLayout());

		this.add(createMainPanel(), null);
		
		setFocusTraversalPolicyProvider(true);
		
		// Keyboard focus starts on the transfer button rather than the first component in layout
		// order.
		setFocusTraversalPolicy(new LayoutFocusTraversalPolicy() {
			
			@Override
			public Component getFirstComponent(Container aContainer) {
				return transferButton;
			}
		});
	}

	/**
	 * Empties the list without asking the host again; call activateController to repopulate it
	 * from host.getEntries().
	 */
	public void suspendController() {
		getController().clearList();
	}
	
	public void activateController() {
		getController().refresh();
	}
	
	private ComboBox createLanguageBox() {
		if (this.languageBox == null) {
			Vector<String> items = new Vector<String>();
			HashMap hash = new HashMap();
			String initialLanguage = null;
			Locale locale;
			for (int i = 0; i < this.locales.length; i++) {
				locale = this.locales[i];
				// Each locale is labelled by its language name in that language, upper-cased, and
				// the map turns the selected label back into its Locale for the listener. Two
				// locales with the same language name give duplicate items, and the map keeps the
				// later one.
				String item = locale.getDisplayLanguage(locale).toUpperCase();
				items.add(item);
				hash.put(item, locale);
				if (Settings.getInstance().getLocale().equals(locale)) {
					initialLanguage = item;
				}
			}

			this.languageBox = new ComboBox(items);
			this.languageBox.setStyled(true);
			if (this.languageBox.getEditor().getEditorComponent() instanceof EditorTextField) {
				this.languageBox.getEditor().getEditorComponent()
						.setBackground(Color.white);
				this.languageBox.getEditor().getEditorComponent()
						.setForeground(Color.black);
			}

			// If no configured locale equals the current settings locale, initialLanguage stays
			// null and is passed as is.
			this.languageBox.setSelectedItem(initialLanguage);
			this.languageBox
					.setFont(this.languageBox.getFont().deriveFont(14F));
			this.languageBox.addItemListener(new LocaleSwitcher(hash));

		}
		return this.languageBox;
	}

	private AbstractStartPanelList getController() {
		if (this.controller == null) {
			// Every list callback is forwarded to the host; the search field is enabled, selection
			// buttons are disabled, and multi-select follows the host.
			this.controller = new AbstractStartPanelList() {

				@Override
				public void onFileSelected(CrawlItem fileEntry) {
					host.openEntry(fileEntry);
				}

				@Override
				public void onFileDeleted(CrawlItem fileEntry) {
					host.removeEntry(fileEntry);
				}

				@Override
				public CrawlItem[] getFiles() {
					return host.getEntries();
				}

				@Override
				public String getHeaderText() {
					// The tax year is turned into a string and filled into the message as its only
					// argument.
					return Messages.getInstance().getMessage(
							"_startPanel.steuererklaerungen",
							new String[] { host.getTaxYear()
									+ "" });
				}

				@Override
				public Window getParentWindow() {
					return JfwApplication.thisApp.getMainWindow();
				}

				@Override
				public boolean hasSearchField() {
					return true;
				}

				@Override
				public boolean isMultiSelect() {
					return host.isMultiSelect();
				}

				@Override
				public boolean hasSelectionButtons() {
					return false;
				}

			};
		}

		return this.controller;
	}

	private BasePanel createButtonPanel() {
		if (this.buttonPanel == null) {
			this.buttonPanel = new BasePanel(new GridBagLayout());
			this.buttonPanel.setOpaque(false);

			GridBagConstraints c = new GridBagConstraints();
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0, 0, 0, 15);
			c.weightx = 1;

			this.transferButton = new ActionButton(new TransferAction());
			this.newButton = new ActionButton(new NewAction());
			this.openButton = new ActionButton(new OpenAction());

			// When the host is an ExtendedStartPanelHost with transfer disabled, the transfer
			// button is created but not added, and the remaining buttons get no horizontal weight
			// so they stay packed to the left.
			if ((host instanceof ExtendedStartPanelHost) && (host instanceof ExtendedStartPanelHost) && !((ExtendedStartPanelHost) host).isTransferEnabled()) {
				c.weightx = 0;
			}
			else {
				c.gridx = 0;
				this.buttonPanel.add(this.transferButton, c);
			}

			// New and open always occupy columns 1 and 2; only the last button has no right inset.
			c.gridx = 1;
			this.buttonPanel.add(this.newButton, c);

			c.gridx = 2;
			c.insets = new Insets(0, 0, 0, 0);
			this.buttonPanel.add(this.openButton, c);

			// With transfer disabled, this glue takes all spare width, taking over the weight the
			// buttons gave up above.
			if ((host instanceof ExtendedStartPanelHost) && !((ExtendedStartPanelHost) host).isTransferEnabled()) {
				c.weightx = 1;
				this.buttonPanel.add(Box.createHorizontalGlue(), c);
			}
		}

		return this.buttonPanel;
	}

	private BasePanel createHeaderPanel() {
		if (this.headerPanel == null) {
			this.headerPanel = new BasePanel(new GridBagLayout());
			this.headerPanel.setOpaque(false);

			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.WEST;
			c.weightx = 0;
			c.insets = new Insets(10, 0, 5, 5);

			c.gridx = 0;

			JLabel title = new JLabel(this.host.getTitle());
			this.headerPanel.add(title, c);

			TitleLabel version = new TitleLabel();
			version.setDisplayText(
					JfwApplication.thisApp.getProductName());
			version.setFont(version.getFont().deriveFont(Font.BOLD, 20F));
			c.insets = new Insets(10, 25, 5, 5);
			c.gridx = 1;
			this.headerPanel.add(version, c);

			JLabel buildNumber = new JLabel(JfwApplication.thisApp.getVersion());
			buildNumber.setForeground(Color.LIGHT_GRAY);
			c.insets = new Insets(10, 10, 5, 5);
			// The version label takes all spare width, which pushes the language box in column 4
			// to the right edge; column 3 stays empty.
			c.weightx = 1;
			c.gridx = 2;
			this.headerPanel.add(buildNumber, c);

			if ((this.locales) != null && this.locales.length > 1) {
				c.weightx = 0;
				c.anchor = GridBagConstraints.EAST;
				c.insets = new Insets(10, 5, 5, 0);
				c.gridx = 4;
				this.headerPanel.add(createLanguageBox(), c);
			}
		}

		return this.headerPanel;
	}

	private BasePanel createCompactHeaderPanel() {
		if (this.compactHeaderPanel == null) {
			this.compactHeaderPanel = new BasePanel(new GridBagLayout());
			this.compactHeaderPanel.setOpaque(false);

			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.weightx = 0;
			c.insets = new Insets(10, 0, 5, 5);

			c.gridx = 0;
			c.gridwidth = 2;

			JLabel title = new JLabel(this.host.getTitle());
			this.compactHeaderPanel.add(title, c);

			TitleLabel version = new TitleLabel();
			// The cast holds because this builder is only called from createContentPanel when the
			// host is an ExtendedStartPanelHost with a compact header.
			version.setDisplayText(((ExtendedStartPanelHost) host).getSubtitle());
			version.setFont(version.getFont().deriveFont(Font.PLAIN, 16F));
			c.insets = new Insets(10, 5, 5, 5);
			c.gridy = 1;
			c.gridwidth = 1;
			this.compactHeaderPanel.add(version, c);

			// Shown beside the subtitle on the second row, prefixed with the localized version
			// text, and given the subtitle's 16-point plain font.
			JLabel buildNumber = new JLabel(Messages.getInstance().getString(
					"_startPanel.version")
					+ " " + JfwApplication.thisApp.getVersion());
			buildNumber.setFont(version.getFont().deriveFont(Font.PLAIN, 16F));
			buildNumber.setForeground(Color.LIGHT_GRAY);
			c.insets = new Insets(10, 10, 5, 5);
			c.weightx = 1;
			c.gridy = 1;
			c.gridx = 1;
			this.compactHeaderPanel.add(buildNumber, c);

			if ((this.locales) != null && this.locales.length > 1) {
				c.weightx = 0;
				c.anchor = GridBagConstraints.EAST;
				c.insets = new Insets(10, 5, 5, 0);
				// The language box goes on the first row at column 4, to the right of the title,
				// which spans columns 0 and 1.
				c.gridx = 4;
				c.gridy = 0;
				this.compactHeaderPanel.add(createLanguageBox(), c);
			}
		}

		return this.compactHeaderPanel;
	}

	private BasePanel createContentPanel() {
		if (this.contentPanel == null) {
			this.contentPanel = new BasePanel(new GridBagLayout());
			this.contentPanel
					.setPreferredSize(new Dimension(PREFERRED_WIDTH,
							PREFERRED_HEIGHT));
			this.contentPanel.setSize(this.getPreferredSize());
			this.contentPanel.setBackground(Color.white);
			this.contentPanel
					.setBorder(BorderFactory.createRaisedBevelBorder());

			GridBagConstraints c = new GridBagConstraints();
			c.weightx = 1;
			c.fill = GridBagConstraints.BOTH;
			c.insets = new Insets(20, 30, 40, 30);
			c.gridy = 0;
			// Exactly one of the two headers is built, so the shared language box is added to only
			// one parent.
			if ((this.host instanceof ExtendedStartPanelHost)
					&& ((ExtendedStartPanelHost) this.host).isCompactHeader()) {
				c.insets = new Insets(20, 30, 15, 30);
				this.contentPanel.add(createCompactHeaderPanel(), c);
			}
			else {
				c.insets = new Insets(20, 30, 40, 30);
				this.contentPanel.add(createHeaderPanel(), c);
			}

			c.insets = new Insets(5, 30, 30, 30);
			c.gridy = 1;
			this.contentPanel.add(createButtonPanel(), c);

			c.insets = new Insets(5, 30, 30, 30);
			c.gridy = 2;
			// The list is the only row with vertical weight, so it takes the extra height while
			// the header and button rows keep their preferred size.
			c.weighty = 1;
			this.contentPanel.add(getController(), c);
		}

		return this.contentPanel;
	}

	private BasePanel createActionPanel() {
		if (this.actionPanel == null) {
			this.actionPanel = new BasePanel(new GridBagLayout());
			this.actionPanel.setBorder(BorderFactory.createEmptyBorder(20, 20,
					20, 20));

			// More than five actions give three columns, otherwise four; for example seven actions
			// fill rows of 3, 3 and 1, while four actions fit in one row.
			int maxColumns = this.host.getActions().length > 5 ? 3 : 4;

			int column = 0;
			int row = 0;

			GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets(5, 5, 5, 5);
			c.fill = GridBagConstraints.BOTH;
			c.anchor = GridBagConstraints.WEST;

			c.ipadx = 4;

			BaseAction[] actions = this.host.getActions();
			BaseAction action;
			for (int i = 0; i < actions.length; i++) {
				action = actions[i];

				// A full row sends the next button to column 0 of the following row.
				if (column == maxColumns) {
					row++;
					column = 0;
				}

				c.gridx = column;
				c.gridy = row;

				ActionButton button = new ActionButton(
						action);
				button.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
				button.setFont(button.getFont().deriveFont(14F));

				this.actionPanel.add(button, c);

				column++;
			}
		}

		return this.actionPanel;
	}

	private BasePanel createMainPanel() {
		if (this.mainPanel == null) {
			this.mainPanel = new BasePanel(new GridBagLayout());

			GridBagConstraints c = new GridBagConstraints();
			c.anchor = GridBagConstraints.NORTHWEST;
			c.fill = GridBagConstraints.BOTH;
			c.weightx = 1;
			c.weighty = 1;
			c.gridy = 0;
			this.mainPanel.add(createContentPanel(), c);

			c.gridy = 1;
			this.mainPanel.add(createActionPanel(), c);
		}

		return this.mainPanel;
	}

	private class TransferAction extends BaseAction {

		public TransferAction() {
			super(Messages.getInstance().getMessage(
					"_startPanel.actions.perueb",
					new String[] { host.getTaxYear() + "" }),
					Messages.getInstance().getMessage(
							"_startPanel.actions.perueb",
							new String[] { host.getTaxYear()
									+ "" }), new ImageIcon(Resources.getInstance()
							.getResource("document_into_48.png")));
		}

		protected void performAction(ActionEvent e) {
			// the window showing this panel (the start dialog or the main window) owns the dialog
			Window parent = javax.swing.SwingUtilities.getWindowAncestor(StartPanel.this);
			// With no window ancestor, the main window is used only if it is a Frame; otherwise
			// the dialog is created with a null parent.
			if (parent == null && JfwApplication.thisApp.getMainWindow() instanceof Frame) {
				parent = (Frame) JfwApplication.thisApp.getMainWindow();
			}

			// Cleared before the modal dialog opens, so the list stays empty afterwards unless the
			// dialog returns BACK.
			getController().clearList();

			MigrationStartDialog dialog = new MigrationStartDialog(
					StartPanel.this.host, parent);

			int code = dialog.showDialog();
			// the list is reloaded only for dialog result code 16
			if (code == BaseDialog.BACK) {
				getController().refresh();
			}
		}

	}

	private class NewAction extends BaseAction {

		public NewAction() {
			super(Messages.getInstance().getMessage(
					"_startPanel.actions.neu",
					new String[] { host.getTaxYear() + "" }),
					Messages.getInstance().getMessage(
							"_startPanel.actions.neu",
							new String[] { host.getTaxYear()
									+ "" }), new ImageIcon(Resources.getInstance()
							.getResource("document_new_48.png")));
		}

		protected void performAction(ActionEvent e) {
			// The list is emptied first; the host is then asked to create a new entry.
			getController().clearList();

			host.createNew();
		}

	}

	private class OpenAction extends BaseAction {

		public OpenAction() {
			super(Messages.getInstance().getMessage(
					"_startPanel.dateiOeffnen",
					new String[] { host.getTaxYear() + "" }),
					Messages.getInstance().getMessage(
							"_startPanel.dateiOeffnen",
							new String[] { host.getTaxYear()
									+ "" }), new ImageIcon(Resources.getInstance()
							.getResource("folder_48.png")));
		}

		protected void performAction(ActionEvent e) {
			getController().clearList();

			// Null is passed where onFileSelected would pass the chosen list entry, so the host
			// handles opening without a preselected item.
			host.openEntry(null);
		}

	}
}
