package ch.talterio.jastine.pub.gr.nat.masterdata;

import ch.talterio.jfw.Translator;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.ResourceButton;
import ch.talterio.jfw.gui.TextLabel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.border.TitledBorder;

/**
 * Modal yes/no confirmation for an empty AHV number; the answer is read through the return value,
 * 1 for yes and 2 for no.
 */
public class EmptyAhvConfirmDialog extends BaseDialog {
	
	private GridBagConstraints layoutConstraints = new GridBagConstraints();
	private GridBagConstraints messageConstraints = new GridBagConstraints();
	
	private BasePanel messagePanel = new BasePanel();
	private ResourceButton yesButton;
	private ResourceButton noButton;
	
	/**
	 * Constructor. builds a new Dialog from a parent component.
	 * @param parent The parent compnent that invoked the dialog.
	 */
	public EmptyAhvConfirmDialog(JDialog parent) {
		super(parent);
    	
    	this.setResizable(false);
    	this.setModal(true);

		// build the layout
		buildMessage();
		// Buttons must exist before bindActions, which uses the fields directly and would fail on
		// null.
		buildButtons();
		bindActions();
		
		setLocationRelativeTo(parent);
		// Packing after all panels are added sizes the dialog to its content.
		pack();
	}
    
    /**
     * Builds the message part of the dialog.
     */
	private void buildMessage() {
		// layout constrains for the area
		layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
		layoutConstraints.anchor = GridBagConstraints.WEST;
		layoutConstraints.insets = new Insets(2,2,2,2); 
		
		messageConstraints.insets = new Insets(2,2,2,2);
		// REMAINDER puts the label alone on its row; weightx lets it take the spare width.
		messageConstraints.gridwidth = GridBagConstraints.REMAINDER;
		messageConstraints.weightx = 1;
		
		// build the layout for the message panel
		messagePanel.setLayout(new GridBagLayout());
		messagePanel.add(new TextLabel("_DlgBestaetigungLeereAHVNr"), messageConstraints);
		messagePanel.setBorder(new TitledBorder(Translator.getInstance().translate("_DlgBestaetigungLeereAHVNrBorder")));
		getContentPane().add(messagePanel, BorderLayout.CENTER);
    } 
	
	/**
	 * Builds the buttons. The ja and no button.
	 */
    private void buildButtons() {
		BasePanel buttonPanel = new BasePanel(new FlowLayout(FlowLayout.RIGHT));
		
		buttonPanel.add(getYesButton());
		buttonPanel.add(getNoButton());
		
		// replace the south panel with one with the yes and no buttons
		BasePanel SouthPanel = getSouthPanel();
		// The base dialog's own button panel is removed and replaced by the yes/no panel below.
		getContentPane().remove(SouthPanel);
		
		// build a panel that can put some weight on and that works with the layout
		BasePanel p = new BasePanel(new GridLayout(1,1));
		p.add(buttonPanel);
		getContentPane().add(p, BorderLayout.SOUTH);
		
		// Enter answers yes.
		getRootPane().setDefaultButton(getYesButton());
    }
    
    /**
     * Binds the actions of the buttons.
     */
    private void bindActions() {
    	yesButton.addActionListener(new ActionListener(){
    		public void actionPerformed(ActionEvent evt) {
    			onOk();
    		}
    	});
    	
    	noButton.addActionListener(new ActionListener(){
    		public void actionPerformed(ActionEvent evt) {
    			onCancel();
    		}
    	});
    }
	
	private ResourceButton getYesButton() {
		if (yesButton==null) {
			yesButton = new ResourceButton("_pbJa");
		}		
		return yesButton;
	}
	
	private ResourceButton getNoButton() {
		if (noButton==null) {
			noButton = new ResourceButton("_pbNein");
		}		
		return noButton;
	}
	
    public boolean onCancel() {
    	// The return value is set before closing so the caller sees it once the modal dialog
    	// returns.
    	setReturnValue(CANCEL);
    	this.close();
    	return super.onCancel();
    }

    public boolean onOk() {
    	setReturnValue(OK);
    	this.close();
    	return super.onOk();
    }
}
