/*
 * Stacks PDF pages, an optional overlay panel and extra components in the layers of a JLayeredPane
 * with no layout manager, placing each child at the origin with its preferred size. Each load
 * method destructs the previous PdfComponent in its slot and builds a new one with the stored zoom
 * and cache flag, so setZoom and the cacheEnabled constructors take effect for pages opened
 * afterwards. The primary page drives the viewer's zoom, size, page index, page format and primary
 * printable, and setZoom passes its zoom on to the secondary page. Press and drag listeners pan an
 * enclosing scroll pane while panning is on.
 */
package ch.talterio.jastine.pdf;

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

import ch.talterio.jastine.pdf.form.field.FieldComponent;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

public class PdfViewer extends JLayeredPane implements Destructible
{
	/**
	 * DEFAULT_LAYER is 0, so the layers are 1, 2, 3, 12, 27 and 52; JLayeredPane paints higher
	 * layers above lower ones, which puts the overlay panel under the pages and components from
	 * add(Component) over them.
	 */
	public static final Integer	PANEL_LAYER					= new Integer(JLayeredPane.DEFAULT_LAYER.intValue() + 1);
	public static final Integer	PAGE_LAYER					= new Integer(PANEL_LAYER.intValue() + 1);
	public static final Integer	SECOND_PAGE_LAYER		= new Integer(PAGE_LAYER.intValue() + 1);
	public static final Integer	ANNOTATION_LAYER		= new Integer(PAGE_LAYER.intValue() + 10);
	public static final Integer	OVERLAY_LAYER				= new Integer(PAGE_LAYER.intValue() + 25);
	public static final Integer	TOP_LAYER						= new Integer(PAGE_LAYER.intValue() + 50);

	private PdfComponent				primaryPage					= null;
	private PdfComponent				secondaryPage				= null;
	private PdfComponent				tertiaryPage				= null;
	private JPanel							overlayPanel				= null;
	/**
	 * Stays -1 until setZoom is called. A page built while it is -1 goes through
	 * PdfComponent.setZoom, which clamps it to that class's minimum of 0.1.
	 */
	private double							zoom								= -1;
	private boolean							cacheEnabled				= true;

	private MouseListener			pressListener				= null;
	private MouseMotionListener	dragListener				= null;
	private boolean							panEnabled					= false;
	/**
	 * Viewer point where the current drag began; it is null when no press inside a viewport is
	 * active, and mouseDragged then does nothing.
	 */
	private Point								dragStart						= null;

	public PdfViewer()
	{
		// With no layout manager, children keep exactly the bounds set by addPage and setZoom.
		setLayout(null);
		// panEnabled starts false, so this call really registers the two listeners instead of
		// being a no-op.
		setPanEnabled(true);
	}

	public PdfViewer(String sFileOfPrimaryPage)
	{
		this();
		openPrimary(sFileOfPrimaryPage);
	}

	public PdfViewer(File file)
	{
		this();
		openPrimary(file);
	}

	public PdfViewer(File file, boolean cacheEnabled)
	{
		this();
		// The flag must be set before opening, because it is handed to the PdfComponent
		// constructor and not applied later.
		this.cacheEnabled = cacheEnabled;
		openPrimary(file);
	}

	public PdfViewer(URL url)
	{
		this();
		openPrimary(url);
	}

	public PdfViewer(URL url, boolean cacheEnabled)
	{
		this();
		this.cacheEnabled = cacheEnabled;
		openPrimary(url);
	}

	public boolean openPrimary(String sFileOfPrimaryPage)
	{
		return loadPrimary(new File(sFileOfPrimaryPage));
	}

	/**
	 * Sets an overlay panel above the pdf page.<br>
	 * The panel is forced to be none opaque.
	 *
	 * @param overlayPanel
	 */
	public void setOverlayPanel(JPanel overlayPanel)
	{
		if (null != this.overlayPanel)
		{
			// The old panel is taken out of the pane before being replaced; passing null just
			// removes it.
			remove(this.overlayPanel);
		}
		this.overlayPanel = overlayPanel;
		if (null != this.overlayPanel)
		{
			// Made transparent so it does not hide what is painted beside it; it sits on
			// PANEL_LAYER, below the pages.
			this.overlayPanel.setOpaque(false);
			add(this.overlayPanel, PANEL_LAYER);
		}
	}

