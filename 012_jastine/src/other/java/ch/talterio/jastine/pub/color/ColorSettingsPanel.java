/*
 * Builds a Swing panel for editing the colors and border look of input fields. It has three titled
 * grids (background, foreground, borders); each row holds a label, a read-only sample text field
 * and a change button. Each change button calls chooseColor with one option key; chooseColor
 * writes the picked color into the shared Options store and then calls updateColors. updateColors
 * reads every color and border-thickness option back and restyles the samples and buttons, so the
 * Options store is the only state the controls share. The constructor itself never calls
 * updateColors, so the samples show option values only once updateColors has run, for example
 * after a reset or a color change.
 */
package ch.talterio.jastine.pub.color;

import ch.talterio.jastine.config.OptionSets;
import ch.talterio.jfw.Options;
import ch.talterio.jfw.Translator;
import ch.talterio.jfw.gui.JfwButton;
import ch.talterio.jfw.gui.JfwLabel;
import ch.talterio.jfw.gui.JfwPanel;
import ch.talterio.jfw.widgets.JfwTextField;
import ch.talterio.jfw.gui.JfwTitledPanel;
import ch.talterio.jfw.gui.TextFieldUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Verändern der Farben von Border, Hintergrund, Vordergrund der PePees
 */
public class ColorSettingsPanel extends ColorSettingsBase {
  /** Panel for Settings */
  private JfwPanel northPanel = new JfwPanel();
  private JfwPanel centerPanel = new JfwPanel();
  private JfwPanel buttonPanel = new JfwPanel();

  // Top section

  /** Borders */
  private JfwPanel bordersPanel = new JfwTitledPanel("pub.gui.color.pepee.border.paneltitle");

  /** Normal Border */
  private JfwLabel normalBorderField = new JfwLabel("pub.gui.color.pepee.border.normal");
  /**
   * Each sample field shows the same translated sample text; its colors and border, not its text,
   * are what the user judges.
   */
  private JfwTextField normalSampleField = new JfwTextField(Translator.getInstance()
                                                      .translate("pub.gui.color.field.sampletext"));
  private JfwButton normalChangeButton = new JfwButton("pub.gui.color.button.aendern");

  /** Hovering border */
  private JfwLabel hoverBorderField = new JfwLabel("pub.gui.color.pepee.border.hover");
  private JfwTextField hoverSampleField = new JfwTextField(Translator.getInstance()
                                                      .translate("pub.gui.color.field.sampletext"));
  private JfwButton hoverChangeButton = new JfwButton("pub.gui.color.button.aendern");

  /** Selected border */
  private JfwLabel selectedBorderField = new JfwLabel("pub.gui.color.pepee.border.selected");
  private JfwTextField selectedSampleField = new JfwTextField(Translator.getInstance()
                                                          .translate("pub.gui.color.field.sampletext"));
  private JfwButton selectedChangeButton = new JfwButton("pub.gui.color.button.aendern");

  // center panel

  /** Background */
  private JfwPanel backgroundPanel = new JfwTitledPanel("pub.gui.color.pepee.background.paneltitle");
  private JfwLabel manualBackgroundField = new JfwLabel("pub.gui.color.pepee.background.manuell");
  private JfwTextField manualBackgroundSampleField = new JfwTextField(Translator.getInstance()
                                                                        .translate("pub.gui.color.field.sampletext"));
  private JfwButton manualBackgroundChangeButton = new JfwButton("pub.gui.color.button.aendern");
  private JfwLabel autoBackgroundField = new JfwLabel("pub.gui.color.pepee.background.auto");
  private JfwTextField autoBackgroundSampleField = new JfwTextField(Translator.getInstance()
                                                                       .translate("pub.gui.color.field.sampletext"));
  private JfwButton autoBackgroundChangeButton = new JfwButton("pub.gui.color.button.aendern");

  /** Foreground */
  private JfwPanel foregroundPanel = new JfwTitledPanel("pub.gui.color.pepee.foreground.paneltitle");
  private JfwLabel fixedForegroundField = new JfwLabel("pub.gui.color.pepee.foreground.nichtumschaltbar");
  private JfwTextField fixedForegroundSampleField = new JfwTextField(Translator.getInstance()
                                                                       .translate("pub.gui.color.field.sampletext"));
  private JfwButton manualForegroundChangeButton = new JfwButton("pub.gui.color.button.aendern");
  private JfwLabel switchableForegroundField = new JfwLabel("pub.gui.color.pepee.foreground.umschaltbar");
  private JfwTextField autoForegroundSampleField = new JfwTextField(Translator.getInstance()
                                                                       .translate("pub.gui.color.field.sampletext"));
  private JfwButton autoForegroundChangeButton = new JfwButton("pub.gui.color.button.aendern");

