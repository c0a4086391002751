/*
 * Builds a color-settings panel of five titled groups, each row pairing a label, a read-only
 * sample text field and a change button for one color key in UserSettings, plus a reset button
 * below them. Each change button passes its key to chooseColor, which opens a JColorChooser,
 * stores any picked color under that key and then calls updateColors. updateColors re-reads every
 * key and repaints the sample fields and button backgrounds. The reset button clears the COLOR
 * settings category and also calls updateColors. The constructor only builds the layout and wires
 * listeners, so the fields show the stored colors only after updateColors has run once.
 */
package ch.talterio.jastine.pub.color;

import ch.talterio.jastine.settings.SettingsCategory;
import ch.talterio.jfw.TextResources;
import ch.talterio.jfw.UserSettings;
import ch.talterio.jfw.gui.ComponentUtil;
import ch.talterio.jfw.gui.InputField;
import ch.talterio.jfw.gui.Plattenboden;
import ch.talterio.jfw.gui.Reiter;
import ch.talterio.jfw.gui.TextButton;
import ch.talterio.jfw.gui.TitledPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.border.EmptyBorder;

/**
 * Concrete color settings panel; the grouped layout is built once in the constructor, and the
 * colors shown are refreshed only through updateColors.
 */
public class ColorSettingsPanel2 extends ColorSettingsBase 
{
	/**
	 * Outer grid that holds the five group panels two per row, with the reset panel on a row of
	 * its own below them.
	 */
	private Plattenboden mainPanel = new Plattenboden();
	private Plattenboden padPanel  = new Plattenboden();
	private Plattenboden resetPanel  = new Plattenboden();
    
	/**
	 * The "manual" group has three rows: foreground, background when not selected, and background
	 * when selected.
	 */
	private Plattenboden manualPanel  = new TitledPanel("pub.gui.color.manuell.paneltitle");
	private Reiter manualFgLabel  = new Reiter("pub.gui.color.manuell.vordergrund");
	private InputField manualFgField  = new InputField( TextResources.getInstance().getText("pub.gui.color.field.sampletext") );
	private TextButton manualFgButton = new TextButton("pub.gui.color.button.aendern");
    private Reiter manualBgUnselectedLabel  = new Reiter("pub.gui.color.manuell.hintergrund.notselected");
    private InputField manualBgUnselectedField  = new InputField( TextResources.getInstance().getText("pub.gui.color.field.sampletext") );
	private TextButton manualBgUnselectedButton = new TextButton("pub.gui.color.button.aendern");
    private Reiter manualBgSelectedLabel  = new Reiter("pub.gui.color.manuell.hintergrund.selected");
    private InputField manualBgSelectedField  = new InputField( TextResources.getInstance().getText("pub.gui.color.field.sampletext") );
	private TextButton manualBgSelectedButton = new TextButton("pub.gui.color.button.aendern");
    
	private Plattenboden autoManPanel  = new TitledPanel("pub.gui.color.automan.paneltitle");
	private Reiter autoManFgLabel  = new Reiter("pub.gui.color.automan.vordergrund");
	private InputField autoManFgField  = new InputField( TextResources.getInstance().getText("pub.gui.color.field.sampletext") );
	private TextButton autoManFgButton = new TextButton("pub.gui.color.button.aendern");
    private Reiter autoManBgUnselectedLabel  = new Reiter("pub.gui.color.automan.hintergrund.notselected");
    private InputField autoManBgUnselectedField  = new InputField( TextResources.getInstance().getText("pub.gui.color.field.sampletext") );
	private TextButton autoManBgUnselectedButton = new TextButton("pub.gui.color.button.aendern");
    private Reiter autoManBgSelectedLabel  = new Reiter("pub.gui.color.automan.hintergrund.selected");
    private InputField autoManBgSelectedField  = new InputField( TextResources.getInstance().getText("pub.gui.color.field.sampletext") );
	/**
	 * Pairs with autoManBgSelectedField and edits the key "color.bg.field.automan.focus", not a
	 * "selected" key.
	 */
	private TextButton autoManBgFocusButton = new TextButton("pub.gui.color.button.aendern");    
    
	private Plattenboden autoPanel  = new TitledPanel("pub.gui.color.auto.paneltitle");
	private Reiter autoFgLabel  = new Reiter("pub.gui.color.auto.vordergrund");
	private InputField autoFgField  = new InputField( TextResources.getInstance().getText("pub.gui.color.field.sampletext") );
	private TextButton autoFgButton = new TextButton("pub.gui.color.button.aendern");
    private Reiter autoBgLabel  = new Reiter("pub.gui.color.auto.hintergrund");
    private InputField autoBgField  = new InputField( TextResources.getInstance().getText("pub.gui.color.field.sampletext") );
	private TextButton autoBgButton = new TextButton("pub.gui.color.button.aendern");
    