	public JPanel getOverlayPanel()
	{
		return overlayPanel;
	}

	public boolean openSecondary(String sFileOfSecondaryPage)
	{
		return loadSecondary(new File(sFileOfSecondaryPage));
	}

	public boolean openTertiary(String sFileOfTertiaryPage)
	{
		return loadTertiary(new File(sFileOfTertiaryPage));
	}

	public boolean openPrimary(File file)
	{
		return loadPrimary(file);
	}

	public boolean openSecondary(File file)
	{
		return loadSecondary(file);
	}

	public boolean openTertiary(File file)
	{
		return loadTertiary(file);
	}

	public boolean openPrimary(URL url)
	{
		return loadPrimary(url);
	}

	public boolean openSecondary(URL url)
	{
		return loadSecondary(url);
	}

	public boolean openTertiary(URL url)
	{
		return loadTertiary(url);
	}

	public void destruct()
	{
		if (primaryPage != null)
		{
			primaryPage.removeMouseListener(getPressListener());
			primaryPage.removeMouseMotionListener(getDragListener());
			remove(primaryPage);
			// Destructing each page releases its document and page image after it leaves the pane.
			primaryPage.destruct();
			primaryPage = null;
		}
		if (secondaryPage != null)
		{
			remove(secondaryPage);
			secondaryPage.destruct();
			secondaryPage = null;
		}
		if (tertiaryPage != null)
		{
			remove(tertiaryPage);
			tertiaryPage.destruct();
			tertiaryPage = null;
		}
	}

	private boolean loadPrimary(Object src)
	{
		// The old primary page is discarded before the source is checked, so a null or unsupported
		// source leaves no primary page.
		if (primaryPage != null)
		{
			remove(primaryPage);
			primaryPage.destruct();
			primaryPage = null;
		}

		if (src != null)
		{
			if (src instanceof File)
			{
				// The page paints a white background only when no overlay panel is set. With a
				// panel, the page stays translucent and the panel on the lower PANEL_LAYER shows
				// through.
				primaryPage = new PdfComponent((File) src, zoom, getOverlayPanel() == null ? true : false, cacheEnabled);
			}
			else if (src instanceof URL)
			{
				primaryPage = new PdfComponent((URL) src, zoom, getOverlayPanel() == null ? true : false, cacheEnabled);
			}
			else
			{
				return false;
			}
			addPage(primaryPage, PAGE_LAYER);
		}
		else
		{
			return false;
		}
		return true;
	}

	private boolean loadSecondary(Object src)
	{
		if (secondaryPage != null)
		{
			remove(secondaryPage);
			secondaryPage.destruct();
			secondaryPage = null;
		}

		if (src != null)
		{
			if (src instanceof File)
			{
				// Secondary pages never paint a background, so the primary page on the layer below
				// stays visible through them.
				secondaryPage = new PdfComponent((File) src, zoom, false, cacheEnabled);
			}
			else if (src instanceof URL)
			{
				secondaryPage = new PdfComponent((URL) src, zoom, false, cacheEnabled);
			}
			else
			{
				return false;
			}
			addPage(secondaryPage, SECOND_PAGE_LAYER);
		}
		else
		{
			return false;
		}
		return true;
	}

