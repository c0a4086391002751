/*
 * Shows a document-modal dialog that lists the model's migration files and lets the user migrate
 * one of them. A file can be migrated by opening it in the list, by the checked-file button, or by
 * the further button, which passes null to the model. Each create method is a lazy getter that
 * builds its component once and then returns the cached instance, so the constructor, the actions
 * and the listener all share one file chooser and one pair of buttons. Every migration path calls
 * model.migrate and then closes the dialog, while back and cancel only clear the chooser's
 * selection first.
 */
package ch.talterio.jastine.startPanel;

import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.action.JfwAction;
import ch.talterio.jfw.ui.JfwDialog;
import ch.talterio.jfw.ui.JfwLabel;
import ch.talterio.jfw.swing.JfwPanel;
import ch.talterio.jfw.Messages;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

/**
 * Dialog für das Migrieren von Peruebs.
 * 
 */
public  class MigrateDialog extends JfwDialog {

	/**
	 * Breite
	 */
	private static final int WIDTH = 740;

	/**
	 * Höhe
	 */
	private static final int HEIGHT = 535;

	/**
	 * Das Model
	 */
	private StartPanelModel model;

	/**
	 * Content
	 */
	private JfwPanel contentPanel;

	/**
	 * Titelzeile
	 */
	private JfwLabel titleLabel;

	/**
	 * Weitere migrieren Button
	 */
	private ActionButton migrateFurtherButton;

	/**
	 * Ausgewählte migrieren Button
	 */
	private ActionButton migrateCheckedButton;

	/**
	 * File Manager
	 */
	private FileChooserPanel fileChooser;

	/**
	 * Creates a new MigrateDialog instance
	 * 
	 * @param model
	 *            das Model
	 * @param parent
	 *            parent
	 */
	public MigrateDialog(final StartPanelModel model, final Frame parent) {
		super(parent);
		this.model = model;
		setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		setPreferredSize(new Dimension(WIDTH, HEIGHT));
		setDialogOptions(16);
		add(createContentPanel());
		// pack runs last so that the preferred size and the content panel, already added, set the
		// dialog's final size.
		initDialog();
		pack();
	}

	/**
	 * Hebt die Auswahl im File Manager auf
	 */
	@Override
	public boolean onBack() {
		// Goes through the lazy getter, so the chooser shown in the dialog has its selection
		// cleared before the superclass handles the step.
		createFileChooser().clearSelection();
		return super.onBack();
	}

	/**
	 * Hebt die Auswahl im File Manager auf
	 */
	@Override
	public boolean onCancel() {
		createFileChooser().clearSelection();
		return super.onCancel();
	}

	/**
	 * Erzeugt das ContentPanel
	 * 
	 * @return ContentPanel
	 */
	private JfwPanel createContentPanel() {
		// Built only once; later calls return the same panel, so its children are never added
		// twice.
		if (contentPanel == null) {
			contentPanel = new JfwPanel(new GridBagLayout());
			contentPanel.setLayout(new GridBagLayout());
			setBackground(Color.white);
			contentPanel.setBackground(Color.WHITE);
			contentPanel.setBorder(BorderFactory.createEmptyBorder(20, 15, 15,
					15));

			final GridBagConstraints constraints = new GridBagConstraints();

			// The title sits in row 0, spans columns 1 and 2 and fills the space, and ipady adds 5
			// pixels to its height.
			constraints.gridy = 0;
			constraints.gridx = 1;
			constraints.gridwidth = 2;
			constraints.weightx = 1d;
			constraints.fill = GridBagConstraints.BOTH;
			constraints.anchor = GridBagConstraints.WEST;
			constraints.ipady = 5;

			contentPanel.add(createTitleLabel(), constraints);
			constraints.gridy = 1;
			constraints.insets = new Insets(20, 0, 0, 0);
			// Only the file chooser row gets vertical weight, so any extra dialog height goes to
			// the list.
			constraints.weighty = 1d;
			contentPanel.add(createFileChooser(), constraints);
			// With migration available, row 2 holds the checked-file button in column 1 with an 8
			// pixel right gap, and the further button moves to column 2. Otherwise the further
			// button sits alone in column 1.
			if (model.isMigrationAvailable()) {
				constraints.gridy = 2;
				constraints.gridwidth = 1;
				constraints.weightx = 1d;
				constraints.weighty = 0d;

				constraints.ipadx = 12;

				constraints.insets = new Insets(15, 0, 0, 8);
				contentPanel.add(createMigrateCheckedButton(), constraints);
				constraints.gridx = 2;
			} else {
				constraints.gridy = 2;
				constraints.gridwidth = 1;
				constraints.weightx = 1d;
				constraints.weighty = 0d;

				constraints.ipadx = 12;
			}
			// Applies to the further button in both branches, giving it a 15 pixel top gap and an
			// 8 pixel left gap.
			constraints.insets = new Insets(15, 8, 0, 0);

			contentPanel.add(createMigrateFurtherButton(), constraints);
		}
		return contentPanel;
	}

