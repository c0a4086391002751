/*
 * Abstract Swing panel that shows a header, a footer with filter and selection controls, and a
 * scrollable list of crawl items supplied by a subclass. Subclasses provide the items, header
 * text, parent window and feature flags, and receive callbacks when an item is chosen or deleted.
 * refresh pulls the items from getFiles, gives them to the FileList, shows the footer only above a
 * size threshold, and restarts a StartPanelFileCrawler on the same array. Footer controls pass
 * filter text, an unfinished-only flag and check-all or clear commands into the FileList. Its
 * property-change events are routed back to the subclass hooks and re-published by the panel.
 */
package ch.talterio.jastine.startpanel;

import ch.talterio.jfw.gui.ActionButton;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.gui.CheckBox;
import ch.talterio.jfw.gui.ScrollPane;
import ch.talterio.jfw.gui.TextField;
import ch.talterio.jfw.widgets.LocalizedLabel;
import ch.talterio.jfw.gui.ContainerPanel;
import ch.talterio.jfw.gui.TextFieldUtil;
import ch.talterio.jfw.Localizer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import org.apache.log4j.Logger;

public abstract class AbstractStartPanelList extends ContainerPanel {
	
	static final Logger LOG = Logger.getLogger("jastine.gui.startPanel.JstAbstractStartPanelListPanel");
	private StartPanelFileCrawler listLoader;
	private LocalizedLabel headerLabel;
	private ContainerPanel footerPanel;
	private TextField searchField;
	private CheckBox hideAccomplishedBox;
	private ActionButton selectAllButton;
	private ActionButton deselectAllButton;
	private FileList<CrawlItem> fileList;
	private ScrollPane scrollPane;
	

	/**
	 * The footer is shown only when the list holds more items than this: with 5 items it stays
	 * hidden, with 6 it appears.
	 */
	public static final int COLLAPSE_THRESHOLD = 5;
	/**
	 * Property names matched against events coming from the file list; CHECKED_FILE_CHANGED_EVENT
	 * is also re-fired from this panel to its own listeners.
	 */
	public static final String FILE_SELECTED_EVENT = "fileSelectedEvent";
	public static final String DELETE_FILE_EVENT = "deleteFileEvent";
	public static final String CHECKED_FILE_CHANGED_EVENT = "checkedFileChangedEvent";
	
	/**
	 * The constructor calls the abstract getters (header text, flags, files, parent window) before
	 * a subclass's field initializers and constructor body run, so overrides must not depend on
	 * subclass state.
	 */
	public AbstractStartPanelList(){
		setLayout(new GridBagLayout());
		setOpaque(false);
		
		listLoader = new StartPanelFileCrawler(this);
		
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 1.0D;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.BOTH;

		// HEADER
		c.gridy = 0;
		c.insets = new Insets(0,0,20,0);
		add(getHeaderLabel(),c);

		// FOOTER
		c.gridy++;
		c.insets = new Insets(0,0,0,0);
		add(getFooterPanel(),c);

		// FILELIST
		c.gridy = 3;
		// Only the list row gets vertical weight, so it takes all extra height while the header
		// and footer keep their preferred heights; row 2 stays empty.
		c.weighty = 1.0D;
		scrollPane = new ScrollPane(getFileList());
		scrollPane.setBorder(BorderFactory.createMatteBorder(0, 0, 3, 0, Color.LIGHT_GRAY));
		add(scrollPane, c);
		scrollPane.setViewportView(getFileList());
	}
	
	/**
	 * Stops the crawler, fetches a fresh array from getFiles and gives it to the file list, then
	 * restarts the crawler on that same array; it also runs after every delete event from the
	 * list.
	 */
	public void refresh()
	{
		listLoader.stop();
		CrawlItem files[] = getFiles();
		getFileList().setFiles(files);
		
		// show the footer only for longer lists
		if (files.length > COLLAPSE_THRESHOLD) {
			getFooterPanel().setVisible(true);
		} else {
			getFooterPanel().setVisible(false);
		}
		
		listLoader.setItems(files);
		listLoader.start();
	}
	
	/**
	 * Only stops the crawler; the items shown in the list are left as they are.
	 */
	public void clearList() {
		listLoader.stop();
	}
	
	public boolean hasCheckedFiles() {
		return getFileList().isNoneChecked();
	}
	
	public CrawlItem[] getCheckedFiles() {
		return getFileList().getCheckedFiles();
	}

