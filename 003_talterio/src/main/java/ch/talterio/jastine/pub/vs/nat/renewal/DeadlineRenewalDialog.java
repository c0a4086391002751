package ch.talterio.jastine.pub.vs.nat.renewal;

import ch.talterio.jastine.pub.startpanel.OptionPanel;
import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.gui.ActionButton;
import ch.talterio.jfw.gui.JfwButton;
import ch.talterio.jfw.ui.StandardDialog;
import ch.talterio.jfw.ui.WizardStepPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Dialog fuer die Fristverlaengerung. Der Dialog fuehrt schrittweise durch die einzelnen Panels.
 * 
 */
public class DeadlineRenewalDialog extends StandardDialog
{
	// logger
	static final Logger logger = Logger.getLogger("DeadlineRenewalDialog");

	/**
	 * The outer panel carrying the step-panels
	 */
	WizardStepPanel stepPanel;

	/**
	 * ArrayList of the individual panels
	 */
	ArrayList<OptionPanel> steps = null;

	/**
	 * the current step, identical with steps[currentIndex]
	 */
	OptionPanel currentStep = null;

	/**
	 * An index of the current panel
	 */
	int currentIndex = 0;

	/**
	 * Wurde der UploadDialog bestaetigt?
	 */
	boolean uploadConfirmed;

	private RenewalData renewalData;

	// Signalisiert, ob der Dialog geschlossen und damit abgebrochen wurde.
	private boolean cancelled = false;

	public DeadlineRenewalDialog(final Frame parent)
	{
		super(parent, "deadline.renewal.dialog.title", true);
		this.renewalData = new RenewalData();
		this.setNoInnerBorder(true);
		this.setToolBars(26);

		this.stepPanel = new WizardStepPanel();
		this.getContentPane().add(this.stepPanel, BorderLayout.CENTER);

		this.steps = new ArrayList<OptionPanel>();

		this.addStep(new RenewalStep1Panel(this.renewalData));

		this.addStep(new RenewalStep2Panel(this.renewalData));

		this.addStep(new RenewalStep3Panel(this.renewalData));
	}

	@Override
	public int showDialog()
	{
		// 750x580 is the lower bound; each step is shown and packed in turn, and the largest
		// preferred width and height over all steps become the fixed size, so switching steps
		// never resizes the dialog.
		final Dimension initialSize=new Dimension(750,580);
		this.setSize(initialSize);
		this.setMinimumSize(initialSize);

		// Groesste bevorzugte Groesse ueber alle Schritte ermitteln
		Dimension minimumSize = this.getMinimumSize();
		for (int i = 0; i < this.steps.size(); i++)
		{
			this.showStep(i);
			this.pack();
			minimumSize = this.maxDimension(this.getPreferredSize(), minimumSize);
		}

		DeadlineRenewalDialog.logger.debug("Calculated Dialog-Size is "+minimumSize);
		this.setSize(minimumSize);
		this.setPreferredSize(minimumSize);
		this.setMinimumSize(minimumSize);

		// Going through all steps for sizing leaves the last one visible, so the current step is
		// shown again afterwards.
		this.showStep(this.currentIndex);

		this.setUploadConfirmed(false);


		return super.showDialog();
	}

	private Dimension maxDimension(final Dimension first, final Dimension second)
	{
		final int width = Math.max(first.width, second.width);
		final int height = Math.max(first.height, second.height);
		return new Dimension(width, height);
	}


	/**
	 * Only one step is attached at a time; the previous one is removed before the new one is
	 * added. On the last step the Next button carries the finish text.
	 */
	private void showStep(final int index)
	{
		if (this.currentStep != null)
		{
			this.stepPanel.remove(this.currentStep);
		}
		this.currentStep = this.steps.get(index);
		this.stepPanel.add(this.currentStep, BorderLayout.CENTER);

		this.stepPanel.validate();

		if (index == this.steps.size() - 1)
		{
			this.getNextButton().setText("upload.forward.finishbutton");
		}
		else
		{
			this.getNextButton().setText("_buttonWeiter");
		}

		this.applyStepSettings();
		this.repaint();

		this.updateButtons();
	}

	/**
	 * Applies the different titles and texts for the diferent panels
	 */
	protected void applyStepSettings()
	{
		this.stepPanel.setHeaderTitle(this.currentStep.getLabel());
		this.stepPanel.setHeaderSubtitle(this.currentStep.getTooltip());
		this.stepPanel.setHeaderNumber(this.currentStep.getTitle());
	}

