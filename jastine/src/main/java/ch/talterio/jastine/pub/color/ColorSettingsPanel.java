/*
 * Builds a panel for choosing the colours of form fields: border colours for the normal, hover and
 * focus states, background colours and text colours. Each setting has a row with a label, a
 * read-only sample field and a change button. A change button opens a colour chooser on one
 * Settings key, stores the colour the user accepts and then repaints every sample through
 * updateColors. The reset button restores the default keys the same way. The Settings singleton is
 * the only shared state, and updateColors reads every colour from it again on each call, so the
 * samples always follow the stored values.
 */
package ch.talterio.jastine.pub.color;

import ch.talterio.jastine.defaults.DefaultProperties;
import ch.talterio.jfw.Localization;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.gui.ComponentUtils;
import ch.talterio.jfw.gui.ContainerPanel;
import ch.talterio.jfw.gui.JfwButton;
import ch.talterio.jfw.widgets.JfwTextField;
import ch.talterio.jfw.widgets.LocalizedLabel;
import ch.talterio.jfw.gui.TitledPanel;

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
 * Panel fuer die Einstellung der Farben
 */
public class ColorSettingsPanel extends ColorPanelBase {

    /**
     * Holds the three titled panels and the button row. It is added at BorderLayout.NORTH, so it
     * keeps its preferred height and any extra vertical space stays empty below it.
     */
    private ContainerPanel mainPanel = new ContainerPanel();

    private ContainerPanel contentPanel = new ContainerPanel();

    // Knoepfe
    private ContainerPanel buttonPanel = new ContainerPanel();

    // 1. GUI-Elemente fuer die Rahmen
    // 1.1 Panelelemente
    private ContainerPanel borderPanel = new TitledPanel("pub.gui.color.pepee.border.paneltitle");
    private LocalizedLabel borderNormalLabel = new LocalizedLabel("pub.gui.color.pepee.border.normal");
    /**
     * Every sample field starts with the same localized sample text. updateColors gives it the
     * colours and border of the setting it demonstrates.
     */
    private JfwTextField borderNormalField  = new JfwTextField(Localization.getInstance().getText("pub.gui.color.field.sampletext"));
    private JfwButton borderNormalButton = new JfwButton("pub.gui.color.button.aendern");

    private LocalizedLabel borderHoverLabel = new LocalizedLabel("pub.gui.color.pepee.border.hover");
    private JfwTextField borderHoverField  = new JfwTextField(Localization.getInstance().getText("pub.gui.color.field.sampletext"));
    private JfwButton borderHoverButton = new JfwButton("pub.gui.color.button.aendern");

    private LocalizedLabel borderFocusLabel = new LocalizedLabel("pub.gui.color.pepee.border.selected");
    private JfwTextField borderFocusField  = new JfwTextField(Localization.getInstance().getText("pub.gui.color.field.sampletext"));
    private JfwButton borderFocusButton = new JfwButton("pub.gui.color.button.aendern");

    // 2. Hintergrundfarben
    // 2.1 Panelelemente
    private ContainerPanel backgroundPanel = new TitledPanel("pub.gui.color.pepee.background.paneltitle");
    private LocalizedLabel backgroundManualLabel = new LocalizedLabel("pub.gui.color.pepee.background.manuell");
    private JfwTextField backgroundManualField  = new JfwTextField(Localization.getInstance().getText("pub.gui.color.field.sampletext"));
    private JfwButton backgroundManualButton = new JfwButton("pub.gui.color.button.aendern");

    private LocalizedLabel backgroundAutoLabel = new LocalizedLabel("pub.gui.color.pepee.background.auto");
    private JfwTextField backgroundAutoField  = new JfwTextField(Localization.getInstance().getText("pub.gui.color.field.sampletext"));
    private JfwButton backgroundAutoButton = new JfwButton("pub.gui.color.button.aendern");

    // 3. Schriftfarben
    // 3.1 Panelelemente
    private ContainerPanel foregroundPanel = new TitledPanel("pub.gui.color.pepee.foreground.paneltitle");
    private LocalizedLabel foregroundFixedLabel = new LocalizedLabel("pub.gui.color.pepee.foreground.nichtumschaltbar");
    private JfwTextField foregroundFixedField  = new JfwTextField(Localization.getInstance().getText("pub.gui.color.field.sampletext"));
    private JfwButton foregroundFixedButton = new JfwButton("pub.gui.color.button.aendern");