  // Button panel

  /** Restore defaults */
  private JfwButton resetButton = new JfwButton("pub.gui.color.button.reset");

  // Constraints for labels
  private GridBagConstraints labelConstraints = new GridBagConstraints();

  // Constraints for text fields and spinners
  private GridBagConstraints fieldConstraints = new GridBagConstraints();

  // Constraints for buttons
  private GridBagConstraints buttonConstraints = new GridBagConstraints();

  /**
   * Creates a new ColorSettingsPanel object.
   */
  public ColorSettingsPanel() {
    // Constraints for labels
    labelConstraints.fill = GridBagConstraints.HORIZONTAL;
    // The labels get all of the extra width (weightx 1.0), so the label column grows when the
    // panel widens and the sample and button columns keep their size.
    labelConstraints.anchor = GridBagConstraints.WEST;
    labelConstraints.insets = new Insets(2, 0, 0, 2);
    labelConstraints.weightx = 1.0;

    // Constraints for text fields and spinners
    fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
    fieldConstraints.anchor = GridBagConstraints.WEST;
    // With the default gridwidth of 1 and relative placement, a field added with these constraints
    // sits in the next cell of the row that its label started.
    fieldConstraints.insets = new Insets(2, 0, 0, 2);

    // Constraints for buttons
    buttonConstraints.fill = GridBagConstraints.HORIZONTAL;
    buttonConstraints.anchor = GridBagConstraints.WEST;
    buttonConstraints.insets = new Insets(2, 0, 0, 2);
    // REMAINDER makes each button the last cell of its row, so every label, field and button added
    // in that order forms one row.
    buttonConstraints.gridwidth = GridBagConstraints.REMAINDER;

    // Setup and layout the grids bag layout panels
    bordersPanel.setLayout(new GridBagLayout());
    bordersPanel.setOpaque(false);
    // Order of the adds matters: a button added before its label or field would close the row
    // early and shift the rest of the grid.
    bordersPanel.add(normalBorderField, labelConstraints);
    bordersPanel.add(normalSampleField, fieldConstraints);
    bordersPanel.add(normalChangeButton, buttonConstraints);
    bordersPanel.add(hoverBorderField, labelConstraints);
    bordersPanel.add(hoverSampleField, fieldConstraints);
    bordersPanel.add(hoverChangeButton, buttonConstraints);
    bordersPanel.add(selectedBorderField, labelConstraints);
    bordersPanel.add(selectedSampleField, fieldConstraints);
    bordersPanel.add(selectedChangeButton, buttonConstraints);

    backgroundPanel.setLayout(new GridBagLayout());
    backgroundPanel.setOpaque(false);
    backgroundPanel.add(manualBackgroundField, labelConstraints);
    backgroundPanel.add(manualBackgroundSampleField, fieldConstraints);
    backgroundPanel.add(manualBackgroundChangeButton, buttonConstraints);
    backgroundPanel.add(autoBackgroundField, labelConstraints);
    backgroundPanel.add(autoBackgroundSampleField, fieldConstraints);
    backgroundPanel.add(autoBackgroundChangeButton, buttonConstraints);

    foregroundPanel.setLayout(new GridBagLayout());
    foregroundPanel.setOpaque(false);
    foregroundPanel.add(fixedForegroundField, labelConstraints);
    foregroundPanel.add(fixedForegroundSampleField, fieldConstraints);
    foregroundPanel.add(manualForegroundChangeButton, buttonConstraints);
    foregroundPanel.add(switchableForegroundField, labelConstraints);
    foregroundPanel.add(autoForegroundSampleField, fieldConstraints);
    foregroundPanel.add(autoForegroundChangeButton, buttonConstraints);

    // Layout the button panel
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 10));
    buttonPanel.setOpaque(false);
    buttonPanel.add(resetButton);

    // Put it all together
    buttonConstraints.anchor = GridBagConstraints.NORTHWEST;
    buttonConstraints.fill = GridBagConstraints.VERTICAL;

    northPanel.setLayout(new GridBagLayout());
    northPanel.setOpaque(false);
    centerPanel.setLayout(new GridBagLayout());
    centerPanel.setOpaque(false);

    // buttonConstraints is reused here for whole sub-panels, so its fill, anchor, insets and width
    // are reset before the panels are added.
    buttonConstraints.fill = GridBagConstraints.HORIZONTAL;
    buttonConstraints.anchor = GridBagConstraints.WEST;
    buttonConstraints.insets = new Insets(2, 0, 0, 2);
    buttonConstraints.gridwidth = GridBagConstraints.REMAINDER;
    buttonConstraints.weightx = 1.0;

    // Background uses fieldConstraints and foreground ends the row, so these two panels share the
    // first row; borders then starts the second row.
    northPanel.add(backgroundPanel, fieldConstraints);
    northPanel.add(foregroundPanel, buttonConstraints);
    northPanel.add(bordersPanel, fieldConstraints);
    // An explicit gridy of 3 puts the button panel below the borders panel. No component sits in
    // row 2, so that row takes no height.
    buttonConstraints.gridy = 3;
    northPanel.add(buttonPanel, buttonConstraints);
    // GridBagLayout keeps its own copy of the constraints passed to add, so restoring RELATIVE
    // here leaves buttonPanel at row 3 and only affects later uses of this object.
    buttonConstraints.gridy = GridBagConstraints.RELATIVE;

    setLayout(new BorderLayout());
    setOpaque(false);
    // Only northPanel is added, in the NORTH slot, so the content keeps its preferred height at
    // the top and any extra height stays empty below it.
    add(northPanel, BorderLayout.NORTH);
    setBorder(new EmptyBorder(5, 5, 5, 5));

    // The normal border sample gets 2 pixels more height than the background sample's preferred
    // height; for example 20 becomes 22. The width comes from getWidth, the field's current size
    // at this point, not from its preferred size.
    int sampleHeight = 2 + (int) manualBackgroundSampleField.getPreferredSize()
                                                            .getHeight();
    normalSampleField.setPreferredSize(new Dimension((int) manualBackgroundSampleField.getWidth(), sampleHeight));
    // The hover and selected samples take their own preferred height plus 2 in the same way.
    sampleHeight = 2 + (int) hoverSampleField.getPreferredSize()
                                             .getHeight();
    hoverSampleField.setPreferredSize(new Dimension((int) hoverSampleField.getWidth(), sampleHeight));
    sampleHeight = 2 + (int) selectedSampleField.getPreferredSize()
                                                .getHeight();
    selectedSampleField.setPreferredSize(new Dimension((int) selectedSampleField.getWidth(), sampleHeight));

    // Reset restores only the COLORS option set and then restyles the samples, so they show the
    // defaults at once.
    resetButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          Options.getInstance()
                          .resetDefaults(OptionSets.COLORS);
          updateColors();
        }
      });

    TextFieldUtil.setColumns(normalSampleField, 20);
    TextFieldUtil.setColumns(manualBackgroundSampleField, 20);
    TextFieldUtil.setColumns(autoForegroundSampleField, 20);

    manualForegroundChangeButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          // This button edits the manual foreground color, which updateColors uses as the text
          // color of most samples.
          chooseColor("color.fg.field.man");
        }
      });

    manualBackgroundChangeButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          chooseColor("color.bg.field.man");
        }
      });

    normalChangeButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          chooseColor("color.border.normal");
        }
      });

    hoverChangeButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          chooseColor("color.border.hover");
        }
      });

    // the hover-focus border takes the same color as the focus border
    selectedChangeButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          chooseColor("color.border.focus");
          Options.getInstance()
                          .setColor("color.border.hoverfocus",
              Options.getInstance()
                              .getColor("color.border.focus"));
        }
      });

    autoForegroundChangeButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          // This button edits only the automan foreground. Its background counterpart,
          // color.bg.field.automan, is read by updateColors but has no button on this panel.
          chooseColor("color.fg.field.automan");
        }
      });

    autoBackgroundChangeButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          chooseColor("color.bg.field.auto");
        }
      });
  }

  /**
   * Applies the current color and border options to the sample fields and buttons.
   */
  @Override
  public void updateColors() {
    // Border colors and thicknesses are read together so that each sample's LineBorder matches its
    // option pair; thickness is in pixels.
    Color normalBorderColor = Options.getInstance()
                                               .getColor("color.border.normal");
    Color hoverBorderColor = Options.getInstance()
                                              .getColor("color.border.hover");
    Color selectedBorderColor = Options.getInstance()
                                                  .getColor("color.border.focus");
    int normalBorder = Options.getInstance()
                                         .getInt("border.thick.normal");
    int hoverBorder = Options.getInstance()
                                       .getInt("border.thick.hover");
    int selectedBorder = Options.getInstance()
                                           .getInt("border.thick.focus");
    // A new LineBorder is built on every call, since a border's color and thickness cannot be
    // changed once it exists.
    normalSampleField.setBorder(new LineBorder(normalBorderColor, normalBorder));
    // All three border samples use the manual foreground and background, so they differ only in
    // their borders.
    normalSampleField.setForeground(Options.getInstance()
                                                  .getColor("color.fg.field.man"));
    normalSampleField.setBackground(Options.getInstance()
                                                  .getColor("color.bg.field.man"));
    // The samples are made read-only on every refresh so they stay display-only and their text
    // cannot be edited.
    normalSampleField.setEditable(false);
    // repaint makes the new border show at once; the setters above only store the values.
    normalSampleField.repaint();

    hoverSampleField.setBorder(new LineBorder(hoverBorderColor, hoverBorder));
    hoverSampleField.setForeground(Options.getInstance()
                                                 .getColor("color.fg.field.man"));
    hoverSampleField.setBackground(Options.getInstance()
                                                 .getColor("color.bg.field.man"));
    hoverSampleField.setEditable(false);
    hoverSampleField.repaint();

    selectedSampleField.setBorder(new LineBorder(selectedBorderColor, selectedBorder));
    selectedSampleField.setForeground(Options.getInstance()
                                                     .getColor("color.fg.field.man"));
    selectedSampleField.setBackground(Options.getInstance()
                                                     .getColor("color.bg.field.man"));
    selectedSampleField.setEditable(false);
    selectedSampleField.repaint();

    // The background samples get no border here and keep whatever border they already have.
    manualBackgroundSampleField.setForeground(Options.getInstance()
                                                                  .getColor("color.fg.field.man"));
    manualBackgroundSampleField.setBackground(Options.getInstance()
                                                                  .getColor("color.bg.field.man"));
    manualBackgroundSampleField.setEditable(false);
    // Each change button is tinted with the color it edits, so the button itself shows the current
    // value.
    manualBackgroundChangeButton.setBackground(Options.getInstance()
                                                                     .getColor("color.bg.field.man"));
    autoBackgroundSampleField.setForeground(Options.getInstance()
                                                                 .getColor("color.fg.field.man"));
    // The auto background sample keeps the manual foreground, so only the background color differs
    // from the manual sample.
    autoBackgroundSampleField.setBackground(Options.getInstance()
                                                                 .getColor("color.bg.field.auto"));
    autoBackgroundSampleField.setEditable(false);
    autoBackgroundChangeButton.setBackground(Options.getInstance()
                                                                    .getColor("color.bg.field.auto"));
    // The fixed-foreground sample uses the same manual pair as the manual background sample; its
    // button is tinted with the foreground color instead.
    fixedForegroundSampleField.setForeground(Options.getInstance()
                                                                 .getColor("color.fg.field.man"));
    fixedForegroundSampleField.setBackground(Options.getInstance()
                                                                 .getColor("color.bg.field.man"));
    fixedForegroundSampleField.setEditable(false);
    manualForegroundChangeButton.setBackground(Options.getInstance()
                                                                    .getColor("color.fg.field.man"));
    // The switchable foreground sample is the only one drawn with the automan pair for both text
    // and background.
    autoForegroundSampleField.setForeground(Options.getInstance()
                                                                 .getColor("color.fg.field.automan"));
    autoForegroundSampleField.setBackground(Options.getInstance()
                                                                 .getColor("color.bg.field.automan"));
    autoForegroundSampleField.setEditable(false);
    autoForegroundChangeButton.setBackground(Options.getInstance()
                                                                    .getColor("color.fg.field.automan"));
  }

  /**
   * Opens the color chooser with no parent window, starting from the option's current color.
   * JColorChooser.showDialog returns null on cancel, and then the option and the samples stay as
   * they were. Otherwise the color is stored under optionkey and every sample is restyled, not
   * only the one for that key.
   */
  private void chooseColor(String optionkey) {
    Color color = Options.getInstance()
                                .getColor(optionkey);
    color = JColorChooser.showDialog(null, Translator.getInstance()
                                                             .translate("pub.gui.color.chooserdialog.title"), color);

    if (color != null) {
      Options.getInstance()
       .setColor(optionkey, color);
      updateColors();
    }
  }
}
