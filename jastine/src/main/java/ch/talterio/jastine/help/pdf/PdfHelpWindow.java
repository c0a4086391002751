/*
 * Wraps DocumentFrame for a help PDF with fixed key strings and a split constant, and on close
 * notifies the JGrpTaxPlugViewer singleton through helpWindowClosed.
 */
package ch.talterio.jastine.help.pdf;

import ch.talterio.jastine.JGrpTaxPlugViewer;
import ch.talterio.jastine.pub.defaults.PubDefaultProperties;
import ch.talterio.jfw.ui.AppFrame;

import java.net.URL;

public class PdfHelpWindow extends DocumentFrame
{
	public PdfHelpWindow
	(
		final AppFrame	parent,
		final String	title,
		final URL		pdfUrl
	)
	{
		super( parent, title, pdfUrl, "frame.coord.wegleitung",
			"factor.zoom.wegleitung",
			PubDefaultProperties.INTEGER_SPLIT_WEGLEITUNG,
			"frame.state.wegleitung" );
	}
	
	/* (non-Javadoc)
	 * @see ch.talterio.jastine.help.pdf.DocumentFrame#onClose()
	 */
	@Override
	public void onClose()
	{
		JGrpTaxPlugViewer.getInstance().helpWindowClosed();
	}
}
