package ch.talterio.jastine.K;

import ch.talterio.jastine.E.BA;
import ch.talterio.jastine.E.G;
import ch.talterio.jastine.E.s;
import ch.talterio.jastine.L_2;
import ch.talterio.jastine.O_2;
import ch.talterio.jfw.P.AA;
import ch.talterio.jfw.P.BB;
import ch.talterio.jfw.P.E;
import ch.talterio.jfw.P.IB;
import ch.talterio.jfw.P.KA;
import ch.talterio.jfw.P.SA;
import ch.talterio.jfw.P.UB;
import ch.talterio.jfw.P.pA;
import ch.talterio.jfw.P_2;
import ch.talterio.jfw.U.C;

import java.awt.AWTEvent;
import java.awt.AWTKeyStroke;
import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.text.JTextComponent;

/**
 * Der TableEditDialog verwaltet und visualisiert ein Tabellenmodell in einem PopupDialog.
 */
@SuppressWarnings("serial")
public class TableEditDialog extends SA {

	// ************************************************************************************
	// * Attributes
	// ************************************************************************************

	// Konstanten
	private static final boolean FALSE_FLAG = false;
	private static final boolean TRUE_FLAG = true;
	public static final int UNSET = -1;

	// Tabelle
	private G headerModel;				// Model für den RowHeader
	private G model;						// Model, das der Dialog visualisiert
	private M listener;					// Listener
	
	// Oberfläche
	private UB mainPanel = new UB();
	private UB buttonPanel = new UB();
	private E_2 frozenTable = null;		// Eingefrorene Spalte der Table
	private E_2 table = null;				// Table
	private BB frozenScroll;
	private BB tableScroll;
	private UB topPanel = new UB();
	private UB bottomPanel = new UB();
	private IB insertButton = null;		// Erster Button
	private JComponent viewComponent;		// Wird bei Bedarf erzeugt
	
	// Actions
	private KA insertAction = null;
	private KA deleteAction = null;
	private KA moveUpAction = null;
	private KA moveDownAction = null;
	
	// top & bottom
	private ch.talterio.jastine.E.i topSpec = null;
	private s topState = null;
	private M topRenderer;
	private int topStyle;
	private int topAlign;
	private ch.talterio.jastine.E.i bottomSpec = null;
	private s bottomState = null;
	private M bottomRenderer;
	private int bottomStyle;
	private int bottomAlign;
	
	// *** TableSize ***
	private int fixedHeight = UNSET;
	private ch.talterio.jastine.E.K rowType;
	
	// *** Others ***
	private JComponent downButton;
	private JComponent firstFocus;
	
	// *** Events ***
	private InputMap tableInputMap;
	private ActionMap tableActionMap;
	private InputMap frozenInputMap;
	private ActionMap frozenActionMap;
	private InputMap originalTableInputMap;
	private ActionMap originalTableActionMap;
	private InputMap originalFrozenInputMap;
	private ActionMap originalFrozenActionMap;
	
	// *** Info ***
	private BA info;
	private int rowHeight;
	private TableEditDialog dialog;
	

	
	// ************************************************************************************
	// * Constructors
	// ************************************************************************************
	
	/**
	 * Erzeugt einen Dialog zur Bearbeitung einer Tabelle.
	 *
     * @param java.awt.Frame         				frame
     * @param ch.talterio.jastine.E.G          model
     * @param ch.talterio.jastine.K.M        			listener
     * @param java.lang.String       				title
	 */
	public TableEditDialog(Frame frame, G model, M listener, String title) {
    	this(frame, model, listener, title, null, 0, 0, null, 0, 2);
    }
    
    /**
     * Erzeugt einen Dialog zur Bearbeitung einer Tabelle.
     *
	 * @param java.awt.Dialog        				dialog
	 * @param ch.talterio.jastine.E.G          model
	 * @param ch.talterio.jastine.K.M        			listener
	 * @param java.lang.String       				title
	 */
	public TableEditDialog(Dialog dialog, G model, M listener, String title) {
	    this(dialog, model, listener, title, null, 0, 0, null, 0, 2);
    }
    
    /**
     * Erzeugt einen Dialog zur Bearbeitung einer Tabelle.
     *
	 * @param java.awt.Dialog        				dialog
	 * @param ch.talterio.jastine.E.G          model
	 * @param ch.talterio.jastine.K.M        			listener
	 * @param java.lang.String       				title
	 */
	public TableEditDialog(Dialog dialog, G model, M listener, String title, int topStyle, int topAlign) {
	    this(dialog, model, listener, title, null, 0, 0, null, 0, 2);
    }

	/**
	 * Erzeugt einen Dialog zur Bearbeitung einer Tabelle.
     *
     * @param java.awt.Dialog        				dialog
     * @param ch.talterio.jastine.E.G          model
     * @param ch.talterio.jastine.K.M        			listener
     * @param java.lang.String       				title
     * @param java.lang.String 						topKey
     * @param int 									topStyle
     * @param int 									topAlign
     * @param java.lang.String 						bottomKey
     * @param int 									bottomStyle
     * @param int 									bottomAlign
     */
    public TableEditDialog(Dialog dialog, G model, M listener, String title, String topKey, int topStyle, int topAlign, String bottomKey, int bottomStyle, int bottomAlign) {
    	this (dialog, model, listener, title, topKey, topStyle, topAlign, bottomKey, bottomStyle, bottomAlign, -1);
    }

    /**
     * Erzeugt einen Dialog zur Bearbeitung einer Tabelle.
     *
     * @param java.awt.Dialog        				dialog
     * @param ch.talterio.jastine.E.G          model
     * @param ch.talterio.jastine.K.M        			listener
     * @param java.lang.String       				title
     * @param java.lang.String 						topKey
     * @param int 									topStyle
     * @param int 									topAlign
     * @param java.lang.String 						bottomKey
     * @param int 									bottomStyle
     * @param int 									bottomAlign
     * @param int 									fixedHeight Die fixe Höhe für die Komponente
     */
    public TableEditDialog(Dialog dialog, G model, M listener, String title, String topKey, int topStyle, int topAlign, String bottomKey, int bottomStyle, int bottomAlign, int fixedHeight) {
    	this (dialog, model, listener, title, topKey, topStyle, topAlign, bottomKey, bottomStyle, bottomAlign, fixedHeight, UNSET, UNSET);
    }

    /**
     * Erzeugt einen Dialog zur Bearbeitung einer Tabelle.
     *
     * @param java.awt.Dialog        				dialog
     * @param ch.talterio.jastine.E.G          model
     * @param ch.talterio.jastine.K.M        			listener
     * @param java.lang.String       				title
     * @param java.lang.String 						topKey
     * @param int 									topStyle
     * @param int 									topAlign
     * @param java.lang.String 						bottomKey
     * @param int 									bottomStyle
     * @param int 									bottomAlign
     * @param int 									fixedHeight Die fixe Höhe für die Komponente
     * @param int 									focusColumn Column Index of Cell to Focus
     * @param int 									focusRow Row Index of Cell to Focus
     */
    public TableEditDialog(Dialog dialog, G model, M listener, String title, String topKey, int topStyle, int topAlign, String bottomKey, int bottomStyle, int bottomAlign, int fixedHeight, int focusColumn, int focusRow) {
    	super(dialog, title, TRUE_FLAG);
    	
        C.A(FALSE_FLAG);
        
    	configure(model, listener, title, topKey, topStyle, topAlign, bottomKey, bottomStyle, bottomAlign, fixedHeight, focusColumn, focusRow);
    }
    
