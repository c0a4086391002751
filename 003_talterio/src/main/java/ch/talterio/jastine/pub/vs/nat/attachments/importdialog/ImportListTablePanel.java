package ch.talterio.jastine.pub.vs.nat.attachments.importdialog;

import ch.talterio.jastine.pub.vs.nat.attachments.api.ImportDocument;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.CheckBox;
import ch.talterio.jfw.gui.ComboBox;
import ch.talterio.jfw.gui.ScrollPane;
import ch.talterio.jfw.gui.TextLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JScrollBar;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;

/**
 * A Panel containing the import table and a dossier combo-box above it.
 */
public class ImportListTablePanel extends BasePanel {
	/** Just for debugging and tracing. */
	static final Logger LOG = Logger.getLogger("ImportListTablePanel");

	/** 
	 * The ImportListTable is a two column table:
	 * 	The first column is a tiny checkbox to import or not import an item.
	 * 	The second column is bigger and has two lines: The first with the filename, the second one with the current dossier list comma-separated.
	 * For both columns the model itself is the converter, the editor and the renderer are local classes.
	 */
	ch.talterio.jfw.gui.DataTable table = null;
	
	/**
	 * The vertical scrollbar of the scrollpane containing the table
	 */
	JScrollBar scrollBar = null;

	/**
	 * The dossier combo-box shown above the table.
	 */
	ComboBox dossierBox;
	
	/**
	 * Provides the dossier list used to resolve the dossier names.
	 */
	ImportDialogHook source;
	
	/**
	 * Creates a Component containing the Table and the combo-box.
	 * 
	 * @param model the converting model
	 * @param newSource provides the dossier list for the names of the dossiers.
	 */
	ImportListTablePanel(ImportTableModel model, ImportDialogHook newSource) {
		source = newSource;
		buildTable(model);
	}
	/**
	 * Replaces the model of the table, if the table exists.
	 * 
	 * @param model das model
	 */
	public void setModel(ImportTableModel model){
		if (table != null) {
			table.setModel(model);
		}
	}
	
	/**
	 * Creates the table.
	 * 
	 * @param model the converting model
	 */
	private void buildTable(ImportTableModel model) {		
		setLayout(new GridBagLayout());
		
		dossierBox = new ComboBox();
		
		TextLabel label = new TextLabel("cloud.dialog.dossiers");
		label.setBorder(new EmptyBorder(0,0,0,3));
		BasePanel buttonPanel = new BasePanel(new BorderLayout());
buttonPanel.add(label, BorderLayout.WEST);
buttonPanel.add(dossierBox, BorderLayout.CENTER);
buttonPanel.setBorder(new EmptyBorder(3,1,3,0));
		
		table = new ch.talterio.jfw.gui.DataTable(model);
		table.setShowGrid(false);
		table.setRowSelectionAllowed(true);
		table.setColumnSelectionAllowed(false);
		table.setSurrendersFocusOnKeystroke(true);
		table.getTableHeader().setReorderingAllowed(false);
		// Resizing is off so validate can set the second column width itself.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Row height 40 leaves room for the two text lines of the second column.
		table.setRowHeight(40);
        javax.swing.table.TableColumnModel tcm = table.getColumnModel();
        tcm.setColumnMargin(0);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    // Editor and renderer are bound to ImportDocument, matching the column class the model
	    // reports.
	    table.setDefaultEditor(ImportDocument.class, new CheckBoxCellEditor());
	    table.setDefaultRenderer(ImportDocument.class, new DossierCellRenderer());
	    		
		ScrollPane scroller = new ScrollPane();
		
		scroller.setPreferredSize(new Dimension(220, 400));
		scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// The scrollbar is always shown so its width is stable when validate subtracts it.
		scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		JViewport viewport = new JViewport();
		viewport.setView(table);
		scroller.setViewport(viewport);
		scrollBar = scroller.getVerticalScrollBar();
		
		BasePanel wrapper = new BasePanel(new BorderLayout());
		wrapper.add(buttonPanel, BorderLayout.NORTH);
		wrapper.add(scroller, BorderLayout.CENTER);
		
		GridBagConstraints appearance = new GridBagConstraints();
		appearance.anchor = GridBagConstraints.NORTHWEST;
		appearance.fill = GridBagConstraints.BOTH;
		appearance.weightx = 1.0;
		appearance.weighty = 1.0;
		add(wrapper ,appearance);
	}

