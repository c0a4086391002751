/*
 * Provides a modal, fixed-size progress window with a bar from 0 to the given maximum, a status
 * label and a cancel button, centred on the application's main frame. It keeps the worker thread
 * it reports on. close() and cancelWork() interrupt that thread rather than hiding the window, and
 * setProgress posts its updates to the Swing event thread.
 */
package ch.talterio.jastine.pub.gr.jur.perueb;

import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.gui.CancelButton;
import ch.talterio.jfw.ui.JfwDialog;
import ch.talterio.jfw.gui.JfwLabel;
import ch.talterio.jfw.gui.JfwPanel;
import ch.talterio.jfw.Translator;
import ch.talterio.jfw.thread.WorkerThread;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.HeadlessException;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class ProgressDialog extends JfwDialog{

    private WorkerThread worker = null;
    public JProgressBar progressBar=null;
    private int maximum=0;
    private JfwLabel statusLabel = new JfwLabel("_lblPeruebStatus");
    private CancelButton cancelButton =null;
    
    /** public constructor
     * @param worker the thread to interrupt on close
     * @param max the maximum of the progress bar
     * @throws java.lang.HeadlessException
     */
    public ProgressDialog(WorkerThread worker, int max) throws HeadlessException {
        super(JfwApplication.thisApp.getMainFrame());
        setTitle("_lblPeruebStatusTitle");
        this.maximum = max;
        this.worker = worker;
        setResizable(false);
        setModal(true);

        buildLayout();
    }

    @Override
    public void close() {
    	// Does not call super.close(), so closing only interrupts the worker.
    	cancelWork();
    }

    private void buildLayout() {

	    // The size is fixed at 400x120 because the dialog is not resizable; the bar's range runs
	    // from 0 to maximum.
	    setSize(400, 120);
        setLocationRelativeTo(JfwApplication.thisApp.getMainFrame());
    	
        progressBar = new JProgressBar(0,this.maximum);
        cancelButton = new CancelButton();

        JfwPanel statusPanel = new JfwPanel(new FlowLayout(FlowLayout.LEFT));
        JfwPanel buttonsPanel = new JfwPanel(new FlowLayout(FlowLayout.RIGHT));


        statusPanel.add(statusLabel);
        buttonsPanel.add(cancelButton);

        setContentPane(new JfwPanel(new BorderLayout()));
        getContentPane().add(progressBar, BorderLayout.NORTH);
        getContentPane().add(statusPanel,BorderLayout.CENTER);
        getContentPane().add(buttonsPanel,BorderLayout.SOUTH);
    }

    public void setProgress(final int value){
    	// Posted via invokeLater so that worker threads can call it. The label shows the
    	// translated status text followed by value/maximum, for example 3/5 for the third of five
    	// rows.
    	SwingUtilities.invokeLater(new java.lang.Runnable(){
			public void run(){
			    progressBar.setValue(value);
                statusLabel.setText(Translator.getInstance().getText("_lblPeruebStatus")+" "+String.valueOf(value)+"/"+maximum);
			}});
    }
    
	/**
	 * Clears the reference before interrupting; a second call (the dialog is closed twice when
	 * cancelled) finds null and does nothing.
	 */
	public void cancelWork() {
        // quick and easy thread cancelation
        WorkerThread tmp = worker;
    	worker = null;
        if (tmp != null)
            tmp.interrupt();
	}
	
	@Override
	public void setVisible(boolean show) {
		// Centres on the owner each time the dialog is shown, on top of the placement done in
		// buildLayout.
		if (show)
			setLocationRelativeTo(getOwner());
		super.setVisible(show);
	}
}
