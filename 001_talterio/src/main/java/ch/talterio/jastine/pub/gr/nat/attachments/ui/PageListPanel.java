/*
 * Shows the model's pages in a vertical, single-selection scrolling list. Changes the user makes
 * to the list selection are written to the model by a selection listener. syncSelection goes the
 * other way and moves the list to the model's selected index. A renderer builds each row from the
 * page's display name, a status icon, its description and its type name.
 */
package ch.talterio.jastine.pub.gr.nat.attachments.ui;

import ch.talterio.jastine.pub.gr.nat.attachments.model.AttachmentPage;
import ch.talterio.jastine.pub.gr.nat.attachments.model.PageListModel;
import ch.talterio.jfw.gui.ScrollPanel;
import ch.talterio.jfw.components.TextLabel;
import ch.talterio.jfw.components.BasePanel;
import ch.talterio.jfw.gui.ListBox;
import ch.talterio.jfw.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JViewport;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel welches die Liste aller geladenen PDF-Seiten enthält. die Seiten sind auswählbar und z.T. mit 
 * Kennzeichnung versehn, ob diese ein Beilagentyp und Bezeichnung zugewiesen wurde resp. gelöscht werden 
 * müssen
 * 
 *
 */

public class PageListPanel extends BasePanel{

	/**
	 * Source of the list items and the shared selected index; a list selection change also makes
	 * the model schedule a refresh of its view.
	 */
	private PageListModel pageModel;
	private ListBox pageList;
	

	/**
	 * buildLayout must run first, because syncSelection only acts once pageList exists.
	 */
	public PageListPanel(PageListModel pageModel){ 
		
		this.pageModel = pageModel;
		buildLayout();
		syncSelection();
	}
	

	/**
	 * Synchronisiert die Auswahl in der Liste mit der gewählten Seite im Model
	 */

	public void syncSelection() {
		
		// With nothing selected, the list takes the model's index. If the two indices still
		// differ, the list is set again and scrolled, so after this call both indices match.
		if(pageList != null){		
			//	Nichts ausgewählt? Auswahl des Models übernehmen
			if(pageList.getSelectedIndex() == -1)
				pageList.setSelectedIndex(pageModel.getSelectedIndex());
			// Auswahl stimmt nicht mit der Auswahl im Model überein
			if(pageList.getSelectedIndex() != pageModel.getSelectedIndex()){
				// Setting the list selection fires the listener added in buildLayout, which writes
				// the same index back into the model.
				pageList.setSelectedIndex(pageModel.getSelectedIndex());
	            // Scrolls the selected row into the viewport, which matters when the model's
	            // selection changed without the user clicking.
	            pageList.scrollRectToVisible(pageList.getCellBounds(pageList.getSelectedIndex(), pageList.getSelectedIndex()));
			}
		}
		
		repaint();
	}
	
	/**
	 * Layout der Seitenliste
	 */ 
	private void buildLayout() {
		
		setLayout(new BorderLayout());
		setOpaque(true);
	
		// Seitenliste
		pageList = new ListBox(pageModel);
		pageList.setOpaque(true);
	    pageList.setLayoutOrientation(JList.VERTICAL);
	    // Single selection ensures that getSelectedIndex stands for exactly one page.
	    pageList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    pageList.setCellRenderer(new PageCellRenderer());
	    pageList.setCursor(new Cursor(Cursor.HAND_CURSOR));
        pageList.setMaximumSize(new Dimension(250, 760));
        
	    ScrollPanel bb = new ScrollPanel(); 
	    bb.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	    // The vertical scrollbar is always shown, so the list width does not jump when the page
	    // count crosses the visible height.
	    bb.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
	    
	    pageList.setPreferredSize(new Dimension(this.getWidth() - 10, pageList.getPreferredSize().height)); 
	    JViewport viewport = new JViewport();
	    // The list sits in an explicit viewport, so the scroll panel scrolls it.
	    viewport.setView(pageList);
	    bb.setViewport(viewport);
	    
	    add(bb, BorderLayout.CENTER);
	    
	    pageList.addListSelectionListener(
		      new ListSelectionListener() {
		        public void valueChanged(ListSelectionEvent e) {
		            // Adjusting events are skipped, so a drag across rows forwards only the final
		            // index to the model instead of every intermediate one.
		            if (!e.getValueIsAdjusting() && e.getSource() instanceof ListBox) {
		                ListBox list = (ListBox)e.getSource(); 					
		            	pageModel.setSelectedIndex(list.getSelectedIndex());
		            }
		        }
		      });
	}

