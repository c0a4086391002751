/*
 * Builds a settings panel where the user views and changes the colors of five groups of fields
 * (manual, automan, auto, predef and note), each shown as a titled grid of rows holding a label, a
 * sample text field and a change button. Each change button opens a color chooser on one color key
 * of the shared Settings singleton, and a confirmed choice is stored before updateColors repaints
 * every sample from Settings. The reset button restores the default keys and repaints the same
 * way. The constructor only builds and wires the widgets, so the samples show the stored colors
 * once updateColors has run.
 */
package ch.talterio.jastine.pub.color;

import ch.talterio.jastine.defaults.DefaultProperties;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.widgets.JfwTextField;
import ch.talterio.jfw.widgets.LocalizedLabel;
import ch.talterio.jfw.gui.ContainerPanel;
import ch.talterio.jfw.gui.JfwButton;
import ch.talterio.jfw.gui.TitledPanel;
import ch.talterio.jfw.gui.FieldUtil;
import ch.talterio.jfw.Localization;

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
 * Set of fields to show and edit colors
 */
public class StandardColorSettingsPanel extends ColorPanelBase {
    /**
     * Outer grid that holds the five titled group panels two per row plus the reset bar; it is
     * placed at the top of this panel's BorderLayout.
     */
    private ContainerPanel rootPanel = new ContainerPanel();

    // configured but never added to the panel
    private ContainerPanel hiddenPanel = new ContainerPanel();
    
    /**
     * Right-aligned bar holding only the reset button.
     */
    private ContainerPanel buttonPanel = new ContainerPanel();    
    
    private ContainerPanel manualTitlePanel = new TitledPanel("pub.gui.color.manuell.paneltitle");    
    private LocalizedLabel manualFgLabel = new LocalizedLabel("pub.gui.color.manuell.vordergrund");
    /**
     * Every sample field in the file shows this same localized text, so the only difference
     * between samples is the colors that updateColors applies.
     */
    private JfwTextField manualFgField = new JfwTextField(Localization.getInstance().getString("pub.gui.color.field.sampletext"));
    private JfwButton manualFgButton = new JfwButton("pub.gui.color.button.aendern");
    private LocalizedLabel manualBgLabel = new LocalizedLabel("pub.gui.color.manuell.hintergrund.notselected");
    private JfwTextField manualBgField = new JfwTextField(Localization.getInstance().getString("pub.gui.color.field.sampletext"));
    private JfwButton manualBgButton = new JfwButton("pub.gui.color.button.aendern");
    private LocalizedLabel manualBgFocusLabel = new LocalizedLabel("pub.gui.color.manuell.hintergrund.selected");
    private JfwTextField manualBgFocusField = new JfwTextField(Localization.getInstance().getString("pub.gui.color.field.sampletext"));
    private JfwButton manualBgFocusButton = new JfwButton("pub.gui.color.button.aendern");

    private ContainerPanel automanTitlePanel = new TitledPanel("pub.gui.color.automan.paneltitle");
    private LocalizedLabel automanFgLabel = new LocalizedLabel("pub.gui.color.automan.vordergrund");
    private JfwTextField automanFgField = new JfwTextField(Localization.getInstance().getString("pub.gui.color.field.sampletext"));
    private JfwButton automanFgButton = new JfwButton("pub.gui.color.button.aendern");
    private LocalizedLabel automanBgLabel = new LocalizedLabel("pub.gui.color.automan.hintergrund.notselected");
    private JfwTextField automanBgField = new JfwTextField(Localization.getInstance().getString("pub.gui.color.field.sampletext"));
    private JfwButton automanBgButton = new JfwButton("pub.gui.color.button.aendern");
    private LocalizedLabel automanBgFocusLabel = new LocalizedLabel("pub.gui.color.automan.hintergrund.selected");
    private JfwTextField automanBgFocusField = new JfwTextField(Localization.getInstance().getString("pub.gui.color.field.sampletext"));
    private JfwButton automanBgFocusButton = new JfwButton("pub.gui.color.button.aendern");