    /**
     * Erzeugt einen Dialog zur Bearbeitung einer Tabelle.
     *
	 * @param java.awt.Frame         				frame
	 * @param ch.talterio.jastine.E.G          model
	 * @param ch.talterio.jastine.K.M        			listener
	 * @param java.lang.String 						title
     * @param java.lang.String 						topKey
     * @param int 									topStyle
     * @param int 									topAlign
     * @param java.lang.String 						bottomKey
     * @param int 									bottomStyle
     * @param int 									bottomAlign
	 */
	public TableEditDialog(Frame frame, G model, M listener, String title, String topKey, int topStyle, int topAlign, String bottomKey, int bottomStyle, int bottomAlign) {
	    this (frame, model, listener, title, topKey, topStyle, topAlign, bottomKey, bottomStyle, bottomAlign, -1);
    }
	
	/**
     * Erzeugt einen Dialog zur Bearbeitung einer Tabelle.
     *
	 * @param java.awt.Frame         				frame
	 * @param ch.talterio.jastine.E.G          model
	 * @param ch.talterio.jastine.K.M        			listener
	 * @param java.lang.String 						title
     * @param java.lang.String 						topKey
     * @param int 									topStyle
     * @param int 									topAlign
     * @param java.lang.String 						bottomKey
     * @param int 									bottomStyle
     * @param int 									bottomAlign
     * @param int 									fixedHeight Die fixe Höhe für die Komponente
	 */
	public TableEditDialog(Frame frame, G model, M listener, String title, String topKey, int topStyle, int topAlign, String bottomKey, int bottomStyle, int bottomAlign, int fixedHeight) {
	    this (frame, model, listener, title, topKey, topStyle, topAlign, bottomKey, bottomStyle, bottomAlign, fixedHeight, UNSET, UNSET);
    }
	
	/**
     * Erzeugt einen Dialog zur Bearbeitung einer Tabelle.
     *
	 * @param java.awt.Frame         				frame
	 * @param ch.talterio.jastine.E.G          model
	 * @param ch.talterio.jastine.K.M        			listener
	 * @param java.lang.String 						title
     * @param java.lang.String 						topKey
     * @param int 									topStyle
     * @param int 									topAlign
     * @param java.lang.String 						bottomKey
     * @param int 									bottomStyle
     * @param int 									bottomAlign
     * @param int 									fixedHeight Die fixe Höhe für die Komponente
     * @param int 									focusColumn Column Index of Cell to Focus
     * @param int 									focusRow Row Index of Cell to Focus
	 */
	public TableEditDialog(Frame frame, G model, M listener, String title, String topKey, int topStyle, int topAlign, String bottomKey, int bottomStyle, int bottomAlign, int fixedHeight, int focusColumn, int focusRow) {
	    super(frame, title, TRUE_FLAG);
	    
	    configure(model, listener, title, topKey, topStyle, topAlign, bottomKey, bottomStyle, bottomAlign, fixedHeight, focusColumn, focusRow);
    }
    
    /**
	 * Konfiguriert die Dialogparameter.
	 *
	 * @param ch.talterio.jastine.E.G          model
	 * @param ch.talterio.jastine.K.M        			listener
	 * @param java.lang.String 						title
     * @param java.lang.String 						topKey
     * @param int 									topStyle
     * @param int 									topAlign
     * @param java.lang.String 						bottomKey
     * @param int 									bottomStyle
     * @param int 									bottomAlign
     * @param int 									fixedHeight Die fixe Höhe für die Komponente
     * @param int 									focusColumn Column Index of Cell to Focus
     * @param int 									focusRow Row Index of Cell to Focus
	 */
	private void configure(G model, M listener, String title, String topKey, int topStyle, int topAlign, String bottomKey, int bottomStyle, int bottomAlign, int fixedHeight, int focusColumn, int focusRow) {
    	dialog = this;
    	this.model = model;
    	this.fixedHeight = fixedHeight;
		this.listener = listener;
    	info = L_2.ㆍ().丌().A(this.model);
    	
    	if (this.model.ġ() instanceof ch.talterio.jastine.E.g) {
    		rowType = this.model.ġ();
    	} else {
    		rowType = this.listener.Â().M();
    	}
    	
    	//Titel setzen falls dieser nicht angegeben ist.
    	if (title == null) {
    		setTitle(info.S());
    	}

    	setResizable(TRUE_FLAG);

		Á(33);
		firstFocus = ప();

		if (topKey != null) {
			// Zusätzliche Spezifikation laden.
			topSpec = L_2.ㆍ().丌().C(topKey);
			this.topStyle = topStyle;
	    	this.topAlign = topAlign;
		}
    	
    	if (bottomKey != null) {
    		// Zusätzliche Spezifikation laden.
    		bottomSpec = L_2.ㆍ().丌().C(bottomKey);
    		this.bottomStyle = bottomStyle;
	    	this.bottomAlign = bottomAlign;
    	}
    	
    	// Components initialisieren
        initComponents();
        pack();
        
        // Nur maximal 100% der Breite verwenden
        Dimension dimScreen = Toolkit.getDefaultToolkit().getScreenSize();
        if (getSize().getWidth() > dimScreen.getWidth()) {
        	setSize((int) dimScreen.getWidth(), ((int) getSize().height));
        }

    	focusCell(focusColumn, focusRow);
    }
		
	/**
     * Fängt Mausklicks ausserhalb der Tabelle ab. Kann die laufende Bearbeitung nicht abgeschlossen
     * werden, wird das Ereignis konsumiert.
	 *
	 * @param java.awt.Component 	widget
	 * @param java.awt.AWTEvent 	event
	 */
	protected void A(Component widget, AWTEvent event) {
    	// Clicks are checked in screen coordinates: the event point is taken relative to the
    	// dialog and shifted by the dialog's screen location, assuming the event is reported
    	// against the dialog.
    	if (event instanceof java.awt.event.MouseEvent) {
    		java.awt.event.MouseEvent me = (java.awt.event.MouseEvent) event;

			// Absolute Maus Location ermitteln
			Point pointMouse = me.getPoint();
			Point pointPane = dialog.getLocationOnScreen();
			pointMouse = new Point(pointPane.x + pointMouse.x, pointPane.y + pointMouse.y);
			
			// Grösse der Table ermitteln
			Point pointTable = getTableContainer().getLocationOnScreen();
			Rectangle rectTable = new Rectangle(pointTable.x, pointTable.y, getTableContainer().getWidth(), getTableContainer().getHeight());
			
			if (frozenScroll != null) {
				// Abfragen, ob die Updates fehlerfrei waren
    			Point pointFrozenTable = frozenScroll.getLocationOnScreen();
    			Rectangle rectFrozenTable = new Rectangle(pointFrozenTable.x, pointFrozenTable.y, frozenScroll.getWidth(), frozenScroll.getHeight());
    			Point pointTableTable = tableScroll.getLocationOnScreen();
    			Rectangle rectTableTable = new Rectangle(pointTableTable.x, pointTableTable.y, tableScroll.getWidth(), tableScroll.getHeight());

    			// With two tables, clicking into one while the other is editing first commits that
    			// edit; if the editor rejects its value, the click is consumed so the invalid cell
    			// keeps focus.
    			if (me.getClickCount() > 0 &&
    					((rectFrozenTable.contains(pointMouse) && table.isEditing()) ||
    							(rectTableTable.contains(pointMouse) && frozenTable.isEditing()))) {
    				if (!commitEdits()) {
    					((java.awt.event.MouseEvent) event).consume();
    					return;
			
    				}
    			}
			}

			// Nachschauen ob das Ereignis innerhalb der Table liegt
			if (!rectTable.contains(pointMouse)) {
    	   		// Outside the table area, only clicks on focusable non-panel components of the
    	   		// dialog force a commit; clicks on bare panels pass through without ending the
    	   		// edit.
    	   		if (widget == dialog) {
	   				if (me.getClickCount() > 0) {
	    	   			Component component = SwingUtilities.getDeepestComponentAt(widget, me.getPoint().x, me.getPoint().y); 
	   					if (!(component instanceof JPanel) && component instanceof JComponent && ((JComponent) component).isFocusable()) {
    		    			// Bearbeitung abschliessen
    		    	   		if (!commitEdits()) {
    		                	((java.awt.event.MouseEvent) event).consume();
    		                    return;
    		    	   		}
	   					}
    	   			}
    	   		}
			}
    	}
    	// Events not consumed above always reach the base handling.
    	super.A(widget, event);
    }
	