    private LocalizedLabel foregroundSwitchableLabel = new LocalizedLabel("pub.gui.color.pepee.foreground.umschaltbar");
    private JfwTextField foregroundSwitchableField  = new JfwTextField(Localization.getInstance().getText("pub.gui.color.field.sampletext"));
    private JfwButton foregroundSwitchableButton = new JfwButton("pub.gui.color.button.aendern");

    // 5. Die Knoepfe
    private JfwButton resetButton = new JfwButton("pub.gui.color.button.reset");

    // 6 Constraints
    private GridBagConstraints labelConstraints = new GridBagConstraints();
    /**
     * These three constraint objects are shared by all three titled panels and the main panel.
     * GridBagLayout copies the constraints on each add, so changing them later does not move
     * components that were already added.
     */
    private GridBagConstraints fieldConstraints = new GridBagConstraints();
    private GridBagConstraints buttonConstraints = new GridBagConstraints();

    public ColorSettingsPanel() {
        labelConstraints.fill = GridBagConstraints.HORIZONTAL;
        labelConstraints.anchor = GridBagConstraints.WEST;
        labelConstraints.insets = new Insets(2, 0, 0, 2);
        // Only the label column has weight, so any extra width in a titled panel goes to the
        // labels, while the sample fields and buttons keep their preferred widths.
        labelConstraints.weightx = 1.0;

        fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
        fieldConstraints.anchor = GridBagConstraints.WEST;
        fieldConstraints.insets = new Insets(2, 0, 0, 2);

        buttonConstraints.fill = GridBagConstraints.HORIZONTAL;
        buttonConstraints.anchor = GridBagConstraints.WEST;
        buttonConstraints.insets = new Insets(2, 0, 0, 2);
        // REMAINDER on the button ends the grid row, so each label, field and button triple below
        // forms one row, giving three columns per titled panel.
        buttonConstraints.gridwidth = GridBagConstraints.REMAINDER;

        // The three titled panels are filled the same way. The add order decides the rows: the
        // first triple is row 0, the second is row 1, and so on.
        borderPanel.setLayout(new GridBagLayout());
        borderPanel.setOpaque(false);
        borderPanel.add(borderNormalLabel, labelConstraints);
        borderPanel.add(borderNormalField, fieldConstraints);
        borderPanel.add(borderNormalButton, buttonConstraints);
        borderPanel.add(borderHoverLabel, labelConstraints);
        borderPanel.add(borderHoverField, fieldConstraints);
        borderPanel.add(borderHoverButton, buttonConstraints);
        borderPanel.add(borderFocusLabel, labelConstraints);
        borderPanel.add(borderFocusField, fieldConstraints);
        borderPanel.add(borderFocusButton, buttonConstraints);

        backgroundPanel.setLayout(new GridBagLayout());
        backgroundPanel.setOpaque(false);
        backgroundPanel.add(backgroundManualLabel, labelConstraints);
        backgroundPanel.add(backgroundManualField, fieldConstraints);
        backgroundPanel.add(backgroundManualButton, buttonConstraints);
        backgroundPanel.add(backgroundAutoLabel, labelConstraints);
        backgroundPanel.add(backgroundAutoField, fieldConstraints);
        backgroundPanel.add(backgroundAutoButton, buttonConstraints);

        foregroundPanel.setLayout(new GridBagLayout());
        foregroundPanel.setOpaque(false);
        foregroundPanel.add(foregroundFixedLabel, labelConstraints);
        foregroundPanel.add(foregroundFixedField, fieldConstraints);
        foregroundPanel.add(foregroundFixedButton, buttonConstraints);
        foregroundPanel.add(foregroundSwitchableLabel, labelConstraints);
        foregroundPanel.add(foregroundSwitchableField, fieldConstraints);
        foregroundPanel.add(foregroundSwitchableButton, buttonConstraints);

        // Right-aligned with 10-pixel gaps, so the reset button sits at the right edge under the
        // titled panels.
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        buttonPanel.setOpaque(false);
        buttonPanel.add(resetButton);

        // These settings are overwritten below before the constraints are used again, so they have
        // no effect.
        buttonConstraints.anchor = GridBagConstraints.NORTHWEST;
        buttonConstraints.fill = GridBagConstraints.VERTICAL;

        mainPanel.setLayout(new GridBagLayout());
        mainPanel.setOpaque(false);
        contentPanel.setLayout(new GridBagLayout());
        contentPanel.setOpaque(false);
        // buttonConstraints is reused for the main layout with REMAINDER width. Each panel added
        // with it closes a grid row, while fieldConstraints leaves the row open.
        buttonConstraints.fill = GridBagConstraints.HORIZONTAL;
        buttonConstraints.anchor = GridBagConstraints.WEST;
        buttonConstraints.insets = new Insets(2, 0, 0, 2);
        buttonConstraints.gridwidth = GridBagConstraints.REMAINDER;
        buttonConstraints.weightx = 1.0;

        // The background and foreground panels share the first row. The border panel starts the
        // next row.
        mainPanel.add(backgroundPanel, fieldConstraints);
        mainPanel.add(foregroundPanel, buttonConstraints);
        mainPanel.add(borderPanel, fieldConstraints);

        // The button panel is pinned to grid row 3. The constraints are then set back to RELATIVE
        // so that later uses place components in sequence again.
        buttonConstraints.gridy = 3;
        // Rows 0 and 1 hold the titled panels. Row 2 has no components, and GridBagLayout gives an
        // empty row no height, so the button row follows directly.
        mainPanel.add(buttonPanel, buttonConstraints);
        buttonConstraints.gridy = GridBagConstraints.RELATIVE;

        setLayout(new BorderLayout());
        setOpaque(false);
        add(mainPanel, BorderLayout.NORTH);
        // Leaves a 5-pixel margin on every side of the whole panel.
        setBorder(new EmptyBorder(5, 5, 5, 5));

        // Groesse der Sampleboxen richten
        borderNormalField.setPreferredSize(new Dimension(backgroundManualField.getWidth(),
            backgroundManualField.getPreferredSize().height + 2));
        // Each border sample is made two pixels taller than its preferred height; for example, a
        // preferred height of 20 becomes 22.
        borderHoverField.setPreferredSize(new Dimension(borderHoverField.getWidth(), borderHoverField.getPreferredSize().height + 2));
        borderFocusField.setPreferredSize(new Dimension(borderFocusField.getWidth(), borderFocusField.getPreferredSize().height + 2));

        // Anfangswerte setzen
        resetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The defaults are restored first, so the colours repainted next show the restored
                // values.
                Settings.instance().restoreDefaults(DefaultProperties.DEFAULT_KEYS);
                updateColors();
            }
        });

        // Only one field per panel gets a column count. The GridBag HORIZONTAL fill is expected to
        // size the other fields in the same column.
        ComponentUtils.setColumns(borderNormalField, 20);
        ComponentUtils.setColumns(backgroundManualField, 20);
        ComponentUtils.setColumns(foregroundSwitchableField, 20);

        // Und noch die Buttonaktionen
        foregroundFixedButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // This key is also the text colour of most samples in updateColors, so a change
                // here repaints the text of every sample field except the switchable one.
                chooseColor("color.fg.field.man");
            }
        });

        backgroundManualButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // This key is also the background of the three border samples and of the
                // fixed-text sample, so all of them change with it.
                chooseColor("color.bg.field.man");
            }
        });

        borderNormalButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chooseColor("color.border.normal");
            }
        });

        borderHoverButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chooseColor("color.border.hover");
            }
        });

        borderFocusButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chooseColor("color.border.focus");
                // Hover-while-focused follows the focus colour. It is copied even when the dialog
                // was cancelled, in which case the focus colour is unchanged.
                Settings.instance().setColor("color.border.hoverfocus", Settings.instance().getColor("color.border.focus"));
            }
        });

        foregroundSwitchableButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chooseColor("color.fg.field.automan");
            }
        });

        backgroundAutoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chooseColor("color.bg.field.auto");
            }
        });
    }

    /**
     * In this class it runs after a reset and after each colour the user accepts. It rebuilds the
     * borders and reapplies every colour, so calling it again with unchanged settings gives the
     * same result.
     */
    @Override
    public void updateColors() {
        // The three border colours and their thicknesses are read once and apply only to the
        // border samples. The other sample fields keep the border they already have.
        final Color borderColorNormal = Settings.instance().getColor("color.border.normal");
        final Color borderColorHover = Settings.instance().getColor("color.border.hover");
        final Color borderColorFocus = Settings.instance().getColor("color.border.focus");
        final int borderThicknessNormal = Settings.instance().getInt("border.thick.normal");
        final int borderThicknessHover = Settings.instance().getInt("border.thick.hover");
        final int borderThicknessFocus = Settings.instance().getInt("border.thick.focus");

        // LineBorder takes the thickness setting as its width in pixels, so a thicker setting
        // shows as a wider frame around the sample.
        borderNormalField.setBorder(new LineBorder(borderColorNormal, borderThicknessNormal));
        borderNormalField.setForeground(Settings.instance().getColor("color.fg.field.man"));
        borderNormalField.setBackground(Settings.instance().getColor("color.bg.field.man"));
        // Each sample is display-only. setEditable(false) is repeated on every call, which keeps
        // the fields read-only even after a reset.
        borderNormalField.setEditable(false);
        borderNormalField.repaint();
        borderHoverField.setBorder(new LineBorder(borderColorHover, borderThicknessHover));
        borderHoverField.setForeground(Settings.instance().getColor("color.fg.field.man"));
        borderHoverField.setBackground(Settings.instance().getColor("color.bg.field.man"));
        borderHoverField.setEditable(false);
        borderHoverField.repaint();
        borderFocusField.setBorder(new LineBorder(borderColorFocus, borderThicknessFocus));
        borderFocusField.setForeground(Settings.instance().getColor("color.fg.field.man"));
        borderFocusField.setBackground(Settings.instance().getColor("color.bg.field.man"));
        borderFocusField.setEditable(false);
        borderFocusField.repaint();
        backgroundManualField.setForeground(Settings.instance().getColor("color.fg.field.man"));
        backgroundManualField.setBackground(Settings.instance().getColor("color.bg.field.man"));
        backgroundManualField.setEditable(false);
        // The background buttons act as swatches of the background they change. The border buttons
        // get no swatch colour.
        backgroundManualButton.setBackground(Settings.instance().getColor("color.bg.field.man"));
        backgroundAutoField.setForeground(Settings.instance().getColor("color.fg.field.man"));
        backgroundAutoField.setBackground(Settings.instance().getColor("color.bg.field.auto"));
        backgroundAutoField.setEditable(false);
        backgroundAutoButton.setBackground(Settings.instance().getColor("color.bg.field.auto"));
        foregroundFixedField.setForeground(Settings.instance().getColor("color.fg.field.man"));
        foregroundFixedField.setBackground(Settings.instance().getColor("color.bg.field.man"));
        foregroundFixedField.setEditable(false);
        // The fixed and switchable buttons show the foreground colour, not the background colour,
        // as a swatch of the colour they change.
        foregroundFixedButton.setBackground(Settings.instance().getColor("color.fg.field.man"));
        // The switchable sample is the only one whose text and background both come from the
        // automan keys, so it shows that pair separately from the fixed sample above it.
        foregroundSwitchableField.setForeground(Settings.instance().getColor("color.fg.field.automan"));
        foregroundSwitchableField.setBackground(Settings.instance().getColor("color.bg.field.automan"));
        foregroundSwitchableField.setEditable(false);
        foregroundSwitchableButton.setBackground(Settings.instance().getColor("color.fg.field.automan"));
    }

    /**
     * A cancelled dialog returns null. The setting is then left unchanged and nothing is
     * repainted.
     */
    private void chooseColor(String settingsKey) {
        final Color color = Settings.instance().getColor(settingsKey);
        // showDialog is modal and blocks until the user closes it. The chooser opens preset to the
        // current colour, and with a null parent Swing uses a default frame for the dialog.
        final Color newColor = JColorChooser.showDialog(null,
            Localization.getInstance().getText("pub.gui.color.chooserdialog.title"),
            color);

        if (newColor != null) {
            // The colour is stored before updateColors runs, because updateColors reads every
            // colour from Settings, not from this method.
            Settings.instance().setColor(settingsKey, newColor);
            updateColors();
        }
    }
}