	private LocalizedLabel getHeaderLabel() {
		if (headerLabel == null) {
			headerLabel = new LocalizedLabel();
			headerLabel.setFont(headerLabel.getFont().deriveFont(16F));
			headerLabel.setOpaque(false);
			headerLabel.setLocalizedText(getHeaderText());
		}
		return headerLabel;
	}
	
	private ContainerPanel getFooterPanel() {
		if (footerPanel == null) {
			footerPanel = new ContainerPanel(new GridBagLayout());
			footerPanel.setOpaque(false);
			footerPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 3, 0, Color.LIGHT_GRAY));
			GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets(2,0,4,10);
			c.anchor = GridBagConstraints.WEST;
			// With neither optional control present, the search field's cell takes all the spare
			// width, so the field stays on the left.
			if (!hasSearchField() && !hasSelectionButtons()) {
				c.weightx = 1.0D;
			}
			c.gridx = 1;
			footerPanel.add(getSearchField(),c);
			if (hasSearchField()) {
				c.gridx = 2;
				c.weightx = 1.0D;
				// The checkbox column takes the spare width, which keeps the search field and the
				// checkbox on the left.
				footerPanel.add(getHideAccomplishedBox(), c);
			}
			if (hasSelectionButtons()) {
				c.gridx = 2;
				// Select-all takes the spare width but is anchored east, which pushes both buttons
				// to the right edge; deselect-all has no weight, so it sits at the end.
				c.anchor = GridBagConstraints.EAST;
				c.weightx = 1.0D;
				footerPanel.add(getSelectAllButton(), c);
				c.gridx = 3;
				c.weightx = 0D;
				footerPanel.add(getDeselectAllButton(), c);
			}
		}
		return footerPanel;
	}
	
	private ActionButton getSelectAllButton() {
		if (selectAllButton == null) {
			selectAllButton = new ActionButton(new AbstractAction("_startPanel.alleAusw") {
				@Override
				public void actionPerformed(ActionEvent e) {
					getFileList().checkAll();
				}
			});
			selectAllButton.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
			Map<TextAttribute, Object> attr = new HashMap<TextAttribute, Object>();
			attr.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
			selectAllButton.setFont(selectAllButton.getFont().deriveFont(attr));
		}
		return selectAllButton;
	}
	
	private ActionButton getDeselectAllButton() {
		if (deselectAllButton == null) {
			deselectAllButton = new ActionButton(new AbstractAction("_startPanel.alleAbw") {
				@Override
				public void actionPerformed(ActionEvent e) {
					getFileList().clearChecked();
				}
			});
			deselectAllButton.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
			Map<TextAttribute, Object> attr = new HashMap<TextAttribute, Object>();
			attr.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
			deselectAllButton.setFont(deselectAllButton.getFont().deriveFont(attr));
		}
		return deselectAllButton;
	}
	
	private TextField getSearchField() {
		if (searchField == null) {
			searchField = new SearchField();
			// Input is capped at 50 characters. Every insert, removal or attribute change passes
			// the whole current text to the list's filter, so the filter always matches what is in
			// the field.
			TextFieldUtil.setMaxLength(searchField, 50);
			searchField.getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void removeUpdate(DocumentEvent e) {
					updateFilter(e);
				}
				
				@Override
				public void insertUpdate(DocumentEvent e) {
					updateFilter(e);
				}
				
				@Override
				public void changedUpdate(DocumentEvent e) {
					updateFilter(e);
				}

				private void updateFilter(DocumentEvent e) {
					try {
						getFileList().setFilterText(e.getDocument().getText(0, e.getDocument().getLength()));
					} catch (BadLocationException e1) {
						e1.printStackTrace();
					}
				}
			});
		}
		return searchField;
	}

	private CheckBox getHideAccomplishedBox() {
		if (hideAccomplishedBox == null) {
			hideAccomplishedBox = new CheckBox("_startPanel.hideAccomplished");
			hideAccomplishedBox.setOpaque(false);
			hideAccomplishedBox.addChangeListener(new ChangeListener() {
				
				@Override
				public void stateChanged(ChangeEvent e) {
					getFileList().setUnfinishedOnly(hideAccomplishedBox.isSelected());
					// save filter state to application settings for the next session
					Settings.getInstance().setValue("startpanel.filterAccomplished", hideAccomplishedBox.isSelected());
				}
			});
			// set init state of accomplished-filter from former session
			if (Settings.getInstance().getBoolean("startpanel.filterAccomplished")) {
				hideAccomplishedBox.setSelected(true);
			}
		}
		return hideAccomplishedBox;
	}
	
	@SuppressWarnings("unchecked")
	private FileList<CrawlItem> getFileList() {
		if (fileList == null) {
			// Built from the subclass's initial files; refresh later replaces them through
			// setFiles.
			fileList = new FileList<CrawlItem>(getFiles(), getParentWindow(), isMultiSelect(), hasSelectionButtons());
			fileList.addPropertyChangeListener(new PropertyChangeListener() {
				
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					if (FILE_SELECTED_EVENT.equals(evt.getPropertyName())) {
						CrawlItem selectedFile = (CrawlItem)evt.getNewValue();
						// The crawler is stopped before the subclass handles the chosen item.
						clearList();
						onFileSelected(selectedFile);
					} else if (DELETE_FILE_EVENT.equals(evt.getPropertyName())) {
						CrawlItem deletedFile = (CrawlItem)evt.getNewValue();
						// The subclass handles the deletion first; refresh then reloads getFiles,
						// so the list and the crawler both see the updated set.
						onFileDeleted(deletedFile);
						refresh();
					} else if (CHECKED_FILE_CHANGED_EVENT.equals(evt.getPropertyName())) {
						// Select-all is enabled unless every item is checked, and deselect-all
						// unless none is; with some but not all items checked, both are enabled.
						if (!getFileList().isAllChecked()) {
							getSelectAllButton().setEnabled(true);
						} else {
							getSelectAllButton().setEnabled(false);
						}
						if (!getFileList().isNoneChecked()) {
							getDeselectAllButton().setEnabled(true);
						} else {
							getDeselectAllButton().setEnabled(false);
						}
						// Re-published with null old and new values. Component.firePropertyChange
						// only drops events whose old and new values are equal and non-null, so
						// this event always reaches listeners.
						firePropertyChange(CHECKED_FILE_CHANGED_EVENT, null, null);
					}
				}
			});
		}
		return fileList;
	}
	
	/**
	 * Hooks for subclasses: the item source, header text, dialog parent window and the flags that
	 * shape the footer and the list.
	 */
	public abstract void onFileSelected(CrawlItem filePath);
	public abstract void onFileDeleted(CrawlItem crawlItem);
	public abstract CrawlItem[] getFiles();
	public abstract String getHeaderText();
	public abstract Window getParentWindow();
	public abstract boolean hasSearchField();
	public abstract boolean isMultiSelect();
	public abstract boolean hasSelectionButtons();
	
	private class SearchField extends TextField {
	
		/**
		 * Stays null if loading fails; the error is logged and construction continues.
		 */
		BufferedImage icon;
		
		public SearchField() {
			try {
				icon = ImageIO.read(ResourceLoader.getInstance().getResource("magnifying_glass_o2_16.png"));
			} 
			catch (IOException e) {
				LOG.error("Could not load image for search TextField: ", e);
			}
			// Repainting on each focus change refreshes the hint drawn in paintComponent.
			addFocusListener(new FocusListener() {
				@Override
				public void focusLost(FocusEvent e) {
					repaint();
				}
				@Override
				public void focusGained(FocusEvent e) {
					repaint();
				}
			});
		}
		
		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			Graphics2D g2d = (Graphics2D) g;
			// The icon and the hint text are painted over the normal field painting only while the
			// document is empty.
			boolean hasText = (getDocument().getLength() > 0);
			if (!hasText) {
				g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				Color oldColor = g2d.getColor();
				Insets insets = getBorder().getBorderInsets(this);
				// The icon sits 3 px right of the left inset, and the hint starts at the left
				// inset plus 23, which is 4 px after the 16 px icon. For example, with a left
				// inset of 2 the icon spans x 5 to 21 and the text starts at x 25.
				g2d.drawImage(icon, insets.left + 3, insets.top - 1, 16, 16, null);
				g2d.setColor(Color.GRAY);
				g2d.setFont(getFont().deriveFont(12F));
				g2d.drawString(Localizer.getInstance().getString("_startPanel.searchHint"), 23 + insets.left, getHeight() - insets.bottom - 1);
				g2d.setColor(oldColor);
			}
		}
	}
}
