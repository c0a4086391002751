/*
 * Shows one deadline extension (a Fristverlaengerung) as a single grid row: a checkbox, a
 * tax-period combo, a document icon, a deadline date field, read-only person details and a note
 * button. setup stores the model, file and listener, then adds every component. Each component is
 * built lazily by its getter on first call. The period combo, the deadline field and the note
 * dialog write edits back into the same extension object, and the checkbox, combo and deadline
 * field report to the ValidityListener. Deadline validation reads the selected period, and
 * changing the period revalidates the deadline, so the two are coupled. createHeaderPanel builds
 * the column captions for such rows.
 */
package ch.talterio.jastine.pub.gr.nat.fiduciary.deadline.model;

import ch.talterio.jastine.pub.gr.nat.ProductConstants;
import ch.talterio.jastine.pub.gr.nat.fiduciary.deadline.DeadlineDateField;
import ch.talterio.jastine.pub.gr.nat.fiduciary.deadline.ValidityListener;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.Translator;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.CheckBox;
import ch.talterio.jfw.gui.ComboBox;
import ch.talterio.jfw.components.IconButton;
import ch.talterio.jfw.gui.LimitedDocument;
import ch.talterio.jfw.gui.ScrollPane;
import ch.talterio.jfw.gui.TextArea;
import ch.talterio.jfw.gui.TextLabel;
import ch.talterio.jfw.util.StringUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Several rows can share one header from createHeaderPanel, since its grid columns are laid out to
 * line up with the ones used in setup.
 */
public class DeadlineExtensionPanel extends BasePanel {

	/**
	 * Shared model: the labels read it once when they are created, while the combo, the deadline
	 * field and the note dialog write into it.
	 */
	private Fristverlaengerung extension;
	/**
	 * Used only for the document label's tooltip, which shows the absolute path.
	 */
	private File file;
	/**
	 * Receives notifyValidity calls from the checkbox, the period combo and the deadline field.
	 */
	private ValidityListener changeListener;

	private JLabel documentLabel;
	private CheckBox accomplishedBox;
	private ComboBox periodCombo;
	private TextLabel registerIdField;
	private TextLabel nameField;
	private TextLabel birthDateField;
	private DeadlineDateField deadlineField;
	private IconButton noteButton;
	private TextLabel addressField;
	private TextLabel emailField;

	/**
	 * When true, every deadline check runs with the anchor set, whatever the caller passed, and a
	 * period change calls checkDeadline(true) instead of verify().
	 */
	private boolean deadlineEnabled = false;
	
	public DeadlineExtensionPanel(Fristverlaengerung extension, File file, ValidityListener changeListener) {		
		setup(extension, file, changeListener);
	}

	/**
	 * The fields must be assigned before the components are added, because the getters called
	 * below read extension and file and would fail on null otherwise.
	 */
	private void setup(Fristverlaengerung extension, File file, ValidityListener changeListener) {
		this.extension = extension;
		this.file = file;
		this.changeListener = changeListener;
		
		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createEmptyBorder(7, 5, 7, 2));
		setMaximumSize(new Dimension(1400, 40));
		
