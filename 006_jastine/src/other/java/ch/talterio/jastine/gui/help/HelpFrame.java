package ch.talterio.jastine.gui.help;

import ch.talterio.jastine.gui.ZoomWindow;
import ch.talterio.jfw.gui.ContainerPanel;
import ch.talterio.jfw.gui.JfwButton;
import ch.talterio.jfw.ui.JfwFrame;
import ch.talterio.jfw.UserSettings;
import ch.talterio.jfw.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.AbstractAction;

/**
 * Das abstrakte HilfeDialog. Basis von GuideFrame und ManualFrame.<br>
 */
public abstract class HelpFrame extends ZoomWindow
{
	/**
	 * Das Hilfspanel
	 */
	private PdfHelpPanel helpPanel = null;

	/**
	 * Key im Stateproperty
	 */
	private String stateKey2 = null;

	public HelpFrame(JfwFrame parentWindow, String title, URL url, String frameKey,
			String zoomKey, String splitKey, String stateKey)
	{
		super(title, frameKey, zoomKey, stateKey);

		setIconImage(parentWindow.getIconImage());

		// The split key is kept so that close can store the divider position under it.
		this.stateKey2 = splitKey;

		// 1. WindowListener
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				dismiss();
			}
		});

		// 2. WindowStateListener
		addWindowStateListener(new WindowAdapter()
		{
			// Tracks maximized state because, while maximized, the panel width is replaced with
			// the screen width for the fit calculation.
			public void windowStateChanged(WindowEvent event)
			{
				if (event.getNewState() == Frame.MAXIMIZED_BOTH)
					helpPanel.setMaximized(true);
				else
					helpPanel.setMaximized(false);
			}
		});

		// Helfspanel hinzufuegen
		helpPanel = new PdfHelpPanel(this, getTitle(), url, UserSettings.getInstance().getInteger(splitKey));

		// Schliessen Button
		ContainerPanel southpanel = new ContainerPanel();
		southpanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

		JfwButton okButton = new JfwButton("_buttonClose");
		okButton.addActionListener(new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				dismiss();
			}
		});
		southpanel.add(okButton);

		// ins AWTFenster kleben
		getContentPane().add(southpanel, BorderLayout.SOUTH);
		getContentPane().add(helpPanel, BorderLayout.CENTER);
	}

	/**
	 * Schliessen des Fensters.<br>
	 */
	public abstract void dismiss();

	/**
	 * Fenster oeffnen an dieser Bookmark.<br>
	 *
	 * @param title
	 */
	public void showAt(String title)
	{
		// Wait ...
		StringUtils.setWaitCursor(this, true);

		// Fenster anzeigen
		super.show();

		// Minimiertes Fenster wiederherstellen
		if (getExtendedState() == Frame.ICONIFIED)
			super.setExtendedState(Frame.NORMAL);

		// Passes the maximized state on before the zoom fit below, which depends on it.
		if (getExtendedState() == Frame.MAXIMIZED_BOTH)
			helpPanel.setMaximized(true);

		// Minimiert und maximiert: maximiert wiederherstellen
		if (getExtendedState() == (Frame.ICONIFIED | Frame.MAXIMIZED_BOTH))
			super.setExtendedState(Frame.MAXIMIZED_BOTH);

		// Zoom setzen, Anzeigeseite und davon ausgehen die Bookmark
		helpPanel.updateZoomFit(super.getZoom());
		helpPanel.showBookmark(title);

		// Wait off
		StringUtils.setWaitCursor(this, false);
	}

	/**
	 * Setzt den Zoomfaktor
	 *
	 * @see ch.talterio.jastine.gui.ZoomWindow#setZoom(double)
	 */
	@Override
	public void setZoom(double zoom)
	{
		super.setZoom(zoom);
		helpPanel.updateZoomFit(super.getZoom());
	}

	/**
	 * Setzt den Print factor
	 *
	 * @param value
	 */
	public void setPrintScale(double value)
	{
		helpPanel.setPrintScale(value);
	}

	/**
	 * Schliesst das Fenster, evtl. mit speichern des SplitPane Koordinaten
	 *
	 * @see ch.talterio.jastine.gui.ZoomWindow#close()
	 */
	public void close()
	{
		// Divider Location speichern, Ggf gibt es keine
		int divLoc = helpPanel.getSplitDividerLocation();
		// Stores 0 when there is no split pane, so the next opening gets divider location 0.
		UserSettings.getInstance().putInteger(stateKey2, new Integer(divLoc));

		// allenfalls herumstehende Ressourcen zuruecksetzen
		helpPanel.releaseResources();

		super.close();
		dispose();
	}
}
