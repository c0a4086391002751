/*
 * Modal dialog on the application's main frame that lets the user mark the tax declaration as
 * finished and give a completion date. The constructor builds a checkbox and a date field, then
 * loads the stored state from the MDT_DSterkAbgeschlossen date in the document's StaticElements
 * group. Pressing OK hands the checkbox state and the entered date to Start.setCompleted. A
 * listener on the checkbox keeps the date field's text and editability in step with it.
 */
package ch.talterio.jastine.pub.gr.nat.dialogs;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.data.date.DateValue;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.CheckBox;
import ch.talterio.jfw.gui.DateField;
import ch.talterio.jfw.gui.SizeUtil;
import ch.talterio.jfw.gui.InputField;
import ch.talterio.jfw.gui.StandardDialog;
import ch.talterio.jfw.gui.TextLabel;
import ch.talterio.jfw.util.PathUtil;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BoxLayout;
import javax.swing.JFrame;

public class FinishDeclarationDialog extends StandardDialog { 

	// Components
	private CheckBox finishedCheckBox;
	private DateField dateField;

	public FinishDeclarationDialog() {
		super(
			JfwApplication.thisApp.getMainFrame(),
			"steAbschliessen.steuererklaerungAbschliessenKurz", //$NON-NLS-1$
			true);
		setResizable(false);
		setButtons(OK | CANCEL);
		buildContent();
		pack();
		// Must run after buildContent, which creates both components and attaches the listener, so
		// unchecking the box here also passes through that listener before the field is set
		// explicitly.
		restoreFinishedState();
		// Replaces the size that pack computed with a fixed 300 by 150.
		setSize(new Dimension(300,150));
		getButtonPanel().requestFocusInWindow();
	}

	private void buildContent() {
		BasePanel contentPanel = new BasePanel();
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		
		// Erklärung abgeschlossen
		finishedCheckBox = new CheckBox(
				"steAbschliessen.steuererklaerungAbschliessen"); //$NON-NLS-1$
		// Checked before the listener is added, so this initial state fires nothing.
		finishedCheckBox.setSelected(true);
		BasePanel checkboxPanel = new BasePanel(new FlowLayout(FlowLayout.LEFT));
		checkboxPanel.add(finishedCheckBox);
		
		// Abschlussdatum
		TextLabel label = new TextLabel(
				"steAbschliessen.steuererklaerungAbgeschlossen"); //$NON-NLS-1$
		dateField = new DateField();
		dateField.setPreferredSize(SizeUtil.getSizeForColumns(dateField, 10));
		BasePanel dateFieldPanel = new BasePanel(new FlowLayout(FlowLayout.LEFT));
		dateFieldPanel.add(label);
		dateFieldPanel.add(dateField);
		
		contentPanel.add(checkboxPanel);
		contentPanel.add(dateFieldPanel);
		this.add(contentPanel);
		
		finishedCheckBox.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
	            // Checking the box while the field is empty fills it with a new DateValue in the
	            // default format; any other change, including checking while text is present,
	            // clears the field.
	            if (finishedCheckBox.isSelected() && !PathUtil.hasText(dateField.getText())){
	                dateField.setText(new DateValue().format(DateValue.getDefaultFormat()));
	            }
	            else{
	            	dateField.setText(null);
	            }
				dateField.setEditable(finishedCheckBox.isSelected());
			}
		});
	}
	
	private void restoreFinishedState() {
		DateValue datum_abschluss = AppContext.getInstance().getDocument().getElement("StaticElements").getDateValue("MDT_DSterkAbgeschlossen"); //$NON-NLS-1$ //$NON-NLS-2$
		// A stored date means the declaration was finished, so the box is checked and the date
		// shown; no date leaves the box unchecked with an empty, read-only field.
		if(datum_abschluss != null){ 
			finishedCheckBox.setSelected(true);
			dateField.setText(datum_abschluss.format(DateValue.getDefaultFormat()));
			dateField.setEditable(true);
		}
		else{
			finishedCheckBox.setSelected(false);
			dateField.setText(null);
			dateField.setEditable(false);
		}	
	}
	
	@Override
	public boolean onOk() {
		if (finishedCheckBox != null){
			Start.getInstance().setCompleted(finishedCheckBox.isSelected(), dateField.getDate());
		}
		// Always true, so OK closes the dialog even when the checkbox was never created.
		return true;
	}
	
	@Override
	public boolean onCancel() {
		return super.onCancel();
	}
}
