/*
 * Modal dialog that shows a document from a URL. A source whose text ends in "pdf", in any case,
 * goes into a PdfHelpPanel; any other source is loaded as an ImageIcon in a JLabel. createAction
 * wraps the dialog in an action that opens a new one each time it fires. As a PageHost, the dialog
 * passes zoom level changes on to the PDF viewer. onOk and onCancel return true and do no other
 * work.
 */
package ch.talterio.jastine.gui;

import ch.talterio.jastine.help.pdf.PdfHelpPanel;
import ch.talterio.jfw.Localization;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.ContainerPanel;
import ch.talterio.jfw.swing.EditorHolder;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.net.URL;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Little class to display images or pdf
 */
public class DocumentDialog extends BaseDialog implements PageHost {
	/**
	 * Starts at 0.0 and is handed to the viewer before buildContent sets the viewer's own zoom to
	 * .9.
	 */
	private double zoomLevel = 0.0;
	private String title = null;
	private URL source = null;
	private PdfHelpPanel viewer = null;
	
	/**
	 * Create an action for calling this dialog
	 * @param owner the owner window of the dialog
	 * @param source link to image or pdf
	 * @param title title key or identifier
	 * @param name the preview button name
	 * @return an action
	 */
	public static EditorHolder createAction (Window owner, URL source, String title, String name) {
		// The owner is cast when the action fires: to JFrame if it is one, otherwise to JDialog,
		// so it must be one of the two or a ClassCastException is thrown then.
		EditorHolder preview = null;
		preview = new EditorHolder() {
			protected void performAction (ActionEvent ae) {
				if (owner instanceof JFrame)
					new DocumentDialog ((JFrame)owner, title, source).showDialog();
				else
					new DocumentDialog ((JDialog)owner, title, source).showDialog();
				}
			};
		preview.putValue (Action.NAME, name);
		return preview;
	}
	public DocumentDialog(JFrame owner, String title, URL source) {
		super (owner, title, true);
		init (title, source);
	}
	public DocumentDialog(JDialog owner, String title, URL source) {
		super (owner, title, true);
		init (title, source);
	}
	/**
	 * The title is localized once here and reused by buildContent for the PDF viewer. source must
	 * be non-null because both suffix checks call toString on it.
	 */
	private void init (String title, URL source) {
		this.title = Localization.getInstance().localize(title);
		this.source = source;
		setResizable (true);
		buildContent ();
		pack ();
		if (source.toString().toLowerCase().endsWith("pdf")) {
			// For PDFs the packed size is replaced by a fixed 800x600 and every resize makes the
			// viewer lay itself out again; images keep the packed size.
			setSize (800, 600);
			addComponentListener (new ComponentAdapter () {
				public void componentResized (ComponentEvent ce) {
					viewer.revalidate();
					}
				});
		}
		validate ();
	}
	/**
	 * Build dialog interior based on a source that may be anything Icon understands.
	 */
	private void buildContent () {
		GridBagConstraints gridConst = new GridBagConstraints();
		gridConst.fill = GridBagConstraints.BOTH;
		gridConst.anchor = GridBagConstraints.NORTH;
		gridConst.insets = new Insets(2, 2, 2, 2);
		gridConst.weightx = 1.0;
		gridConst.weighty = 1.0;

		ContainerPanel content = new ContainerPanel ();
		// Must match the suffix test in init, because the resize listener there relies on viewer
		// having been created here.
		if (source.toString().toLowerCase().endsWith("pdf")) {
			content.setLayout (new BorderLayout());
			viewer = new PdfHelpPanel (this, title, source, 150);
			viewer.updateZoom(zoomLevel);
			viewer.setZoom(.9);
			content.add (viewer, BorderLayout.CENTER);
		}
		else {
			ContainerPanel image = new ContainerPanel ();
			image.setLayout (new BorderLayout());
			// BorderLayout.NORTH gives the label its preferred height, so a taller dialog leaves
			// space below the image instead of stretching it.
			image.add (new JLabel (new ImageIcon (source)), BorderLayout.NORTH);
			content.add (image, BorderLayout.CENTER);
		}

		ContainerPanel innerPanel = new ContainerPanel ();
		innerPanel.setLayout (new BorderLayout());

		ContainerPanel gridPanel = new ContainerPanel ();
		gridPanel.setLayout (new GridBagLayout());
		// BOTH fill with both weights at 1 lets content take all of gridPanel's space.
		gridPanel.add (content, gridConst);

		ContainerPanel panel = new ContainerPanel ();
		panel.setLayout (new BorderLayout(5,10));
		panel.add (gridPanel, BorderLayout.CENTER);
		
		getContentPane().add (panel, BorderLayout.CENTER);
		}
	@Override
	public boolean onCancel() {
		return true;
		}
	@Override
	public boolean onOk() {
		return true;
		}
	@Override
	public void setZoomLevel (double zoomLevel) {
		this.zoomLevel = zoomLevel;
		viewer.updateZoom (zoomLevel);
		}
	@Override
	public double getZoomLevel () {
		return zoomLevel;
		}
}
