/*
 * Shows printing progress by registering itself with a progress source. On each property change it
 * shows the event's new value as status text, with only the first word translated, and advances
 * the bar one step. The bar's maximum is the source's value, read once at construction. A Cancel
 * button exists only when a print job is given; cancelling stops listening, shows an abort text
 * and cancels the job.
 */
package ch.talterio.jastine.pub.gr.jur.blankforms;

import ch.talterio.jastine.pub.gr.jur.ProgressProvider;
import ch.talterio.jfw.ui.JfwDialog;
import ch.talterio.jfw.ui.JfwLabel;
import ch.talterio.jfw.swing.JfwPanel;
import ch.talterio.jfw.Translator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JProgressBar;

/**
 * Diese Klasse erzeugt ein modales Progressdialog im wärend des Drucken dargestellt wird
 * zum Abbrechen des Druckvorgans.
 */
public class PrintStatusDialog extends JfwDialog implements PropertyChangeListener
{
	private PrinterJob printJob;
	private JfwLabel headerLabel;
	private JfwLabel statusLabel;
	private JProgressBar progressBar;
	
	private ProgressProvider progressSource = null;
	/**
	 * Counts the events received; each one moves the bar one step, so the bar is full when the
	 * count reaches the maximum read at construction.
	 */
	private int progressCount = 0;	
	
	public PrintStatusDialog (Frame frame, PrinterJob printJob, ProgressProvider progressSource)
	{
		super (frame, "_dlgDruckStatusTitel", true);
		
		if( printJob != null )
		{
			// Without a print job there is nothing to cancel, so no Cancel button is added.
			setButtons( CANCEL );
		}
		
		addWindowListener (new WindowAdapter()
		{
			@Override
    public void windowClosing(WindowEvent event) 
			{
				if (PrintStatusDialog.this.printJob != null)
				{
					super.windowClosing(event);
				}
			}
		});
		
		setResizable(false);
		this.printJob = printJob;
 
		this.progressSource = progressSource;
		this.progressSource.addListener(this);

		createComponents();
		layoutComponents();
	}
	
	private void createComponents ()
	{
		headerLabel = new JfwLabel ("_druckStatusLaeuft");
		statusLabel = new JfwLabel ("");
		progressBar = new JProgressBar();
		progressBar.setMinimum(0x00);
		// The maximum is fixed here; later changes to the source's value do not rescale the bar.
		progressBar.setMaximum(progressSource.getValue());
	}
	
	private void layoutComponents ()
	{
		JfwPanel contentPanel = new JfwPanel (new BorderLayout());
		contentPanel.setPreferredSize (new Dimension (300, 50));
		
		contentPanel.add (headerLabel, BorderLayout.NORTH);
		contentPanel.add (statusLabel, BorderLayout.CENTER);
		contentPanel.add (progressBar, BorderLayout.SOUTH);
		
		getContentPane().add (contentPanel, BorderLayout.CENTER);
	}
	
	@Override
 public boolean onCancel()
	{
		// Without a print job nothing happens; false is returned either way.
		if (printJob != null)
		{
			// Listening stops first, so later progress events cannot overwrite the abort text; the
			// button is then disabled so cancel cannot run twice.
			progressSource.removeListener(this);
			headerLabel.setRawText("");
			statusLabel.setText ("_druckStatusAbbruch");
			getCancelButton().setEnabled(false);
			pack();
			printJob.cancel();
   System.out.println(printJob.isCancelled());
		}
		
		return false;
	}

	private void setStatusText (String text)
	{
		// Nur das erste Wort wird übersetzt, der Rest bleibt unverändert
		String[] tokens = text.split( " " );
		// Example: for "K 3 7" only K is translated and " 3 7" is appended unchanged; text made
		// only of spaces splits into no tokens and is shown as is.
		if( tokens.length > 0)
		{
			text =  Translator.getInstance().translate(tokens[0]);
			for (int ii = 1 ; tokens.length > ii ; ii++)
			{
				text +=" " + tokens[ii];
			}
		}
		this.statusLabel.setRawText(text);
		// The dialog is repacked so it resizes to fit the new status text.
		pack();
	}
	
	@Override
	public void propertyChange (PropertyChangeEvent event)
	{
		setStatusText ((String) event.getNewValue());
		progressCount++;
		progressBar.setValue(progressCount);
	}
}
