/*
 * Draws a translucent overlay with absolutely placed controls that follows a SwingWorker. Its
 * progress bar, status label and buttons are placed around the dialog's centre, measured once at
 * construction. bindWorker attaches a listener that turns "progress" events into the bar value and
 * the DONE state into a status message and the dialog's return value. The cancel button requests
 * cancellation, and the close button, shown only after DONE, closes the dialog. Events fired
 * before bindWorker is called do not reach the listener.
 */
package ch.talterio.jastine.pub.gr.nat.attachments.ui;

import ch.talterio.jastine.pub.gr.nat.attachments.model.SplitWorker;
import ch.talterio.jfw.components.BaseDialog;
import ch.talterio.jfw.components.TextLabel;
import ch.talterio.jfw.components.BasePanel;
import ch.talterio.jfw.gui.TextButton;
import ch.talterio.jfw.Translator;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;
import javax.swing.border.SoftBevelBorder;

/**
 * Progresspanel für Split Prozess
 * 
 *
 */

public class SplitProgressPanel extends BasePanel implements ActionListener{

	
	/**
	 * Example: an 800x600 dialog gives a centre of (400, 300); the bar then spans x 200 to 600 at
	 * y 300, the label sits at y 240 and the buttons at y 350. Without a dialog both values stay
	 * 0.
	 */
	private int centerX;
	private int centerY;
	private JProgressBar progressBar;
	private TextLabel statusLabel;
	private TextButton cancelButton;
	private TextButton closeButton;
	/**
	 * The worker and its listener are kept so that rebinding can remove the old listener before a
	 * new one is added.
	 */
	private SwingWorker<?,?> worker;
	private BaseDialog dialog;
	private PropertyChangeListener workerListener;

	public SplitProgressPanel(BaseDialog dialog) {
		
		if(dialog != null){
			this.dialog = dialog;
			centerX = (int) Math.floor(dialog.getWidth() / 2); 
			centerY = (int) Math.floor(dialog.getHeight() / 2);
		}
		
		// With no layout manager, the setBounds calls below decide where every child goes.
		setLayout(null);
	
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		// Non-opaque, so the partly transparent fill in paintComponent lets the content below show
		// through.
		setOpaque(false);
		
		
		progressBar = new JProgressBar(0, 100);
		progressBar.setValue(0);
		progressBar.setStringPainted(true);
		progressBar.setMaximumSize(new Dimension(400, 25));
		
		// Index 0 puts the bar at the top of the z-order of this panel's children.
		add(progressBar, 0);
		
		progressBar.setBounds(centerX - 200, centerY, 400, 30);
		
		
	    statusLabel = new TextLabel("attachments.splitter.progress");    
        statusLabel.setFont(statusLabel.getFont().deriveFont(14f));
        statusLabel.setOpaque(false);
        statusLabel.setForeground(Color.WHITE);
        
        add(statusLabel, 1);
        statusLabel.setBounds(centerX - 200, centerY - 60, 400, 50);
        
        cancelButton = new TextButton("_buttonCancel");
        cancelButton.setBorder(BorderFactory.createSoftBevelBorder(SoftBevelBorder.RAISED));
        cancelButton.addActionListener(this);
        add(cancelButton);
        // The cancel and close buttons share the same bounds; exactly one is visible, and they
        // swap when the worker reaches DONE.
        cancelButton.setBounds(centerX - 50, centerY + 50, 100, 40);
        
        closeButton = new TextButton("_buttonClose");
        closeButton.setBorder(BorderFactory.createSoftBevelBorder(SoftBevelBorder.RAISED));
        
        closeButton.addActionListener(this);
        closeButton.setVisible(false);
        add(closeButton);
        closeButton.setBounds(centerX - 50, centerY + 50, 100, 40);
		
	}
	
	/**
	 * gibt den Worker mit
	 */
	
	public void bindWorker(final SwingWorker<?, ?> newWorker){
		
		// evtl. bisherigen Listener entfernen
		if(worker != null && workerListener != null)
			worker.removePropertyChangeListener(workerListener);
		
		//neuen Worker registrieren
		worker = newWorker;
		
		// Bei Progress Änderung PB aktualisieren
		// Bei State Änderung Statuslabel aktualisieren
		workerListener = new PropertyChangeListener() {
		    /**
		     * Invoked when a property of the worker changes.
		     */
		    public void propertyChange(PropertyChangeEvent evt) {
		    	
		        // "progress" and "state" are the bound properties SwingWorker fires on the event
		        // thread.
		        switch (evt.getPropertyName()) {
	        case "progress":
	        	progressBar.setIndeterminate(false);
				progressBar.setValue((Integer) evt.getNewValue());
				break;
			case "state":
				switch ((SwingWorker.StateValue) evt.getNewValue()) {
				case DONE:
					
					// A null cursor makes the panel use its parent's cursor again instead of the
					// wait cursor.
					setCursor(null);
					cancelButton.setVisible(false);
					closeButton.setVisible(true);
					
					SplitWorker sWorker = null;
			        // instanceof is false for null, so sWorker stays null for any worker that is
			        // not a SplitWorker.
			        if(evt.getSource() != null && evt.getSource() instanceof SplitWorker)
			        	sWorker = (SplitWorker) evt.getSource();
			        
			        // Bearbeitung wurde abgebrochen
			        if(newWorker.isCancelled()){
			        	statusLabel.setText("attachments.splitter.progress.canceld");
			        	dialog.setReturnValue(BaseDialog.CANCEL);
			        } else {
			        // Bearbeitung erfolgreich
			        	progressBar.setValue(100);
				        // The split count fills the message placeholder; for other worker types an
				        // empty string is used.
				        String message = Translator.getInstance().format("attachments.splitter.progress.success", new Object[] { sWorker != null ? sWorker.getSplitCount() : "" });
						statusLabel.setText(message);
						dialog.setReturnValue(BaseDialog.OK);
			        }     
			        // Bearbeitung mit Fehler abgebrochen
			        if(sWorker != null && sWorker.error != null){
			        	// This check runs after the cancel/success branch, so an error overrides
			        	// the success text and return value; a worker that threw is not cancelled
			        	// and first gets the success message.
			        	statusLabel.setText("attachments.splitter.progress.error");
			        	dialog.setReturnValue(BaseDialog.CANCEL);
			        }
				}
			}
		        
		    }
		};
		worker.addPropertyChangeListener(workerListener);
	}
	
	public SwingWorker<?, ?> getWorker(){
		return worker;
	}

    public void actionPerformed(ActionEvent e) {
        // cancel(false) does not interrupt the thread; SplitWorker checks isCancelled between
        // pages, so the page in progress is finished first.
        if(e.getSource() != null && e.getSource().equals(cancelButton))
              worker.cancel(false);
        if(e.getSource() != null && e.getSource().equals(closeButton)){
              setVisible(false);
              dialog.close();
        }
      }
    
    /**
     * Triggert den Schliessen Button
     */

    public void triggerClose() {
		// Acts only after DONE has made the close button visible; doClick goes through
		// actionPerformed and closes the dialog.
		if(closeButton != null && closeButton.isVisible())
			closeButton.doClick();
	}

    
	/**
	 * Paint
	 * 
	 */
	   protected void paintComponent(Graphics g) {
	        Graphics2D g2 = (Graphics2D)g;
	        
	        // Fills the whole panel with 90% opaque dark grey behind the controls.
	        g2.setColor(new Color(0.3f, 0.3f, 0.3f, 0.9f));
	        g2.fillRect(0, 0, getWidth(), getHeight());
	    }
	
}