    private ContainerPanel autoTitlePanel = new TitledPanel("pub.gui.color.auto.paneltitle");
    private LocalizedLabel autoFgLabel = new LocalizedLabel("pub.gui.color.auto.vordergrund");
    private JfwTextField autoFgField = new JfwTextField(Localization.getInstance().getString("pub.gui.color.field.sampletext"));
    private JfwButton autoFgButton = new JfwButton("pub.gui.color.button.aendern");
    private LocalizedLabel autoBgLabel = new LocalizedLabel("pub.gui.color.auto.hintergrund");
    private JfwTextField autoBgField = new JfwTextField(Localization.getInstance().getString("pub.gui.color.field.sampletext"));
    private JfwButton autoBgButton = new JfwButton("pub.gui.color.button.aendern");

    private ContainerPanel predefTitlePanel = new TitledPanel("pub.gui.color.vordef.paneltitle");
    private LocalizedLabel predefFgLabel = new LocalizedLabel("pub.gui.color.vordef.vordergrund");
    private JfwTextField predefFgField = new JfwTextField(Localization.getInstance().getString("pub.gui.color.field.sampletext"));
    private JfwButton predefFgButton = new JfwButton("pub.gui.color.button.aendern");
    /**
     * This row has a label only; the constructor fills its field and button cells with empty
     * labels.
     */
    private LocalizedLabel predefBgLabel = new LocalizedLabel("pub.gui.color.vordef.hintergrund");

    private ContainerPanel noteTitlePanel = new TitledPanel("pub.gui.color.bemerkung.paneltitle");
    private LocalizedLabel noteFgLabel = new LocalizedLabel("pub.gui.color.bemerkung.vordergrund");
    private JfwTextField noteFgField = new JfwTextField(Localization.getInstance().getString("pub.gui.color.field.sampletext"));
    private JfwButton noteFgButton = new JfwButton("pub.gui.color.button.aendern");
    private LocalizedLabel noteBgLabel = new LocalizedLabel("pub.gui.color.bemerkung.hintergrund");
    private JfwTextField noteBgField = new JfwTextField(Localization.getInstance().getString("pub.gui.color.field.sampletext"));
    private JfwButton noteBgButton = new JfwButton("pub.gui.color.button.aendern");
    
    private JfwButton resetButton = new JfwButton("pub.gui.color.button.reset");

    /**
     * Three constraint templates reused for every add call; GridBagLayout copies the constraints
     * when a component is added, so changing a template later does not move components already
     * placed.
     */
    private GridBagConstraints labelConstraints = new GridBagConstraints();
    private GridBagConstraints fieldConstraints = new GridBagConstraints();
    private GridBagConstraints buttonConstraints = new GridBagConstraints();
    