	private Plattenboden predefPanel  = new TitledPanel("pub.gui.color.vordef.paneltitle");
	private Reiter predefFgLabel  = new Reiter("pub.gui.color.vordef.vordergrund");
	/**
	 * This sample field has no background or border set in updateColors, so it shows only its
	 * foreground color.
	 */
	private InputField predefFgField  = new InputField( TextResources.getInstance().getText("pub.gui.color.field.sampletext") );
	private TextButton predefFgButton = new TextButton("pub.gui.color.button.aendern");
    /**
     * This row has no field or button of its own; the constructor fills its two remaining cells
     * with empty labels.
     */
    private Reiter predefBgLabel  = new Reiter("pub.gui.color.vordef.hintergrund");
    
	private Plattenboden remarkPanel  = new TitledPanel("pub.gui.color.bemerkung.paneltitle");
	private Reiter remarkFgLabel  = new Reiter("pub.gui.color.bemerkung.vordergrund");
	private InputField remarkFgField  = new InputField( TextResources.getInstance().getText("pub.gui.color.field.sampletext") );
	private TextButton remarkFgButton = new TextButton("pub.gui.color.button.aendern");
    private Reiter remarkBgLabel  = new Reiter("pub.gui.color.bemerkung.hintergrund");
    private InputField remarkBgField  = new InputField( TextResources.getInstance().getText("pub.gui.color.field.sampletext") );
	private TextButton remarkBgButton = new TextButton("pub.gui.color.button.aendern");

    private TextButton resetButton = new TextButton("pub.gui.color.button.reset");

    /**
     * The three constraint objects are reused for every add call; GridBagLayout copies the
     * constraints on add, so later changes do not move components already placed.
     */
    private GridBagConstraints labelConstraints = new GridBagConstraints();
    private GridBagConstraints fieldConstraints = new GridBagConstraints();
    private GridBagConstraints buttonConstraints = new GridBagConstraints();
    