	/**
	 * Renderer für Liste, Formatierung der Listeneinträge
	 * 
	 *
	 */
	class PageCellRenderer implements ListCellRenderer<AttachmentPage> {
		
		/**
		 * A new cell panel is built on every call, so rows show the current page state without any
		 * cached components. The page number takes column 0 of row 0 and the icon column 1; the
		 * description and the type name each span both columns in rows 1 and 2.
		 */
		public Component getListCellRendererComponent(
	            JList<? extends AttachmentPage> list,
	            AttachmentPage page,
	            int index,
	            boolean isSelected,
	            boolean cellHasFocus) {
			
			Color bg;
			Color fg;
			
			if (isSelected) {
		        bg = list.getSelectionBackground();
		        fg = list.getSelectionForeground();
		    } else {
		        bg = list.getBackground();
		        fg = list.getForeground();
		    }
			
			BasePanel cell = new BasePanel(); 
			cell.setLayout(new GridBagLayout());
			cell.setOpaque(true);
			cell.setBackground(bg);
			
			// The darker shade draws a 1-pixel bottom line that separates the rows.
			Color darkerBG = bg.darker();
			
				// One constraints object is reused and changed between adds, so the order of the
				// assignments and the add calls decides where each label goes.
				GridBagConstraints constraints = new GridBagConstraints();
				constraints.anchor = GridBagConstraints.NORTHWEST;
				constraints.weightx = 1.0f;
				//Hintergrund und Rand der Zelle
				cell.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, darkerBG) , BorderFactory.createEmptyBorder(7, 5, 10, 5)));

				//Seitennummer
		        TextLabel page_number = new TextLabel("attachments.splitter.page");
		        // Shows the 1-based page number, e.g. pageIndex 0 appears as page 1.
		        page_number.setRawText(page.getDisplayName());
		        page_number.setFont(page_number.getFont().deriveFont(13f));
		        page_number.setForeground(fg);
		        page_number.setBorder(BorderFactory.createEmptyBorder());
		        page_number.setHorizontalAlignment(SwingConstants.LEFT);
		        
		        cell.add(page_number, constraints);

		        constraints.fill = GridBagConstraints.BOTH;
		        // The icon column does not grow horizontally, so the page-number column takes all
		        // extra width and the icon stays at the right edge.
		        constraints.weightx = 0.0f;
		        constraints.gridx = 1;              
		        
		        ImageIcon icon = null;
		        
		        // FOR_DELETION shows the delete icon and INCOMPLETE the warning icon; COMPLETE and
		        // UNDEFINED show none.
		        switch (page.getStatus()) {		   
		        case FOR_DELETION:
		        	icon  = new ImageIcon(ResourceManager.getInstance().getResource("delete_16p.png"));
					break;
				case INCOMPLETE:
		        	icon  = new ImageIcon(ResourceManager.getInstance().getResource("warning16.png"));
					break;
				}

				// An empty label still holds the fixed 21x16 slot, so rows with and without an
				// icon stay aligned.
				TextLabel status_icon = (icon != null ? new TextLabel(icon) : new TextLabel());
				status_icon.setRawText("");
				status_icon.setMinimumSize(new Dimension(21, 16));
				status_icon.setPreferredSize(new Dimension(21, 16));
				status_icon.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 3));
		        cell.add(status_icon, constraints);
		        
		        // BE Beschreibung
		        constraints.gridx = 0;    
		        constraints.gridy = 1;
		        constraints.gridwidth = 2;
		        constraints.weightx = 0.0f;
		        constraints.insets = new Insets(5, 0, 1, 0);
		        TextLabel attachmentDescription = new TextLabel();
		        // An unassigned page can have a null description; the row then stays blank.
		        attachmentDescription.setRawText(page.getDescription());
		        attachmentDescription.setForeground(fg);
		        cell.add(attachmentDescription, constraints);
		        
		        // BE Name
		        constraints.gridy = 2;
		        constraints.insets = new Insets(1, 0, 0, 0);
		        TextLabel typeName = new TextLabel();
		        typeName.setForeground(fg);
		        // getTypeName returns an empty string when the type id is not found in the code
		        // list, e.g. 0 for an unassigned page.
		        typeName.setRawText(page.getTypeName());
		        cell.add(typeName, constraints);

			return cell;
		}
	}

}