    // *****************************************************************************
    // * Swing Components
    // *****************************************************************************
	
   /**
    * Visualisiert die Tabelle.
    */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void initComponents() {
    	
    	// Erzeugt die Scrollpane
    	frozenTable = new E_2();
    	table = new E_2();
    	frozenTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				syncSelection(frozenTable);
			}
		});
    	table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				syncSelection(table);
			}
		});

        // Den Tasten Kommandos unterlegen
        setupKeyBindings();

        tableScroll = new BB(table);
        tableScroll.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        
        // An empty model gets one row through c(-1) before the table is bound, so there is always
        // a cell for focusCell to start editing in.
        if (model.getRowCount() == 0) {
        	model.c(-1);
        }
		// Im Fall von eingefrorenen Spalten wird die Table getrennt dargestellt
        if (info.V() > 0 && !info.E()) {
        	// Alle Columns ausser den eingefroren Spalten in der Table darstellen
        	table.A(model, info.V(), ch.talterio.jastine.E.a.ἀ);
        } else {
        	// Table ganz darstellen
        	table.G(model);
        }
        // Mode 1 is ListSelectionModel.SINGLE_INTERVAL_SELECTION, which deleteRows and moveRows
        // rely on since they treat the selection as one contiguous block.
        table.setSelectionMode(1);
        
		Object rendererTable = null;
		rowHeight = table.getRowHeight();
		if (info.V() > 0 && !info.E()) {
			// Eingefrorene Spalte besorgen
			frozenTable.A(model, info.V(), ch.talterio.jastine.E.a.ỹ);
			// Spalte einfrieren
			frozenScroll = new BB(frozenTable);
	    	frozenScroll.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
	    	frozenScroll.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			frozenTable.setRowSelectionAllowed(TRUE_FLAG);
			frozenTable.setColumnSelectionAllowed(FALSE_FLAG);
			frozenTable.getTableHeader().setResizingAllowed(FALSE_FLAG);
	    	frozenTable.setRowHeight(rowHeight);

	        // Eingefrorene Zeile ziehen wenn die Table scrolled wird
	    	tableScroll.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
				public void adjustmentValueChanged(AdjustmentEvent e) {
					frozenScroll.getVerticalScrollBar().setValue(e.getValue());
				}
			});

	    	// Scrollbar Listener
	    	tableScroll.setHorizontalScrollBar(new E(Adjustable.HORIZONTAL) {
	    		public void setVisible(boolean visible) {
	    			if (visible && !frozenScroll.getHorizontalScrollBar().isVisible()) {
	    				// Einschalten
	    				frozenScroll.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
			    		frozenScroll.revalidate();
			    		frozenScroll.repaint();
	    			} else {
	    				if (!visible && frozenScroll.getHorizontalScrollBar().isVisible()) {
	    					// Ausschalten
	    					frozenScroll.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	    					frozenScroll.revalidate();
	    					frozenScroll.repaint();
	    				}
	    			}
	    	    	super.setVisible(visible);
	    		}
	    	});

		} else {
			if (info.E()) {
				// Header Model für die Erzeugung der Labels holen
				headerModel = info.C();
				JList rowHeader = new JList<>(info.Y());
				rowHeader.setCellRenderer(new k(table));
		        rowHeader.setEnabled(FALSE_FLAG);
		        
		        // Renderer Grösse ermitteln und die Rowheight anpassen falls nötig
				for (int intX = 0; intX < rowHeader.getModel().getSize(); intX++) {
		        	Component componentRenderer = rowHeader.getCellRenderer().getListCellRendererComponent(rowHeader, rowHeader.getModel().getElementAt(intX), intX, FALSE_FLAG, FALSE_FLAG);
		        	rowHeight = Math.max(componentRenderer.getPreferredSize().height, rowHeight);
				}
				rowHeader.setFixedCellHeight(rowHeight);
				table.setRowHeight(rowHeight);

		        // Preferred height fits all rows: e.g. 4 rows of 20 px plus a 24 px header plus a
		        // 16 px scroll bar gives 120 px.
		        tableScroll.setPreferredSize(new Dimension(tableScroll.getPreferredSize().width, table.getRowCount() * rowHeight + table.getTableHeader().getPreferredSize().height + tableScroll.getHorizontalScrollBar().getPreferredSize().height));
				
		        // Header Model vorhanden
				if (headerModel != null) {
					// Modell initialisieren
					frozenTable.G(headerModel);
	
					// Neues Scrollpane anlegen
					frozenScroll = new BB(frozenTable);
		
					frozenScroll.setRowHeaderView(rowHeader);
					
		        	frozenScroll.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		        	frozenScroll.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		        	tableScroll.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

		        	frozenTable.setRowSelectionAllowed(FALSE_FLAG);
		        	frozenTable.setColumnSelectionAllowed(FALSE_FLAG);
		        	frozenTable.getTableHeader().setResizingAllowed(FALSE_FLAG);
		        	frozenTable.setEnabled(FALSE_FLAG);
		        	
		        	frozenTable.setRowHeight(rowHeight);
		        	
		        	// Eigenen Renderer verwenden
		        	DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {

		                @Override
		                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		                	if (table != null) {
		                		JTableHeader header = table.getTableHeader();
		                		if (header != null) {
		                        	setForeground(header.getForeground());
		                        	setBackground(header.getBackground());
		                        	setFont(header.getFont());
		                		}
		                	}
		                	setText((value == null) ? "" : value.toString());
		                	setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		                	return this;
		                }
		            };
		            renderer.setHorizontalAlignment(SwingConstants.CENTER);
		        	table.getTableHeader().setDefaultRenderer(renderer);
		        	frozenTable.getTableHeader().setDefaultRenderer(renderer);

			        // Eingefrorene Zeile ziehen wenn die Table scrolled wird
			    	tableScroll.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
						public void adjustmentValueChanged(AdjustmentEvent e) {
							frozenScroll.getVerticalScrollBar().setValue(e.getValue());
						}
					});

			    	// Scrollbar Listener
			    	tableScroll.setHorizontalScrollBar(new E(Adjustable.HORIZONTAL) {
			    		public void setVisible(boolean visible) {
			    			if (visible && !frozenScroll.getHorizontalScrollBar().isVisible()) {
			    				// Einschalten
			    				frozenScroll.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
					    		frozenScroll.revalidate();
					    		frozenScroll.repaint();
			    			} else {
			    				if (!visible && frozenScroll.getHorizontalScrollBar().isVisible()) {
			    					// Ausschalten
			    					frozenScroll.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			    					frozenScroll.revalidate();
			    					frozenScroll.repaint();
			    				}
			    			}
			    	    	super.setVisible(visible);
			    		}
			    	});
		        } else {
					// Kein Header Model vorhanden, dann wird der RowHeader im tableScroll initialisiert
					tableScroll.setRowHeaderView(rowHeader);
		        }
			}
		}

		// Fix Height setzen
        if (fixedHeight != UNSET) {
        	tableScroll.setPreferredSize(new Dimension(tableScroll.getPreferredSize().width, fixedHeight));
        	tableScroll.setSize(tableScroll.getPreferredSize());
        }
        
        // Komponenten hinzufügen
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 5));
		// The insert button is kept as a field for getInsertButton; the down button is kept as the
		// backward focus target of Ctrl+Shift+Tab.
		buttonPanel.add(insertButton = new IB(createInsertAction()));
		buttonPanel.add(new IB(createDeleteAction()));
		buttonPanel.add(new IB(createMoveUpAction()));
		buttonPanel.add(downButton = new IB(createMoveDownAction()));

		mainPanel.setLayout(new BorderLayout());
		if (topSpec == null && bottomSpec == null) {
			// Ohne Details
			UB panelSummary = new UB(new BorderLayout());
			panelSummary.add(buttonPanel, BorderLayout.NORTH);
			panelSummary.add(getTableContainer(), BorderLayout.CENTER);
			mainPanel.add(panelSummary, BorderLayout.CENTER);
		} else {
			// Mit Details
			UB panelSummary = new UB(new BorderLayout());

			// With top or bottom details the summary is sized to the table plus both detail
			// panels, taking the widest of the three as its width.
			int intTotalHeight = tableScroll.getPreferredSize().height;
			int intMaxWidth = tableScroll.getPreferredSize().width;

			if (topSpec != null) {
		    	topState = topSpec.A(null, rowType);

		    	topRenderer = L_2.ㆍ().C(topState, topStyle);
		    	topRenderer.z();
		    	topRenderer.Á();
		    	topRenderer.ª();
		    	((h) topRenderer).D(1.1);

				topPanel.setLayout(new FlowLayout(topAlign, 0, 5));

				topPanel.add(topRenderer.¤());
				intTotalHeight += topPanel.getPreferredSize().height; 
				intMaxWidth = Math.max(intMaxWidth, topPanel.getPreferredSize().width);

				// Detail panels are held to their preferred height plus 10 px so the table takes
				// the stretched space.
				topPanel.setMinimumSize(new Dimension(
						topPanel.getMinimumSize().width,
						topPanel.getPreferredSize().height + 10));
				topPanel.setMaximumSize(new Dimension(
						topPanel.getMaximumSize().width,
						topPanel.getPreferredSize().height + 10));
			}
			
			if (bottomSpec != null) {
		    	bottomState = bottomSpec.A(null, rowType);

		    	bottomRenderer = L_2.ㆍ().C(bottomState, bottomStyle);
		    	bottomRenderer.z();
		    	bottomRenderer.Á();
		    	bottomRenderer.ª();
				((h) bottomRenderer).D(1.1);

				bottomPanel.setLayout(new FlowLayout(bottomAlign, 0, 5));

				bottomPanel.add(bottomRenderer.¤());
				intTotalHeight += bottomPanel.getPreferredSize().height; 
				intMaxWidth = Math.max(intMaxWidth, bottomPanel.getPreferredSize().width);

				bottomPanel.setMinimumSize(new Dimension(
						bottomPanel.getMinimumSize().width,
						bottomPanel.getPreferredSize().height + 10));
				bottomPanel.setMaximumSize(new Dimension(
						bottomPanel.getMaximumSize().width,
						bottomPanel.getPreferredSize().height + 10));
			}
			panelSummary.setPreferredSize(new Dimension(intMaxWidth, intTotalHeight));
			if (topSpec != null) {
				panelSummary.add(topPanel, BorderLayout.NORTH);
			}

			UB panelTable = new UB(new BorderLayout());
			panelTable.add(buttonPanel, BorderLayout.NORTH);
			panelTable.add(getTableContainer(), BorderLayout.CENTER);

			panelSummary.add(panelTable, BorderLayout.CENTER);
			if (bottomSpec != null) {
				panelSummary.add(bottomPanel, BorderLayout.SOUTH);
			}
			mainPanel.add(panelSummary, BorderLayout.CENTER);
		}
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		
		
		String message = info.b();
		if (message != null) {
			ch.talterio.jfw.P.T mText = new ch.talterio.jfw.P.T(message);
			UB statusPanel = new UB(new FlowLayout(FlowLayout.LEFT));
			statusPanel.add(mText);

			// With a message, the south panel is taken out and placed to the right of the message
			// in a new south row.
			UB southPanel = getSouthPanel();
			getContentPane().remove(southPanel);
			
			UB panel = new UB(new BorderLayout());
			panel.add(statusPanel, BorderLayout.CENTER);
			panel.add(southPanel, BorderLayout.EAST);

			getContentPane().add(panel, BorderLayout.SOUTH);
		}
    }
    
    public JComponent getTableContainer() {
    	// Built once and cached; it must only be called after initComponents has decided on
    	// frozenScroll, or the table would stay without its frozen part.
    	if (viewComponent == null) {
			if (frozenScroll != null) {
				viewComponent = new UB(new BorderLayout());
				viewComponent.add(frozenScroll, BorderLayout.WEST);
				viewComponent.add(tableScroll, BorderLayout.CENTER);
			} else {
				viewComponent = tableScroll;
			}
    	}
    	return viewComponent;
    }
    
    public UB getBottomPanel() {
    	return bottomPanel;
    }
    
    // *****************************************************************************
    // * Actions
    // *****************************************************************************
    private KA createInsertAction() {
        if (insertAction == null) {
        	String toolTip = (info.E()) ? "_SpalteEinfuegenToolTip" : "_ZeileEinfuegenToolTip";
			insertAction = new KA(new ImageIcon(ch.talterio.jfw.A_2.乇().ĩ("RowInsertBefore24.gif")), toolTip) {
				public void A(ActionEvent evt) {
					insertRow();
				}
			};
        }
        return insertAction;
    }

    private KA createDeleteAction() {
        if (deleteAction == null) {
        	String toolTip = (info.E()) ? "_SpalteLoeschenToolTip" : "_ZeileLoeschenToolTip";
			deleteAction = new KA(new ImageIcon(ch.talterio.jfw.A_2.乇().ĩ("RowDelete24.gif")), toolTip) {
				public void A(ActionEvent evt) {
					deleteRows();
				}
			};
        }
        return deleteAction;
    }

    private KA createMoveUpAction() {
        if (moveUpAction == null) {
        	String toolTip = (info.E()) ? "_SpalteLinksSchiebenToolTip" : "_ZeileAufwaertsSchiebenToolTip";
			moveUpAction = new KA(new ImageIcon(ch.talterio.jfw.A_2.乇().ĩ("Up24.gif")), toolTip) {
				public void A(ActionEvent evt) {
					moveRows(TRUE_FLAG);
				}
			};
        }
        return moveUpAction;
    }

    private KA createMoveDownAction() {
        if (moveDownAction == null) {
        	String toolTip = (info.E()) ? "_SpalteRechtsSchiebenToolTip" : "_ZeileAbwaertsSchiebenToolTip";
			moveDownAction = new KA(new ImageIcon(ch.talterio.jfw.A_2.乇().ĩ("Down24.gif")), toolTip) {
				public void A(ActionEvent evt) {
					moveRows(FALSE_FLAG);
				}
			};
        }
        return moveDownAction;
    }

    // *****************************************************************************
    // * Die eigentlichen Aktionen
    // *****************************************************************************
    
    /**
     * Fügt vor der ausgewählten Row eine neue leere Row ein.
     */
    private void insertRow() {
    	// 추가하기 전에 편집중인 셀의 값을 commit한다.
		if (commitEdits()) {
			int intRow = table.getSelectedRow();
			int intColumn = table.getSelectedColumn();

			// In transposed mode (E() true) records are columns, so the selected column gives the
			// insert position, otherwise the selected row.
			if (info.E()) {
				model.c(intColumn);
			} else {
				model.c(intRow);
			}
	
			// Focus setzen
			table.changeSelection(intRow, intColumn, FALSE_FLAG, FALSE_FLAG);
			table.ㄟ();
	
			// Transaktion up to date mutieren
			L_2.ㆍ().东().setDirty(TRUE_FLAG);
	
			// Ev. Model Listener benachrichtigen
			if (listener != null) {
				listener.Ä();
			}
		}
    }

    /**
     * Fügt an der selektierten Row eine neue Row ein. Vorher wird die laufende Bearbeitung abgeschlossen.
     */
	protected void refreshSelection() {
		if (commitEdits()) {
			// Neue Row einfügen
			model.c(table.getSelectedRow());
	
			// Selektion setzen
			table.changeSelection(table.getSelectedRow(), table.getSelectedColumn(), FALSE_FLAG, FALSE_FLAG);
	
			// Ev. Model Listener benachrichtigen
			if (listener != null) {
				listener.Ä();
			}
		}
	}	
    /**
     * 선택된 rows를 삭제한다. 삭제전에 편집중인 셀의 값을 commit한다.
     */
    private void deleteRows() {
    	// Rows der Table holen
    	int[] intRows;
    	
    	if (info.E()) {
    		// Spalten holen
    		intRows = table.getSelectedColumns();
    	} else {
    		// Zeilen holen
    		intRows = table.getSelectedRows();
    	}
    	
    	int intRow = table.getSelectedRow();
    	int intColumn = table.getSelectedColumn();
    	
    	// Testen ob gelöscht werden darf
		if (intRows.length > 0) {
			// Bestätigung anfordern
			if (P_2.A(
					 					"_ProgramName", 
										(intRows.length > 1) ? "_ConfirmRowsDelete" : "_ConfirmRowDelete",
										3, 
										0) == 0) { 
				// 삭제하기 전에 편집중인 셀을 commit한다.
				if (commitEdits()) {
					// Deleted from the highest index down so the indices still to be removed don't
					// shift.
					for (int intX = intRows.length - 1; intX >= 0; intX--) {
						model.g(intRows[intX]);
					}
					// Transaktion up to date mutieren
					L_2.ㆍ().东().setDirty(TRUE_FLAG);
				}
			}
			// Ev. Model Listener benachrichtigen
			if (listener != null) {
				listener.B(model);
			}
			// Focus setzen
			if (info.E()) {
				// Column löschen
				if (table.getColumnCount() < intColumn + 1) {
					intColumn = table.getColumnCount() - 1;
				}
			} else {
				// Row löschen
				if (table.getRowCount() < intRow + 1) {
					intRow = table.getRowCount() - 1;
				}
			}

			table.changeSelection(intRow, intColumn, FALSE_FLAG, FALSE_FLAG);
			table.ㄟ();
		}
    }

    /**
     * 선택된 rows를 이동한다. 이동전에 편집중인 셀의 값을 commit한다.
     * 
     * @param boolean Verschiebt die Rows nach oben
     */
	private void moveRows(boolean up) {
		// Rows oder Spalten der Table holen
		int[] iRows;
		
		if (info.E()) {
			iRows = table.getSelectedColumns();
		} else {
			iRows = table.getSelectedRows();
		}
		
		int intRow = table.getSelectedRow();
		int intColumn = table.getSelectedColumn();
		
		// The selection is taken before committing; moving needs a successful commit and a
		// non-empty selection.
		boolean blnValid = commitEdits() && iRows.length > 0;
	
		// Prüfen, ob gemäss Reihenfolge ein Verschieben gemacht werden kann
		if (blnValid) {
			if (up) {
				// Up needs room above the first selected index; down needs the last index below
				// getRowCount() - 1, a bound also used for columns in transposed mode.
				blnValid = (iRows[0] > 0);
			} else {
				blnValid = (iRows[iRows.length - 1] < model.getRowCount() - 1);
			}
		}
		
		if (blnValid) {
			int intSign = (up) ? -1 : 1;

			// Neuen Bereich selektieren
			if (info.E()) {
				// The selection moves first, by one in the move's direction, then the model moves
				// the block [first, last] to start at first + intSign.
				table.getColumnModel().getSelectionModel().setSelectionInterval(iRows[0] + intSign, iRows[iRows.length - 1] + intSign);
			} else {
				table.getSelectionModel().setSelectionInterval(iRows[0] + intSign, iRows[iRows.length - 1] + intSign);
			}
			model.A(iRows[0], iRows[iRows.length - 1], iRows[0] + intSign);

			// Ev. Model Listener benachrichtigen
			if (listener != null) {
				listener.Ä();
			}

			// Transaktion up to date mutieren
			L_2.ㆍ().东().setDirty(TRUE_FLAG);

			if (info.E()) {
				table.changeSelection(intRow, intColumn + intSign, FALSE_FLAG, FALSE_FLAG);
				table.getColumnModel().getSelectionModel().setSelectionInterval(iRows[0] + intSign, iRows[iRows.length - 1] + intSign);
			}
			table.ㄟ();
		}
	}

    /**
     * 빈 row를 삭제한다.
     */
	private void trimRows() {
		if (commitEdits()) {
			// Trailing rows are removed only down to model.Ĩ(), and only while the last row
			// answers ų() true; the first row that doesn't stops trimming.
			while (model.getRowCount() > model.Ĩ()) {
				// Nur noch nicht gespeicherten Zeilen können gelöscht werden

				if (!model.getRowAt(model.getRowCount() - 1).ų()) {
					return;
				} else {
					model.g(model.getRowCount() - 1);
					
					// Ev. Model Listener benachrichtigen
					if (listener != null) {
						listener.B(model);
					}
				}
			}
		}
	}
	
    /**
     * Ermittelt die zu fokussierende Zeile aus dem Dialogmodel, und setzt den Fokus und Editierstatus auf diese
     * Komponente.
     *
     * @param int focusColumn Column Index of Cell to Focus
     * @param int focusRow Row Index of Cell to Focus
     */
	private void focusCell(int focusColumn, int focusRow) {

		// Table fokussieren
		table.requestFocusInWindow();

		// UNSET (-1) as a column means column 0.
		int focusColumn1 = (focusColumn == UNSET) ? 0 : focusColumn;

		// Transponierte Table: erste Zelle fokussieren
		if (info.E()) {
			// Fokus setzen
			table.changeSelection(0, 0, FALSE_FLAG, FALSE_FLAG);
			table.ㄟ();

			// Nach dem Focus Vorgang unbedingt den Editiervorgang starten
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					table.getEditorComponent().requestFocus(); 

					Component component = table.getEditorComponent();
					selectAllText(component);
				}
			});
		} else {
			if (focusRow == UNSET) {
				// Ist keine Zeile angegeben, wird die erste passende Zeile fokussiert, sonst die letzte Zeile.
				int intRow = UNSET;
				// Suchen ob es nicht gespeicherte Rows gibt
				for (int intX = 0; intX < model.getRowCount(); intX++) {
					ch.talterio.jastine.E.g row = model.getRowAt(intX);
					if (row.ų()) {
						intRow = intX;
						break;
					}
				}
		
				if (intRow == UNSET) {
					focusLastRow(focusColumn1);
				} else if (info.V() > 0) {
					// A column index counts across both tables: below V() it is in the frozen
					// table, otherwise it is shifted, e.g. V()=2 and column 3 is table column 1.
					if (focusColumn1 < info.V()) {
						frozenTable.changeSelection(intRow, focusColumn1, FALSE_FLAG, FALSE_FLAG);
						frozenTable.ㄟ();

						// Nach dem Focus Vorgang unbedingt den Editiervorgang starten
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								frozenTable.getEditorComponent().requestFocus();

								Component component = frozenTable.getEditorComponent();
								selectAllText(component);
							}
						});
					} else {
						table.changeSelection(intRow, focusColumn1 - info.V(), FALSE_FLAG, FALSE_FLAG);
						table.ㄟ();
	
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								// Nach dem Focus Vorgang unbedingt den Editiervorgang starten
								table.getEditorComponent().requestFocus(); 

								Component component = table.getEditorComponent();
								selectAllText(component);
							}
						});
					}
				} else {
					table.changeSelection(intRow, focusColumn1, FALSE_FLAG, FALSE_FLAG);
					table.ㄟ();

					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							// Nach dem Focus Vorgang unbedingt den Editiervorgang starten
							table.getEditorComponent().requestFocus(); 

							Component component = table.getEditorComponent();
							selectAllText(component);
						}
					});
				}
			} else {
				// Der Spaltenindex zählt über beide Tables, wie oben.
				E_2 focusTable = (focusColumn1 < info.V()) ? frozenTable : table;
				focusTable.changeSelection(focusRow, (focusTable == table) ? focusColumn1 - info.V() : focusColumn1, FALSE_FLAG, FALSE_FLAG);
				focusTable.ㄟ();

				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// Nach dem Focus Vorgang unbedingt den Editiervorgang starten
						focusTable.getEditorComponent().requestFocus(); 

						Component component = focusTable.getEditorComponent();
						selectAllText(component);
					}
				});
			}
		}
	}

    
    /** Setzt den Fokus zurück auf die letzte Zeile in der Table.
     *
     * @param int Column index of Cell to Focus
     */
    private void focusLastRow (int focusColumn) {

		int focusColumn1 = (focusColumn == UNSET) ? 0 : focusColumn;

    	table.clearSelection(); 
    	
		refreshSelection();
		
		E_2 focusTable;
		
		// The new last row is edited in the frozen table when the column lies in the frozen part,
		// otherwise in the main table, with the column shifted past the frozen columns.
		if (!info.E() && info.V() > 0 && focusColumn1 < info.V()) {
			focusTable = frozenTable;
		} else {
			focusTable = table;
			if (!info.E()) focusColumn1 -= info.V();
		}
		focusTable.changeSelection(model.getRowCount() - 1, focusColumn1, FALSE_FLAG, FALSE_FLAG);
		focusTable.ㄟ();

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Nach dem Focus Vorgang unbedingt den Editiervorgang starten
				focusTable.getEditorComponent().requestFocus(); 
			}
		});
    }

    // *****************************************************************************
    // * KEY BINDINGS 
    // *****************************************************************************
    
    // *** 다음 셀로 이동한다 ***
    private class NextColumnCellAction extends AbstractAction {
        private Action action;
        private E_2 table;
        
        public NextColumnCellAction(E_2 table, Action action) {
            this.table = table;
            this.action = action;
        }
        
        /* We invoke this replacement action and then start the editor */
        public void actionPerformed(final ActionEvent event) {
            if (action != null) {
            	// Enter on the last column of the scrolling table is intercepted here; on the last
            	// row it jumps to focusLastRow(0), otherwise with frozen columns it wraps to
            	// column 0 of the frozen table in the next row instead of letting Swing wrap
            	// inside the scrolling table alone.
            	if (table == dialog.table && !info.E() && table.getSelectedColumn() == table.getColumnCount() - 1) {
            		if (table.getSelectedRow() == table.getRowCount() - 1) {
        				// Falls die letze Zeile in der Table selektiert ist, muss das auch als Ende betrachtet werden
        				focusLastRow(0);
        				return;
            		} else {
            			if (info.V() > 0) {
            				//통보하기전에 편집중인 셀의 값을 commit한다.
            				if (commitEdits()) {
                				SwingUtilities.invokeLater(new Runnable() {
        							public void run() {
        			    				// Runs later so the committed editor has been removed
        			    				// before the next cell is selected; the row is read at run
        			    				// time, so it is the frozen row kept in step by
        			    				// syncSelection plus one.
        			    				frozenTable.changeSelection(frozenTable.getSelectedRow() + 1, 0, FALSE_FLAG, FALSE_FLAG);
        			    				frozenTable.ㄟ();
        			    				
        			    				// Text selektieren
        			    				Component component = frozenTable.getEditorComponent();
        			    				selectAllText(component);
        							}
        						});
            				}
        					return;
            			}
            		}
            	} else if (info.V() > 0 && 
            			   table == frozenTable && 
            			   frozenTable.getSelectedColumn() == frozenTable.getColumnCount() - 1) {
            		//통보하기전에 편집중인 셀의 값을 commit한다.
            		if (commitEdits()) {
            			SwingUtilities.invokeLater(new Runnable() {
    						public void run() {
    		    				dialog.table.changeSelection(dialog.table.getSelectedRow(), 0, FALSE_FLAG, FALSE_FLAG);
    		    				dialog.table.ㄟ();
    		    				
    		    				// Text selektieren
    		    				Component component = dialog.table.getEditorComponent();
    		    				selectAllText(component);
    						}
    					});
            		}
            		return;
            	}
        		
                // Default path: the wrapped Swing action runs after clearing the selection, then
                // editing is started on the new cell and its text is selected so typing replaces
                // it.
                SwingUtilities.invokeLater(new Runnable() {
					public void run() {
		                table.clearSelection(); 
		                action.actionPerformed(event);
		                table.ㄟ();
		                
		                // Text selektieren
	                	Component component = table.getEditorComponent();
	                	selectAllText(component);
					}
				});
            }
        }
    }
    
    // *** 이전셀 혹은 다음셀로 이동한다 ***
    private class NavigateAction extends AbstractAction {
        private Action action;
        private E_2 table;
        private boolean rowMove;
        
        public NavigateAction(E_2 table, Action action, boolean rowMove) {
            this.table = table;
            this.action = action;
            this.rowMove = rowMove;
        }
        
        /* We invoke this replacement action and then start the editor */
        public void actionPerformed(final ActionEvent event) {
            if (action != null) {
        		// Only left/right moves cross between the two tables; row moves (rowMove true)
        		// always fall through to the wrapped action, and the selection listeners keep the
        		// rows aligned.
        		if (!rowMove && info.V() > 0) {
        			// Falls eingefrorene Spalten existieren
        			if (table == dialog.table && table.getSelectedColumn() == 0) {
        				// 통보하기전에 편집중인 셀의 값을 commit한다.
        				if (commitEdits()) {
        					SwingUtilities.invokeLater(new Runnable() {
	        					public void run() {
                					frozenTable.changeSelection(frozenTable.getSelectedRow(), info.V() - 1, FALSE_FLAG, FALSE_FLAG);
                			        frozenTable.ㄟ();
                			        
	                			    // Text selektieren
	                			    Component component = frozenTable.getEditorComponent();
	                			    selectAllText(component);
	        					}
	        				});
        				}
            			return;
        			} else if (table == frozenTable && table.getSelectedColumn() == 0) {
    					// 통보하기전에 편집중인 셀의 값을 commit한다.
    					if (commitEdits()) {
            				int intRow = dialog.table.getSelectedRow() - 1;
            				if (intRow < 0) {
            					intRow = dialog.table.getRowCount() - 1;
            				}

            				final int targetRow = intRow;
            				
	        				SwingUtilities.invokeLater(new Runnable() {
	        					public void run() {
	        						dialog.table.changeSelection(targetRow, dialog.table.getColumnCount() - 1, FALSE_FLAG, FALSE_FLAG);
	        						dialog.table.ㄟ();
	        						
				 			       	// Text selektieren
				 			    	Component component = dialog.table.getEditorComponent();
				 			   	 	selectAllText(component);
	        					}
	        				});
    					}
            			return;
        			}
        		}
        		
                SwingUtilities.invokeLater(new Runnable() {
					public void run() {
			            table.clearSelection(); 
			            action.actionPerformed(event);
			            table.ㄟ();
			            
			            // Text selektieren
	                	Component component = table.getEditorComponent();
	                	selectAllText(component);
					}
				});
            }
        }
    }

    /**
     * Erzeugt Kopien der ursprünglichen InputMaps und ActionMaps beider Tabellen.
     */
    private void copyInputMaps() {
    	tableInputMap = new InputMap();
    	// The copies keep the original parent so bindings not overridden below still resolve
    	// through the look-and-feel maps; the originals stay untouched so restoreKeyBindings can
    	// put them back.
    	tableInputMap.setParent(originalTableInputMap.getParent());
    	KeyStroke[] tableKeys = originalTableInputMap.allKeys();
    	for (int intX = 0; intX < tableKeys.length; intX++) {
    		tableInputMap.put(tableKeys[intX], originalTableInputMap.get(tableKeys[intX]));
    	}

    	frozenInputMap = new InputMap();
    	frozenInputMap.setParent(originalFrozenInputMap.getParent());
    	KeyStroke[] frozenKeys = originalFrozenInputMap.allKeys();
    	for (int intX = 0; intX < frozenKeys.length; intX++) {
    		frozenInputMap.put(frozenKeys[intX], originalFrozenInputMap.get(frozenKeys[intX]));
    	}

    	tableActionMap = new ActionMap();
    	tableActionMap.setParent(originalTableActionMap.getParent());
    	Object[] tableActionKeys = originalTableActionMap.allKeys();
    	for (int intX = 0; intX < tableActionKeys.length; intX++) {
    		tableActionMap.put(tableActionKeys[intX], originalTableActionMap.get(tableActionKeys[intX]));
    	}

    	frozenActionMap = new ActionMap();
    	frozenActionMap.setParent(originalFrozenActionMap.getParent());
    	Object[] frozenActionKeys = originalFrozenActionMap.allKeys();
    	for (int intX = 0; intX < frozenActionKeys.length; intX++) {
    		frozenActionMap.put(frozenActionKeys[intX], originalFrozenActionMap.get(frozenActionKeys[intX]));
    	}
    }

    /**
     * Installiert auf der Table und der eventuell eingesetzten JTable für die eingefrorene Spalte die KeyBindings.
     * alle Originalen InputMaps und ActionMaps werden gesaved.
     */
    private void setupKeyBindings() {
    	// Both tables are set up even when the frozen table is never shown, so every later access
    	// to frozenTable's maps and editor is non-null.
    	originalTableInputMap = SwingUtilities.getUIInputMap(table, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    	originalTableActionMap = table.getActionMap();
		originalFrozenInputMap = SwingUtilities.getUIInputMap(frozenTable, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		originalFrozenActionMap = frozenTable.getActionMap();
		
		// Neue Maps erzeugen, aus den bestehenden, und Bindungen installieren
		copyInputMaps();

		// Focus Bindings
        tableInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_MASK), "focusCycleForward");
        tableInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_MASK + InputEvent.SHIFT_MASK), "focusCycleBackward");
        frozenInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_MASK), "focusCycleForward");
        frozenInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_MASK + InputEvent.SHIFT_MASK), "focusCycleBackward");

        tableActionMap.put("focusCycleForward", new FocusCycleAction(TRUE_FLAG));
        tableActionMap.put("focusCycleBackward", new FocusCycleAction(FALSE_FLAG));
        frozenActionMap.put("focusCycleForward", new FocusCycleAction(TRUE_FLAG));
        frozenActionMap.put("focusCycleBackward", new FocusCycleAction(FALSE_FLAG));
        
        // Input Bindings updaten damit im nextColumnCell wirklich eine neue Action gezogen wird
        tableInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectNextColumnCell");
        frozenInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectNextColumnCell");

        // Action Bindings updaten
        Action action = tableActionMap.get("selectNextColumnCell");
        NextColumnCellAction nextColumnCellAction = new NextColumnCellAction(table, action);
        tableActionMap.put("selectNextColumnCell", nextColumnCellAction);
        
        Action action2 = frozenActionMap.get("selectNextColumnCell");
        NextColumnCellAction nextColumnCellAction2 = new NextColumnCellAction(frozenTable, action2);
        frozenActionMap.put("selectNextColumnCell", nextColumnCellAction2);

        // Jede Action wird gleich mit ersetzt
        action = tableActionMap.get("selectPreviousColumnCell");
        NavigateAction navigateAction = new NavigateAction(table, action, FALSE_FLAG);
        tableActionMap.put("selectPreviousColumnCell", navigateAction);
        
        action2 = frozenActionMap.get("selectPreviousColumnCell");
        navigateAction = new NavigateAction(frozenTable, action2, FALSE_FLAG);
        frozenActionMap.put("selectPreviousColumnCell", navigateAction);

        action = tableActionMap.get("selectPreviousRow");
        navigateAction = new NavigateAction(table, action, TRUE_FLAG);
        tableActionMap.put("selectPreviousRow", navigateAction);
        action2 = frozenActionMap.get("selectPreviousRow");
        navigateAction = new NavigateAction(frozenTable, action2, TRUE_FLAG);
        frozenActionMap.put("selectPreviousRow", navigateAction);
        
        action = tableActionMap.get("selectNextRow");
        navigateAction = new NavigateAction(table, action, TRUE_FLAG);
        tableActionMap.put("selectNextRow", navigateAction);
        action2 = frozenActionMap.get("selectNextRow");
        navigateAction = new NavigateAction(frozenTable, action2, TRUE_FLAG);
        frozenActionMap.put("selectNextRow", navigateAction);
        
        action = tableActionMap.get("selectFirstRow");
        navigateAction = new NavigateAction(table, action, TRUE_FLAG);
        tableActionMap.put("selectFirstRow", navigateAction);
        action2 = frozenActionMap.get("selectFirstRow");
        navigateAction = new NavigateAction(frozenTable, action2, TRUE_FLAG);
        frozenActionMap.put("selectFirstRow", navigateAction);
        
        action = tableActionMap.get("selectLastRow");
        navigateAction = new NavigateAction(table, action, TRUE_FLAG);
        tableActionMap.put("selectLastRow", navigateAction);
        action2 = frozenActionMap.get("selectLastRow");
        navigateAction = new NavigateAction(frozenTable, action2, TRUE_FLAG);
        frozenActionMap.put("selectLastRow", navigateAction);
        
		SwingUtilities.replaceUIInputMap(table, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, tableInputMap);
		SwingUtilities.replaceUIActionMap(table, tableActionMap);
		
		SwingUtilities.replaceUIInputMap(frozenTable, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, frozenInputMap);
		SwingUtilities.replaceUIActionMap(frozenTable, frozenActionMap);
		
		// Focus Traversal ausschalten
		HashSet<AWTKeyStroke> set = new HashSet<AWTKeyStroke>();
		table.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, set);
		set = new HashSet<AWTKeyStroke>();
		frozenTable.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, set);

		set = new HashSet<AWTKeyStroke>();
		table.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, set);
		set = new HashSet<AWTKeyStroke>();
		frozenTable.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, set);
    }

    
    // *** Ursprüngliche Key Bindings wiederherstellen ***
    private void restoreKeyBindings() {
		SwingUtilities.replaceUIInputMap(table, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, originalTableInputMap);
		SwingUtilities.replaceUIActionMap(table, originalTableActionMap);
		
		SwingUtilities.replaceUIInputMap(frozenTable, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, originalFrozenInputMap);
		SwingUtilities.replaceUIActionMap(frozenTable, originalFrozenActionMap);
    }


	// *****************************************************************************
    // * Benutzungsprozess (en)
    // *****************************************************************************
    
    /**
     * Schliesst die laufende Bearbeitung beider Tabellen ab.
     *
     * @return boolean true if everything is fine
     */
    private boolean commitEdits() {
    	boolean result = true;
    	// The frozen table is only committed if the main table committed; the first rejecting
    	// editor stops the call and it returns false.
    	if (table.isEditing()) {
	    	//stop
        	result = table.getCellEditor().stopCellEditing();
    	}
		if (result && frozenTable.isEditing()) {
			result = frozenTable.getCellEditor().stopCellEditing();
		}
    	return result;
    }
    
    /** 
     * 편집중이던 셀의 값을 cancel한다. 
     */
    private void cancelEdits() {
    	if (table.isEditing()) {
	    	// Abort
    		table.getCellEditor().cancelCellEditing();
    	}
		if (frozenTable.isEditing()) {
			frozenTable.getCellEditor().cancelCellEditing();
		}
    }
    
    /**
    * Methode wird nur bei Bestätigen des Dialoges ausgeführt.
    *
    * @return boolean <b>true</b> wenn der close am Schluss durchgeführt werden darf.
    */
    public boolean onOk() {
		return TRUE_FLAG;
    }

    /**
    * Methode wird nur bei Betätigen des Hilfebutton ausgeführt.
    *
    * @return boolean  <b>true</b> wenn der close am Schluss durchgeführt werden darf.
    */
    public boolean onHelp() {
		cancelEdits();
		
		// Liste für Helpsuche besorgen
		O_2 helpList = new O_2(info.A()); 
		
		// Keys für Helpsuche in die Liste hängen
		String strKey = info.M();
		if (strKey != null) {
			helpList.add(strKey);
		}

		// Key für die modus abhängige Helpsuche.
		strKey = (listener == null) ? null : listener.Â().H().Y() + "" + listener.w();
		if (strKey != null) {
			helpList.add(strKey);
		}

		// Key für die Helpsuche an den Basislevel
		strKey = (listener == null) ? null : listener.Â().H().Y();
		if (strKey != null) {
			helpList.add(strKey);
		}

		// Hilfe öffnen
		L_2.ㆍ().B(helpList);

		return TRUE_FLAG;
    }

	/**
	 * Schliesst den Dialog, sofern die laufende Bearbeitung abgeschlossen werden kann.
	 */
     public void close() {
     	// Closing is refused while an edit can't be committed; then trailing rows are trimmed, top
     	// and bottom renderers and states are released, and input is released with C.A(true), the
     	// counterpart of C.A(false) in the Dialog constructor.
     	if (commitEdits()) {
			// Leere Rows am Ende entfernen
			trimRows();

			if (topSpec != null) {
				topRenderer.£();
				topRenderer.destruct();
				topRenderer = null;
				L_2.ㆍ().丌().B(topState);
				topState = null;
				
				
				topSpec = null;
			}

			if (bottomSpec != null) {
				bottomRenderer.£();
				bottomRenderer.destruct();
				bottomRenderer = null;
				L_2.ㆍ().丌().B(bottomState);
				bottomState = null;
				
				bottomSpec = null;
			}

			// Input wieder freigeben
			C.A(TRUE_FLAG);
     		
			// Close durchspielen
     		super.close();
     	}
    }

	/**
	 * Liefert die ausgewählte row im Tabellendialog zurück.
	 *
	 * @return int
	 */
	public int getSelectedRow() {
		return table.getSelectedRow();
	}
	
	public E_2 getTable() {
		return table;
	}

	public IB getInsertButton() {
		return insertButton;
	}

	public void setInsertButton(IB insertButton) {
		this.insertButton = insertButton;
	}
	
    /**
     * Setzt den Fokus und Editierstatus auf die angegebene Zelle.
     *
     * @param int Row index of Cell to Focus
     * @param int Column index of Cell to Focus
     */
	public void selectCell(int row, int col) {
		if (commitEdits()) {
			table.changeSelection(row, col, FALSE_FLAG, FALSE_FLAG);
			table.ㄟ();

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// Nach dem Focus Vorgang unbedingt den Editiervorgang starten
					table.getEditorComponent().requestFocus(); 
				}
			});
		}
	}

    public void destruct() {
    	// The original key bindings are put back before the tables are destructed.
    	restoreKeyBindings();
    	frozenTable.destruct();
    	table.destruct();
    	
    	
    	super.destruct();
	}

    /**
     * Wählt den Inhalt einer KonsistenzComponent aus.
     */
    private void selectAllText(Component component) {
		// The real input field is unwrapped: Q to its inner component, AA to its text field, an
		// editable combo box to its editor component.
		if (component instanceof Q) {
			component = ((Q) component).B();
		}
    	Component tempComponent = component;
		
    	boolean blnDirty = FALSE_FLAG;

		// Num Field uns Mask Text Field unterstützen
		if ((Object) tempComponent instanceof AA) {
			AA field = (AA) (Object) tempComponent;
			tempComponent = field.ⅲ();
		}
		// ComboBox eventuell auf spezielle Komponente umwerfen
		if (tempComponent instanceof JComboBox && ((JComboBox<?>) tempComponent).isEditable()) {
			tempComponent = ((JComboBox<?>) tempComponent).getEditor().getEditorComponent();
		}

		// Handelt es sich um eine Textkomponente?
		if (tempComponent instanceof JTextComponent) {
			// Setting the text again and selecting all must not mark the field changed, so the pA
			// dirty flag is saved and restored around it.
			if (component instanceof pA) {
				// Dirty Flag sichern
				blnDirty = ((pA) component).isDirty();
			}
			((JTextComponent) tempComponent).setText(((JTextComponent) tempComponent).getText());
			((JTextComponent) tempComponent).selectAll();
			if (component instanceof pA) {
				// Dirty Flag wieder rücksetzen
				((pA) component).setDirty(blnDirty);
			}
		}
	}
    
    /**
     * Synchronisiert die Selektion beider Tabellen.
     */
    private void syncSelection(E_2 sourceTable) {
		// Only the row is mirrored, with column -1, and only when the selections differ, so the
		// call on the other table doesn't loop back.
		if (info.E() || info.V() > 0) {
			int intFrozenRow = frozenTable.getSelectedRow();
			int intTableRow = table.getSelectedRow();
			if (intFrozenRow != intTableRow) {
				if (sourceTable == table && intTableRow > -1) {
					frozenTable.changeSelection(intTableRow, -1, FALSE_FLAG, FALSE_FLAG);
				} else if (sourceTable == frozenTable && intFrozenRow > -1) {
					table.changeSelection(intFrozenRow, -1, FALSE_FLAG, FALSE_FLAG);
				}
			}
		}
    }
    
    private class FocusCycleAction extends AbstractAction {
    	boolean forward = FALSE_FLAG;
    	
    	public FocusCycleAction(boolean forward) {
    		this.forward = forward;
    	}
    	
		/**
		 * Forward goes to the component from ప() taken in configure, backward to the move-down
		 * button; focus only moves if all open edits could be committed.
		 */
		public void actionPerformed (ActionEvent e) {
	    	if (forward) {
	    		// Focus setzen
				if (commitEdits()) {
		    		firstFocus.requestFocus();
				}
	    	} else {
				if (commitEdits()) {
		    		downButton.requestFocus();
				}
	    	}
		}
    }
}
