/*
 * Shows the path and current value of the tax model's current element and lets the user edit that
 * value. A date field is used when the element's datatype is 1, and a text field otherwise.
 * buildLayout fills and places whichever field applies, and getStringValue reads the same choice
 * back, returning the value as text or null when it is empty.
 */
package ch.talterio.jastine.inside.recorder;

import ch.talterio.jastine.JastineContext;
import ch.talterio.jfw.data.calendar.JfwCalendar;
import ch.talterio.jfw.ui.JfwTextField;
import ch.talterio.jfw.ui.JfwDateField;
import ch.talterio.jfw.ui.JfwDialog;
import ch.talterio.jfw.ui.JfwLabel;
import ch.talterio.jfw.swing.JfwPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * JstInsideVerifyDialog
 */
public class JstInsideVerifyDialog extends JfwDialog {
						
	private JfwPanel mainPanel = new JfwPanel();
	
	private JfwLabel    nameField = new JfwLabel();
	private JfwLabel    valueLabel = new JfwLabel();
	private JfwTextField   valueField = new JfwTextField();
	private JfwDateField   dateField = new JfwDateField ();
			
	JstInsideVerifyDialog (Frame parent) {
		super (parent, "inside.dialog.verify.title", true);
		setButtons (3);
		buildLayout();
	}
	
	private void buildLayout () {
		mainPanel.setLayout(new BorderLayout());		
		// NamePanel
		nameField.setText(JastineContext.getInstance().getTaxModel().getCurrentElement().getElementPath());	
		// ValuePanel
		valueLabel.setText("inside.dialog.verify.value.label");	
		// datatype 1: date value
		if (JastineContext.getInstance().getTaxModel().getCurrentElement().getDatatype() ==  1) {
			// For datatype 1 the object value is cast to Date, so it must be a Date or null.
			dateField.setDate((Date)JastineContext.getInstance().getTaxModel().getCurrentElement().getObjectValue());
		}
		else {
			Object value = JastineContext.getInstance().getTaxModel().getCurrentElement().getObjectValue();
			String stringValue = null;
			if (value != null) {
				stringValue = value.toString();
			}
			valueField.setText(stringValue);
		}
		// Both fields get width 80 and the text field's preferred height, so either one sits the
		// same way in the south panel.
		valueField.setPreferredSize(new Dimension(80,(int)valueField.getPreferredSize().height));
		dateField.setPreferredSize(new Dimension(80,(int)valueField.getPreferredSize().height));
		// PlacePanels in Dialog
		JfwPanel northPanel = new JfwPanel(new FlowLayout(FlowLayout.CENTER));
		northPanel.add (nameField);
		mainPanel.add (northPanel, BorderLayout.NORTH);
		JfwPanel southPanel = new JfwPanel(new FlowLayout(FlowLayout.CENTER));
		southPanel.add (valueLabel);
		if (JastineContext.getInstance().getTaxModel().getCurrentElement().getDatatype() == 1) {
			southPanel.add (dateField);
		}
		else {
			southPanel.add (valueField);
		}
		mainPanel.add (southPanel, BorderLayout.SOUTH);
		getContentPane().add (mainPanel, BorderLayout.CENTER);
	}
	
	public String getStringValue() {
		// The datatype is read again from the context, so this matches the field buildLayout
		// showed only while the current element stays the same.
		if (JastineContext.getInstance().getTaxModel().getCurrentElement().getDatatype() ==  1) {
			if (dateField.getDate() == null) {
				return null;
			}
			JfwCalendar myDate = new JfwCalendar();
   			myDate.setTime(dateField.getDate());						  
   			if (myDate != null) {
    			// Dates come back as text in the yyyy-MM-dd pattern, with month and day padded to
    			// two digits.
    			return (new SimpleDateFormat("yyyy-MM-dd")).format(myDate.getTime());
   			}
   			else {
    			return JfwCalendar.formatDate((GregorianCalendar)myDate);
   			}			
		}
		else {
			// An empty text field gives null, matching the null returned for an empty date.
			return (valueField.getText().length()==0?null:valueField.getText());
		}
	}
	
}