	/**
	 * Validates the panel and returns the Table itself.
	 * 
	 * @return Returns the Table.
	 */
	ch.talterio.jfw.gui.DataTable getTable(){
		// Validating first brings the second column width up to date before the table is used.
		validate();
		return table;
	}
	
	/**
	 * Returns the combo-box itself.
	 * 
	 * @return Returns the box.
	 */
	ComboBox getDossierBox(){
		return dossierBox;
	}
	
	/**
	 * Validates everything sticked together.
	 * e.g. used for auto-resize the width of the second column. 
	 */
    @Override
    public void validate() {
    	if (table != null && table.getColumnModel() != null && table.getColumnModel().getColumn(0) != null) {

    		// set width of second column to the rest of the JScrollPane
    		if (this.getSize().getWidth() > 100) {
    			int scrollBarWidth = 0;

    			if (scrollBar != null) {
					scrollBarWidth = scrollBar.getWidth();
    			}
    			
    			// Example: a 300 pixel panel with a 40 pixel first column and 17 pixel scrollbar
    			// gives 300 - (40 + 3 + 17) = 240.
    			int width = this.getSize().width - (table.getColumnModel().getColumn(0).getWidth() + 3 + scrollBarWidth);
    			
    			table.getColumnModel().getColumn(1).setPreferredWidth(width);
    		} else {
    			table.getColumnModel().getColumn(1).setPreferredWidth(100);
    		}
    	}

    	super.validate();
    }

    /**
     * For editing Cells in the first column, a checkbox editor is needed.
     */
    private class CheckBoxCellEditor extends DefaultCellEditor {    	
		/**
		 * Default constructor
		 */
		public CheckBoxCellEditor() {
			super(new JCheckBox());
			// One click starts editing, so a single click toggles the import checkbox.
			this.setClickCountToStart(1);
		}

		/**
		 * Cell-editor. The checkbox of the first column changes the item's import-marker directly.
		 */
	    @Override
	    public  Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
	    	// The editor changes the document directly through the listener; the value from
	    	// getCellEditorValue is not what stores the choice.
	    	final ImportDocument item = (ImportDocument) value;

			Color bg = (isSelected) ? table.getSelectionBackground() : table.getBackground();
			Color fg = (isSelected) ? table.getSelectionForeground() : table.getForeground();
		    
		    // set display properties needed for first cell of each row
		    BasePanel component = new BasePanel(new BorderLayout());
		    component.setLayout(new BorderLayout());
			component.setOpaque(true);
			component.setBackground(bg);
		    
			// setup border like column separation border
			Border smallBorder = BorderFactory.createMatteBorder(0, 0, 1, 0, bg.darker());
			Border padding = BorderFactory.createEmptyBorder(0, 8, 0, 8);
			component.setBorder(BorderFactory.createCompoundBorder(smallBorder, padding));