		// One constraints object is reused, so gridwidth and gridheight carry over between adds
		// until they are set again; this is why gridwidth is reset after the name field.
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 1, 1, 5);
		
		//Row 1
		
		c.gridx = 1;
		c.gridy = 1;
		add(getAccomplishedBox(), c);
		
		c.gridx = 2;
		c.gridy = 1;
		add(getPeriodCombo(), c);
		
		c.gridx = 3;
		c.gridy = 1;
		add(getDocumentLabel(), c);
		
		c.gridx = 4;
		c.gridy = 1;
		add(getDeadlineField(), c);	
		
		// Row 1-2
		
		c.gridx = 5;
		// The name spans columns 5 and 6 of row 1, leaving column 6 of row 2 for the register id
		// underneath.
		c.gridy = 1;
		c.gridheight = 1;
		c.gridwidth = 2;
		add(getNameField(), c);
		
		c.gridx = 6;
		c.gridy = 2;
		c.gridwidth = 1;
		add(getRegisterIdField(), c);
		
		c.gridx = 7;
		c.gridy = 1;
		add(getBirthDateField(), c);
		
		c.gridx = 8;
		c.gridy = 1;
		add(getAddressField(), c);
		
		c.gridx = 8;
		c.gridy = 2;
		add(getEmailField(), c);
		
		c.gridx = 9;
		c.gridy = 1;
		// A height of 2 lets the note button cover both rows.
		c.gridheight = 2;
		add(getNoteButton(), c);
	}

	public boolean isChecked() {	
		return getAccomplishedBox().isSelected();
	}
	
	public void setChecked(boolean accomplished) {		
		getAccomplishedBox().setSelected(accomplished);
	}
	
	public void setDeadlineEnabled(boolean deadlineEnabled) {
		this.deadlineEnabled = deadlineEnabled;
	}
	
	public void resetDeadlineEnabled() {
		this.deadlineEnabled = false;
	}
	
	/**
	 * Validates on a throwaway DeadlineDateField, so the overridden check does not run: nothing is
	 * written to the model and no listener is notified. It returns false when no date is entered,
	 * whereas the overridden check accepts an empty date.
	 */
	public boolean isDeadlineValid() {
		
		if(getDeadlineField().getDate() != null) {			
			DeadlineDateField d = new DeadlineDateField();
			d.setDate(getDeadlineField().getDate());
			// Assumes the combo items are Integer; any other item type would raise
			// ClassCastException here.
			d.setTaxPeriod((Integer)getPeriodCombo().getSelectedItem());
			if(d.checkDeadline(true)) return true;
			else return false;
		} else return false;
	}
	
	private CheckBox getAccomplishedBox() {
		
		if(accomplishedBox == null) {
			accomplishedBox = new CheckBox();
			accomplishedBox.setOpaque(false);
			accomplishedBox.addItemListener(new ItemListener() {
				
				@Override
				public void itemStateChanged(ItemEvent event) {
					
					// The listener gets true when the box is ticked and false when it is cleared.
					if(event.getStateChange() == ItemEvent.SELECTED) {
						changeListener.notifyValidity(true);					
					} else changeListener.notifyValidity(false);
				}
			});
		}
		
		return accomplishedBox;
	}
	
	public ComboBox getPeriodCombo() {
		
		if(periodCombo == null) {	
			
			//Add possible period to vector
			Vector comboElements = new Vector();			
			// The combo offers two periods, in this order: the current year, then the previous
			// year.
			comboElements.addElement(ProductConstants.CURRENT_YEAR);			
			comboElements.addElement(ProductConstants.PREVIOUS_YEAR);
			periodCombo = new ComboBox(comboElements);

			periodCombo.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent event) {				
					
					//add tax period to data model
					extension.setTaxEventPeriod((Integer)periodCombo.getSelectedItem());
					
					//check validity of deadline entry (linked to period)				
					if(deadlineEnabled) getDeadlineField().checkDeadline(true);
					else getDeadlineField().verify();
					// Reported as valid whatever the deadline check returned.
					changeListener.notifyValidity(true);
				}			
			});
		}
			
		return periodCombo;
	}
	
	private JLabel getDocumentLabel() {
		if(documentLabel == null) {
			// The icon is picked once from the model's accomplished flag, and ticking the checkbox
			// later does not swap it.
			if(extension.isAccomplished()) {
				documentLabel = new JLabel(new ImageIcon(ResourceManager.getInstance().getResource("document_small_out.png")));
			} else documentLabel = new JLabel(new ImageIcon(ResourceManager.getInstance().getResource("document_small_plain.png")));
			documentLabel.setToolTipText(file.getAbsolutePath());			
		}
		
		return documentLabel;
	}
	
	private TextLabel getRegisterIdField() {
		
		if(registerIdField == null) {
			
			registerIdField = new TextLabel();
			registerIdField.setValue(extension.getTaxPersRegisterId());
		}
		
		return registerIdField;
	}
	
	private TextLabel getNameField() {			
		
		if(nameField == null) {
			
			nameField = new TextLabel();
			nameField.setPreferredSize(new Dimension(185, getFont().getSize() + 4));
			// Shown as "official name, first name"; a null part appears as the text "null" through
			// string concatenation.
			nameField.setValue(extension.getTaxPersOfficialName() + ", " + extension.getTaxPersFirstName());
		}
		
		return nameField;
	}
	
	private TextLabel getBirthDateField() {
		
		if(birthDateField == null) {
			
			birthDateField = new TextLabel();			
			birthDateField.setPreferredSize(new Dimension(100, getFont().getSize() + 4));
			// The birth date is optional; without it the label stays empty. The date format
			// is the program's (dd.MM.yyyy).
			if(extension.getTaxPersDateOfBirth() != null) {
				Date d = extension.getTaxPersDateOfBirth().toGregorianCalendar().getTime();			
				birthDateField.setValue(ch.talterio.jfw.ResourceManager.getInstance().getDateFormat().format(d));
			}
		}
		
		return birthDateField;
	}
	
	public DeadlineDateField getDeadlineField() {
		
		if(deadlineField == null) {
			
			// Overrides validation so that every check also syncs the entered date into the
			// extension's deadline.
			deadlineField = new DeadlineDateField() {
				
				@Override
				public boolean verify() {					
					// Routes verify through the overridden checkDeadline, so the same model update
					// and notification apply.
					return checkDeadline(false);					
				}
				
				@Override
				public boolean checkDeadline(boolean anchor) {										
					
					// validation of the deadline depends on the selected tax period
					setTaxPeriod((Integer)getPeriodCombo().getSelectedItem());
					
					// while the deadline is enabled, always validate with the anchor set
					boolean valid;
							
					if(deadlineEnabled) {
						valid = super.checkDeadline(true);
					} else valid = super.checkDeadline(anchor);
					
					// no date entered: not an error, the deadline in the data model is cleared
					if((!valid) && (getDate() == null)) {
						
						extension.setTaxExtDeadline(null);
						return true;
					}
					
					if(!valid) return false;
					
					// Only valid results reach this point. If the base check accepts an empty
					// date, the model is left as it is and true is still returned.
					if(valid && (getDate() != null)) {
						
						Date date = this.getDate();
						GregorianCalendar gc = new GregorianCalendar();
						gc.setTime(date);
						
						try {						
							// The factory copies the calendar's date, time and zone offset;
							// clearing the timezone then drops only the offset, so the stored
							// value carries no zone.
							XMLGregorianCalendar xmldate = DatatypeFactory.newInstance().newXMLGregorianCalendar(gc);
							xmldate.setTimezone(DatatypeConstants.FIELD_UNDEFINED);
							extension.setTaxExtDeadline(xmldate);	
							
						} catch (DatatypeConfigurationException ex) {
						
							// If no DatatypeFactory is available, the field is emptied but the
							// model keeps its previous deadline, and the method still reports
							// success.
							setDate(null);
						}
					}
						
					changeListener.notifyValidity(true);
					return true;						
				}
			};
				
			deadlineField.setPreferredSize(new Dimension(80, getFont().getSize() + 8));
			deadlineField.setTaxYear(2022);

			deadlineField.addKeyListener(new KeyAdapter() {

				@Override
				public void keyTyped(KeyEvent e) {					
					// Typing Enter in the field calls confirm().
					if(e.getKeyChar() == KeyEvent.VK_ENTER) deadlineField.confirm();
				}
			});
		}
		
		return deadlineField;
	}	
	
	/**
	 * The icon and tooltip are refreshed from the current note on every call, not only when the
	 * button is created. editNote relies on this after the dialog closes.
	 */
	public IconButton getNoteButton() {
		
		if(noteButton == null) {
			
			noteButton = new IconButton(new ImageIcon(ResourceManager.getInstance().getResource("document32_empty.png")));
			noteButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					
					editNote();
				}
			});
		}
		
		// With text, the icon shows a filled document and the tooltip shows the note itself.
		// Without text, the empty icon is used and the tooltip is removed.
		if(StringUtil.hasText(extension.getTaxNote())) {
			noteButton.setIcon(new ImageIcon(ResourceManager.getInstance().getResource("document32_text.png")));			
			noteButton.setToolTipText(extension.getTaxNote());
		} else {
			noteButton.setIcon(new ImageIcon(ResourceManager.getInstance().getResource("document32_empty.png")));
			noteButton.setToolTipText(null);
		}
			
		return noteButton;	
	}
	
	private void editNote() {
		
		BaseDialog dialog = null;
		// The dialog needs an owner of the matching AWT type, so the constructor is chosen from
		// the kind of the panel's root window.
		Component cmp = SwingUtilities.getRoot(this);
		
		if(cmp instanceof Frame) {
			dialog = new NoteDialog((Frame) cmp);
		} else if(cmp instanceof Dialog) {
			dialog = new NoteDialog((Dialog) cmp);
		}
		
		// The dialog is modal, so the button refresh below runs only after it has closed.
		dialog.showDialog();
		getNoteButton(); 
	}
	
	/**
	 * An inner class, so it reads and writes the enclosing panel's extension directly.
	 */
	class NoteDialog extends BaseDialog {
		
		private TextArea noteArea;
		
		public NoteDialog(Dialog owner) {
			
			super(owner, true);
			initialize();
		}
		
		public NoteDialog(Frame owner) {
			
			super(owner, true);
			initialize();
		}
		
		private void initialize() {
			
			// The title joins the same two translation keys used for the two-line notes caption in
			// the header.
			setTitle(Translator.getInstance().translate("_fristerstreckung.th.notesA")+Translator.getInstance().translate("_fristerstreckung.th.notesB"));
			setButtons(OK | CANCEL);
			
			ScrollPane scrollPane = new ScrollPane();
			scrollPane.setHorizontalScrollBarPolicy(ScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPane.setVerticalScrollBarPolicy(ScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			scrollPane.setPreferredSize(new Dimension(305, 75));
			
			JViewport viewport = new JViewport();	
			// The note area is placed in a viewport of its own, which the scroll pane then uses.
			viewport.setView(getNoteArea());
			viewport.setAutoscrolls(true);
			scrollPane.setViewport(viewport);
			
			add(scrollPane);
			// The OK button becomes the dialog's default button.
			getRootPane().setDefaultButton(getOkButton());
			
			pack();
		}
		
		@Override
		public boolean onOk() {
					
			// the note area's document limits the input to 160 characters
			extension.setTaxNote(noteArea.getText());
			return true;
		}
		
		private TextArea getNoteArea() {
			
			if(noteArea==null) {
								
				noteArea = new TextArea();
				// The length-limited document is set before the existing note is loaded, so
				// loading goes through the limit.
				noteArea.setDocument(new LimitedDocument(160));
				noteArea.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
				noteArea.setRows(5);
				noteArea.setLineWrap(true);		
				
				// A null note leaves the area empty.
				if(extension.getTaxNote() != null) {
					noteArea.setContent(extension.getTaxNote());
				}
			}
				
			return noteArea;
		}			
	}
	
	private TextLabel getAddressField() {
			
		if(addressField == null) {
			
			addressField = new TextLabel();
			addressField.setPreferredSize(new Dimension(105, getFont().getSize() + 4));
			// Zip code and town are joined with one space.
			addressField.setValue(extension.getTaxPersZipCode() + " " + extension.getTaxPersTown());
		}
		
		return addressField;
	}
	
	private TextLabel getEmailField() {
		
		if(emailField == null) {
			
			emailField = new TextLabel();
			emailField.setPreferredSize(new Dimension(105, getFont().getSize() + 4));
			emailField.setValue(extension.getTaxPersEmail());
		}
		
		return emailField;
	}
	
	/**
	 * Static, so a header can be built without a row. The spacer covers columns 1-2 across both
	 * rows. Captions then occupy columns 3 to 9, and the deadline and notes captions are split
	 * over two rows.
	 */
	public static BasePanel createHeaderPanel() {
		
		BasePanel headerPanel = new BasePanel(new GridBagLayout());
		headerPanel.setBorder(BorderFactory.createEmptyBorder(15, 0, 8, 0));
		
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 1, 1, 5);
		
		//Column 1-2
		
		c.gridx = 1;
		c.gridy = 1;
		c.gridheight = 2;
		c.gridwidth = 2;		
		TextLabel spacer = new TextLabel();
		spacer.setPreferredSize(new Dimension(45, 20));
		headerPanel.add(spacer, c);
		
		c.gridx = 3;
		c.gridy = 1;
		c.gridheight = 1;
		c.gridwidth = 1;
		TextLabel periodLabel = new TextLabel("_fristerstreckung.th.period");
		// Each caption's height is its font size plus 2 pixels; the width sets the column.
		periodLabel.setPreferredSize(new Dimension(75, periodLabel.getFont().getSize() + 2));
		headerPanel.add(periodLabel, c);
		
		c.gridx = 4;
		c.gridy = 1;
		c.gridheight = 1;
		c.gridwidth = 1;
		TextLabel datelabelA = new TextLabel("_fristerstreckung.th.deadlineA");
		datelabelA.setPreferredSize(new Dimension(80, datelabelA.getFont().getSize() + 2));
		headerPanel.add(datelabelA, c);
		
		c.gridx = 4;
		c.gridy = 2;
		c.gridheight = 1;
		c.gridwidth = 1;
		TextLabel datelabelB = new TextLabel("_fristerstreckung.th.deadlineB");
		datelabelB.setPreferredSize(new Dimension(80, datelabelB.getFont().getSize() + 2));
		headerPanel.add(datelabelB, c);		
	
		// Row 1 - 2
		
		c.gridx = 5;
		c.gridy = 1;
		c.gridheight = 1;
		c.gridwidth = 2;
		TextLabel nameLabel = new TextLabel("_fristerstreckung.th.name");
		nameLabel.setPreferredSize(new Dimension(180, nameLabel.getFont().getSize() + 2));
		headerPanel.add(nameLabel, c);
		
		c.gridx = 6;
		c.gridy = 2;
		c.gridwidth=1;
		headerPanel.add(new TextLabel("_fristerstreckung.th.regnr"), c);
		
		c.gridx = 7;
		c.gridy = 1;
		c.gridwidth = 1;
		TextLabel bdLabel = new TextLabel("_fristerstreckung.th.brithdate");
		bdLabel.setPreferredSize(new Dimension(100, bdLabel.getFont().getSize() + 2));
		headerPanel.add(bdLabel, c);
		
		c.gridx = 8;
		c.gridy = 1;
		TextLabel addressLabel = new TextLabel("_fristerstreckung.th.address");
		addressLabel.setPreferredSize(new Dimension(100, addressLabel.getFont().getSize() + 2));
		headerPanel.add(addressLabel, c);
		
		c.gridx = 8;
		c.gridy = 2;
		TextLabel emailLabel = new TextLabel("_fristerstreckung.th.email");
		emailLabel.setPreferredSize(new Dimension(110, emailLabel.getFont().getSize() + 2));
		headerPanel.add(emailLabel, c);
		
		c.gridx = 9;
		c.gridy = 1;		
		TextLabel noteLabelA = new TextLabel("_fristerstreckung.th.notesA");
		noteLabelA.setPreferredSize(new Dimension(90, noteLabelA.getFont().getSize() + 2));
		headerPanel.add(noteLabelA, c);
		
		c.gridx = 9;
		c.gridy = 2;
		headerPanel.add(new TextLabel("_fristerstreckung.th.notesB"), c);
		
		return headerPanel;
	}

	/**
	 * Reads the model's flag, not the checkbox. Nothing in this class writes the checkbox state
	 * back, so this can differ from isChecked.
	 */
	public boolean isAccomplished() {
		return extension.isAccomplished();
	}
	
	public Fristverlaengerung getExtension() {
		return extension;
	}
}