  /**
   * Standard constructor.
   */
  public ColorSettingsPanel2()
  {
    // weightx 1.0 on the labels makes the label column take up any extra width, so fields and
    // buttons keep their preferred widths on the right.
    labelConstraints.fill = GridBagConstraints.HORIZONTAL;
    labelConstraints.anchor = GridBagConstraints.WEST;
    labelConstraints.insets = new Insets(2,0,0,2);
    labelConstraints.weightx = 1.0;
    
    fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
    fieldConstraints.anchor = GridBagConstraints.WEST;
    fieldConstraints.insets = new Insets(2,0,0,2);
    
    buttonConstraints.fill = GridBagConstraints.HORIZONTAL;
    buttonConstraints.anchor = GridBagConstraints.WEST;
    buttonConstraints.insets = new Insets(2,0,0,2);
    // REMAINDER ends the grid row after the button, so each label, field and button triple forms
    // one row without explicit gridx or gridy values.
    buttonConstraints.gridwidth = GridBagConstraints.REMAINDER;

    // manual panel
    this.manualPanel.setLayout(new GridBagLayout());
    this.manualPanel.setOpaque(false);
    this.manualPanel.add(this.manualFgLabel, labelConstraints);
    this.manualPanel.add(this.manualFgField, fieldConstraints);
    this.manualPanel.add(this.manualFgButton, buttonConstraints);
    this.manualPanel.add(this.manualBgUnselectedLabel, labelConstraints);
    this.manualPanel.add(this.manualBgUnselectedField, fieldConstraints);
    this.manualPanel.add(this.manualBgUnselectedButton, buttonConstraints);
    this.manualPanel.add(this.manualBgSelectedLabel, labelConstraints);
    this.manualPanel.add(this.manualBgSelectedField, fieldConstraints);
    this.manualPanel.add(this.manualBgSelectedButton, buttonConstraints);

    // automan panel
    this.autoManPanel.setLayout(new GridBagLayout());
    this.autoManPanel.setOpaque(false);
    this.autoManPanel.add(this.autoManFgLabel, labelConstraints);
    this.autoManPanel.add(this.autoManFgField, fieldConstraints);
    this.autoManPanel.add(this.autoManFgButton, buttonConstraints);
    this.autoManPanel.add(this.autoManBgUnselectedLabel, labelConstraints);
    this.autoManPanel.add(this.autoManBgUnselectedField, fieldConstraints);
    this.autoManPanel.add(this.autoManBgUnselectedButton, buttonConstraints);
    this.autoManPanel.add(this.autoManBgSelectedLabel, labelConstraints);
    this.autoManPanel.add(this.autoManBgSelectedField, fieldConstraints);
    this.autoManPanel.add(this.autoManBgFocusButton, buttonConstraints);    

    // auto panel
    this.autoPanel.setLayout(new GridBagLayout());
    this.autoPanel.setOpaque(false);
    this.autoPanel.add(this.autoFgLabel, labelConstraints);
    this.autoPanel.add(this.autoFgField, fieldConstraints);
    this.autoPanel.add(this.autoFgButton, buttonConstraints);
    this.autoPanel.add(this.autoBgLabel, labelConstraints);
    this.autoPanel.add(this.autoBgField, fieldConstraints);
    this.autoPanel.add(this.autoBgButton, buttonConstraints);

    // predefined panel
    this.predefPanel.setLayout(new GridBagLayout());
    this.predefPanel.setOpaque(false);
    this.predefPanel.add(this.predefFgLabel, labelConstraints);
    this.predefPanel.add(this.predefFgField, fieldConstraints);
    this.predefPanel.add(this.predefFgButton, buttonConstraints);
    this.predefPanel.add(this.predefBgLabel, labelConstraints);
    // Empty labels take the field and button cells so that this row is still closed by a REMAINDER
    // cell and the next add starts a new row.
    this.predefPanel.add(new Reiter(""), fieldConstraints);
    this.predefPanel.add(new Reiter(""), buttonConstraints);
    
    // remark panel
    this.remarkPanel.setLayout(new GridBagLayout());
    this.remarkPanel.setOpaque(false);
    remarkPanel.add(this.remarkFgLabel, labelConstraints);
    remarkPanel.add(this.remarkFgField, fieldConstraints);
    remarkPanel.add(this.remarkFgButton, buttonConstraints);
    remarkPanel.add(this.remarkBgLabel, labelConstraints);
    remarkPanel.add(this.remarkBgField, fieldConstraints);
    remarkPanel.add(this.remarkBgButton, buttonConstraints);
    
    // reset panel
    this.resetPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 10));
    this.resetPanel.setOpaque(false);
    this.resetPanel.add(this.resetButton);

    this.buttonConstraints.anchor = GridBagConstraints.NORTHWEST;
    this.buttonConstraints.fill = GridBagConstraints.VERTICAL;
    this.mainPanel.setLayout(new GridBagLayout());
    this.mainPanel.setOpaque(false);
    this.padPanel.setLayout(new GridBagLayout());
    this.padPanel.setOpaque(false);

    // Resets buttonConstraints for the outer grid and adds weightx 1.0, so extra width goes to the
    // right column of groups; the groups added with fieldConstraints (weight 0) stay in the left
    // column.
    buttonConstraints.fill = GridBagConstraints.HORIZONTAL;
    buttonConstraints.anchor = GridBagConstraints.WEST;
    buttonConstraints.insets = new Insets(2,0,0,2);
    buttonConstraints.gridwidth = GridBagConstraints.REMAINDER;
    buttonConstraints.weightx = 1.0;

    // Each fieldConstraints add starts a row in the left column, and the next buttonConstraints
    // add closes it, giving rows manual|automan, auto|predef, and remark alone.
    this.mainPanel.add(this.manualPanel, fieldConstraints);
    this.mainPanel.add(this.autoManPanel, buttonConstraints);
    this.mainPanel.add(this.autoPanel, fieldConstraints);
    this.mainPanel.add(this.predefPanel, buttonConstraints);
    this.mainPanel.add(this.remarkPanel, fieldConstraints);
    // Fixes the reset panel at grid row 3, below the three rows of groups, because the remark row
    // is never closed by a REMAINDER cell.
    this.buttonConstraints.gridy = 3;
    this.mainPanel.add(this.resetPanel, buttonConstraints);
    // Returns gridy to RELATIVE so that later adds with these constraints do not keep row 3.
    this.buttonConstraints.gridy = GridBagConstraints.RELATIVE;

    this.setLayout(new BorderLayout());
    this.setOpaque(false);
    // NORTH keeps the grid at its preferred height at the top instead of stretching it over the
    // whole panel.
    this.add(this.mainPanel, BorderLayout.NORTH);

    // Adds a 5 pixel margin on all sides around the panel's content.
    this.setBorder(new EmptyBorder(5,5,5,5));

    this.resetButton.addActionListener( new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
    	  // The reset must come before updateColors, because updateColors reads the settings again
    	  // and would otherwise show the old colors.
    	  UserSettings.getInstance().reset( SettingsCategory.COLOR );
    	  updateColors();
      }
      
    });
        
    // Only the first field of each group gets 20 columns, but a grid column is as wide as its
    // widest member and the fields fill horizontally, so each group's whole field column grows to
    // that width.
    ComponentUtil.setColumns( this.manualFgField, 20 );
    ComponentUtil.setColumns( this.autoManFgField, 20 );
    ComponentUtil.setColumns( this.autoFgField, 20 );
    ComponentUtil.setColumns( this.predefFgField, 20 );
    ComponentUtil.setColumns( this.remarkFgField, 20 );
    
    this.manualFgButton.addActionListener( new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
          // Every change button works the same way: it hands one fixed settings key to
          // chooseColor. Keep each key the same as the one updateColors uses for that button's
          // background, or the button would not show the color it edits.
          chooseColor( "color.fg.field.man" );
      }
      
    });
    
    this.manualBgUnselectedButton.addActionListener( new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
          chooseColor( "color.bg.field.man" );
      }
      
    });
    
    this.manualBgSelectedButton.addActionListener( new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
          // The selected-background button of the manual group edits the key
          // "color.bg.field.focus", which updateColors also uses for manualBgSelectedField.
          chooseColor( "color.bg.field.focus" );
      }
      
    });
    
    this.autoManFgButton.addActionListener( new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
          chooseColor( "color.fg.field.automan" );
      }
      
    });

    this.autoManBgUnselectedButton.addActionListener( new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
          chooseColor( "color.bg.field.automan" );
      }
      
    });
    
    this.autoManBgFocusButton.addActionListener( new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
          chooseColor( "color.bg.field.automan.focus" );
      }
      
    });
    
    this.autoFgButton.addActionListener( new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
          chooseColor( "color.fg.field.auto" );
      }
      
    });
    
    this.autoBgButton.addActionListener( new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
          chooseColor( "color.bg.field.auto" );
      }
      
    });
    
    this.predefFgButton.addActionListener( new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
          chooseColor( "color.fg.field.predef" );
      }
      
    });

    this.remarkFgButton.addActionListener( new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
          // The remark group edits the label keys "color.fg.label" and "color.bg.label" and not
          // field keys.
          chooseColor( "color.fg.label" );
      }
      
    });
    
    this.remarkBgButton.addActionListener( new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
          chooseColor( "color.bg.label" );
      }
      
    });
    
  }

  /**
   * Updates the color indicators according to the user settings.
   */
  @Override
  public void updateColors()
  {
	  // Each sample field shows its group's foreground on one background key, and each button's
	  // background shows the exact key that button edits. For example, after red is chosen for
	  // "color.bg.field.man", manualFgField, manualBgUnselectedField and manualBgUnselectedButton
	  // all turn red.
	  this.manualBgUnselectedField.setForeground( UserSettings.getInstance().getColor( "color.fg.field.man" ) );
      this.manualBgUnselectedField.setBackground( UserSettings.getInstance().getColor( "color.bg.field.man" ) );
      // The fields show only sample text, so they are made read-only on every refresh.
      this.manualBgUnselectedField.setEditable(false);
	  this.manualBgUnselectedButton.setBackground( UserSettings.getInstance().getColor( "color.bg.field.man" ) );

	  this.autoBgField.setForeground( UserSettings.getInstance().getColor( "color.fg.field.auto" ) );
      this.autoBgField.setBackground( UserSettings.getInstance().getColor( "color.bg.field.auto" ) );
      this.autoBgField.setEditable(false);
	  this.autoBgButton.setBackground( UserSettings.getInstance().getColor( "color.bg.field.auto" ) );
	  
	  this.manualBgSelectedField.setForeground( UserSettings.getInstance().getColor( "color.fg.field.man" ) );
      this.manualBgSelectedField.setBackground( UserSettings.getInstance().getColor( "color.bg.field.focus" ) );
      this.manualBgSelectedField.setEditable(false);
	  this.manualBgSelectedButton.setBackground( UserSettings.getInstance().getColor( "color.bg.field.focus" ) );

	  this.autoFgField.setForeground( UserSettings.getInstance().getColor( "color.fg.field.auto" ) );
      this.autoFgField.setBackground( UserSettings.getInstance().getColor( "color.bg.field.auto" ) );
      this.autoFgField.setEditable(false);
	  // The auto foreground button takes the foreground key as its background, so the button shows
	  // the text color that this row edits.
	  this.autoFgButton.setBackground( UserSettings.getInstance().getColor( "color.fg.field.auto" ) );

	  this.manualFgField.setForeground( UserSettings.getInstance().getColor( "color.fg.field.man" ) );
	  this.manualFgField.setBackground( UserSettings.getInstance().getColor( "color.bg.field.man" ) );
      this.manualFgField.setEditable(false);
	  // As in the auto group, the foreground button shows "color.fg.field.man" as its background,
	  // while the field beside it shows that color as text on the manual background.
	  this.manualFgButton.setBackground( UserSettings.getInstance().getColor( "color.fg.field.man" ) );
	  
	  this.autoManFgField.setForeground( UserSettings.getInstance().getColor( "color.fg.field.automan" ) );
	  this.autoManFgField.setBackground( UserSettings.getInstance().getColor( "color.bg.field.automan" ) );
	  this.autoManFgField.setEditable(false);
	  this.autoManFgButton.setBackground( UserSettings.getInstance().getColor( "color.fg.field.automan" ) );
	  
	  this.autoManBgUnselectedField.setForeground( UserSettings.getInstance().getColor( "color.fg.field.automan" ) );
	  this.autoManBgUnselectedField.setBackground( UserSettings.getInstance().getColor( "color.bg.field.automan" ) );
	  this.autoManBgUnselectedField.setEditable(false);
	  this.autoManBgUnselectedButton.setBackground( UserSettings.getInstance().getColor( "color.bg.field.automan" ) );
	  
	  this.autoManBgSelectedField.setForeground( UserSettings.getInstance().getColor( "color.fg.field.automan" ) );
	  // The selected sample of the automan group uses the automan focus key as its background and
	  // keeps the same foreground as the unselected one.
	  this.autoManBgSelectedField.setBackground( UserSettings.getInstance().getColor( "color.bg.field.automan.focus" ) );
	  this.autoManBgSelectedField.setEditable(false);
	  this.autoManBgFocusButton.setBackground( UserSettings.getInstance().getColor( "color.bg.field.automan.focus" ) );
	  
	  this.predefFgField.setForeground( UserSettings.getInstance().getColor( "color.fg.field.predef" ) );
	  // With no opaque fill and no border, the predefined sample reads as plain text on the panel
	  // background, so only its foreground key can be seen.
	  this.predefFgField.setOpaque(false);
	  this.predefFgField.setBorder(null);
	  this.predefFgField.setEditable(false);
	  this.predefFgButton.setBackground( UserSettings.getInstance().getColor( "color.fg.field.predef" ) );
	  
	  this.remarkFgField.setForeground( UserSettings.getInstance().getColor( "color.fg.label" ) );
	  this.remarkFgField.setBackground( UserSettings.getInstance().getColor( "color.bg.label" ) );
	  this.remarkFgField.setEditable(false);
	  this.remarkFgButton.setBackground( UserSettings.getInstance().getColor( "color.fg.label" ) );
	  
	  this.remarkBgField.setForeground( UserSettings.getInstance().getColor( "color.fg.label" ) );
	  this.remarkBgField.setBackground( UserSettings.getInstance().getColor( "color.bg.label" ) );
	  this.remarkBgField.setEditable(false);
	  // Both remark rows use the same label color pair; only the button color differs, showing the
	  // foreground key in one row and the background key in the other.
	  this.remarkBgButton.setBackground( UserSettings.getInstance().getColor( "color.bg.label" ) );
  }

  /**
   * Opens a modal color chooser for one settings key and saves the result; the key must be one
   * that UserSettings can read as a color, because its current value preselects the chooser.
   */
  private void chooseColor( String keyPath )
  {
     Color currentColor = UserSettings.getInstance().getColor(keyPath);
     // A null parent centers the dialog on the screen instead of on this panel; the call blocks
     // until the user closes the dialog.
     Color chosenColor = JColorChooser.showDialog(null, TextResources.getInstance().getText("pub.gui.color.chooserdialog.title"), currentColor);

     // showDialog returns null when the dialog is cancelled or closed, so the stored color stays
     // as it was and nothing is repainted.
     if(chosenColor != null) 
     {
     	UserSettings.getInstance().setColor(keyPath, chosenColor);
     	// Refreshing right after saving makes every field and button that uses this key show the
     	// new color at once.
     	updateColors();
     }
  }

}
