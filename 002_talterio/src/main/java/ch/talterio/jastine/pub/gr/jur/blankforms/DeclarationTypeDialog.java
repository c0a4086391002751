/*
 * Lets the user choose one of five entity kinds, coded 11 to 15, for the current declaration, and
 * rebuilds the current document around that choice. Each radio button's own listener writes its
 * code into selectedType. buildLayout preselects the button matching the stored MDT_NArt value. On
 * Forward, after the user confirms, the dialog resets the calculation and copies every non-null
 * MDT_ value into a fresh container through buildFormData. It then writes the new type into that
 * container, and clearOrganFields blanks the fields that do not fit the type. Finally it installs
 * the container in the current document and opens the workflow class for code 13.
 */
package ch.talterio.jastine.pub.gr.jur.blankforms;

import ch.talterio.core.state.StateManager;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.element.ContainerElement;
import ch.talterio.jastine.element.ElementContainer;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jastine.pub.gr.jur.Workflow;
import ch.talterio.jastine.pub.gr.jur.model.StaticElementAccessor;
import ch.talterio.jfw.ui.JfwDialog;
import ch.talterio.jfw.swing.JfwPanel;
import ch.talterio.jfw.ui.JfwRadioButton;
import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.Translator;
import ch.talterio.jfw.util.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DeclarationTypeDialog extends JfwDialog implements ItemListener, DocumentListener, ActionListener
{
	/**
	 * Code of the chosen entity kind, 11 to 15 as mapped by the radio buttons; buildLayout
	 * overwrites this initial 11 with the stored value, so it only counts until then.
	 */
	private int				selectedType		= 11;

 private JfwRadioButton	 capitalInGrButton				=	null;
	private JfwRadioButton	 capitalNotInGrButton		= null;
	private JfwRadioButton   associationInGrButton		= null;
	private JfwRadioButton   associationNotInGrButton	= null;
	private JfwRadioButton	 personsInGrButton				= null;
	private ButtonGroup buttonGroup				= null;

 private JfwPanel contentPanel	= null;
 private JfwPanel optionsPanel		= null;


	/**Konstruktor
	 * @param frame
	 */
	public DeclarationTypeDialog(Frame frame)
	{
		super(frame, "_StArtWaehlen", true);
		setResizable(false);
		buildLayout();
		setButtons(FORWARD | BACK);
		pack();
	}

	/*********************************************************************************
	* method buildLayout
	*********************************************************************************/
	private void buildLayout()
	{
		
		// The panel is built before a button is selected because building it puts all five buttons
		// into the shared ButtonGroup; selecting one afterwards deselects the others.
		getContentPane().add(getContentPanel(), BorderLayout.CENTER); 
		// The stored MDT_NArt number is truncated to int and kept even outside 11..15; then
		// selectButton matches no case, no button appears selected, and getSelectedType returns
		// that stored number until the user clicks a button.
		setSelectedType((int)AppContext.getInstance().getStaticElements().getElement("MDT_NArt").getNumber());
		selectButton(selectedType);
	}

 /**
  * Maps a code to the button whose listener reports the same code, so showing and reading the
  * selection stay consistent; selecting the button fires that listener, which writes the same code
  * back.
  */
 private void selectButton(int type)
	{
		switch (type)
		{
			case 11:
				getCapitalInGrButton().setSelected(true);
				break;
			case 12:
				getCapitalNotInGrButton().setSelected(true);
				break;
			case 13:
				getAssociationInGrButton().setSelected(true);
				break;
			case 14:
				getAssociationNotInGrButton().setSelected(true);
				break;
			case 15:
				getPersonsInGrButton().setSelected(true);
				break;
		}
	}

	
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
	* method getOptionsPanel
	*********************************************************************************/
	private JPanel getOptionsPanel()
	{
		// Built once; the five buttons share column 0 in rows 0 to 4, left-aligned with equal
		// insets, so the gridy value sets the on-screen order.
		if (optionsPanel == null)
		{

			GridBagConstraints c0 = new GridBagConstraints();
			GridBagConstraints c1 = new GridBagConstraints();
			GridBagConstraints c2 = new GridBagConstraints();
			GridBagConstraints c3 = new GridBagConstraints();
			GridBagConstraints c4 = new GridBagConstraints();

			optionsPanel = new JfwPanel();
			optionsPanel.setLayout(new GridBagLayout());
	 
			// Organisations-Button"Kapitalgesellschaft mit Sitz in Graubünden"
			c0.anchor = GridBagConstraints.WEST;
			c0.gridx = 0;
			c0.gridy = 0;
			c0.insets = new Insets(2,5,2,10);
														
			c1.gridx = 0;
			c1.gridy = 1;
			c1.anchor = GridBagConstraints.WEST;
			c1.insets = new Insets(2,5,2,10);
														
			c2.gridx = 0;
			c2.gridy = 2;
			c2.anchor = GridBagConstraints.WEST;
			c2.insets = new Insets(2,5,2,10);

			c3.gridx = 0;
			c3.gridy = 3;
			c3.anchor = GridBagConstraints.WEST;
			c3.insets = new Insets(2,5,2,10);
														
			c4.gridx = 0;
			c4.gridy = 4;
			c4.anchor = GridBagConstraints.WEST;
			c4.insets = new Insets(2,5,2,10);
														
			optionsPanel.add(getCapitalInGrButton(), c0);
			optionsPanel.add(getCapitalNotInGrButton(), c1);
			optionsPanel.add(getAssociationInGrButton(), c2);
			optionsPanel.add(getAssociationNotInGrButton(), c3);
			optionsPanel.add(getPersonsInGrButton(), c4);

			// Grouping makes the buttons mutually exclusive; without it several could be selected
			// at once while selectedType reflects only the last button event.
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
			// The listener runs on both select and deselect events and does not check which, so
			// selectedType holds the code of whichever button fired last; the codes 11 to 15 used
			// here must match the cases in selectButton.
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

	public int getSelectedType()
	{
		return selectedType;
	}
	private void setSelectedType(int mSelectedType)
	{
		this.selectedType = mSelectedType;
	}

	@Override
 public boolean onForward()
	{
		// If the user cancels the confirmation, nothing is changed, yet the method still returns
		// true.
		if(MessageBox.showConfirm(this,
																																			"_TitelSteuererklaerungsArtWechseln", 
																																			"_TextSteuererklaerungsartWechseln", 
																																			JOptionPane.WARNING_MESSAGE, 
																																			JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
  {
			GuiUtil.setBusy (this, true);

   // The calculation is reset before the document is rebuilt from the static values.
   AppContext.getInstance().getModel().resetCalculation();

			// Only MDT_ elements with a non-null value reach the new container; every other
			// element of the old data is left behind.
			ElementContainer mEmptyContainer = buildFormData();
			StaticElementAccessor staticElementAccessor = new StaticElementAccessor(mEmptyContainer);
			// The type is stored as a Double, the same numeric form buildLayout reads back through
			// getNumber and truncates to int.
			staticElementAccessor.setValue("MDT_NArt", new Double(getSelectedType()));
			clearOrganFields(staticElementAccessor);
			
	
			// Preview mode is read before the document is swapped and is reapplied as the
			// navigation-enabled flag once the new class is open.
			boolean navigiertVon = Start.getInstance().getMainFrame().isPreviewMode();
			
			Start.getInstance().getCurrentDocument().setContainer(mEmptyContainer);
			// Passes the current document back in after its container was replaced, then sets the
			// page for the workflow's current code to 1.
			Start.getInstance().setCurrentDocument(Start.getInstance().getCurrentDocument());
			AppContext.getInstance().setCurrentPage(Workflow.getInstance().currentCode(),1);

			
	 // The busy state is cleared before openClass runs, so it does not cover the opening of the
	 // new class.
	 GuiUtil.setBusy (this, false);
			
   Workflow.getInstance().openClass (AppContext.getInstance().getNavigator().classNameForCode (13));
			
			Start.getInstance().setNavigationEnabled(navigiertVon);
			
			// State is refreshed last, after the new container, page and navigation flag are all
			// in place.
			StateManager.getInstance().refresh();
  } 
  
		return true; 
	}

	/*********************************************************************************
	* method clearOrganFields
	*********************************************************************************/
	private void clearOrganFields(StaticElementAccessor staticElementAccessor)
	{
		// Types 11 and 13 keep every field; for 12, 14 and 15 all four organ blocks (name, phone,
		// email, name address, address) are emptied. Trace for type 12: MDT_DGruendung is also
		// cleared. Type 14: MDT_BImmobilienGesellschaft is set to 0, MDT_DGruendung is cleared and
		// the three branch flags are set to 0. Type 15: MDT_BImmobilienGesellschaft and
		// MDT_BKoerperschaft are set to 0, and MDT_DGruendung is kept.
		if( getSelectedType() != 11 && getSelectedType() != 13)
		{
			staticElementAccessor.setValue ("MDT_COrganName1","");
			staticElementAccessor.setValue ("MDT_COrganTelefon1","");	
			staticElementAccessor.setValue ("MDT_COrganEmail1","");	
			staticElementAccessor.setValue ("MDT_COrganNameAdresse1","");				
			staticElementAccessor.setValue ("MDT_COrganAdresse1","");	
		
			staticElementAccessor.setValue ("MDT_COrganName2","");
			staticElementAccessor.setValue ("MDT_COrganTelefon2","");	
			staticElementAccessor.setValue ("MDT_COrganEmail2","");	
			staticElementAccessor.setValue ("MDT_COrganNameAdresse2","");				
			staticElementAccessor.setValue ("MDT_COrganAdresse2","");	
		
			staticElementAccessor.setValue ("MDT_COrganName3","");
			staticElementAccessor.setValue ("MDT_COrganTelefon3","");	
			staticElementAccessor.setValue ("MDT_COrganEmail3","");	
			staticElementAccessor.setValue ("MDT_COrganNameAdresse3","");				
			staticElementAccessor.setValue ("MDT_COrganAdresse3","");	
		
			staticElementAccessor.setValue ("MDT_COrganName4","");
			staticElementAccessor.setValue ("MDT_COrganTelefon4","");	
			staticElementAccessor.setValue ("MDT_COrganEmail4","");	
			staticElementAccessor.setValue ("MDT_COrganNameAdresse4","");				
			staticElementAccessor.setValue ("MDT_COrganAdresse4","");	
		
			
			// Inside this block the type is already 12, 14 or 15, so this test zeroes the flag
			// only for 14 and 15.
			if (getSelectedType() != 12)
			{			
		 	staticElementAccessor.setValue ("MDT_BImmobilienGesellschaft", new Double(0.0));
			}

			if (getSelectedType() != 15)
			{			
				staticElementAccessor.setValue ("MDT_DGruendung","");	
			}
			
			if (getSelectedType() == 15)
			{			
				staticElementAccessor.setValue ("MDT_BKoerperschaft", new Double(0.0));
			}

   if (getSelectedType() == 14)
   {
				staticElementAccessor.setValue ("MDT_BZweigniederlassungGR", new Double(0.0));  
				staticElementAccessor.setValue ("MDT_BZweigniederlassungAndKT", new Double(0.0));  
				staticElementAccessor.setValue ("MDT_BZweigniederlassungAusland", new Double(0.0));  
   }	   
		}

	}

	/*********************************************************************************
	* method buildFormData
	*********************************************************************************/
	private ElementContainer buildFormData()
	{
		// Walks every child of the StaticElements group and keeps only those whose name starts
		// with MDT_ and whose value is not null.
		Iterator valueIterator = AppContext.getInstance().getModel().getGroup ("StaticElements").getChildren().values().iterator();
		Map valueMap = new HashMap();

  while (valueIterator.hasNext())
  {
   ContainerElement element = (ContainerElement)valueIterator.next();
   String name = element.getName();

   if (name.startsWith ("MDT_"))
   {
    if (element.getObjectValue() != null)
    {
     valueMap.put (name , element.getObjectValue());
    }
   }
  }

  ElementContainer container = AppContext.getInstance().createContainer();
  StaticElementAccessor accessor = new StaticElementAccessor (container);
  // The locale settings are set from the translator's locale before any value is written into the
  // new container.
  Locale locale = Translator.getInstance().getLocale();
  AppContext.getInstance().getLocaleSettings().setLocale(locale);
  
  
  // HashMap order is unspecified, so values are written in no fixed order; onForward writes
  // MDT_NArt and the cleared fields after this returns, so those writes replace any copied values.
  Iterator keys = valueMap.keySet().iterator();

  while (keys.hasNext())
  {
   String key = (String)keys.next();
   accessor.setValue (key, valueMap.get (key));
  }

		return container;
	}

}
