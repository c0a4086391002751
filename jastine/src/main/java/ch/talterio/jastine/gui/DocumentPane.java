/*
 * Layered pane that stacks PDF pages and an optional background panel at fixed positions under a
 * null layout. The main view sets the preferred size and the zoom. The side view is drawn over it
 * on OVERLAY_LAYER and follows the main zoom, while the extra view is built and kept but never
 * added to the pane. Without a main view, the preferred size comes from Placeable children added
 * on CONTROL_LAYER. Drag panning, on from construction, scrolls an enclosing JScrollPane with the
 * mouse when the pane is the view of a JViewport.
 */
package ch.talterio.jastine.gui;

import ch.talterio.jastine.form.item.Placeable;
import ch.talterio.jfw.Destructible;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.net.URL;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * This panel handles a main page, an optional side page and an optional extra page
 */
public class DocumentPane extends JLayeredPane implements Destructible {
	/**
	 * Layers above DEFAULT_LAYER: background panel, main page, then side page. HIGHLIGHT, CONTROL
	 * and TOP sit at +10, +25 and +50 over PAGE_LAYER, leaving room for layers in between.
	 */
	public final static Integer BACKGROUND_LAYER	= new Integer(DEFAULT_LAYER.intValue()+1);
	public final static Integer PAGE_LAYER			= new Integer(BACKGROUND_LAYER.intValue()+1);
	public final static Integer OVERLAY_LAYER		= new Integer(PAGE_LAYER.intValue()+1);
	public final static Integer HIGHLIGHT_LAYER		= new Integer(PAGE_LAYER.intValue()+10);
	public final static Integer CONTROL_LAYER		= new Integer(PAGE_LAYER.intValue()+25);	// layer for components added with add(Component)
	public final static Integer TOP_LAYER			= new Integer(PAGE_LAYER.intValue()+50);

