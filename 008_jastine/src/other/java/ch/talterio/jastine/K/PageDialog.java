/*
 * Dialog that shows a document one page at a time in a scroll pane, with previous and next
 * buttons, a page label and a zoom control in a bottom bar. showPage swaps the current page
 * object, closing the old one first and reapplying the dialog's zoom before putting the new view
 * into the viewport. Zoom flows through M and གྷ, which bracket the change with page calls while
 * the dialog is showing, and destruct releases the page and the zoom control.
 */
package ch.talterio.jastine.K;

import ch.talterio.jastine.E.s;
import ch.talterio.jastine.L_2;
import ch.talterio.jastine.O_2;
import ch.talterio.jfw.K_2;
import ch.talterio.jfw.P.AB;
import ch.talterio.jfw.P.HB;
import ch.talterio.jfw.P.IA;
import ch.talterio.jfw.P.JA;
import ch.talterio.jfw.P.RA;
import ch.talterio.jfw.P.SB;
import ch.talterio.jfw.P.k;
import ch.talterio.jfw.P.n;
import ch.talterio.jfw.P.v;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class PageDialog extends RA implements O {

	/**
	 * Currently shown page; replaced by showPage and released by closePage.
	 */
	protected M page = null;

	/**
	 * A zoom of 0 is replaced by 1.0 in initComponents before the first page is shown.
	 */
	protected double zoom;

	private s document;

	/**
	 * 1-based once initComponents has run.
	 */
	private int currentPage = 0;

	private int pageCount = 0;

	private String helpTopic = null;

	protected AB scrollPane = null;

	private k toolBar = null;

	private R zoomItem = null;

	private IA pageLabel = null;

	private HB prevButton = null;

	private HB nextButton = null;

	public PageDialog() {
		super();
		initComponents();
	}

	public PageDialog(Frame frame, s document, double zoom) {
		this(frame, document, zoom, null);
	}

	public PageDialog(RA dialog, s document, double zoom) {
		this(dialog, document, zoom, null);
	}

	/**
	 * Title and pageCount are read from the document before initComponents, because layout and
	 * label depend on pageCount.
	 */
	public PageDialog(Frame frame, s document, double zoom, String helpTopic) {
		super(frame, true);
		super.setTitle(document.B());
		this.document = document;
		pageCount = document.H().Q();
		this.helpTopic = helpTopic;
		this.zoom = zoom;
		initComponents();
	}

	public PageDialog(RA dialog, s document, double zoom, String helpTopic) {
		super(dialog, true);
		super.setTitle(document.B());
		this.document = document;
		pageCount = document.H().Q();
		this.helpTopic = helpTopic;
		this.zoom = zoom;
		initComponents();
	}

	private void initComponents() {
		// toolbar with prev/next buttons
		pageLabel = new IA(new n(12));
		pageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		pageLabel.setEditable(false);
		toolBar = new k();
		toolBar.setFloatable(false);
		prevButton = createButton("prevX.gif", "_toolbarZurueck", new PageStepAction(-1));
		nextButton = createButton("nextX.gif", "_toolbarWeiter", new PageStepAction(1));
		toolBar.add(prevButton);
		toolBar.add(pageLabel);
		toolBar.add(nextButton);
		ch.talterio.jfw.P.R horizontalRuler = new ch.talterio.jfw.P.R();
		v corner = new v();
		// getZoomItem creates the control lazily; it is kept as R so destruct can release it.
		zoomItem = (R) getZoomItem();
		// Scroll-Pane
		scrollPane = new AB();
		scrollPane.getVerticalScrollBar().setUnitIncrement(50);
		scrollPane.getHorizontalScrollBar().setUnitIncrement(50);
		// Component Panel
		SB topPanel = new SB();
		GridBagLayout tLayout = new GridBagLayout();
		GridBagConstraints tConstraints = new GridBagConstraints();
		tConstraints.fill = GridBagConstraints.NONE;
		topPanel.setLayout(tLayout);
		topPanel.add(horizontalRuler, tConstraints);
		topPanel.add(corner, tConstraints);
		// Component Panel
		SB middlePanel = new SB();
		GridBagLayout mLayout = new GridBagLayout();
		GridBagConstraints mConstraints = new GridBagConstraints();
		mConstraints.fill = GridBagConstraints.NONE;
		middlePanel.setLayout(mLayout);
		middlePanel.add(zoomItem, mConstraints);
		// right panel
		SB rightPanel = new SB();
		rightPanel.setLayout(new GridBagLayout());
		GridBagConstraints leftConstraints = new GridBagConstraints();
		leftConstraints.gridx = 0;
		// With a single page the zoom control moves to row 1, the row of the right-hand panel;
		// otherwise it sits in row 0.
		leftConstraints.gridy = pageCount == 1 ? 1 : 0;
		leftConstraints.anchor = GridBagConstraints.WEST;
		GridBagConstraints middleConstraints = new GridBagConstraints();
		middleConstraints.gridx = 1;
		middleConstraints.gridy = 0;
		middleConstraints.weightx = 2.0;
		middleConstraints.anchor = GridBagConstraints.CENTER;
		GridBagConstraints rightConstraints = new GridBagConstraints();
		rightConstraints.gridx = 2;
		rightConstraints.gridy = 1;
		rightConstraints.anchor = GridBagConstraints.EAST;
		// left panel
		SB leftPanel = new SB();
		leftPanel.setLayout(new FlowLayout());
		// middle panel
		SB besideLeftPanel = new SB();
		besideLeftPanel.setLayout(new FlowLayout());
		leftPanel.add(toolBar);
		rightPanel.add(middlePanel, leftConstraints);
		rightPanel.add(leftPanel, middleConstraints);
		rightPanel.add(topPanel, rightConstraints);
		// display panel
		SB contentPanel = new SB();
		contentPanel.setLayout(new BorderLayout());
		contentPanel.add(scrollPane, BorderLayout.CENTER);
		contentPanel.add(rightPanel, BorderLayout.SOUTH);
		getContentPane().add(contentPanel);
		// Page 1 is set before updateButtons, so previous is disabled and next is enabled only
		// when pageCount is above 1.
		currentPage = 1;
		updateButtons();
		pageLabel.setText(currentPage + " " + K_2.丆().ı("_von") + " " + pageCount);
		// showPage applies the zoom through M(གྷ()), so 0 must be normalised first.
		if (zoom == 0) {
			zoom = 1.0;
		}
		showPage(currentPage);
		finishLayout();
	}

	private void finishLayout() {
		// A single-page document hides the navigation toolbar.
		toolBar.setVisible(pageCount > 1);
		pack();
		setResizable(true);
		setLocationRelativeTo(getParent());
	}

	/**
	 * Steps one page back or forward; the clamp keeps showPage within 1..pageCount, e.g. with 3
	 * pages, a step past page 3 stays on 3.
	 */
	private void changePage(boolean prev) {
		if (prev) {
			currentPage--;
		} else {
			currentPage++;
		}
		pageLabel.setText(currentPage + " " + K_2.丆().ı("_von") + " " + pageCount);
		updateButtons();
		if (currentPage < 1) {
			currentPage = 1;
		} else if (currentPage > pageCount) {
			currentPage = pageCount;
		}
		showPage(currentPage);
	}

	// ---- Page handling methods ----

	private void showPage(int pageNumber) {
		// The old page is closed first so its resources are released before L_2.ㅒ().C loads the
		// new one.
		if (page != null) closePage();
		page = L_2.ㅒ().C(document, pageNumber);
		page.n();
		page.w();
		// Reapplies the dialog's current zoom to the fresh page before it enters the viewport.
		M(གྷ());
		// show page in scroll pane
		scrollPane.setViewportView(page.q());
	}

	private void closePage() {
		if (page != null) {
			page.p();
			page.destruct();
			page = null;
		}
	}

	private void updateButtons() {
		// Example: page 1 of 3 disables previous and enables next; page 3 of 3 does the reverse.
		prevButton.setEnabled(currentPage > 1);
		nextButton.setEnabled(currentPage < pageCount);
	}

	// ---- Dialog handling methods ----

	public void destruct() {
		// The viewport is emptied before the page is closed, then the zoom control, then the
		// superclass.
		scrollPane.setViewportView(null);
		closePage();
		zoomItem.destruct();
		super.destruct();
	}

	private HB createButton(String iconFileName, String toolTipKey, AbstractAction action) {
		HB button;
		ImageIcon icon = null;
		// A missing URL leaves the button without an icon; with an action the icon goes into its
		// SMALL_ICON value, and the tooltip text is looked up by key.
		URL url = ch.talterio.jfw.I.ㆌ().Ī(iconFileName);
		if (url != null) {
			icon = new ImageIcon(url);
		}
		if (action != null) {
			if (icon != null) {
				action.putValue(Action.SMALL_ICON, icon);
			}
			button = new HB(action);
		} else {
			button = new HB(icon);
		}
		button.setToolTipText(K_2.丆().ı(toolTipKey));
		return button;
	}

	// ++++ ZoomBox ++++

	private ch.talterio.jfw.P.Q getZoomItem() {
		if (zoomItem == null) {
			createZoomItem();
		}
		return zoomItem;
	}

	/**
	 * Creates the control only once, handing it this dialog and a localised tooltip.
	 */
	public void createZoomItem() {
		if (zoomItem == null) {
			zoomItem = new R(this, K_2.丆().Ĭ("_menuItemZoomToolTip"));
		}
	}

	public void setVisible(final boolean visible) {
		// The page calls are queued with invokeLater, so they run after super.setVisible below;
		// showing calls page.s(), hiding calls page.p() when a page exists.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (visible) {
					page.s();
				} else {
					if (page != null) {
						page.p();
					}
				}
			}
		});
		super.setVisible(visible);
	}

	// ++++ O ++++

	public void M(double zoom) {
		this.zoom = zoom;
		// While showing, page.p() before and page.s() after bracket the zoom change; zoomItem.A
		// gets the zoom, the scroll pane width, the page as C_2 and 30.
		if (isShowing()) {
			page.p();
		}
		zoomItem.A(zoom, scrollPane.getSize().width, (C_2) page, 30);
		if (isShowing()) {
			page.s();
		}
	}

	public double གྷ() {
		return zoom;
	}

	// ---- Helps ----

	public boolean onHelp() {
		// Sends a message carrying helpTopic through L_2 and reports the help as handled.
		O_2 msg = new O_2(helpTopic);
		msg.add(helpTopic);
		L_2.ㅒ().A(msg);
		return true;
	}

	/**
	 * Diese Action-Klasse steuert die Seite im Dokument.
	 */
	private class PageStepAction extends JA {

		/**
		 * Only +1 moves forward; any other value moves back.
		 */
		private int step = 0;

		public PageStepAction(int step) {
			this.step = step;
		}

		public void A(ActionEvent e) {
			if (step == 1) {
				changePage(false);
			} else {
				changePage(true);
			}
		}
	}
}
