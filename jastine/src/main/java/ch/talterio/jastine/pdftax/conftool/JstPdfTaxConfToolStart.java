/*
 * Opens the tool's window on the Swing event thread, where Swing components are to be created.
 */
package ch.talterio.jastine.pdftax.conftool;

import javax.swing.SwingUtilities;

/**
 * Starts the PdfTax configuration tool.
 */
public class JstPdfTaxConfToolStart {

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new JstPdfTaxConfToolGui().showGui();
			}
		});
	}
}
