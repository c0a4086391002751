/*
 * Shows an array of CrawlItem entries as a Swing list and reports user actions to listeners
 * through property change events: "fileSelectedEvent", "checkedFileChangedEvent" and
 * "deleteFileEvent". The pointer selects the row it hovers over. A click or Enter/Space on that
 * row fires the selection event, and a click on the row's icon or Alt+Enter opens MetaDialog. The
 * full array lives in files, while updateList puts a filtered copy (by name text and unfinished
 * state) into the list model and clears the checked set each time. The listeners share
 * selectedFile, which keeps the last hovered row even after the visible selection is cleared, and
 * pressedIndex, which pairs a mouse press with its release.
 */
package ch.talterio.jastine.startpanel;

import ch.talterio.jfw.Resources;
import ch.talterio.jfw.gui.CheckBox;
import ch.talterio.jfw.gui.ButtonDialog;
import ch.talterio.jfw.widgets.LocalizedLabel;
import ch.talterio.jfw.gui.ContainerPanel;
import ch.talterio.jfw.gui.FileLink;
import ch.talterio.jfw.gui.JfwList;
import ch.talterio.jfw.Translator;
import ch.talterio.jfw.util.StringUtil;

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
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FileList<V extends CrawlItem> extends JfwList 
{
	private Window parentWindow;
	/**
	 * Full unfiltered input; the list model only ever holds this array or a filtered copy of it
	 * made by updateList.
	 */
	private V[] files;
	private boolean unfinishedOnly=false; // Zeigt nur die angefangen Protokolle
	private String filterText;
	/**
	 * Last non-null selection; it survives clearSelection on mouse exit and is reset on focus loss
	 * or when a filter hides it.
	 */
	private V selectedFile;
	/**
	 * Stays null unless showCheckboxes is true; the click handler and FileRow.getCheckBox only use
	 * it in that case, and the other methods test for null.
	 */
	private HashSet<V> checkedFiles;
	int pressedIndex=-1; // gedrückte Zeile (Index), damit MouseReleased nur die aktuelle Zeile auswählt
	private boolean allowDelete;
	private boolean showCheckboxes;
	
	public FileList(V[] files, Window parentWindow, boolean allowDelete, final boolean showCheckboxes)
	{
		this.parentWindow=parentWindow;
		this.files=files;
		this.allowDelete=allowDelete;
		this.showCheckboxes=showCheckboxes;
		
		if (showCheckboxes==true)
		{
			checkedFiles=new HashSet<V>(files.length);
		}
	
		setFont(getFont().deriveFont(14f));
		setBackground(Color.white);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		setCellRenderer(new CellRenderer());
		
		/*** EventListeners ***/
		
		this.addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent e) 
			{
				if(!e.getValueIsAdjusting())
				{
					// A null selection, such as the one left by mouseExited, is ignored, so
					// selectedFile keeps pointing at the last hovered row.
					if(getSelectedValue()!=null && !getSelectedValue().equals(selectedFile))
					{
						selectedFile =(V)getSelectedValue();
					}	
				}
			}
		});
		
		this.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusGained(FocusEvent e) 
			{
				if(selectedFile!=null)
				{
					setSelectedValue(selectedFile, true);
				}
				else setSelectedIndex(0);
			}

			@Override
			public void focusLost(FocusEvent e) 
			{
				clearSelection();
				selectedFile=null;
			}
			
		});
		
		this.addMouseListener(new MouseAdapter() 
		{
			@Override
			public void mousePressed(MouseEvent e) 
			{
				if (e.getSource().equals(FileList.this))
				{
					// Because mouseMoved already selects the row under the pointer, this records
					// the pressed row for comparison on release.
					pressedIndex=getSelectedIndex();
				}
			}
			
			@Override
			public void mouseReleased(MouseEvent e)
			{	
				if(e.getButton()==MouseEvent.BUTTON1)
				{
					if (e.getSource().equals(FileList.this))
					{
						Point clickPoint = e.getPoint(); 
						if (showCheckboxes==true)
						{
							// The first 22 pixels hold the checkbox column; a click there toggles
							// the check instead of selecting.
							if (clickPoint!=null && clickPoint.getX()<22D)
							{
								int itemsPerCell=(getLastVisibleIndex()-getFirstVisibleIndex())+1;
								int clickedIndex=-1;
								
								Rectangle r= getCellBounds(getFirstVisibleIndex(),getLastVisibleIndex());
								if (r!=null)
								{
									// The row is found from the average height of the visible
									// rows; e.g. rows 0 to 9 visible in bounds 300 high give 30 px
									// per row, so y=95 gives row 3.
									clickedIndex=(int)clickPoint.getY()/(r.height/itemsPerCell);
								}
								
								// A click below the last row is clamped to the last visible row;
								// on an empty list both indexes are -1, so the result stays -1.
								clickedIndex=Math.min(clickedIndex,getLastVisibleIndex());
								
								// leere Liste: keine Zeile zum Abhaken
								if (clickedIndex!=-1)
								{
									V file=(V)getModel().getElementAt(clickedIndex);
									
									// Toggles the row's check and fires the old/new value pair, so
									// listeners can tell removal (file to null) from addition
									// (null to file).
									if (checkedFiles.contains(file))
									{
										checkedFiles.remove(file);
										FileList.this.firePropertyChange("checkedFileChangedEvent", file, null);
									}
									else
									{
										checkedFiles.add(file);
										FileList.this.firePropertyChange("checkedFileChangedEvent", null, file);
									}
								}
													
								revalidate();
								repaint();
								// Return so a checkbox click never also fires fileSelectedEvent.
								return;
							}
							else if(clickPoint!=null && clickPoint.getX()>=22D && clickPoint.getX()<46D)
							{
								showFileDialog();
								return;
							}
						}
						else
						{
							// Without checkboxes the icon is the first column, so its hit area
							// starts at 0.
							if(clickPoint!=null && clickPoint.getX()<16D)
							{
								showFileDialog();
								return;
							}
						}
	
						// Fires only when press and release hit the same row, so a drag from one
						// row to another selects nothing.
						if(getSelectedIndex()==pressedIndex && selectedFile!=null)
						{
							firePropertyChange("fileSelectedEvent",null,selectedFile);
						}
						pressedIndex=-1;
					}
				}
			}
			
			@Override
			public void mouseExited(MouseEvent e)
			{
				FileList.this.clearSelection();
			}
		});
		
		this.addMouseMotionListener(new MouseMotionAdapter() 
		{
			@Override
			public void mouseMoved(MouseEvent e)
			{
				//Wenn Maus über einem File: auswählen
				if(e.getComponent()==FileList.this)
				{
					Point p=e.getPoint();
					int itemsPerCell=(getLastVisibleIndex()-getFirstVisibleIndex())+1;
					// This local variable hides the pressedIndex field, so hovering never changes
					// the press/release pairing.
					int pressedIndex=-1;
					
					Rectangle r= getCellBounds(getFirstVisibleIndex(),getLastVisibleIndex());
					if (r!=null)
					{
						pressedIndex=(int)p.getY()/(r.height/itemsPerCell);
					}
					
					pressedIndex=Math.min(pressedIndex,getLastVisibleIndex());
					
					if(pressedIndex!=-1)
					{
						setSelectedIndex(pressedIndex);
					}
				}
			}
		});
		
		this.addKeyListener(new KeyAdapter() 
		{
			@Override
			public void keyPressed(KeyEvent e) 
			{
				// Checked before the plain Enter branch, since Alt+Enter would also match that
				// branch.
				if(e.isAltDown()&& e.getKeyCode()==KeyEvent.VK_ENTER && selectedFile!=null)
				{
					showFileDialog();
				}
				else if((e.getKeyCode()==KeyEvent.VK_ENTER || e.getKeyCode()==KeyEvent.VK_SPACE) && selectedFile!=null)
				{
					firePropertyChange("fileSelectedEvent",null,selectedFile);
				}
			}
		});
	}
	
	/** filtert und updated die Liste **/
	public void updateList()
	{	
		// With no text filter and no unfinished filter the original array is shown as it is, and
		// selectedFile is kept.
		if(!StringUtil.isNotEmpty(filterText)&& !unfinishedOnly)
		{
			super.setListData(files);
			
			if(checkedFiles!=null)
			{
				checkedFiles.clear();
				// Component.firePropertyChange still fires when both values are null, so this
				// tells listeners the whole checked set changed.
				firePropertyChange("checkedFileChangedEvent", null, null);
			}
		}
		else
		{
			ArrayList<CrawlItem> filtered=new ArrayList<CrawlItem>(files.length);
			
			for(CrawlItem file: files)
			{
				if(StringUtil.isNotEmpty(filterText))
				{
					// Case-insensitive substring match on getName, not on the display name; e.g.
					// filter "Prot" keeps "protokoll_1".
					if (file.getName().toLowerCase().contains(filterText.toLowerCase())==false)
					{
						continue;
					}
				}
				
				// Together with the next branch, an item is kept when the unfinished filter is
				// off, or when it is on and the item is not accomplished.
				if(unfinishedOnly && !file.isAccomplished())
				{
					filtered.add(file);
				}
				else if(!unfinishedOnly)
				{
					filtered.add(file);
				}
					
			}
			
			// wenn die gewählte Datei in der gefilterten Liste nicht mehr
			// vorhanden ist, wird sie wieder auf null gesetzt
			if(selectedFile!=null)
			{
				boolean selectedFileStillVisible=false;
				
				for(CrawlItem file:filtered)
				{
					// Compared by identity, since filtered holds the same objects as files.
					if(selectedFile==file)
					{
						selectedFileStillVisible=true;
						break;
					}
				}
				
				if(!selectedFileStillVisible)
				{
					selectedFile=null;
				}
			}
			
			// The hand cursor suggests rows to click, so an empty result switches to the default
			// cursor.
			if(filtered.size()>0)
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			else setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			
			super.setListData(filtered.toArray(new CrawlItem[filtered.size()]));
			
			// Checks are dropped on every refresh, so checkedFiles never holds rows the filter has
			// hidden.
			if(checkedFiles!=null)
			{
				checkedFiles.clear();
				firePropertyChange("checkedFileChangedEvent", null, null);
			}
		}
	}
	
	
	/**
	 * filtert nach Dateinamen
	 * @param newText
	 */
	public void setFilterText(String newText)
	{
		// References are compared, so a new String with the same text still runs updateList again.
		if(filterText!=newText)
		{
			filterText=newText;
			updateList();
		}
	}
	
	
	
	/**
	 * zeigt nur unfertige Protokolle
	 * @param enabled
	 */
	public void setUnfinishedOnly(boolean enabled)
	{
		if(enabled!=unfinishedOnly)
		{
			unfinishedOnly=enabled;
			updateList();
		}
	}
	
	/**
	 * Opens the info dialog for selectedFile and does nothing when no row is selected.
	 */
	public void showFileDialog()
	{
		if(selectedFile!=null)
			new MetaDialog(selectedFile).showDialog();
	}
	
	public void setFiles(V[] files)
	{
		this.files=files;
		updateList();
	}
	
	public V[] getFiles()
	{
		return files;
	}
	
	/**
	 * Creates an empty set when checkboxes are off, so callers get an empty array instead of a
	 * null check.
	 */
	public CrawlItem[] getCheckedFiles()
	{
		if(checkedFiles==null)
		{
			checkedFiles=new HashSet<V>(0);
		}
		
		return checkedFiles.toArray(new CrawlItem[checkedFiles.size()]);
	}
	
	public void clearChecked()
	{
		if(checkedFiles!=null)
		{
			checkedFiles.clear();
		}
		revalidate();
		repaint();
		
		firePropertyChange("checkedFileChangedEvent", null, null);
	}
	
	/**
	 * Only rows currently in the model are checked, so items hidden by the filter stay unchecked.
	 */
	public void checkAll()
	{
		if(checkedFiles!=null)
		{
			for (int i=0;i<getModel().getSize();++i)
			{
				V file=(V)getModel().getElementAt(i);
				checkedFiles.add(file);
			}			
		}
		revalidate();
		repaint();
		
		firePropertyChange("checkedFileChangedEvent", null, null);
	}
	
	/**
	 * False when checkboxes are off; with checkboxes on, an empty list counts as all checked.
	 */
	public boolean isAllChecked()
	{
		if(checkedFiles!=null)
		{
			for (int i=0;i<getModel().getSize();++i)
			{
				CrawlItem file=(CrawlItem)getModel().getElementAt(i);
				if (checkedFiles.contains(file)==false) return false;
			}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * True both when checkboxes are off and when the checked set is empty.
	 */
	public boolean isNoneChecked()
	{
		boolean noChecked=true;
		if(checkedFiles!=null)
		{
			if (checkedFiles.size()!=0)
			{
				return false;
			}
		}
		return noChecked;
	}
	
	private class CellRenderer implements ListCellRenderer<V> 
	{		
		@Override
		public Component getListCellRendererComponent(JList<? extends V> list, V value, int index, boolean isSelected, boolean hasFocus)
		{
			// A new row is built on every render call, so the checkbox and icon always reflect
			// checkedFiles and the selection at paint time; the checkbox itself gets no clicks,
			// which the list's mouse listener handles instead.
			FileRow fileRow=new FileRow(value, isSelected);
			
			if(isSelected)
			{
				fileRow.setBackground(list.getSelectionBackground());
				fileRow.setForeground(list.getSelectionForeground());
			}
		
			return fileRow;
		}
	}
	
	/**
	 * Row layout: optional checkbox in column 1, icon in 2, name in 3 taking all extra width
	 * (weightx 1), and right-aligned status in 4.
	 */
	private class FileRow extends ContainerPanel
	{
		private V file;
		private boolean selected=false;
		private CheckBox checkBox;
		private LocalizedLabel iconLabel;
		private LocalizedLabel nameLabel;
		private LocalizedLabel statusLabel;
		
		public FileRow(V file, boolean selected)
		{
			this.file=file;
			this.selected=selected;
			
			setBackground(Color.WHITE);
			setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
			setLayout(new GridBagLayout());
			
			GridBagConstraints c=new GridBagConstraints();
			c.weightx=0;
			c.fill=GridBagConstraints.HORIZONTAL;
			c.anchor=GridBagConstraints.WEST;
			c.insets=new Insets(5,2,5,4);
			c.ipady=2;
			
			if (showCheckboxes)
			{
				c.gridx=1;
				// Wider insets around the checkbox make the click zone tested in mouseReleased
				// (under 22 px, icon up to 46 px) line up with the painted columns.
				c.insets=new Insets(5,4,5,7);
				add(getCheckBox(),c);
			}

			c.gridx=2;
			add(getIconLabel(),c);
			c.gridx=3;
			c.weightx=1;
			add(getNameLabel(),c);
			c.gridx=4;
			c.weightx=0;
			c.anchor=GridBagConstraints.EAST;
			c.insets=new Insets(5,2,5,5);
			add(getStatusLabel(),c);
		}
		
		public CheckBox getCheckBox()
		{
			if(checkBox==null)
			{
				checkBox=new CheckBox();
				
				// checkedFiles is non-null here because this is only called when showCheckboxes is
				// true.
				if (checkedFiles.contains(file))
				{
					checkBox.setSelected(true);
				}
			}
			return checkBox;
		}
		
		public LocalizedLabel getIconLabel()
		{
			if(iconLabel==null)
			{
				ImageIcon icon;
				// A separate white icon is used on the selection background.
				if(selected)
					icon=new ImageIcon(Resources.instance().getResource("information_o2_w_16.png"));
				else icon=new ImageIcon(Resources.instance().getResource("information_o2_16.png"));
				
				iconLabel=new LocalizedLabel(icon);
				iconLabel.setPlainText("");
			}
			return iconLabel;
		}
		
		public LocalizedLabel getNameLabel()
		{
			if(nameLabel==null)
			{
				nameLabel=new LocalizedLabel();
				nameLabel.setFont(FileList.this.getFont());
				nameLabel.setPlainText(file.getDisplayName());
				
				if(selected)
				{
					nameLabel.setForeground(FileList.this.getSelectionForeground());
				}
			}
			return nameLabel;
		}
		
		public LocalizedLabel getStatusLabel()
		{
			if(statusLabel==null)
			{
				statusLabel=new LocalizedLabel();
				statusLabel.setHorizontalAlignment(SwingConstants.RIGHT);
				statusLabel.setFont(FileList.this.getFont());
				statusLabel.setForeground(Color.DARK_GRAY);
				// Accomplished items show the same key that MetaDialog passes to
				// Translator.translate, unloaded items show "...", and everything else shows empty
				// text.
				if(file.isAccomplished())
				{
					statusLabel.setText("_startPanel.accomplished");
				}
				else if (file.isLoaded()==false)
				{
					statusLabel.setPlainText("...");
				}
				else
				{
					statusLabel.setPlainText("");
				}
			}
			return statusLabel;
		}
	}
	
	/**
	 * Modal dialog listing one item's name, a link to its parent folder, its modification time and
	 * its accomplished state, with a Delete button only when allowDelete is set.
	 */
	private class MetaDialog extends ButtonDialog
	{
		private CrawlItem file;
		private ContainerPanel infoPanel;
		
		public MetaDialog(CrawlItem file) 
		{
			super(FileList.this.parentWindow);
			setModalityType(DEFAULT_MODALITY_TYPE);
			this.file=file;
			add(createInfoPanel());
			if(allowDelete)
			{
				setButtons(BACK + DELETE);
			}
			else
			{
				setButtons(BACK);
			}
			buildButtonPanel();
			
			 setFocusTraversalPolicy(new ContainerOrderFocusTraversalPolicy()
			 {
				 @Override
				public Component getFirstComponent(Container container) {
					// Initial keyboard focus goes to the component ButtonDialog names as first,
					// not to the first info label.
					return getFirstFocusComponent();
				}
			 });
			
			pack();
		}
		
		@Override
		public boolean onDelete() 
		{
			// The dialog only reports the deletion; listeners of the list must remove the item and
			// call setFiles.
			FileList.this.firePropertyChange("deleteFileEvent", null, file);
			setReturnValue(8);
			close();
			return true;
		}
		
		private ContainerPanel createInfoPanel()
		{
			
			// Built once per dialog; later calls return the same panel.
			if(infoPanel==null)
			{
				infoPanel=new ContainerPanel(new GridBagLayout());
				GridBagConstraints c=new GridBagConstraints();
				c.insets=new Insets(3,0,3,0);
				c.anchor=GridBagConstraints.WEST;
				c.fill=GridBagConstraints.HORIZONTAL;
				c.weightx=1;
				
				Border border=BorderFactory.createEmptyBorder(5, 10, 5, 15);
				
				c.gridx=0; c.gridy=0;
				LocalizedLabel label=new LocalizedLabel("_startPanel.metaDialog.dateiname");
				label.setBorder(border);
				infoPanel.add(label,c);
				
				c.gridx=1; c.gridy=0;
				label=new LocalizedLabel();
				label.setPlainText(file.getName());
				label.setBorder(border);
				infoPanel.add(label,c);
				
				c.gridx=0; c.gridy=1;
				label=new LocalizedLabel("_startPanel.metaDialog.path");
				label.setOpaque(true);
				// Rows 1 and 3 get a brighter opaque background, giving the table alternating
				// stripes.
				label.setBackground(getBackground().brighter());
				label.setBorder(border);
				infoPanel.add(label,c);
				
				c.gridx=1; c.gridy=1;
				FileLink link=new FileLink(file.getParentFile().getAbsolutePath(), file.getParentFile());
				link.setOpaque(true);
				link.setBackground(getBackground().brighter());
				link.setBorder(border);
				infoPanel.add(link,c);
				
				c.gridx=0; c.gridy=2;
				label=new LocalizedLabel("_startPanel.metaDialog.dateChanged");
				label.setBorder(border);
				infoPanel.add(label,c);
				
				c.gridx=1; c.gridy=2;
				label=new LocalizedLabel();
				// Pattern is day.month.year followed by 24-hour time with seconds.
				SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
				label.setPlainText(formatter.format(file.lastModified()));
				label.setBorder(border);
				infoPanel.add(label,c);
				
				c.gridx=0; c.gridy=3;
				label=new LocalizedLabel();
				// Reuses the status key from the list row and adds a colon so it matches the other
				// caption labels.
				label.setPlainText(Translator.getInstance().translate("_startPanel.accomplished")+":");
				label.setOpaque(true);
				label.setBackground(getBackground().brighter());
				label.setBorder(border);
				infoPanel.add(label,c);
				
				c.gridx=1; c.gridy=3;
				label=new LocalizedLabel();
				if(file.isAccomplished())
					label.setText("_startPanel.metaDialog.ja");
				else label.setText("_startPanel.metaDialog.nein");
				label.setOpaque(true);
				label.setBackground(getBackground().brighter());
				label.setBorder(border);
				infoPanel.add(label,c);
			}
			return infoPanel;
		}
	}
}
