package ch.talterio.jastine.pub.gr.nat.fiduciary.deadline;

import ch.talterio.jastine.pub.gr.nat.ProductConstants;
import ch.talterio.jfw.MessageUtil;
import ch.talterio.jfw.gui.DateInputField;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Date field for the extended deadline, restricted to the allowed date range.
 */
public class DeadlineDateField extends DateInputField {
    private Color defaultBackground;
    /**
     * Only 2021 and 2020 are accepted through setTaxPeriod; 2021 is the default.
     */
    private int taxPeriod = ProductConstants.CURRENT_YEAR;

    /**
     * The deadline (date field) content must be valid.
     * The field marks itself as invalid and displays a message if needed.
     *
     * @return TRUE if valid.
     */
    @Override
    public boolean isInputValid() {

        return checkDeadline(false);
    }

    /**
     * The tax period is 2021 by default; 2020 is also allowed.
     *
     * @param period TaxPeriod.
     */
    public void setTaxPeriod(int period) {
        // Any other period throws NumberFormatException and leaves the current value unchanged.
        if (ProductConstants.CURRENT_YEAR == period || ProductConstants.PREVIOUS_YEAR == period) {
            taxPeriod = period;
        } else {
            throw new NumberFormatException("Only current or last Tax period allowed");
        }
    }


    /**
     * Do the Deadline check on an automatic or manual trigger
     * It will do the following:
     * - checks for valid entries (between tomorrow and 31.05. two years after the tax period) and modifies
     * the appearance depending on if the date is valid or not.
     * @param tempilentDeactivated true to suppress the message for an invalid date.
     * @return true if the Date is valid
     */
    public boolean checkDeadline(boolean tempilentDeactivated) {
        Date selectedDate = getDate();

        // An empty field is accepted and its invalid marking is cleared.
        if (selectedDate == null) {
            updateAppearance(false, false);
            return true;
        }

        //Get the dates to compare to validate the constraints
        GregorianCalendar nowCal = new GregorianCalendar();
        nowCal.setTime(new Date());

        GregorianCalendar deadlineCal = new GregorianCalendar();
        deadlineCal.setTime(selectedDate);

        //The year must lie between the current year and two years after the tax period.
        if ((deadlineCal.get(Calendar.YEAR) <= taxPeriod + 2)
            && (deadlineCal.get(Calendar.YEAR) >= nowCal.get(Calendar.YEAR))) {

            //Dates up to today are not allowed.
            if ((deadlineCal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR))
                && ((deadlineCal.get(Calendar.MONTH) < nowCal.get(Calendar.MONTH))
                    || ((deadlineCal.get(Calendar.MONTH) == nowCal.get(Calendar.MONTH))
                        && ((deadlineCal.get(Calendar.DAY_OF_MONTH)) < nowCal.get(Calendar.DAY_OF_MONTH) + 1)))) {

                if (!tempilentDeactivated) {
                    updateAppearance(true, true);
                } else {
                    //No message when deactivated.
                    updateAppearance(true, false);
                }

                //Do not allow this deadline!
                return false;
            }

            //Dates after May of the last allowed year are not allowed.
            else if ((deadlineCal.get(Calendar.YEAR) == (taxPeriod + 2))
                     && (deadlineCal.get(Calendar.MONTH) > 4)) {

                if (!tempilentDeactivated) {
                    updateAppearance(true, true);
                } else {
                    updateAppearance(true, false);
                }

                //Do not allow this deadline!
                return false;
            } else {
                updateAppearance(false, false);
            }
        } else {
            if (!tempilentDeactivated) {
                updateAppearance(true, true);
            } else {
                updateAppearance(true, false);
            }

            //Do not allow this deadline!
            return false;
        }

        // Only once the range checks pass does the inherited validation run.
        return super.isInputValid();
    }


    /**
	 * Update the Appearance of the deadline field
	 * An invalid field is shown in a different color.
	 *
	 * @param invalid true to mark the field as invalid, false to restore the default color.
	 * @param showMsg true to show a message with the allowed date range.
	 */
	private void updateAppearance(boolean invalid, boolean showMsg) {
		// The original background is captured once, at the first call, so it can be restored after
		// the error colour.
		if (defaultBackground == null) {
			defaultBackground = getBackground();
		}

		if (invalid) {
			setBackground(new Color(255,
									220,
									220));

			if (showMsg) {
                //Show datetime constraints.
                Date today = new Date();

                //The earliest allowed date is tomorrow.
                GregorianCalendar end = new GregorianCalendar();
                end.setTime(today);
                // The start date shown is tomorrow, matching the lower bound in checkDeadline.
                end.add(Calendar.DAY_OF_YEAR, 1);
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                sdf.setCalendar(end);

                String startDate = sdf.format(end.getTime());

                // The end date shown is built from the same calendar, so its day and month are
                // overwritten to 31 May of taxPeriod + 2.
                end.set(Calendar.YEAR, (taxPeriod + 2));
                end.set(Calendar.MONTH, Calendar.MAY);
                end.set(Calendar.DAY_OF_MONTH, 31);

                String endDate = sdf.format(end.getTime());

                MessageUtil.showFormattedError("_fristerstreckung.contact.error",
                                      "_fristerstreckung.error.dateRange",
                                      new String[] {startDate, endDate});
			}
		} else {
			setBackground(defaultBackground);
		}
	}
}