	/**
	 * Erzeugt das Titel Label
	 * 
	 * @return Label
	 */
	private JfwLabel createTitleLabel() {
		if (titleLabel == null) {
			titleLabel = new JfwLabel(new ImageIcon(ResourceLoader
					.getInstance().getResource(
							"document_into_48.png")));
			titleLabel.setText("_startPanel.peruebDialog.title");
			titleLabel.setFont(titleLabel.getFont().deriveFont(16f));
			titleLabel.setHorizontalAlignment(SwingConstants.LEFT);
		}

		return titleLabel;

	}

	/**
	 * Erzeugt den Weitere Button
	 * 
	 * @return Button
	 */
	private ActionButton createMigrateFurtherButton() {
		if (migrateFurtherButton == null) {
			class MigrateFurtherAction extends JfwAction {
				public MigrateFurtherAction() {
					super("_startPanel.peruebDialog.weiterePerueb",
							"_startPanel.peruebDialog.weiterePerueb", new ImageIcon(
									ResourceLoader
									.getInstance().getResource("folder_48.png")));
				}

				protected void performAction(ActionEvent event) {
					createFileChooser().clearSelection();
					// Passes a null file instead of a file from this list; the cast fixes the type
					// of the null argument to StartPanelFile.
					model.migrate((StartPanelFile) null);
					close();
				}
			}

			migrateFurtherButton = new ActionButton(
					new MigrateFurtherAction());
		}
		return migrateFurtherButton;
	}

	/**
	 * Erzeugt den Ausgewählte Button
	 * 
	 * @return Button
	 */
	private ActionButton createMigrateCheckedButton() {
		if (migrateCheckedButton == null) {
			class MigrateCheckedAction extends JfwAction {
				public MigrateCheckedAction() {
					super("_startPanel.peruebDialog.ausgewPerueb",
							"_startPanel.peruebDialog.ausgewPerueb", new ImageIcon(
									ResourceLoader.
									getInstance().getResource("document_into_48.png")));
				}

				protected void performAction(ActionEvent event) {
					createFileChooser().clearSelection();
					// Hands the chooser's checked file to the model. The listener in
					// createFileChooser enables this button only while the chooser reports a
					// checked file.
					model.migrate(createFileChooser().getCheckedFile());
					close();
				}
			}

			migrateCheckedButton = new ActionButton(
					new MigrateCheckedAction());
		}
		return migrateCheckedButton;
	}

	/**
	 * Erzeugt den File Manager
	 * 
	 * @return File Manager
	 */
	private FileChooserPanel createFileChooser() {
		// The anonymous panel routes its callbacks to the model. Opening a file migrates it and
		// closes the dialog, checking a file records it in the model, and the listed files come
		// from getMigrationFiles.
		if (fileChooser == null) {
			fileChooser = new FileChooserPanel() {

				@Override
				public void open(final StartPanelFile file) {
					model.migrate(file);
					close();
				}

				@Override
				public void check(final StartPanelFile file) {
					model.setChecked(file);
				}

				@Override
				public String getListTitle() {
					// Fills the title message's placeholder with the model's file count minus one;
					// for example, 5 files give "4".
					return Messages
							.getInstance()
							.getMessage(
									"_startPanel.peruebDialog.listTitle",
									new String[] { ""
											+ (model.getFileCount() - 1) });
				}

				@Override
				public StartPanelFile[] getFiles() {
					return model.getMigrationFiles();
				}

				@Override
				public Window getParentWindow() {
					return MigrateDialog.this;
				}

				@Override
				public boolean isMultiSelect() {
					// Single selection without check boxes, while migratability follows the model.
					return false;
				}

				@Override
				public boolean isCheckable() {
					return false;
				}

				@Override
				public boolean isMigratable() {
					return model.isMigrationAvailable();
				}
			};

			fileChooser.addPropertyChangeListener(new PropertyChangeListener() {

				@Override
				public void propertyChange(final PropertyChangeEvent event) {
					// Reacts only to checked-file changes: the checked-file button is enabled
					// exactly while the chooser has a checked file, and then the dialog repaints.
					if ("checkedFileChangedEvent".equals(event
							.getPropertyName())) {
						if (createFileChooser().isCheckedEmpty()) {
							createMigrateCheckedButton().setEnabled(false);
						} else {
							createMigrateCheckedButton().setEnabled(true);
						}
						repaint();
					}
				}
			});

			// Loads the file list once, after the callbacks and the listener are in place.
			fileChooser.reload();
		}
		return fileChooser;
	}
}