	private boolean loadTertiary(Object src)
	{
		if (tertiaryPage != null)
		{
			remove(tertiaryPage);
			tertiaryPage.destruct();
			tertiaryPage = null;
		}

		if (src != null)
		{
			if (src instanceof File)
			{
				tertiaryPage = new PdfComponent((File) src, zoom, false, cacheEnabled);
			}
			else if (src instanceof URL)
			{
				tertiaryPage = new PdfComponent((URL) src, zoom, false, cacheEnabled);
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
		return true;
	}

	public void addPage(PdfComponent page, Integer layer)
	{
		// The preferred size was already computed from the page format and zoom when the
		// PdfComponent opened its source.
		page.setBounds(0, 0, page.getPreferredSize().width, page.getPreferredSize().height);
		add(page, layer);
		repaint();
	}

	public PdfComponent getPrimaryPage()
	{
		return primaryPage;
	}

	public PdfComponent getSecondaryPage()
	{
		return secondaryPage;
	}

	public PdfComponent getTertiaryPage()
	{
		return tertiaryPage;
	}

	public void setZoom(double zoom)
	{
		// setZoom is called, before the PDFs are set, so we have to check for null
		if (primaryPage != null && this.zoom != zoom)
		{
			// Only runs when a primary page exists and the value changes. The viewer then keeps
			// the primary's clamped zoom, for example 0.05 becomes 0.1.
			primaryPage.setZoom(zoom);
			this.zoom = primaryPage.getZoom();
			// Bounds must be reset by hand because there is no layout manager. The overlay panel
			// gets the primary page's size so both line up.
			primaryPage.setBounds(0, 0, primaryPage.getPreferredSize().width, primaryPage.getPreferredSize().height);
			if (overlayPanel != null)
			{
				overlayPanel.setBounds(0, 0, primaryPage.getPreferredSize().width, primaryPage.getPreferredSize().height);
			}
			if (secondaryPage != null)
			{
				secondaryPage.setZoom(this.zoom);
				secondaryPage.setBounds(0, 0, secondaryPage.getPreferredSize().width, secondaryPage.getPreferredSize().height);
			}
		}
		else
		{
			// With no primary page the value is only stored, and the next load uses it.
			this.zoom = zoom;
		}
	}

	public double getZoom()
	{
		return primaryPage != null ? primaryPage.getZoom() : zoom;
	}

	public int getPageWidth()
	{
		if (primaryPage != null)
		{
			return primaryPage.getPageWidth();
		}
		else
		{
			// Without a primary page, the viewer's own current width stands in for a page width.
			return getWidth();
		}
	}

	public int getPageHeight()
	{
		if (primaryPage != null)
		{
			return primaryPage.getPageHeight();
		}
		else
		{
			return getHeight();
		}
	}

	public void setPage(int pageIndex)
	{
		if (primaryPage != null)
		{
			primaryPage.setPage(pageIndex);
		}
	}

	/**
	 * @return the preferred size
	 */
	public Dimension getMinimumSize()
	{
		return getPreferredSize();
	}

	/**
	 * @return the preferred size
	 */
	public Dimension getMaximumSize()
	{
		return getPreferredSize();
	}

	/**
	 * @return the preferred size
	 */
	public Dimension getPreferredSize()
	{
		if (primaryPage != null)
		{
			return primaryPage.getPreferredSize();
		}
		else
		{
			// Without a primary page the size is the extent of the field components scaled by
			// zoom; heights of fields are ignored and 10 pixels are added below. While no zoom has
			// been set (-1) the fields are measured unscaled.
			double dZoom = zoom > 0 ? zoom : 1;
			int iMaxX = 0;
			int iMaxY = 0;
			for (int i = 0; i < getComponentCount(); i++)
			{
				Component cmp = getComponent(i);
				if (cmp instanceof FieldComponent)
				{
					Rectangle rRect = ((FieldComponent) cmp).getFieldBounds();
					int iX = (int) Math.round(rRect.x * dZoom);
					int iY = (int) Math.round(rRect.y * dZoom);
					// Example: a field at x=100 with width 50 at zoom 2 gives 200 + 100, so iMaxX
					// is at least 300.
					iMaxX = Math.max(iMaxX, iX + (int) Math.round(rRect.width * dZoom));
					iMaxY = Math.max(iMaxY, iY);
				}
			}
			iMaxY += 10;
			return new Dimension(iMaxX, iMaxY);
		}
	}

	/**
	 * With {@link #add(Component)} added components are added on a top layer, which allows to paint over the
	 * pdf files.
	 */
	public Component add(Component comp)
	{
		// Calls Container.add(Component, Object) with the layer as constraint, which places the
		// component on OVERLAY_LAYER without re-entering this override.
		add(comp, OVERLAY_LAYER);
		return comp;
	}

	/**
	 * Gets the printable object for the certain page.
	 *
	 * @return a printable object
	 */
	public Printable getPrimaryPrintable(int page)
	{
		if (primaryPage != null)
		{
			return primaryPage.getDocument().getPrintable(page);
		}
		else
		{
			// With no primary page, the returned printable draws nothing but reports PAGE_EXISTS,
			// so a print job still gets a blank page.
			return new Printable()
			{
				public int print(Graphics g, PageFormat pf, int page) throws PrinterException
				{
					return Printable.PAGE_EXISTS;
				}
			};
		}
	}

	public Printable getSecondaryPrintable(int page)
	{
		if (secondaryPage != null)
		{
			return secondaryPage.getDocument().getPrintable(page);
		}
		else
		{
			return new Printable()
			{
				public int print(Graphics g, PageFormat pf, int page) throws PrinterException
				{
					return Printable.PAGE_EXISTS;
				}
			};
		}
	}

	public Printable getTertiaryPrintable(int page)
	{
		if (tertiaryPage != null)
		{
			return tertiaryPage.getDocument().getPrintable(page);
		}
		else
		{
			return new Printable()
			{
				public int print(Graphics g, PageFormat pf, int page) throws PrinterException
				{
					return Printable.PAGE_EXISTS;
				}
			};
		}
	}

	/**
	 * Gets the page format for the certain page.
	 *
	 * @return the page format
	 */
	public PageFormat getPageFormat2(int page)
	{
		if (primaryPage != null)
		{
			return primaryPage.getDocument().getPageFormat(page);
		}
		else
		{
			// Falls back to a default PageFormat when no primary document is loaded.
			return new PageFormat();
		}
	}

	public void setPanEnabled(boolean b)
	{
		// Listeners are added or removed only when the state changes, so repeated calls never
		// register them twice.
		if (this.panEnabled != b)
			if (b)
			{
				addMouseListener(getPressListener());
				addMouseMotionListener(getDragListener());
			}
			else
			{
				if (getMouseListeners() != null && getMouseListeners().length > 0)
					removeMouseListener(getPressListener());
				if (getMouseMotionListeners() != null && getMouseMotionListeners().length > 0)
					removeMouseMotionListener(getDragListener());
			}
		this.panEnabled = b;
	}

	private MouseListener getPressListener()
	{
		if (null == pressListener)
		{
			pressListener = createPressListener();
		}
		return pressListener;
	}

	private MouseMotionListener getDragListener()
	{
		if (null == dragListener)
		{
			dragListener = createDragListener();
		}
		return dragListener;
	}

	protected MouseListener createPressListener()
	{
		return new MouseAdapter()
		{

			Cursor	savedCursor	= null;

			public void mousePressed(MouseEvent e)
			{
				if (panEnabled)
				{
					// we are in the viewport?
					if (PdfViewer.this.getParent() instanceof JViewport)
					{
						// The start point is stored only when the viewer sits in a viewport,
						// because only then is there anything to scroll.
						dragStart = e.getPoint();
						savedCursor = PdfViewer.this.getCursor();
						PdfViewer.this.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
					}
				}
			}

			public void mouseReleased(MouseEvent e)
			{
				if (panEnabled)
				{
					// we are in the viewport?
					if (PdfViewer.this.getParent() instanceof JViewport)
					{
						// Restores the cursor saved on press, or the default cursor if none was
						// saved.
						PdfViewer.this.setCursor(savedCursor != null ? savedCursor : Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						savedCursor = null;
						dragStart = null;
					}
				}
			}

		};
	}

	protected MouseMotionListener createDragListener()
	{
		return new MouseMotionAdapter()
		{

			public void mouseDragged(MouseEvent e)
			{
				if (panEnabled)
				{
					if (PdfViewer.this.getParent() instanceof JViewport)
					{
						if (dragStart != null)
						{
							// Relies on the viewport's parent being a JScrollPane, as in the usual
							// JScrollPane setup.
							JScrollPane scrollPane = (JScrollPane) PdfViewer.this.getParent().getParent();
							JScrollBar vScrollBar = scrollPane.getVerticalScrollBar();
							JScrollBar hScrollBar = scrollPane.getHorizontalScrollBar();

							// The scroll bars move by the drag distance, for example dragging 20
							// pixels up scrolls 20 down. Because the viewer moves under the mouse
							// by that amount, the point under the cursor stays at dragStart, so
							// dragStart needs no update.
							vScrollBar.setValue(vScrollBar.getValue() + dragStart.y - (e.getPoint().y));
							hScrollBar.setValue(hScrollBar.getValue() + dragStart.x - (e.getPoint().x));
						}
					}
				}
			}

		};
	}
}
