/*
 * Shows a document from a URL in a resizable dialog beside a picture, with a check box that
 * controls whether the dialog should appear again, and saves that choice when OK is pressed. The
 * constructor stores its arguments, builds the layout, fixes the size and then applies the user's
 * scale. The layout step creates the viewer, so it must run before setScale and before any resize
 * event reaches the listener. The check box and the stored preference always hold opposite values:
 * the box starts as the negation of the stored boolean, and onOk writes the negation back.
 */
package ch.talterio.jastine.pub.vs.nat.dialogs;

import ch.talterio.jastine.ui.text.viewer.DocumentViewer;
import ch.talterio.jastine.ui.Scalable;
import ch.talterio.jastine.pub.config.ConfigKey;
import ch.talterio.jfw.ResourceLocator;
import ch.talterio.jfw.UserSettings;
import ch.talterio.jfw.ui.CheckBox;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.TitledPanel;
import ch.talterio.jfw.Resources;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class DocumentInfoDialog extends BaseDialog implements
        Scalable {
    private double scale = 1.0;

    private CheckBox dontShowAgainBox = null;

    private String title = null;

    private URL documentUrl = null;

    private String checkboxLabelKey = null;

    private String preferenceKey = null;

    private DocumentViewer viewer = null;

    public DocumentInfoDialog(JFrame parent, String titleKey, URL urlOfFile,
            String checkboxLabelKey, String preferenceKey) {
        super(parent, titleKey, true);
        // The viewer receives the translated title; the raw key goes only to the superclass.
        title = Resources.getInstance().translate(titleKey);
        documentUrl = urlOfFile;
        this.checkboxLabelKey = checkboxLabelKey;
        this.preferenceKey = preferenceKey;

        setResizable(true);
        setButtons(OK);
        buildLayout();
        pack();
        // This runs after pack, so the fixed 800 by 600 size replaces the packed size.
        setSize(800, 600);
        validate();
        // The scale comes from the user settings, so the viewer opens at the scale the user set;
        // setScale passes it on to the viewer.
        double s = UserSettings.getInstance().getDouble(
                ConfigKey.SCALE);
        setScale(s);

        addComponentListener(new ComponentAdapter() {
            /**
             * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
             */
            public void componentResized(ComponentEvent e) {
                // The viewer is revalidated on every resize so that its layout follows the new
                // dialog size.
                viewer.revalidate();
            }
        });
    }

    private void buildLayout() {
        // The image cell only stretches horizontally and has no weight, while the text cell has
        // weight 1 in both directions and takes all extra room. Both use the default relative grid
        // position, so the text sits to the right of the image.
        GridBagConstraints gbcImg = new GridBagConstraints();
        GridBagConstraints gbcText = new GridBagConstraints();
        gbcImg.fill = GridBagConstraints.HORIZONTAL;
        gbcImg.anchor = GridBagConstraints.NORTH;
        gbcImg.insets = new Insets(2, 2, 2, 2);
        gbcText.fill = GridBagConstraints.BOTH;
        gbcText.anchor = GridBagConstraints.NORTH;
        gbcText.insets = new Insets(2, 2, 2, 2);
        gbcText.weightx = 1;
        gbcText.weighty = 1;

        BasePanel imagePanel = new BasePanel();
        imagePanel.setLayout(new BorderLayout());

        URL imageUrl = ResourceLocator.getInstance().getResource(
                "infopic.jpg");
        imagePanel.add(new JLabel(new ImageIcon(imageUrl, BorderLayout.NORTH)));

        BasePanel textPanel = new TitledPanel("");
        textPanel.setLayout(new BorderLayout());

        viewer = new DocumentViewer(this, title, documentUrl,
                20);
        viewer.setZoom(0.9);
        textPanel.add(viewer, BorderLayout.CENTER);

        String resKey = Resources.getInstance()
                .translate(this.checkboxLabelKey);
        dontShowAgainBox = new CheckBox(resKey);
        // A stored true leaves the box clear, and a stored false checks it.
        dontShowAgainBox.setSelected(!UserSettings.getInstance().getBoolean(
                preferenceKey));
        dontShowAgainBox.setToolTipText(resKey);

        BasePanel checkboxPanel = new BasePanel();
        checkboxPanel.setLayout(new BorderLayout());
        checkboxPanel.add(dontShowAgainBox, BorderLayout.WEST);

        BasePanel midPanel = new BasePanel();
        midPanel.setLayout(new GridBagLayout());
        midPanel.add(imagePanel, gbcImg);
        midPanel.add(textPanel, gbcText);

        BasePanel mainPanel = new BasePanel();
        // Gaps of 5 pixels horizontally and 10 vertically separate the viewer area from the check
        // box row.
        mainPanel.setLayout(new BorderLayout(5, 10));
        mainPanel.add(midPanel, BorderLayout.CENTER);
        mainPanel.add(checkboxPanel, BorderLayout.SOUTH);

        getContentPane().add(mainPanel, BorderLayout.CENTER);
    }

    public boolean onCancel() {
        // Returns true and writes nothing, because only onOk changes the preference.
        return true;
    }

    public boolean onOk() {
        // For example, a checked box stores false and a clear box stores true, which the next
        // dialog turns back into the same box state. store() then saves the changed setting.
        if (!dontShowAgainBox.isSelected()) {
            // set preference
            UserSettings
                    .getInstance()
                    .put(this.preferenceKey, new Boolean(true));
        } else {
            UserSettings
                    .getInstance()
                    .put(this.preferenceKey, new Boolean(false));
        }

        UserSettings.getInstance().store();

        return true;
    }

    /**
     * This needs the viewer, so it may only be called after buildLayout has run.
     */
    public void setScale(double d) {
        scale = d;

        viewer.setScale(scale);
    }

    public double getScale() {
        return scale;
    }

}
