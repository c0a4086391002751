/*
 * Document-modal dialog that lists files from a MigrationModel and offers three ways to choose:
 * pick one entry, take the checked entries, or continue without a listed file. Every child widget
 * is built lazily by a create method that returns the same instance on later calls. Event handlers
 * therefore reach the shared list and buttons through these methods instead of through fields.
 * Each exit path reports the outcome to the model or clears the list before closing. The
 * checked-files button and the list's selection buttons appear only when the model has selection
 * enabled.
 */
package ch.talterio.jastine.startpanel;

import ch.talterio.jfw.gui.ActionButton;
import ch.talterio.jfw.Localization;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.gui.ContainerPanel;
import ch.talterio.jfw.swing.EditorHolder;
import ch.talterio.jfw.widgets.LocalizedLabel;
import ch.talterio.jfw.gui.WizardDialog;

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

public class MigrationStartDialog extends WizardDialog {
	/**
	 * Fixed preferred size in pixels, applied before pack.
	 */
	private static final int WIDTH = 740;
	private static final int HEIGHT = 535;

	private MigrationModel model;
	private ContainerPanel contentPanel;
	private LocalizedLabel titleLabel;
	private ActionButton furtherButton;
	private ActionButton checkedButton;
	private AbstractStartPanelList listPanel;

	public MigrationStartDialog(MigrationModel model, Window parent) {
		super(parent);

		this.model = model;

		setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		setPreferredSize(new Dimension(WIDTH, HEIGHT));
		setBorderWidth(16);
		// The content is added before initLayout and pack, so pack measures the finished panel.
		add(createContentPanel());
		initLayout();
		pack();

	}

	@Override
	public boolean onBack() {
		// clearList also runs on cancel and in both button actions, so the list is reset on every
		// exit except picking or deleting an entry.
		createListPanel().clearList();
		return super.onBack();
	}

	@Override
	public boolean onCancel() {
		createListPanel().clearList();
		return super.onCancel();
	}

	private ContainerPanel createContentPanel() {
		if (contentPanel == null) {
			contentPanel = new ContainerPanel(new GridBagLayout());
			contentPanel.setLayout(new GridBagLayout());
			setBackground(Color.white);
			contentPanel.setBackground(Color.WHITE);
			contentPanel.setBorder(BorderFactory.createEmptyBorder(20, 15, 15, 15));

			GridBagConstraints constraints = new GridBagConstraints();

			// Row 0 holds the title, spanning columns 1 and 2.
			constraints.gridy = 0;
			constraints.gridx = 1;
			constraints.gridwidth = 2;
			constraints.weightx = 1F;
			constraints.fill = GridBagConstraints.BOTH;
			constraints.anchor = GridBagConstraints.WEST;
			constraints.ipady = 5;

			contentPanel.add(createTitleLabel(), constraints);

			constraints.gridy = 1;
			constraints.insets = new Insets(20, 0, 0, 0);
			// weighty 1 lets the list row take all extra height; the button row resets it to 0.
			constraints.weighty = 1;
			contentPanel.add(createListPanel(), constraints);

			// With selection enabled, the checked button takes column 1 and the further button
			// column 2. Otherwise the further button sits alone in column 1.
			if (model.isSelectionEnabled()) {

				constraints.gridy = 2;
				constraints.gridwidth = 1;
				constraints.weightx = 1;
				constraints.weighty = 0;
				constraints.ipadx = 12;
				constraints.insets = new Insets(15, 0, 0, 8);
				contentPanel.add(createCheckedButton(), constraints);

				constraints.gridx = 2;
			} else {
				constraints.gridy = 2;
				constraints.gridwidth = 1;
				constraints.weightx = 1;
				constraints.weighty = 0;
				constraints.ipadx = 12;
			}
			// The 8-pixel left inset separates the further button from the checked button.
			constraints.insets = new Insets(15, 8, 0, 0);
			contentPanel.add(createFurtherButton(), constraints);
		}
		return contentPanel;
	}

