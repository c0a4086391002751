/*
 * Lays out the start screen. A white bevelled frame holds a header, a row of import, new and open
 * buttons, and the file selection component; below it sits a grid of buttons for the host's
 * actions. Each part is built lazily by a create method that caches it in a field, and the
 * constructor triggers all of them through createContentPanel. File opening, editing, creation,
 * deletion rights and titles come from or go to the StartHost. The three top buttons hide the file
 * selection before they act.
 */
package ch.talterio.jastine.tableeditor.start;

import ch.talterio.jastine.ProgramState;
import ch.talterio.jfw.Application;
import ch.talterio.jfw.Resources;
import ch.talterio.jfw.app.AppContext;
import ch.talterio.jfw.ui.BaseAction;
import ch.talterio.jfw.gui.BaseComboBox;
import ch.talterio.jfw.gui.BaseLabel;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.BaseTextField;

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

	private static final int PREFERRED_WIDTH = 740;
	private static final int PREFERRED_HEIGHT = 500;

	private StartHost host;
	/**
	 * Read once when the panel is created; createHeader adds the language combo only when more
	 * than one locale exists.
	 */
	private Locale[] locales = AppContext.getLocales();

	private BaseComboBox languageCombo;
	private BasePanel contentPanel;
	private BasePanel actionPanel;
	private BasePanel framedPanel;
	private BasePanel headerPanel;
	private BasePanel buttonBar;
	private SelectionDialog selectionDialog;

	private ActionButton importButton;
	private ActionButton newButton;
	private ActionButton openButton;

	public StartPanel(StartHost host) {
		this.host = host;

		setOpaque(false);
		setLayout(new GridBagLayout());
		add(createContentPanel(), null);
		setFocusTraversalPolicyProvider(true);
		// importButton is assigned in createButtonBar, which runs inside createContentPanel above,
		// so the field is set before this policy is asked.
		setFocusTraversalPolicy(new LayoutFocusTraversalPolicy() {

			@Override
			public Component getFirstComponent(Container aContainer) {
				return importButton;
			}
		});
	}

	public void hideSelection() {
		getSelectionDialog().hideSelection();
	}

	public void showSelection() {
		getSelectionDialog().showSelection();
	}

	/**
	 * Each locale is listed by its language name in that same language, upper-cased, and mapped
	 * back for LanguageListener. The entry matching the session's locale is preselected; if none
	 * matches, nothing is. Two locales with the same name appear twice in the list but share one
	 * map entry, the later one.
	 */
	private BaseComboBox createLanguageCombo() {
		if (languageCombo == null) {

			Vector<String> languages = new Vector<String>();
			HashMap<String, Locale> localeByName = new HashMap<String, Locale>();
			String selectedLanguage = null;
			for (Locale locale : locales) {
				String language = locale.getDisplayLanguage(locale).toUpperCase();
				languages.add(language);
				localeByName.put(language, locale);
				if (ProgramState.getInstance().getSession().getSettings().getLocale().equals(locale)) {
					selectedLanguage = language;
				}
			}
			languageCombo = new BaseComboBox(languages);
			languageCombo.setAutoComplete(true);
			// The editor colors are set only when the editor is a BaseTextField.
			if (languageCombo.getEditor().getEditorComponent() instanceof BaseTextField) {
				languageCombo.getEditor().getEditorComponent().setBackground(Color.WHITE);
				languageCombo.getEditor().getEditorComponent().setForeground(Color.BLACK);
			}
			languageCombo.setSelectedItem(selectedLanguage);
			languageCombo.setFont(languageCombo.getFont().deriveFont(14f));
			languageCombo.addItemListener(new LanguageListener(localeByName));
		}
		return languageCombo;
	}

	private SelectionDialog getSelectionDialog() {
		if (selectionDialog == null) {
			// Anonymous subclass that forwards to the host. Title, files and delete rights are
			// read from the host on each call, so they follow its current state.
			selectionDialog = new SelectionDialog() {

				@Override
				public void openFile(SavedFile file) {
					host.openFile(file);
				}

				@Override
				public void editFile(SavedFile file) {
					host.editFile(file);
				}

				@Override
				public SavedFile[] getFiles() {
					return host.getFiles();
				}

				@Override
				public String getTitle() {
					// The host's saved count is inserted as the message parameter.
					return Application.getInstance().getMessage("_startPanel.steuererklaerungen", new String[] { "" + host.getSavedCount() });
				}

				@Override
				public Window getOwner() {
					return AppContext.getWindow();
				}

				@Override
				public boolean isCloseable() {
					return true;
				}

				@Override
				public boolean canDelete() {
					return host.isDeletable();
				}
			};
		}
		return selectionDialog;
	}

	private BasePanel createButtonBar() {
		if (buttonBar == null) {
			buttonBar = new BasePanel(new GridBagLayout());
			buttonBar.setOpaque(false);

			GridBagConstraints gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(0, 0, 0, 15);
			gbc.weightx = 1.0;

			importButton = new ActionButton(new ImportAction());
			newButton = new ActionButton(new NewAction());
			openButton = new ActionButton(new OpenAction());

			// Without import rights the import button is still created but not added; new and open
			// get weight 0, and a glue component with weight 1 is added after them to take the
			// spare width. With import allowed, all three buttons share the spare width.
			if (host instanceof ModeAwareHost && !((ModeAwareHost) host).isImportAllowed()) {
				gbc.weightx = 0;
			} else {
				gbc.gridx = 0;
				buttonBar.add(importButton, gbc);
			}
			gbc.gridx = 1;
			buttonBar.add(newButton, gbc);

			gbc.gridx = 2;
			// The open button comes last, so it gets no right inset.
			gbc.insets = new Insets(0, 0, 0, 0);
			buttonBar.add(openButton, gbc);

			if (host instanceof ModeAwareHost && !((ModeAwareHost) host).isImportAllowed()) {
				gbc.weightx = 1.0;
				buttonBar.add(Box.createHorizontalGlue(), gbc);
			}

		}
		return buttonBar;
	}

	private BasePanel createHeader() {
		if (headerPanel == null) {
			headerPanel = new BasePanel(new GridBagLayout());
			headerPanel.setOpaque(false);

			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.weightx = 0.0;
			gbc.insets = new Insets(10, 0, 5, 5);
			gbc.gridx = 0;
			JLabel welcomeLabel = new JLabel(host.getHeaderText());
			headerPanel.add(welcomeLabel, gbc);

			BaseLabel title = new BaseLabel();
			title.setRawText(AppContext.getTitle());
			title.setFont(title.getFont().deriveFont(Font.BOLD, 20));
			gbc.insets = new Insets(10, 25, 5, 5);
			gbc.gridx = 1;
			headerPanel.add(title, gbc);

			JLabel versionLabel = new JLabel(AppContext.getVersion());
			versionLabel.setForeground(Color.LIGHT_GRAY);
			gbc.insets = new Insets(10, 10, 5, 5);
			// Only the version label has horizontal weight, so it absorbs spare width and pushes
			// the language combo to the right edge.
			gbc.weightx = 1.0;
			gbc.gridx = 2;
			headerPanel.add(versionLabel, gbc);

			if (locales != null && locales.length > 1) {
				gbc.weightx = 0.0;
				gbc.anchor = GridBagConstraints.EAST;
				gbc.insets = new Insets(10, 5, 5, 0);
				// Column 3 stays empty; GridBagLayout gives an empty column no width.
				gbc.gridx = 4;
				headerPanel.add(createLanguageCombo(), gbc);
			}
		}
		return headerPanel;
	}

	private BasePanel createFramedPanel() {
		if (framedPanel == null) {
			framedPanel = new BasePanel(new GridBagLayout());
			framedPanel.setPreferredSize(new Dimension(PREFERRED_WIDTH, PREFERRED_HEIGHT));
			framedPanel.setSize(getPreferredSize());
			framedPanel.setBackground(Color.white);
			framedPanel.setBorder(BorderFactory.createRaisedBevelBorder());

			GridBagConstraints gbc = new GridBagConstraints();
			gbc.weightx = 1.0;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.insets = new Insets(20, 30, 40, 30);
			gbc.gridy = 0;
			framedPanel.add(createHeader(), gbc);

			gbc.insets = new Insets(5, 30, 30, 30);
			gbc.gridy = 1;
			framedPanel.add(createButtonBar(), gbc);

			gbc.insets = new Insets(5, 30, 30, 30);
			gbc.gridy = 2;
			// Only the selection row gets vertical weight, so it grows with the frame while the
			// header and buttons keep their height.
			gbc.weighty = 1.0;
			framedPanel.add(getSelectionDialog(), gbc);
		}
		return framedPanel;
	}

	private BasePanel createActionPanel() {
		if (actionPanel == null) {
			actionPanel = new BasePanel(new GridBagLayout());
			actionPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
			// More than five actions use three columns, otherwise four: 7 actions fill rows of 3,
			// 3 and 1, and 4 actions fit in one row.
			int numberOfColumns = host.getActions().length > 5 ? 3 : 4;
			int columnNumber = 0;
			int rowNumber = 0;
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.insets = new Insets(5, 5, 5, 5);
			gbc.fill = GridBagConstraints.BOTH;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.ipadx = 4;
			for (BaseAction action : host.getActions()) {
				// Wraps to the next row once the current row holds numberOfColumns buttons.
				if (columnNumber == numberOfColumns) {
					rowNumber++;
					columnNumber = 0;
				}
				gbc.gridx = columnNumber;
				gbc.gridy = rowNumber;
				ActionButton button = new ActionButton(action);
				button.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
				button.setFont(button.getFont().deriveFont(14f));
				actionPanel.add(button, gbc);
				columnNumber++;
			}
		}
		return actionPanel;
	}

	private BasePanel createContentPanel() {
		if (contentPanel == null) {
			contentPanel = new BasePanel(new GridBagLayout());

			GridBagConstraints gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 1.0;
			// Both rows carry vertical weight 1, so spare height is split between the frame and
			// the action grid.
			gbc.weighty = 1.0;
			gbc.gridy = 0;
			contentPanel.add(createFramedPanel(), gbc);

			gbc.gridy = 1;
			contentPanel.add(createActionPanel(), gbc);
		}

		return contentPanel;
	}

	private class OpenAction extends BaseAction {

		public OpenAction() {
			// The label is built once with the saved count at construction and isn't updated when
			// the count changes; the same text is passed for both text arguments.
			super(Application.getInstance().getMessage("_startPanel.dateiOeffnen", new String[] { "" + host.getSavedCount() }), Application
					.getInstance().getMessage("_startPanel.dateiOeffnen", new String[] { "" + host.getSavedCount() }), new ImageIcon(
					Resources.getInstance().getImageResource("folder_48.png")));
		}

		@Override
		protected void performAction(ActionEvent e) {
			getSelectionDialog().hideSelection();
			// Unlike the selection dialog, which forwards the chosen file, this passes null to the
			// host.
			host.openFile(null);
		}
	}

	private class NewAction extends BaseAction {

		public NewAction() {
			super(Application.getInstance().getMessage("_startPanel.actions.neu", new String[] { "" + host.getSavedCount() }), Application
					.getInstance().getMessage("_startPanel.actions.neu", new String[] { "" + host.getSavedCount() }), new ImageIcon(
					Resources.getInstance().getImageResource("document_new_48.png")));
		}

		@Override
		protected void performAction(ActionEvent e) {
			getSelectionDialog().hideSelection();
			host.createNew();
		}
	}

	private class ImportAction extends BaseAction {

		public ImportAction() {
			super(Application.getInstance().getMessage("_startPanel.actions.perueb", new String[] { "" + host.getSavedCount() }), Application
					.getInstance().getMessage("_startPanel.actions.perueb", new String[] { "" + host.getSavedCount() }), new ImageIcon(
					Resources.getInstance().getImageResource("document_into_48.png")));
		}

		@Override
		protected void performAction(ActionEvent e) {
			Frame f = null;
			// The import dialog gets the application window as parent only when that window is a
			// Frame; otherwise it gets null.
			if (AppContext.getWindow() instanceof Frame) {
				f = (Frame) AppContext.getWindow();
			}
			getSelectionDialog().hideSelection();

			ImportDialog importDialog = new ImportDialog(host, f);
			int result = importDialog.showDialog();

			// The file selection stays hidden after the import dialog unless the dialog returns
			// this result.
			if (result == 16) {
				getSelectionDialog().showSelection();
			}
		}
	}
}