		    if (column == 0) {
		    	CheckBox tempbox = new CheckBox("");
				tempbox.setBackground(bg);
		        tempbox.setAlignmentX(Component.LEFT_ALIGNMENT);
		        tempbox.setToolTipText(ch.talterio.jfw.Messages.getInstance().getString("cloud.dialog.import"));
		        tempbox.setSelected(item.isSelectedForImport());

				tempbox.addItemListener(new ItemListener() {
					@Override
					public void itemStateChanged(ItemEvent e) {
						if (e.getStateChange() == ItemEvent.SELECTED) {
							// Every state change is written to the document at once, before
							// editing stops.
							item.setSelectedForImport(true);
		    			} else {
		    				item.setSelectedForImport(false);
		    			}						
					}
				});

		        component.setLayout(new GridBagLayout());
		        component.add(tempbox, null);
		        return component;
			} else {
				// Column 1 is never editable in the model, so this branch only returns an empty
				// panel.
				return new BasePanel();
			}
	    }
    }
	
    /** A special renderer for the table model
     */
    private class DossierCellRenderer extends DefaultTableCellRenderer{
		/**
		 * Renders the import checkbox in the first column, and the filename, the dossier names from the
		 * attachment's dossier list and a warning icon in the second column.
		 */
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    	ImportDocument item = (ImportDocument) value;

			Color bg = (isSelected) ? table.getSelectionBackground() : table.getBackground();
			Color fg = (isSelected) ? table.getSelectionForeground() : table.getForeground();
		    
		    // set display properties needed for first cell of each row
		    BasePanel component = new BasePanel(new BorderLayout());
			component.setOpaque(true);
			component.setBackground(bg);
		    
			// setup border like column separation border
			Border smallBorder = BorderFactory.createMatteBorder(0, 0, 1, 0, bg.darker());
			Border padding = BorderFactory.createEmptyBorder(0, 8, 0, 8);
			component.setBorder(BorderFactory.createCompoundBorder(smallBorder, padding));

		    if (column == 0) {
		    	CheckBox tempbox = new CheckBox();
		    	tempbox.setBackground(bg);
				tempbox.setAlignmentX(Component.LEFT_ALIGNMENT);
		        tempbox.setToolTipText(ch.talterio.jfw.Messages.getInstance().getString("cloud.dialog.import"));
		        tempbox.setSelected(item.isSelectedForImport());

		        component.setLayout(new GridBagLayout());
		        component.add(tempbox, null);
			} else {
				TextLabel filename = new TextLabel("");
				TextLabel dossierlist = new TextLabel("");
				
				// Item may be null for the filename, but item.getDossierIds below has no such
				// check.
				if (item != null) {
					// A non-empty description is preferred over the file name as the row title.
					if (ch.talterio.jfw.util.StringUtils.isNotEmpty(item.getDescription())) {
						filename.setPlainText(item.getDescription());
					} else {
						filename.setPlainText(item.getFileName());
					}
				}

				String list = "";
				ch.talterio.jfw.codes.CodeTable dossiers = source.getDossiers();
				
				for (Iterator iterator = item.getDossierIds().iterator(); iterator.hasNext(); ) {
					String key = (String) iterator.next();

					
					try {
						// Ids that are integers but absent from the dossier list are skipped
						// without a warning.
						ch.talterio.jfw.codes.CodeEntry dossier = dossiers.getFromKey(Integer.parseInt(key));
						
						if (dossier != null) {
							// The separator only goes between names, e.g. "A, B", never before the
							// first.
							if (list.length() > 0) {
								list += ", ";
							}
							list += dossier.getName();
						}
					} catch (NumberFormatException e) {
						LOG.warn("Attachment " + filename.getText() + "has a Dossier-Id in it's dossier-list which is not an integer-value: " + key + " and will be ignored.");
					}
				}
				
				if (list.length() > 0) {
					// The prefix is only added when at least one dossier name was found.
					list = ch.talterio.jfw.Messages.getInstance().getString("cloud.dialog.dossiers") + " " + list;
				}
				dossierlist.setPlainText(list);
				
				// esthetics
				filename.setFont(filename.getFont().deriveFont(12.0f));
				filename.setForeground(fg);
				filename.setHorizontalAlignment(SwingConstants.LEFT);
				filename.setVerticalAlignment(SwingConstants.CENTER);
				component.add(filename, BorderLayout.CENTER);
				
				if (list.length() > 0) {
					dossierlist.setFont(dossierlist.getFont().deriveFont(10.0f));
					dossierlist.setForeground(fg);
					dossierlist.setBorder(new EmptyBorder(0, 0, 3, 0));
					dossierlist.setHorizontalAlignment(SwingConstants.LEFT);
					dossierlist.setVerticalAlignment(SwingConstants.CENTER);
					component.add(dossierlist, BorderLayout.SOUTH);
				}
				
				// default is not using any icons.
				ImageIcon warnIcon = null;

				// warn about items marked for import that have no dossier
				if ((item != null) && !item.hasDossier() && item.isSelectedForImport()) {
					warnIcon = new ImageIcon(ch.talterio.jfw.ImageLoader.getInstance().getImage("warning16p.png"));
				}

				// calculate the warning icon, if any
				TextLabel icon = (warnIcon == null) ? new TextLabel() : new TextLabel(warnIcon);

				icon.setPlainText("");
				// The icon cell keeps a fixed 21 pixel width, 16 for the icon plus 5 for the left
				// border, even with no icon, so titles line up.
				icon.setMinimumSize(new Dimension(16 + 5, 16));
				icon.setPreferredSize(new Dimension(16 + 5, 16));
				icon.setBorder(BorderFactory.createEmptyBorder(0,5,0,0));
				icon.setVerticalAlignment(SwingConstants.CENTER);
				component.add(icon, BorderLayout.EAST);
			}
		    
			return component;
		}
	}
}