	private LocalizedLabel createTitleLabel() {

		if (titleLabel == null) {
			titleLabel = new LocalizedLabel(new ImageIcon(ResourceLoader.getInstance().getResource("document_into_48.png")));

			titleLabel.setText("_startPanel.peruebDialog.title");
			titleLabel.setFont(titleLabel.getFont().deriveFont(16F));
			titleLabel.setHorizontalAlignment(SwingConstants.LEFT);
		}
		return titleLabel;
	}

	private ActionButton createFurtherButton() {
		if (furtherButton == null) {
			// Local classes turn a label key, tooltip key and icon into the action behind each
			// button.
			class FurtherAction extends EditorHolder {

				public FurtherAction() {
					super("_startPanel.peruebDialog.weiterePerueb", "_startPanel.peruebDialog.weiterePerueb", new ImageIcon(ResourceLoader.getInstance().getResource("folder_48.png")));
				}

				@Override
				protected void onAction(ActionEvent e) {
					createListPanel().clearList();
					// Continuing without a listed file hands null to selectFile.
					model.selectFile((CrawlItem) null);
					MigrationStartDialog.this.close();
				}
			}
			furtherButton = new ActionButton(new FurtherAction());

		}
		return furtherButton;
	}

	private ActionButton createCheckedButton() {
		if (checkedButton == null) {
			class CheckedAction extends EditorHolder {

				public CheckedAction() {

					super("_startPanel.peruebDialog.ausgewPerueb", "_startPanel.peruebDialog.ausgewPerueb", new ImageIcon(ResourceLoader.getInstance().getResource("document_into_48.png")));
				}

				@Override
				protected void onAction(ActionEvent e) {
					createListPanel().clearList();
					// The checked entries go to the model as a group through selectFiles, and then
					// the dialog closes.
					model.selectFiles(createListPanel().getCheckedFiles());
					MigrationStartDialog.this.close();
				}
			}
			checkedButton = new ActionButton(new CheckedAction());

		}

		return checkedButton;
	}

	@SuppressWarnings("serial")
	private AbstractStartPanelList createListPanel() {
		if (listPanel == null) {
			listPanel = new AbstractStartPanelList() {

				@Override
				public void onFileSelected(CrawlItem item) {
					// Picking an entry selects it and closes at once, while deleting an entry
					// leaves the dialog open.
					model.selectFile(item);
					MigrationStartDialog.this.close();

				}

				@Override
				public void onFileDeleted(CrawlItem item) {
					model.deleteFile(item);
				}

				@Override
				public String getHeaderText() {
					// The header shows the model's file count minus one; for example, 5 files
					// display as 4.
					return Localization.getInstance().getMessage("_startPanel.peruebDialog.listTitle", new String[] { "" + (model.getFileCount() - 1) });
				}

				@Override
				public CrawlItem[] getFiles() {
					return model.getFiles();
				}

				@Override
				public Window getParentWindow() {
					return MigrationStartDialog.this;
				}

				/**
				 * Hat ein Suchfeld
				 */
				@Override
				public boolean hasSearchField() {

					// No search field and single selection only; the selection buttons follow the
					// model's selection flag.
					return false;
				}

				@Override
				public boolean isMultiSelect() {

					return false;
				}

				@Override
				public boolean hasSelectionButtons() {

					return model.isSelectionEnabled();
				}

			};

			listPanel.addPropertyChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					// Only "checkedFileChangedEvent" is handled: it sets the checked button's
					// enabled state from hasCheckedFiles and repaints.
					if ("checkedFileChangedEvent".equals(evt.getPropertyName())) {
						if (createListPanel().hasCheckedFiles()) {
							createCheckedButton().setEnabled(false);
						} else {
							createCheckedButton().setEnabled(true);
						}
						repaint();
					}
				}
			});

			// refresh runs once, when the list panel is first built, after the listener is
			// registered.
			listPanel.refresh();
		}
		return listPanel;
	}

}