    /**
     * Default constuctor
     */
    public StandardColorSettingsPanel() {
        // Labels take all spare width (weightx 1), so widening a group panel widens the label
        // column while fields and buttons keep their preferred widths.
        labelConstraints.fill = GridBagConstraints.HORIZONTAL;
        labelConstraints.anchor = GridBagConstraints.WEST;
        labelConstraints.insets = new Insets(2, 0, 0, 2);
        labelConstraints.weightx = 1;

        fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
        fieldConstraints.anchor = GridBagConstraints.WEST;
        fieldConstraints.insets = new Insets(2, 0, 0, 2);

        buttonConstraints.fill = GridBagConstraints.HORIZONTAL;
        buttonConstraints.anchor = GridBagConstraints.WEST;
        buttonConstraints.insets = new Insets(2, 0, 0, 2);
        // REMAINDER makes the button the last cell of its row, so each label, field, button triple
        // forms one row and the next add starts a new row.
        buttonConstraints.gridwidth = GridBagConstraints.REMAINDER;

        manualTitlePanel.setLayout(new GridBagLayout());
        manualTitlePanel.setOpaque(false);
        manualTitlePanel.add(manualFgLabel, labelConstraints);
        manualTitlePanel.add(manualFgField, fieldConstraints);
        manualTitlePanel.add(manualFgButton, buttonConstraints);
        manualTitlePanel.add(manualBgLabel, labelConstraints);
        manualTitlePanel.add(manualBgField, fieldConstraints);
        manualTitlePanel.add(manualBgButton, buttonConstraints);
        manualTitlePanel.add(manualBgFocusLabel, labelConstraints);
        manualTitlePanel.add(manualBgFocusField, fieldConstraints);
        manualTitlePanel.add(manualBgFocusButton, buttonConstraints);

        automanTitlePanel.setLayout(new GridBagLayout());
        automanTitlePanel.setOpaque(false);
        automanTitlePanel.add(automanFgLabel, labelConstraints);
        automanTitlePanel.add(automanFgField, fieldConstraints);
        automanTitlePanel.add(automanFgButton, buttonConstraints);
        automanTitlePanel.add(automanBgLabel, labelConstraints);
        automanTitlePanel.add(automanBgField, fieldConstraints);
        automanTitlePanel.add(automanBgButton, buttonConstraints);
        automanTitlePanel.add(automanBgFocusLabel, labelConstraints);
        automanTitlePanel.add(automanBgFocusField, fieldConstraints);
        automanTitlePanel.add(automanBgFocusButton, buttonConstraints);

        autoTitlePanel.setLayout(new GridBagLayout());
        autoTitlePanel.setOpaque(false);
        autoTitlePanel.add(autoFgLabel, labelConstraints);
        autoTitlePanel.add(autoFgField, fieldConstraints);
        autoTitlePanel.add(autoFgButton, buttonConstraints);
        autoTitlePanel.add(autoBgLabel, labelConstraints);
        autoTitlePanel.add(autoBgField, fieldConstraints);
        autoTitlePanel.add(autoBgButton, buttonConstraints);

        predefTitlePanel.setLayout(new GridBagLayout());
        predefTitlePanel.setOpaque(false);
        predefTitlePanel.add(predefFgLabel, labelConstraints);
        predefTitlePanel.add(predefFgField, fieldConstraints);
        predefTitlePanel.add(predefFgButton, buttonConstraints);
        predefTitlePanel.add(predefBgLabel, labelConstraints);
        // Empty labels fill the field and button cells so the row still ends with a REMAINDER
        // cell; without the second one the next component would join this row.
        predefTitlePanel.add(new LocalizedLabel(""), fieldConstraints);
        predefTitlePanel.add(new LocalizedLabel(""), buttonConstraints);

        noteTitlePanel.setLayout(new GridBagLayout());
        noteTitlePanel.setOpaque(false);
        noteTitlePanel.add(noteFgLabel, labelConstraints);
        noteTitlePanel.add(noteFgField, fieldConstraints);
        noteTitlePanel.add(noteFgButton, buttonConstraints);
        noteTitlePanel.add(noteBgLabel, labelConstraints);
        noteTitlePanel.add(noteBgField, fieldConstraints);
        noteTitlePanel.add(noteBgButton, buttonConstraints);

        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        buttonPanel.setOpaque(false);
        buttonPanel.add(resetButton);
        buttonConstraints.anchor = GridBagConstraints.NORTHWEST;
        buttonConstraints.fill = GridBagConstraints.VERTICAL;
        rootPanel.setLayout(new GridBagLayout());
        rootPanel.setOpaque(false);
        
        hiddenPanel.setLayout(new GridBagLayout());
        hiddenPanel.setOpaque(false);

        // The row-ending settings are applied again with weightx 1 before the outer grid is
        // filled, so the right-hand group panel of each row takes the extra width.
        buttonConstraints.fill = GridBagConstraints.HORIZONTAL;
        buttonConstraints.anchor = GridBagConstraints.WEST;
        buttonConstraints.insets = new Insets(2, 0, 0, 2);
        buttonConstraints.gridwidth = GridBagConstraints.REMAINDER;
        buttonConstraints.weightx = 1;
        // Alternating field and row-ending constraints lay the groups out as manual and automan in
        // the first row, auto and predef in the second, and note alone in the third.
        rootPanel.add(manualTitlePanel, fieldConstraints);
        rootPanel.add(automanTitlePanel, buttonConstraints);
        rootPanel.add(autoTitlePanel, fieldConstraints);
        rootPanel.add(predefTitlePanel, buttonConstraints);
        rootPanel.add(noteTitlePanel, fieldConstraints);
        // An explicit gridy of 3 puts the reset bar on the row below the note panel; the value is
        // set back to -1 (RELATIVE) so later adds with this template are placed relatively again.
        buttonConstraints.gridy = 3;
        rootPanel.add(buttonPanel, buttonConstraints);
        buttonConstraints.gridy = -1;
        setLayout(new BorderLayout());
        setOpaque(false);
        // NORTH keeps the grid at its preferred height instead of stretching it over the whole
        // area.
        add(rootPanel, BorderLayout.NORTH);
        setBorder(new EmptyBorder(5, 5, 5, 5));

        // wire up the reset button
        resetButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(final ActionEvent event){
                // Writes the defaults for the listed keys into Settings, then repaints so the
                // samples reflect the restored colors straight away.
                Settings.getInstance().resetToDefaults(DefaultProperties.DEFAULT_KEYS);
                updateColors();
            }//actionPerformed
        });
        
        // Only the foreground sample of each group gets a width of 20 columns; because fields fill
        // horizontally, the other fields in the same column of that group's grid stretch to match
        // it.
        FieldUtil.setColumns(manualFgField,20);
        FieldUtil.setColumns(automanFgField,20);
        FieldUtil.setColumns(autoFgField,20);
        FieldUtil.setColumns(predefFgField,20);
        FieldUtil.setColumns(noteFgField,20);
        
        
        
        // wire up the manual foreground button
        manualFgButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(final ActionEvent event){
                // Each button edits exactly one color key; this one edits the manual foreground,
                // which updateColors uses for all three manual samples.
                chooseColor("color.fg.field.man");
            }//actionPerformed
        });
        // wire up the manual background button
        manualBgButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(final ActionEvent event){
                // Manual background key, shown behind the manual foreground and background samples
                // and on this button.
                chooseColor("color.bg.field.man");
            }//actionPerformed
        });
        // wire up the manual focus background button
        manualBgFocusButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(final ActionEvent event){
                // Focus background key for the manual group; the focus sample pairs it with the
                // manual foreground color.
                chooseColor("color.bg.field.focus");
            }//actionPerformed
        });

        // wire up buttons
        automanFgButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(final ActionEvent event){
                // Automan foreground key, shared by all three automan samples as their text color.
                chooseColor("color.fg.field.automan");
            }//actionPerformed
        });
        automanBgButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(final ActionEvent event){
                // Automan background key, used behind the automan foreground and background
                // samples.
                chooseColor("color.bg.field.automan");
            }//actionPerformed
        });
        automanBgFocusButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(final ActionEvent event){
                // Automan focus background key, shown only behind the automan focus sample.
                chooseColor("color.bg.field.automan.focus");
            }//actionPerformed
        });

        // wire up buttons
        autoFgButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(final ActionEvent event){
                // Auto foreground key, used as text color on both auto samples.
                chooseColor("color.fg.field.auto");
            }//actionPerformed
        });
        autoBgButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(final ActionEvent event){
                // Auto background key, used behind both auto samples.
                chooseColor("color.bg.field.auto");
            }//actionPerformed
        });

        // wire up buttons
        predefFgButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(final ActionEvent event){
                // Predef has a foreground key only; its sample is drawn transparent, so there is
                // no background key to choose.
                chooseColor("color.fg.field.predef");
            }//actionPerformed
        });

        // wire up buttons
        noteFgButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(final ActionEvent event){
                // Note foreground key, shared as text color by both note samples.
                chooseColor("color.fg.label");
            }//actionPerformed
        });
        noteBgButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(final ActionEvent event){
                // Note background key, shared as background by both note samples.
                chooseColor("color.bg.label");
            }//actionPerformed
        });

    }//StandardColorSettingsPanel

    @Override
    public void updateColors(){
        manualBgField.setForeground(Settings.getInstance().getColor("color.fg.field.man"));
        manualBgField.setBackground(Settings.getInstance().getColor("color.bg.field.man"));
        manualBgField.setEditable(false);
        manualBgButton.setBackground(Settings.getInstance().getColor("color.bg.field.man"));
        autoBgField.setForeground(Settings.getInstance().getColor("color.fg.field.auto"));
        autoBgField.setBackground(Settings.getInstance().getColor("color.bg.field.auto"));
        autoBgField.setEditable(false);
        autoBgButton.setBackground(Settings.getInstance().getColor("color.bg.field.auto"));
        manualBgFocusField.setForeground(Settings.getInstance().getColor("color.fg.field.man"));
        manualBgFocusField.setBackground(Settings.getInstance().getColor("color.bg.field.focus"));
        manualBgFocusField.setEditable(false);
        manualBgFocusButton.setBackground(Settings.getInstance().getColor("color.bg.field.focus"));
        autoFgField.setForeground(Settings.getInstance().getColor("color.fg.field.auto"));
        autoFgField.setBackground(Settings.getInstance().getColor("color.bg.field.auto"));
        autoFgField.setEditable(false);
        autoFgButton.setBackground(Settings.getInstance().getColor("color.fg.field.auto"));
        manualFgField.setForeground(Settings.getInstance().getColor("color.fg.field.man"));
        manualFgField.setBackground(Settings.getInstance().getColor("color.bg.field.man"));
        manualFgField.setEditable(false);
        manualFgButton.setBackground(Settings.getInstance().getColor("color.fg.field.man"));
        automanFgField.setForeground(Settings.getInstance().getColor("color.fg.field.automan"));
        automanFgField.setBackground(Settings.getInstance().getColor("color.bg.field.automan"));
        automanFgField.setEditable(false);
        automanFgButton.setBackground(Settings.getInstance().getColor("color.fg.field.automan"));
        automanBgField.setForeground(Settings.getInstance().getColor("color.fg.field.automan"));
        automanBgField.setBackground(Settings.getInstance().getColor("color.bg.field.automan"));
        automanBgField.setEditable(false);
        automanBgButton.setBackground(Settings.getInstance().getColor("color.bg.field.automan"));
        automanBgFocusField.setForeground(Settings.getInstance().getColor("color.fg.field.automan"));
        automanBgFocusField.setBackground(Settings.getInstance().getColor("color.bg.field.automan.focus"));
        automanBgFocusField.setEditable(false);
        automanBgFocusButton.setBackground(Settings.getInstance().getColor("color.bg.field.automan.focus"));
        // The predef sample has no background: it is made transparent and borderless so its
        // foreground is seen on the panel itself, and its button shows that foreground.
        predefFgField.setForeground(Settings.getInstance().getColor("color.fg.field.predef"));
        predefFgField.setOpaque(false);
        predefFgField.setBorder(null);
        predefFgField.setEditable(false);
        predefFgButton.setBackground(Settings.getInstance().getColor("color.fg.field.predef"));
        // Both note samples share the same fg and bg pair; only the button colors tell which key
        // each row edits.
        noteFgField.setForeground(Settings.getInstance().getColor("color.fg.label"));
        noteFgField.setBackground(Settings.getInstance().getColor("color.bg.label"));
        noteFgField.setEditable(false);
        noteFgButton.setBackground(Settings.getInstance().getColor("color.fg.label"));
        noteBgField.setForeground(Settings.getInstance().getColor("color.fg.label"));
        noteBgField.setBackground(Settings.getInstance().getColor("color.bg.label"));
        noteBgField.setEditable(false);
        noteBgButton.setBackground(Settings.getInstance().getColor("color.bg.label"));
    }//updateColors

    /**
     * Let user select a new color and update UI accordingly.
     */
    private void chooseColor(final String key){
        Color c = Settings.getInstance().getColor(key);
        c = JColorChooser.showDialog(
			null, Localization.getInstance().getString("pub.gui.color.chooserdialog.title"), c);
        if(c != null){ // dialog not canceled
            Settings.getInstance().setColor(key, c);
            updateColors();
        }//if
    }//chooseColor

}//class StandardColorSettingsPanel
