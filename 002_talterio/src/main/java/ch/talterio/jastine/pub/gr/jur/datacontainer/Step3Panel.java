/*
 * Provides the final wizard page of the upload, showing HTML instructions that name the finish
 * button, the upload menu entries and the declaration path. When the model holds no value for the
 * completion key, buildLayout also adds a confirm panel with a pre-ticked checkbox, and
 * isFinishSelected reports its state to the wizard. If the panel was never built, isFinishSelected
 * returns false.
 */
package ch.talterio.jastine.pub.gr.jur.datacontainer;

import ch.talterio.jastine.AppContext;
import ch.talterio.jfw.I18n;
import ch.talterio.jfw.swing.BasePanel;
import ch.talterio.jfw.ui.CheckBox;
import ch.talterio.jfw.swing.EditorPane;
import ch.talterio.jfw.ui.TextLabel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.border.EtchedBorder;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

public class Step3Panel extends WizardPage {

    private EditorPane instructions = null;
    private BasePanel confirmPanel = null;
    private CheckBox finishCheckBox = null;
    private TextLabel finishHintLabel = null;

    public Step3Panel(UploadDialog parent) {
        super();
        initialize();
    }

    private void initialize() {
        setTitle("upload.step3.title");
        setHeader("upload.step3.description");
        setFooter("upload.step3.number");

        // Back, Forward and Cancel are all allowed here, unlike step 1, which locks Back and
        // Forward until the upload succeeds.
        setForwardEnabled(true);
        setBackEnabled(true);
        setCancelEnabled(true);
    }

    @Override
    protected void buildLayout() {
        // The superclass layout runs first, and then this page installs its own GridBagLayout,
        // which replaces whatever layout was set there.
        super.buildLayout();
        GridBagConstraints cons = new GridBagConstraints();
        cons.fill = GridBagConstraints.BOTH;
        cons.gridx = 0;
        cons.gridy = 0;
        cons.weightx = 1.0d;
        cons.weighty = 1.0d;
        cons.insets = new Insets(10, 10, 5, 10);
        cons.gridwidth = 1;

        setLayout(new GridBagLayout());

        add(getInstructions(), cons);

        // The confirm panel is shown only while the model value is null; once it has any value,
        // only the instructions appear.
        if (AppContext.getInstance().getModel().getValue("MDT_DSterkAbgeschlossen") == null) {
            // The same constraints are reused with only the row changed, so both rows share extra
            // space equally through weighty 1.
            cons.gridx = 0;
            cons.gridy = 1;
            add(getConfirmPanel(), cons);
        }
    }

    private EditorPane getInstructions() {
        if (instructions == null) {
            instructions = new EditorPane();
            instructions.setBackground(getBackground());
            instructions.setEditable(false);
            instructions.setFocusable(false);

            instructions.setContentType("text/html");
            instructions.setEditable(false);
            instructions.setOpaque(false);

            HTMLEditorKit kit = (HTMLEditorKit) instructions.getEditorKit();
            int fontSize = instructions.getFont().getSize();

            StyleSheet sheet = kit.getStyleSheet();
            sheet.addRule("body{" +
                    "font-family:\"" + instructions.getFont().getName() + "\"; " +
                    "font-size:" + fontSize + "pt;}" +
                    "ol{margin-left: 5px;padding-left:25px}"
            );

            // The fourth argument is the declaration path from TaxUploader, so the text shows
            // where the file is stored.
            String text = I18n.getInstance().format(
                    "upload.step3.text",
                    new String[]{
                            I18n.getInstance().getString("upload.forward.finishbutton"),
                            I18n.getInstance().getString("_menuDatei"),
                            I18n.getInstance().getString("_menuItemUpload"),
                            TaxUploader.buildDeclarationPath()
                    }
            );

            instructions.setText(text);
        }
        return instructions;
    }

    private BasePanel getConfirmPanel() {
        if (confirmPanel == null) {
            confirmPanel = new BasePanel(new GridBagLayout());
            GridBagConstraints cons = new GridBagConstraints();
            cons.gridx = 0;
            cons.gridy = 0;
            cons.weightx = 1.0d;
            cons.weighty = 1.0d;
            cons.insets = new Insets(5, 10, 5, 10);
            cons.ipadx = 10;
            cons.anchor = GridBagConstraints.WEST;
            cons.fill = GridBagConstraints.NONE;

            GridBagConstraints cons2 = new GridBagConstraints();
            cons2.gridx = 0;
            cons2.gridy = 1;
            cons2.weightx = 0.0d;
            cons2.weighty = 1.0d;
            cons2.insets = new Insets(5, 10, 5, 10);
            cons2.ipadx = 10;
            cons2.anchor = GridBagConstraints.SOUTHEAST;
            cons2.fill = GridBagConstraints.NONE;

            finishCheckBox = new CheckBox("steAbschliessen.steuererklaerungAbschliessen");
            // Ticked by default, so finishing the wizard without touching it counts as selected.
            finishCheckBox.setSelected(true);
            BasePanel checkBoxPanel = new BasePanel();
            checkBoxPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
            finishHintLabel = new TextLabel(I18n.getInstance().getString("steAbschliessen.steuererklaerungAbschliessenHinweiss"));

            checkBoxPanel.add(finishCheckBox);
            // The hint sits in row 0, anchored west; the bordered checkbox sits in row 1, anchored
            // to the south-east corner.
            confirmPanel.add(finishHintLabel, cons);
            confirmPanel.add(checkBoxPanel, cons2);
        }

        return confirmPanel;
    }


    public boolean isFinishSelected() {
        // The checkbox is null when buildLayout skipped the confirm panel, which makes the result
        // false.
        if (finishCheckBox != null && finishCheckBox.isSelected()) {
            return true;
        }
        return false;
    }

}
