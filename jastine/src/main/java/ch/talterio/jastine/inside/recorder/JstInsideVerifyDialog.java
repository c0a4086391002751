/*
 * Modal OK/Cancel dialog that shows the label and current value of the page settings of
 * TaxManager's current form element, and lets the user edit that value. The datatype decides the
 * editor: DATATYPE_DATE uses a date field, and any other type uses a text field. buildLayout and
 * getStringValue each read the datatype again at call time, so the settings must not change while
 * the dialog is open, or the editor shown and the value returned would disagree.
 */
package ch.talterio.jastine.inside.recorder;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.DataElement;
import ch.talterio.jfw.types.date.JfwCalendar;
import ch.talterio.jfw.widgets.JfwTextField;
import ch.talterio.jfw.gui.DateField;
import ch.talterio.jfw.ui.JfwDialog;
import ch.talterio.jfw.widgets.LocalizedLabel;
import ch.talterio.jfw.gui.ContainerPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class JstInsideVerifyDialog extends JfwDialog {
	private ContainerPanel contentPanel = new ContainerPanel();
	private LocalizedLabel titleLabel = new LocalizedLabel();
	private LocalizedLabel valueLabel = new LocalizedLabel();
	private JfwTextField valueField = new JfwTextField();
	private DateField dateField = new DateField();
	
	/**
	 * Package-private, so only recorder classes open it; the OK and Cancel buttons are set before
	 * the layout is built.
	 */
	JstInsideVerifyDialog(Frame owner) {
		super(owner, "inside.dialog.verify.title", true);
		
		setButtons(OK + CANCEL);
		
		buildLayout();
	}

	
	private void buildLayout(){
		contentPanel.setLayout(new BorderLayout());
				
		titleLabel.setText(TaxManager.getInstance().getFormElement().getPageSettings().getLabel());
		valueLabel.setText("inside.dialog.verify.value.label");
		
		// datatype 1 is a date value
		if (TaxManager.getInstance().getFormElement().getPageSettings().getDatatype() == DataElement.DATATYPE_DATE){
			dateField.setDate((Date) TaxManager.getInstance().getFormElement().getPageSettings().getObjectValue());
		}else{
			// A null value leaves the text field empty rather than showing the text "null".
			Object valueObj = TaxManager.getInstance().getFormElement().getPageSettings().getObjectValue(); 
			
			String value = null;
			if (valueObj != null)
				value = valueObj.toString();
			
			valueField.setText(value);
		}
		// Both editors get a width of 80 pixels and the text field's natural height, so only the
		// width is fixed.
		valueField.setPreferredSize(new Dimension(80, valueField.getPreferredSize().height));
		dateField.setPreferredSize(new Dimension(80, valueField.getPreferredSize().height));
		
		ContainerPanel labelPanel = new ContainerPanel(new FlowLayout(FlowLayout.CENTER));
		labelPanel.add(titleLabel);
		contentPanel.add(labelPanel, BorderLayout.NORTH);
		
		ContainerPanel valuePanel = new ContainerPanel(new FlowLayout(FlowLayout.CENTER));
		valuePanel.add(valueLabel);
		
		if (TaxManager.getInstance().getFormElement().getPageSettings().getDatatype() == DataElement.DATATYPE_DATE){
			valuePanel.add(dateField);
		}else{
			valuePanel.add(valueField);
		}
		contentPanel.add(valuePanel, BorderLayout.SOUTH);
		
		getContentPane().add(contentPanel, BorderLayout.CENTER);
	}

	
	public String getStringValue(){
		if (TaxManager.getInstance().getFormElement().getPageSettings().getDatatype() == DataElement.DATATYPE_DATE){
			// A calendar is made only when a date is chosen; the date is then rendered with a
			// four-digit year, two-digit month and two-digit day, separated by dashes.
			GregorianCalendar cal = (dateField.getDate() == null ? null : new JfwCalendar());
			if (cal != null) cal.setTime(dateField.getDate());
			
			if (cal != null){
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				return format.format(cal.getTime());
			}else{
				// Reached only when no date is chosen, so a null calendar is passed here.
				return JfwCalendar.formatCalendar(cal);
			}
		}else{
			// Empty text is returned as null, so an untouched empty field and a missing value look
			// the same to callers.
			return (valueField.getText().length() == 0 ? null  : valueField.getText());
		}
	}

}