	JstPdfComponent mainView = null;	
	JstPdfComponent sideView = null;
	JstPdfComponent extraView = null;
	private JPanel panel = null;
	/**
	 * -1 means no zoom set yet; while no main view exists, the value is only stored and is handed
	 * to each view created on load.
	 */
	double zoom = -1;
	private MouseListener pressListener = null;
	private MouseMotionListener dragListener = null;
	private boolean panEnabled = false;
	/**
	 * Press point of the current pan drag, null when no drag is active; shared by the press and
	 * drag listeners.
	 */
	private Point dragOrigin = null;
/**
 * Default constructor
 */
public DocumentPane () {
	super();
	setLayout (null);
	setPanEnabled(true);
}
public DocumentPane (String path) {
	this();		// default constructor
	loadFromPath (path);
}
public DocumentPane (File mainFile) {
	this();
	loadMainFile (mainFile);
}
public DocumentPane (File mainFile, boolean resize) {
	this();
	loadMainFile (mainFile);
}
public DocumentPane (URL mainUrl) {
	this();
	// Both URL constructors load through loadMainUrl, which places the document in the main view.
	loadMainUrl (mainUrl);
}
public DocumentPane (URL mainUrl, boolean resize) {
	this();
	loadMainUrl (mainUrl);
}
public boolean loadFromPath (String pdf) {
	return loadMain (new File(pdf));
}
/**
 * The panel is made transparent and placed below the pages. Set it before loading the main page,
 * because the main view is created with getPanel()==null as its last argument.
 */
public void setPanel (JPanel panel) {
	if (this.panel!=null)
		remove (this.panel);
	this.panel = panel;
	if (this.panel!=null) {
		this.panel.setOpaque(false);
		add (this.panel, BACKGROUND_LAYER);
	}
}
public JPanel getPanel () {
	return panel;
}
public boolean loadSideFromPath (String pdf) {
	return loadSide (new File(pdf));
}
public boolean loadExtraFromPath (String pdf) {
	return loadExtra (new File(pdf));
}
public boolean loadMainFile (File mainFile) {
	return loadMain (mainFile);
}
public boolean loadSideFile (File sideFile) {
	return loadSide (sideFile);
}
public boolean loadExtraFile (File extraFile) {
	return loadExtra (extraFile);
}
public boolean loadSideUrl (URL sideUrl) {
	// Each URL loader fills the view its name refers to: loadSideUrl the side view, loadExtraUrl
	// the extra view and loadMainUrl the main view.
	return loadSide ((Object)sideUrl);
}
public boolean loadExtraUrl (URL extraUrl) {
	return loadExtra ((Object)extraUrl);
}
public boolean loadMainUrl (URL mainUrl) {
	return loadMain ((Object)mainUrl);
}
/**
 * Release some objects for gc
 */
public void destruct () {
	if (mainView!=null) {
		mainView.removeMouseListener (getPressListener());
		mainView.removeMouseMotionListener (getDragListener());
		remove (mainView);
		mainView.destruct();
		mainView = null;
	}
	if (sideView!=null) {
		remove (sideView);
		sideView.destruct();
		sideView = null;
	}
	if (extraView!=null) {
		remove (extraView);
		extraView.destruct();
		extraView = null;
	}
}
/**
 * Internal main load procedure
 * @param mainObject File or URL
 * @return true if it was successful
 */
boolean loadMain (Object mainObject) {
	// The old main view is dropped first, so a null or unsupported argument returns false and
	// leaves no main view at all.
	if (mainView!=null) {
		remove (mainView);
		mainView.destruct();
		mainView = null;
	}

	if (mainObject!=null) {
		if (mainObject instanceof File)
			mainView = new JstPdfComponent ((File)mainObject, zoom, getPanel()==null);
		else if (mainObject instanceof URL)
			mainView = new JstPdfComponent ((URL)mainObject, zoom, getPanel()==null);
		else
			return false;
		addPage (mainView, PAGE_LAYER);
		return true;
	}
		
	return false;
	}
/**
 * Same replace-then-create order as loadMain; the side page is always created with false as its
 * last argument and sits above the main page.
 */
boolean loadSide (Object sideObject) {
	if (sideView!=null) {
		remove (sideView);
		sideView.destruct();
		sideView = null;
	}
	if (sideObject!=null) {
		if (sideObject instanceof File)
			sideView = new JstPdfComponent ((File)sideObject, zoom, false);
		else if (sideObject instanceof URL)
			sideView = new JstPdfComponent ((URL)sideObject, zoom, false);
		else
			return false;
		addPage (sideView, OVERLAY_LAYER);
		return true;
	}
	return false;
}
/**
 * The new view is not passed to addPage, so it is reached only through getExtraView and
 * getExtraPrintable.
 */
boolean loadExtra (Object extraObject) {
	if (extraView!=null) {
		remove (extraView);
		extraView.destruct();
		extraView = null;
	}
	if (extraObject!=null) {
		if (extraObject instanceof File)
			extraView = new JstPdfComponent ((File)extraObject, zoom, false);
		else if (extraObject instanceof URL)
			extraView = new JstPdfComponent ((URL)extraObject, zoom, false);
		else
			return false;
		return true;
	}
	return false;
}
public void addPage (JstPdfComponent jc, Integer layer) {
	// Under the null layout a child gets no size by itself, so each page is pinned at the origin
	// with its preferred size.
	jc.setBounds (0,0,jc.getPreferredSize().width,jc.getPreferredSize().height);
	add (jc, layer);
	repaint();
}
public JstPdfComponent getMainView() {
	return mainView;
}
public JstPdfComponent getSideView() {
	return sideView;
}
public JstPdfComponent getExtraView() {
	return extraView;
}
/**
 * With a main view, the zoom goes to it first and the pane keeps whatever zoom the view reports
 * back; the panel bounds and the side view then follow that value. Without a main view, or with an
 * unchanged value, the zoom is only stored.
 */
public void setZoom (double zoom) {
	if (mainView!=null && this.zoom != zoom) {
		mainView.setZoom (zoom);
		this.zoom = mainView.getZoom();
		mainView.setBounds (0,0,mainView.getPreferredSize().width,mainView.getPreferredSize().height);
		if (panel!=null)
			panel.setBounds (0,0,mainView.getPreferredSize().width,mainView.getPreferredSize().height);
		if (sideView!=null) {
			sideView.setZoom (this.zoom);
			sideView.setBounds (0,0,sideView.getPreferredSize().width,sideView.getPreferredSize().height);
		}
	}
	else this.zoom = zoom;
}
public double getZoom () {
	return mainView!=null ? mainView.getZoom() : zoom;
}
public int getPageWidth () {
	// With no page loaded, the pane's own size is returned instead.
	if (mainView!=null)
		return mainView.getPageWidth();
	return getWidth();
}
public int getPageHeight () {
	if (mainView!=null)
		return mainView.getPageHeight();
	return getHeight();
}
public void setPageRotation (int rot) {
	if (mainView!=null)
		mainView.setPage (rot);
}
/**
 * Minimum and maximum match the preferred size, so layouts and scroll panes keep the pane at the
 * document size.
 */
public Dimension getMinimumSize() {
	return getPreferredSize();
}
public Dimension getMaximumSize() {
	return getPreferredSize();
}
public Dimension getPreferredSize () {
	if (mainView!=null)
		return mainView.getPreferredSize();

	// find best size based on positioned items; while no zoom is set (-1) they count unscaled
	double scale = zoom>0 ? zoom : 1;
	int maxX = 0;
	int maxY = 0;
	Rectangle area;
	Component child;
	// Example: with zoom 2, an item at x 10 and width 50 gives 20+100, so maxX is at least 120.
	for (int i=0; i<getComponentCount(); i++) {
		child = getComponent (i);
		if (!(child instanceof Placeable))
			continue;
		area = ((Placeable)child).getArea();
		int x = (int)Math.round(area.x*scale);			// scale to absolute positioning according to zoom
		int y = (int)Math.round(area.y*scale);
		maxX = Math.max (maxX, x+(int)Math.round(area.width*scale));
		// Item bottoms count vertically; a fixed 10 pixel margin is added below the lowest item.
		maxY = Math.max (maxY, y+(int)Math.round(area.height*scale));
	}
	maxY+=10;

	return new Dimension (maxX,maxY);
}
/**
 * Routes plain add calls to CONTROL_LAYER so controls appear above the pages instead of on
 * DEFAULT_LAYER.
 */
public Component add (Component comp) {
	add (comp, CONTROL_LAYER);
	return comp;
}
/**
 * Without a view, the returned Printable reports PAGE_EXISTS without drawing, so that page prints
 * blank instead of failing.
 */
public Printable getMainPrintable (int pageNumber) {
	if (mainView!=null)
		return mainView.getPrintable (pageNumber);
	return new Printable() {
		public int print (Graphics g, PageFormat pf, int i) throws PrinterException {
			return PAGE_EXISTS;
		}
	};
}
public Printable getSidePrintable (int pageNumber) {
	if (sideView!=null)
		return sideView.getPrintable (pageNumber);
	return new Printable() {
		public int print (Graphics g, PageFormat pf, int i) throws PrinterException {
			return PAGE_EXISTS;
		}
	};
}
public Printable getExtraPrintable (int pageNumber) {
	if (extraView!=null)
		return extraView.getPrintable (pageNumber);
	return new Printable() {
		public int print (Graphics g, PageFormat pf, int i) throws PrinterException {
			return PAGE_EXISTS;
		}
	};
}
/**
 * Without a main view, a default PageFormat is returned.
 */
public PageFormat getPageFormat (int zeroBasedindex) {
	if (mainView!=null)
		return mainView.getPageFormat (zeroBasedindex);
	return new PageFormat();
}
/**
 * Set drag pan mode
 * @param enable true to enable drag panning
 */
public void setPanEnabled (boolean enable) {
	// Listeners are only added or removed on a real change, so repeated calls register no
	// duplicates; the length checks skip removal when no listeners are present.
	if (panEnabled!=enable) {
		if (enable) {
			addMouseListener       (getPressListener());
			addMouseMotionListener (getDragListener());
		}
		else {
			if (getMouseListeners()!=null && getMouseListeners().length>0)
				removeMouseListener (getPressListener());
			if (getMouseMotionListeners()!=null && getMouseMotionListeners().length>0)
				removeMouseMotionListener (getDragListener());
		}
	}
	panEnabled=enable;
}
/**
 * MouseListener getter, creates it if needed
 * @return the drag pan press listener
 */
private MouseListener getPressListener () {
	if (pressListener==null)
		pressListener = createPressListener();
	return pressListener;
}
/**
 * MouseMotionListener getter, creates it if needed
 * @return the drag pan motion listener
 */
private MouseMotionListener getDragListener () {
	if (dragListener==null)
		dragListener = createDragListener();
	return dragListener;
}
/**
 * Creates the listener for drag pan press/release
 * @return a listener for drag pan gesture
 */
protected MouseListener createPressListener () {
	return new MouseAdapter () {
		Cursor savedCursor = null;
		public void mousePressed (MouseEvent me) {
			// Panning is active only while the pane is the view of a JViewport; the current cursor
			// is saved so release can restore it.
			if (panEnabled && getParent() instanceof JViewport) {
				dragOrigin = me.getPoint();
				savedCursor = getCursor();
				setCursor (Cursor.getPredefinedCursor (Cursor.MOVE_CURSOR));
			}
		}
		public void mouseReleased (MouseEvent me) {
			if (panEnabled && getParent() instanceof JViewport) {
				setCursor (savedCursor!=null ? savedCursor : Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
				savedCursor = null;
				dragOrigin = null;
			}
		}
	};
}
/**
 * Creates the listener for drag pan drag gesture
 * @return a listener for drag pan dragging
 */
protected MouseMotionListener createDragListener () {
	return new MouseMotionAdapter () {
		public void mouseDragged (MouseEvent me) {
			if (panEnabled && getParent() instanceof JViewport && dragOrigin!=null) {
				// drag page
				JScrollPane sp = (JScrollPane)getParent().getParent();
				JScrollBar vsb = sp.getVerticalScrollBar();
				JScrollBar hsb = sp.getHorizontalScrollBar();
				vsb.setValue (vsb.getValue() + dragOrigin.y - me.getPoint().y);
				hsb.setValue (hsb.getValue() + dragOrigin.x - me.getPoint().x);
			}
		}
	};
}



}
