/*
 * Modal, fixed-size yes/no dialog that shows one resource question inside a titled border, placed
 * over the owning registration dialog. Its default south panel is swapped for a Yes and a No
 * button. Yes records OK and No records CANCEL as the return value, closes the dialog, then lets
 * the base handling run.
 */
package ch.talterio.jastine.pub.gr.jur.address;

import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.ui.ResourceLabel;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.ResourceButton;
import ch.talterio.jfw.Resources;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.border.TitledBorder;

public class AddressQuestionDialog extends BaseDialog{

	private ResourceButton yesButton;
	private ResourceButton noButton;
	private GridBagConstraints labelConstraints = new GridBagConstraints();
	private GridBagConstraints textConstraints = new GridBagConstraints();
	private BasePanel questionPanel = new BasePanel();

	
	public AddressQuestionDialog(CompanyRegistrationDialog dialog) {
		super(dialog);
        setResizable(false);
        setModal(true);

        // initButtons must run before addListeners, which uses the yesButton and noButton fields
        // directly and would find null if the getters had not created them yet.
        initQuestion();
        initButtons();
        addListeners();
        setLocationRelativeTo(dialog);
        pack();
	}
	
	/**
	 * inits the main question text
	 */
	private void initQuestion(){
		labelConstraints.fill = GridBagConstraints.HORIZONTAL;
		labelConstraints.anchor = GridBagConstraints.WEST;
		labelConstraints.insets = new Insets(2, 2, 2, 2);
		textConstraints.insets = new Insets(2, 2, 2, 2);
		// REMAINDER and weightx 1 give the question label the whole row and any extra width.
		textConstraints.gridwidth = GridBagConstraints.REMAINDER;
		textConstraints.weightx = 1;
		
		questionPanel.setLayout(new GridBagLayout());
		questionPanel.add(new ResourceLabel("_DlgZahladresseFrage"), textConstraints);
		questionPanel.setBorder(new TitledBorder(Resources.getInstance().getString("_DlgZahladresseFrageBorder")));
		getContentPane().add(questionPanel, BorderLayout.CENTER);

	}
	
	/**
	 * inits the two buttons
	 */
	private void initButtons() {
		BasePanel ub = new BasePanel(new FlowLayout(FlowLayout.RIGHT));
        ub.add(getYesButton());
        ub.add(getNoButton());
		// remove default south panel
        BasePanel southPanel = getSouthPanel();
        getContentPane().remove(southPanel);
        // and replace with our buttons
        BasePanel buttonPanel = new BasePanel(new GridLayout(1, 1));
        buttonPanel.add(ub);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // Yes as the default button
        getRootPane().setDefaultButton(getYesButton());
	}
	/**
	 * adds button listeners
	 */
	private void addListeners(){
		yesButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onOk();
            }
        });
        noButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        });

	}
	/**
	 * This method initializes yesButton	
	 * 	
	 * @return ch.talterio.jfw.gui.ResourceButton	
	 */
	private ResourceButton getYesButton() {
		if(yesButton == null){
			yesButton = new ResourceButton("_pbJa");
		}
		return yesButton;
	}
	/**
	 * This method initializes noButton	
	 * 	
	 * @return ch.talterio.jfw.gui.ResourceButton	
	 */
	private ResourceButton getNoButton() {
		if(noButton == null){
			noButton = new ResourceButton("_pbNein");
		}
		return noButton;
	}


@Override
public boolean onCancel() {
	// CANCEL is recorded before close, so the result is already set when the dialog closes; the
	// base onCancel runs last.
	setReturnValue(CANCEL);
	close();
	return super.onCancel();
}

@Override
public boolean onOk() {
	// OK is recorded before close, the same order as onCancel, before the base onOk runs.
	setReturnValue(OK);
	close();
	return super.onOk();
}

}
