package ch.talterio.jastine.pub.gr.jur.blankforms;

import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.Resources;
import ch.talterio.jfw.gui.NumberInput;
import ch.talterio.jfw.util.StringUtil;

import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.SwingConstants;

/**
 * Class which describes an amount field. It extends NumberInput with the
 * possibility of setting the format by a pattern. The pattern can be set by
 * calling the setPattern method.
 * 
 */
public class AmountField extends NumberInput {
	/**
	 * Right alignment keeps amounts lined up by their last digit.
	 */
	public AmountField() {
		super();
		this.setHorizontalAlignment(SwingConstants.RIGHT);
	}

	/**
	 * Sets a DecimalFormat with the given pattern as the format of this field.
	 * 
	 * @param _pattern
	 */
	public void setPattern(String _pattern) {
		// The format from Resources has its pattern replaced here, so the pattern given fully
		// defines how this field formats.
		DecimalFormat format = Resources.getInstance().getDecimalFormat();
		format.applyPattern(_pattern);
		this.setFormat(format);
	}

	/**
	 * Evaluates if the value of the field is a valid number or not. If not an
	 * appropriate message is displayed.
	 * 
	 * @return true, if the value of this field can be parsed by the number
	 *         format of Resources, otherwise false.
	 */
	public boolean isValidNumber() {
		boolean isNumber = true;
		// An empty or blank field counts as a valid number and shows no alert.
		if (StringUtil.hasText(this.getText())) {
			try {
				// Parse only checks the leading part of the text, so text with trailing characters
				// after a number can still pass.
				Resources.getInstance().getNumberFormat().parse(this.getText()).doubleValue();
			} catch (ParseException e) {
				isNumber = false;
			}
		}
		// On failure the text is selected so the user can retype it at once.
		if (!isNumber) {
			MessageBox.showAlert("NumberFormatExeption", "NumberFormatExeption");
			this.selectAll();
		}
		return isNumber;
	}
}
