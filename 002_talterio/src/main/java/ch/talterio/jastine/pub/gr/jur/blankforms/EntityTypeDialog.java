/*
 * Lets the user pick one of five entity kinds, coded 11 to 15, and on OK writes that code into the
 * StaticElements|MDT_NArt field of the container given to the constructor. Each radio button's own
 * listener stores its code in selectedType, and the buttons share one ButtonGroup inside a titled
 * options panel. Unlike a dialog that reads a stored value, this one always opens with the first
 * button, code 11, selected. Cancel leaves the container untouched, because only onOk writes to
 * it.
 */
package ch.talterio.jastine.pub.gr.jur.blankforms;

import ch.talterio.jastine.element.ElementContainer;
import ch.talterio.jastine.element.FieldElement;
import ch.talterio.jfw.ui.JfwDialog;
import ch.talterio.jfw.ui.JfwLabel;
import ch.talterio.jfw.swing.JfwPanel;
import ch.talterio.jfw.ui.JfwTitledPanel;
import ch.talterio.jfw.ui.JfwRadioButton;
import ch.talterio.jfw.Translator;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class EntityTypeDialog extends JfwDialog implements ItemListener, DocumentListener, ActionListener
{
	private JfwPanel				alternatePanel	= null;
	private JfwPanel				contentPanel		= null;
	/**
	 * Holds the code of the last button event; selectDefault sets it to 11 by selecting the first
	 * button.
	 */
	private int				selectedType		= 11;

	private JfwTitledPanel		 optionsPanel							= null;
	private JfwRadioButton	 capitalInGrButton				=	null;
	private JfwRadioButton	 capitalNotInGrButton		= null;
	private JfwRadioButton   associationInGrButton		= null;
	private JfwRadioButton   associationNotInGrButton	= null;
	private JfwRadioButton	 personsInGrButton				= null;
	private ButtonGroup buttonGroup				= null;

 /**
  * Container supplied by the caller; onOk is the only place it is written, and only its MDT_NArt
  * field.
  */
 private ElementContainer elementContainer;
                                                
	public EntityTypeDialog(Frame frame, ElementContainer container)
	{
		super(frame, "_StArtWaehlen", true);
  elementContainer = container;
		setResizable(false);
		buildLayout();
		setButtons(OK | CANCEL);
		pack();
	}

	/*********************************************************************************
	* method buildLayout
	*********************************************************************************/
	private void buildLayout()
	{
		
		getContentPane().add(getContentPanel(), BorderLayout.CENTER); 
		// The container's current MDT_NArt value is not consulted; the dialog always starts on the
		// first button.
		selectDefault();
	}

	/*********************************************************************************
	* method getContentPanel
	*********************************************************************************/
	public JfwPanel getContentPanel()
	{
		if (contentPanel == null)
		{
			contentPanel = new JfwPanel();
			contentPanel.setLayout(new BorderLayout());
			
 		 contentPanel.add(getOptionsPanel(), BorderLayout.CENTER);
		}

		return contentPanel;
	}
	/*********************************************************************************
	* method getAlternatePanel
	*********************************************************************************/
	private JfwPanel getAlternatePanel()
	{
		if (alternatePanel == null)
		{
			alternatePanel = new JfwPanel();
			alternatePanel.setLayout(new BorderLayout());
			
 		 // A Swing component has only one parent, so building this panel moves the shared options
 		 // panel out of the content panel.
 		 alternatePanel.add(getOptionsPanel(), BorderLayout.CENTER);
		}

		return alternatePanel;
	}
	/*********************************************************************************
	* method getOptionsPanel
	*********************************************************************************/
	private JfwTitledPanel getOptionsPanel()
	{
		if (optionsPanel == null)
		{
   // The header is the key formatted with one fixed argument, passed through a JfwLabel and read
   // back with getText; the four leading spaces indent it inside the panel title.
   String header = (new JfwLabel(Translator.getInstance().format("_AuswahlJurPersonen", new String[] { "2021" }))).getText(); 
   header = "    " + header;

			optionsPanel = new JfwTitledPanel(header);
			optionsPanel.setLayout(new GridBagLayout());
			// Non-opaque, so the background of the parent panel shows through the titled panel.
			optionsPanel.setOpaque(false);
   GridBagConstraints c0 = new GridBagConstraints();
   GridBagConstraints c1 = new GridBagConstraints();
   GridBagConstraints c2 = new GridBagConstraints();
   GridBagConstraints c3 = new GridBagConstraints();
   GridBagConstraints c4 = new GridBagConstraints();
   // Each button sits in column 0 of its own row, left-aligned; weightx 1.0 hands the column any
   // spare width, so the panel can widen while the buttons stay at the left edge.
   c0.gridx = 0;    c0.gridy = 0;    c0.anchor = GridBagConstraints.WEST;   c0.insets = new Insets(2,5,2,10);  c0.weightx = 1.0;
   c1.gridx = 0;    c1.gridy = 1;    c1.anchor = GridBagConstraints.WEST;   c1.insets = new Insets(2,5,2,10);  c1.weightx = 1.0;
   c2.gridx = 0;    c2.gridy = 2;    c2.anchor = GridBagConstraints.WEST;   c2.insets = new Insets(2,5,2,10);  c2.weightx = 1.0;
			c3.gridx = 0;    c3.gridy = 3;    c3.anchor = GridBagConstraints.WEST;   c3.insets = new Insets(2,5,2,10);  c3.weightx = 1.0;
			c4.gridx = 0;    c4.gridy = 4;    c4.anchor = GridBagConstraints.WEST;   c4.insets = new Insets(2,5,2,10);  c4.weightx = 1.0;

   optionsPanel.add(getCapitalInGrButton(), c0);
			optionsPanel.add(getCapitalNotInGrButton(), c1);
			optionsPanel.add(getAssociationInGrButton(), c2);
			optionsPanel.add(getAssociationNotInGrButton(),c3);
			optionsPanel.add(getPersonsInGrButton(),c4);

   // One group makes the five buttons mutually exclusive, so at most one code is selected at a
   // time.
   getButtonGroup().add(getCapitalInGrButton());
			getButtonGroup().add(getCapitalNotInGrButton());
			getButtonGroup().add(getAssociationInGrButton());
			getButtonGroup().add(getAssociationNotInGrButton());
			getButtonGroup().add(getPersonsInGrButton());
		}
		return optionsPanel;
	}
	/*********************************************************************************
	* method getCapitalInGrButton
	*********************************************************************************/
	private JRadioButton getCapitalInGrButton()
	{
		if (capitalInGrButton == null)
		{
			capitalInGrButton = new JfwRadioButton();
			capitalInGrButton.setText("_LblKapitalGesellschaftInGR");
			// The listener reacts to both select and deselect events without checking which, so
			// selectedType holds the code of whichever button fired last; each button passes its
			// own fixed code, 11 to 15.
			capitalInGrButton.addItemListener (new ItemListener ()
			{
				@Override
    public void itemStateChanged (ItemEvent e)
				{
					setSelectedType (11);
				}
			});
		}

		return capitalInGrButton;
	}
	/*********************************************************************************
	* method getCapitalNotInGrButton
	*********************************************************************************/
	private JRadioButton getCapitalNotInGrButton()
	{
		if (capitalNotInGrButton == null)
		{
			capitalNotInGrButton = new JfwRadioButton();
			capitalNotInGrButton.setText("_LblKapitalGesellschaftNichtGR");
			capitalNotInGrButton.addItemListener (new ItemListener ()
			{
				@Override
    public void itemStateChanged (ItemEvent e)
				{
					setSelectedType (12);
				}
			});
		}

		return capitalNotInGrButton;
	}
	private JRadioButton getAssociationInGrButton()
	{
		if (associationInGrButton == null)
		{
			associationInGrButton = new JfwRadioButton();
			associationInGrButton.setText("_LblVereineInGR");
			associationInGrButton.addItemListener (new ItemListener ()
			{
				@Override
    public void itemStateChanged (ItemEvent e)
				{
					setSelectedType (13);
				}
			});
		}

		return associationInGrButton;
	}
	private JRadioButton getAssociationNotInGrButton()
	{
		if (associationNotInGrButton == null)
		{
			associationNotInGrButton = new JfwRadioButton();
			associationNotInGrButton.setText("_LblVereineNichtGR");
			associationNotInGrButton.addItemListener (new ItemListener ()
			{
				@Override
    public void itemStateChanged (ItemEvent e)
				{
					setSelectedType (14);
				}
			});
		}

		return associationNotInGrButton;
	}
 private JRadioButton getPersonsInGrButton()
	{
		if (personsInGrButton == null)
		{
			personsInGrButton = new JfwRadioButton();
			personsInGrButton.setText("_LblPersonenGesellschaftInGR");
			personsInGrButton.addItemListener (new ItemListener ()
			{
				@Override
    public void itemStateChanged (ItemEvent e)
				{
					setSelectedType (15);
				}
			});
		}

		return personsInGrButton;
	}
 private ButtonGroup getButtonGroup()
	{
		if (buttonGroup == null)
		{
			buttonGroup = new ButtonGroup();
		}

		return buttonGroup;
	} 
	/*********************************************************************************
	* method itemStateChanged
	*********************************************************************************/
	@Override
 public void itemStateChanged(ItemEvent e)
	{
		
	}

	/*********************************************************************************
	* method changedUpdate
	*********************************************************************************/
	@Override
 public void changedUpdate(DocumentEvent e)
	{
		
	}
	/*********************************************************************************
	* method insertUpdate
	*********************************************************************************/
	@Override
 public void insertUpdate(DocumentEvent e)
	{
		
	}
	/*********************************************************************************
	* method removeUpdate
	*********************************************************************************/
	@Override
 public void removeUpdate(DocumentEvent e)
	{
		
	}
	/*********************************************************************************
	* method actionPerformed
	*********************************************************************************/
	@Override
 public void actionPerformed(ActionEvent e)
	{
		
	}

	/**
	 * Returns 11 to 15, the code of the last button event; the caller can read it after the dialog
	 * closes.
	 */
	public int getSelectedType()
	{
		return selectedType;
	}
	private void setSelectedType(int mSelectedType)
	{
		this.selectedType = mSelectedType;
	}

	/*********************************************************************************
	* method onOk
	*********************************************************************************/
	@Override
 public boolean onOk()
	{
		 ((FieldElement)elementContainer.getElement("StaticElements|MDT_NArt")).setValue(new Double(getSelectedType()), false);
   // By this point the chosen code has been written as a Double, with false as the second setValue
   // argument, into the field found under the StaticElements|MDT_NArt path; true is returned in
   // every case.
   return true;
	}

	/*********************************************************************************
	* method selectDefault()
	*********************************************************************************/
	private void selectDefault()
	{
		// All five buttons are enabled before the first is selected; selecting it fires its
		// listener and sets selectedType to 11.
		setButtonsEnabled(true);
		
   getCapitalInGrButton().setSelected(true);
	}
	/**
	 * Applies the same enabled flag to all five buttons.
	 */
	private void setButtonsEnabled(boolean  value)
	{
		getCapitalNotInGrButton().setEnabled(value);
		getCapitalInGrButton().setEnabled(value);
		getPersonsInGrButton().setEnabled(value);
		getAssociationNotInGrButton().setEnabled(value);
		getAssociationInGrButton().setEnabled(value);
	}
}