	/**
	 * Sets the status of the button to reflect the current state of the dialog
	 */
	protected void updateButtons()
	{
		// With no steps, only Cancel stays enabled.
		if (this.steps.size() > 0)
		{
			this.getBackButton().setEnabled(this.currentStep.isSearchable());
			this.getNextButton().setEnabled(this.currentStep.isSortable());
			this.getCancelButton().setEnabled(this.currentStep.isEditable());

			final javax.swing.JButton noParent = this.currentStep.getHeader();
			// Next becomes the default button only when the step has no header button and Next is
			// enabled; otherwise the step's header button is used, which may be null and then
			// clears the default.
			if (noParent == null && this.currentStep.isSortable())
			{
				this.getRootPane().setDefaultButton(this.getNextButton());
			}
			else
			{
				this.getRootPane().setDefaultButton(noParent);
			}
		}
		else
		{
			this.getBackButton().setEnabled(false);
			this.getNextButton().setEnabled(false);
			this.getCancelButton().setEnabled(true);
		}
	}

	/**
	 * Allows to add a new step to the dialog
	 * 
	 * @param newStep new Step
	 */
	public void addStep(final OptionPanel newStep)
	{
		newStep.setRenderer(this);
		this.steps.add(newStep);
	}

	/**
	 * Removes an existing step from the dialog
	 * 
	 * @param oldStep existing step to be removed
	 */
	public void removeStep(final OptionPanel oldStep)
	{
		this.steps.remove(oldStep);
		oldStep.setRenderer(null);
	}

	/**
	 * Gibt die Daten frei, markiert den Dialog als abgebrochen und schliesst ihn.
	 */
	@Override
	public void close()
	{
		// The data is released and the cancelled flag is set before the dialog closes, so a
		// running import worker stops at its next file.
		this.renewalData.destruct();
		this.setCancelled(true);

		super.close();
	}

	/**
	 * @see ch.talterio.jfw.ui.StandardDialog#onForward()
	 */
	@Override
	public boolean onForward()
	{
		// Before the last step, Next just advances and returns false to keep the dialog open. On
		// the last step an answer of 1 from the upload confirmation keeps it open as well.
		if (this.currentIndex < this.steps.size() - 1)
		{
			this.currentIndex++;
			this.showStep(this.currentIndex);
			return false;
		}

		if (this.confirmUpload() == JOptionPane.NO_OPTION)
		{
			return false;
		}

		return super.onForward();
	}

	/**
	 * Wechselt zum vorherigen Schritt.
	 */
	public boolean onBack()
	{
		// Back stays on step 0 when already there, but the step is still shown again.
		if (this.currentIndex > 0)
		{
			this.currentIndex--;
		}
		this.showStep(this.currentIndex);
		return false;
	}

	@Override
	public JfwButton getNextButton()
	{
		return super.getNextButton();
	}

	/**
	 * Stellt sicher, dass der Benutzer bestaetigt hat, die Daten hochladen zu wollen
	 */
	private int confirmUpload()
	{
		// The confirmation is asked only while the upload is not confirmed; otherwise 0 is
		// returned, meaning go ahead.
		if (!this.isUploadConfirmed())
		{
			return MessageBox.showConfirmation(this, "deadline.renewal.askUploadTitle", "deadline.renewal.askUploadText", JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
		}

		return JOptionPane.YES_OPTION;
	}

	/**
	 * Wurde der UploadDialog bestaetigt?
	 * 
	 * @return <code>true</code>, wenn der UploadDialog bestaetigt wurde
	 */
	public boolean isUploadConfirmed()
	{
		return this.uploadConfirmed;
	}

	/**
	 * Setzt, ob der Upload Dialog bestaetigt ist
	 * 
	 * @param isUploadConfirmed Ein Flag, das angibt ob der Dialog bestaetigt ist
	 */
	public void setUploadConfirmed(final boolean isUploadConfirmed)
	{
		this.uploadConfirmed = isUploadConfirmed;
	}

	/**
	 * Signalisiert, ob der Dialog geschlossen und damit abgebrochen wurde.
	 * 
	 * @return wahr wenn abgebrochen
	 */

	public synchronized boolean isCancelled()
	{
		return this.cancelled;
	}

	/**
	 * Setzt neuen wert von cancelled
	 * 
	 * @param cancelled1 neuer Wert
	 */
	private synchronized void setCancelled(final boolean cancelled1)
	{
		this.cancelled = cancelled1;
	}
}
