/*
 * Shows an array of saved files as a hover-driven Swing list, filters it by name text and
 * completion state, and reports the user's choices to listeners as property change events. Moving
 * the mouse selects the row under the pointer. A press and release on the same row, or
 * Enter/Space, fires "fileSelectedEvent". A click near the left edge, or Alt+Enter, opens a modal
 * dialog with the file's name, folder, change date and completion state; its delete button fires
 * "deleteFileEvent" on the list. The selectedFile field carries the chosen file across selection
 * clearing and refiltering, and focus loss resets it.
 */
package ch.talterio.jastine.tableeditor.start;

import ch.talterio.jfw.Application;
import ch.talterio.jfw.Resources;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.BaseLabel;
import ch.talterio.jfw.gui.BaseList;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.FileLinkLabel;
import ch.talterio.jfw.tools.Tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FileList<V extends SavedFile> extends BaseList {

	private Window owner;
	/**
	 * Unfiltered source array; applyFilter derives the displayed data from it in both branches and
	 * never changes it.
	 */
	private V[] files;
	private boolean completedOnly = false;
	private String filterText;
	/**
	 * Last non-null value the list selected; it is what Enter, Space, Alt+Enter and the meta
	 * dialog act on, and only focus loss or a filter that hides it resets it to null.
	 */
	private V selectedFile;
	/**
	 * Selected index when the mouse button went down, or -1 when no press is pending; hover keeps
	 * moving the selection, so a drag to another row makes the release fire nothing.
	 */
	int pressedIndex = -1;
	private boolean allowDelete;

	@SuppressWarnings("unchecked")
	public FileList(V[] files, Window owner, boolean allowDelete) {
		this.owner = owner;
		this.files = files;
		this.allowDelete = allowDelete;
		setFont(getFont().deriveFont(14f));
		setBackground(Color.white);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		setCellRenderer(new CellRenderer());
		addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Only settled, non-null changes are copied, so clearSelection on mouse exit
				// leaves the remembered file in place.
				if (!e.getValueIsAdjusting() && getSelectedValue() != null && !getSelectedValue().equals(selectedFile)) {
					selectedFile = (V) getSelectedValue();
				}
			}
		});
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				if (selectedFile != null) {
					setSelectedValue(selectedFile, true);
				} else {
					// Without a remembered file, focus starts on the first row.
					setSelectedIndex(0);
				}
			}

			@Override
			public void focusLost(FocusEvent e) {
				// Dropping the remembered file too means keys do nothing after focus returns until
				// a row is selected again.
				clearSelection();
				selectedFile = null;
			}
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(final MouseEvent e) {
				if (e.getSource().equals(FileList.this)) {
					pressedIndex = getSelectedIndex();
				}
			}

			public void mouseReleased(final MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1) {
					if (e.getSource().equals(FileList.this)) {
						// a click on the info icon at the left edge opens the meta dialog
						Point point = e.getPoint();
						if (point != null && point.getX() < 16) {
							// The early return skips the selection event, so an icon click only
							// opens the dialog, and pressedIndex keeps its value.
							showMetaDialog();
							return;
						}
					}
					// Fires only when the selected row is still the one recorded at press time.
					if (e.getSource().equals(FileList.this) && getSelectedIndex() == pressedIndex && selectedFile != null) {
						firePropertyChange("fileSelectedEvent", null, selectedFile);
					}
					pressedIndex = -1;
				}
			}

			@Override
			public void mouseExited(MouseEvent e) {
				// Only the visible selection is cleared; selectedFile keeps the last hovered file.
				clearSelection();
			}

		});
		addMouseMotionListener(new MouseMotionAdapter() {

			@Override
			public void mouseMoved(final MouseEvent e) {
				if (e.getComponent() == FileList.this) {
					final Point p = e.getPoint();
					// Row height is averaged over the visible cells: rows 0 to 9 visible in 300
					// pixels give 30 per row, so y = 95 maps to row 3. With no visible cells
					// getCellBounds returns null, row stays -1 and nothing is selected; otherwise
					// the result is capped at the last visible index.
					final int visibleRows = (getLastVisibleIndex() - getFirstVisibleIndex()) + 1;
					int row = -1;
					final Rectangle bounds = getCellBounds(getFirstVisibleIndex(), getLastVisibleIndex());
					if (bounds != null) {
						row = (int) p.getY() / (bounds.height / visibleRows);
					}
					row = Math.min(row, getLastVisibleIndex());
					if (row != -1) {
						setSelectedIndex(row);
					}
				}
			}
		});
		addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				// Alt+Enter is tested first, so it opens the dialog without also firing the
				// selection event.
				if (e.isAltDown() && e.getKeyCode() == KeyEvent.VK_ENTER && selectedFile != null) {
					showMetaDialog();
				} else if ((e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) && selectedFile != null ) {
					firePropertyChange("fileSelectedEvent", null, selectedFile);
				}
			}
		});
	}

	public void applyFilter() {
		// With no text and completedOnly off, the full array is shown as is. Otherwise names are
		// matched as case-insensitive substrings, so filter "tab" keeps a file named "Table1".
		if (Tools.hasText(filterText) || completedOnly) {
			ArrayList<SavedFile> filteredFileList = new ArrayList<SavedFile>(files.length);
			for (SavedFile file : files) {
				if (!Tools.hasText(filterText) || file.getName().toLowerCase().contains(filterText.toLowerCase())) {
					// with completedOnly set, only the files that are not completed are listed
					if (completedOnly && !file.isCompleted()) {
						filteredFileList.add(file);
					} else if (!completedOnly) {
						filteredFileList.add(file);
					}
				}
			}
			// The remembered file is compared by identity and dropped if filtering hid it, so no
			// later key or dialog action can target a row that isn't shown.
			if (selectedFile != null) {
				boolean selectedFileIsInList = false;
				for (SavedFile file : filteredFileList) {
					if (selectedFile == file) {
						selectedFileIsInList = true;
						break;
					}
				}
				if (!selectedFileIsInList) {
					selectedFile = null;
				}
			}
			// The hand cursor marks clickable rows; an empty result falls back to the default
			// cursor.
			if (filteredFileList.size() > 0) {
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			} else {
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
			super.setListData(filteredFileList.toArray(new SavedFile[filteredFileList.size()]));
		} else {
			super.setListData(files);
		}
	}

	public void setFilterText(String filterText) {
		// Compared by reference, so an equal but distinct string still reapplies the filter, while
		// the same reference skips it.
		if (this.filterText != filterText) {
			this.filterText = filterText;
			applyFilter();
		}
	}

	public void setCompletedOnly(boolean completedOnly) {
		if (completedOnly != this.completedOnly) {
			this.completedOnly = completedOnly;
			applyFilter();
		}
	}

	public void showMetaDialog() {
		if (selectedFile != null) {
			new MetaDialog(selectedFile).showDialog();
		}
	}

	/**
	 * Replaces the source array and reapplies the current filters at once.
	 */
	public void setFiles(V[] files) {
		this.files = files;
		applyFilter();
	}

	public V[] getFiles() {
		return files;
	}

	/**
	 * Modal dialog created anew by each showMetaDialog call; it takes the outer list's owner as
	 * parent, and the outer allowDelete picks which of two button sets createButtons builds.
	 */
	private class MetaDialog extends BaseDialog {

		private SavedFile file;
		private BasePanel metaPanel;

		public MetaDialog(SavedFile file) {
			super((Window) owner);
			setModalityType(DEFAULT_MODALITY_TYPE);
			this.file = file;
			add(createMetaPanel());
			if (allowDelete) {
				setButtons(272);
			} else {
				setButtons(16);
			}
			createButtons();
			// First focus goes to the dialog's default focus component, not to the first child,
			// which is a caption label.
			setFocusTraversalPolicy(new ContainerOrderFocusTraversalPolicy() {

				@Override
				public Component getFirstComponent(Container aContainer) {
					return getDefaultFocusComponent();
				}
			});
			pack();
		}

		@Override
		public boolean onDelete() {
			// The event is fired on the FileList rather than the dialog, so listeners registered
			// on the list receive the file to delete; the dialog then closes itself.
			FileList.this.firePropertyChange("deleteFileEvent", null, file);
			setReturnValue(8);
			close();
			return true;
		}

		private BasePanel createMetaPanel() {
			// Built once per dialog and cached. It is a two-column grid of caption and value
			// labels, and rows 1 and 3 are painted a brighter shade of the dialog background to
			// stripe the rows.
			if (metaPanel == null) {
				metaPanel = new BasePanel(new GridBagLayout());

				GridBagConstraints gbc = new GridBagConstraints();
				gbc.insets = new Insets(3, 0, 3, 0);
				gbc.anchor = GridBagConstraints.WEST;
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.weightx = 1.0;

				Border border = BorderFactory.createEmptyBorder(5, 10, 5, 15);

				gbc.gridx = 0;
				gbc.gridy = 0;
				BaseLabel nameCaption = new BaseLabel("_startPanel.metaDialog.dateiname");
				nameCaption.setBorder(border);
				metaPanel.add(nameCaption, gbc);

				gbc.gridx = 1;
				gbc.gridy = 0;
				BaseLabel fileNameLabel = new BaseLabel();
				fileNameLabel.setRawText(file.getName());
				fileNameLabel.setBorder(border);
				metaPanel.add(fileNameLabel, gbc);

				gbc.gridx = 0;
				gbc.gridy = 1;
				BaseLabel pathCaption = new BaseLabel("_startPanel.metaDialog.path");
				pathCaption.setOpaque(true);
				pathCaption.setBackground(getBackground().brighter());
				pathCaption.setBorder(border);
				metaPanel.add(pathCaption, gbc);

				gbc.gridx = 1;
				gbc.gridy = 1;
				FileLinkLabel pathLabel = new FileLinkLabel(file.getParentFile().getAbsolutePath(), file.getParentFile());
				pathLabel.setOpaque(true);
				pathLabel.setBackground(getBackground().brighter());
				pathLabel.setBorder(border);
				metaPanel.add(pathLabel, gbc);

				gbc.gridx = 0;
				gbc.gridy = 2;
				BaseLabel dateCaption = new BaseLabel("_startPanel.metaDialog.dateChanged");
				dateCaption.setBorder(border);
				metaPanel.add(dateCaption, gbc);

				gbc.gridx = 1;
				gbc.gridy = 2;
				BaseLabel dateLabel = new BaseLabel();
				// The file's lastModified value is shown as day.month.year with 24-hour time.
				dateLabel.setRawText(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(file.lastModified()));
				dateLabel.setBorder(border);
				metaPanel.add(dateLabel, gbc);

				gbc.gridx = 0;
				gbc.gridy = 3;
				BaseLabel completedCaption = new BaseLabel();
				// Unlike the other captions, which pass their key to BaseLabel, this one resolves
				// the string itself and appends a colon.
				completedCaption.setRawText(Application.getInstance().getString("_startPanel.accomplished")+":");
				completedCaption.setOpaque(true);
				completedCaption.setBackground(getBackground().brighter());
				completedCaption.setBorder(border);
				metaPanel.add(completedCaption, gbc);

				gbc.gridx = 1;
				gbc.gridy = 3;
				BaseLabel completedLabel = new BaseLabel();
				if (file.isCompleted()) {
					completedLabel.setText("_startPanel.metaDialog.ja");
				} else {
					completedLabel.setText("_startPanel.metaDialog.nein");
				}
				completedLabel.setOpaque(true);
				completedLabel.setBackground(getBackground().brighter());
				completedLabel.setBorder(border);
				metaPanel.add(completedLabel, gbc);

			}
			return metaPanel;
		}

	}

	/**
	 * Builds a new FileCell on every call with no reuse, so each repaint creates fresh labels and
	 * icons; selected rows take the list's selection colors.
	 */
	private class CellRenderer<F extends SavedFile> implements ListCellRenderer<SavedFile> {

		@Override
		public Component getListCellRendererComponent(JList list, SavedFile value, int index, boolean isSelected, boolean cellHasFocus) {
			FileCell cell = new FileCell(value, isSelected);
			if (isSelected) {
				cell.setBackground(list.getSelectionBackground());
				cell.setForeground(list.getSelectionForeground());
			}
			return cell;
		}

	}

	/**
	 * One row: info icon, display name taking the spare width, and right-aligned status text, with
	 * a light gray line along the bottom.
	 */
	private class FileCell extends BasePanel {

		private SavedFile file;
		private boolean selected = false;
		private BaseLabel iconLabel;
		private BaseLabel nameLabel;
		private BaseLabel statusLabel;

		public FileCell(SavedFile file, boolean isSelected) {
			this.file = file;
			this.selected = isSelected;
			setBackground(Color.WHITE);
			setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
			setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.weightx = 0.0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(5, 2, 5, 4);
			gbc.ipady = 2;
			gbc.gridx = 1;
			add(getIconLabel(), gbc);
			gbc.weightx = 1.0;
			gbc.gridx = 2;
			add(getNameLabel(), gbc);
			gbc.gridx = 3;
			gbc.weightx = 0;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.insets = new Insets(5, 2, 5, 5);
			add(getStatusLabel(), gbc);
		}

		public BaseLabel getIconLabel() {
			if (iconLabel == null) {
				ImageIcon icon;
				// Selected rows use a second icon image that suits the selection background.
				if (selected) {
					icon = new ImageIcon(Resources.getInstance().getImageResource("information_o2_w_16.png"));
				} else {
					icon = new ImageIcon(Resources.getInstance().getImageResource("information_o2_16.png"));
				}
				iconLabel = new BaseLabel(icon);
				iconLabel.setRawText("");
			}
			return iconLabel;
		}

		public BaseLabel getNameLabel() {
			if (nameLabel == null) {
				nameLabel = new BaseLabel();
				nameLabel.setFont(FileList.this.getFont());
				nameLabel.setRawText(file.getDisplayName());
				if (selected) {
					nameLabel.setForeground(FileList.this.getSelectionForeground());
				}
			}
			return nameLabel;
		}

		public BaseLabel getStatusLabel() {
			if (statusLabel == null) {
				statusLabel = new BaseLabel();
				statusLabel.setHorizontalAlignment(SwingConstants.RIGHT);
				statusLabel.setFont(FileList.this.getFont());
				statusLabel.setForeground(Color.DARK_GRAY);
				// Completion wins over the loaded check: an uncompleted file shows "..." until it
				// is loaded, then nothing.
				if (file.isCompleted()) {
					statusLabel.setText("_startPanel.accomplished");
				} else if (!file.isLoaded()) {
					statusLabel.setRawText("...");
				} else {
					statusLabel.setRawText("");
				}
			}
			return statusLabel;
		}
	}

}
