/*
 * Modal dialog with only an OK button that shows a given HTML error message read-only in a
 * JEditorPane. The message scrolls inside a 600x400 pane under a titled border, and both OK and
 * Cancel simply close the dialog.
 */
package ch.talterio.jastine.pub.gr.nat.dialogs;

import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.ui.BaseScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.border.TitledBorder;

public class ValidationErrorDialog extends BaseDialog {

  private BasePanel contentPanel = new BasePanel();
  private BaseScrollPane scrollPane = new BaseScrollPane();

  private String htmlMessage = null;
  private JEditorPane messageEditor = new JEditorPane();
  private Color backgroundColor = null;

  public ValidationErrorDialog(JFrame owner, String errorMessage) {
    super(owner, "_DlgValidationErrorTitle");

    // Geometry and behaviour
    setResizable(false);
    setButtons(OK);
    setModal(true);

    // Message text handling
    htmlMessage = errorMessage;
    // Taken from the dialog before buildMessageView runs, so the editor blends into the dialog
    // background.
    backgroundColor = getBackground();

    // Build dialog content
    buildMessageView();

    // Pack the dialog
    setLocationRelativeTo(owner);
    pack();
  }

  private void buildMessageView() {
    // Customize JEditorPane
    messageEditor.setEditable(false);
    // The content type is set before the text so the message is parsed as HTML.
    messageEditor.setContentType("text/html");
    messageEditor.setText(htmlMessage);
    messageEditor.setBackground(backgroundColor);

    // Fill message panel
    contentPanel.setLayout(new BorderLayout(1,1));
    contentPanel.add(messageEditor);

    // Customize scroll pane
    scrollPane.setPreferredSize(new Dimension(600,400));
    // Minimum and maximum come from the dialog's preferred size at this moment, before the scroll
    // pane is added, not from the 600x400 above.
    scrollPane.setMinimumSize(new Dimension(getPreferredSize()));
    scrollPane.setMaximumSize(new Dimension(getPreferredSize()));
    scrollPane.setVerticalScrollBarPolicy(BaseScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    scrollPane.setHorizontalScrollBarPolicy(BaseScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    // Customize scroll bars
    scrollPane.getVerticalScrollBar().setUnitIncrement(50);
    // Scrolling by unit steps moves 50 pixels at a time in either direction.
    scrollPane.getHorizontalScrollBar().setUnitIncrement(50);

    // Assign panel to view port
    scrollPane.getViewport().add(contentPanel);
    scrollPane.setBorder(null);

    // Add scroll pane to dialog panel
    contentPanel.setBorder(new TitledBorder(ch.talterio.jfw.TextResources.getInstance().getText("_DlgValidationErrorBorder")));
    getContentPane().add(scrollPane, BorderLayout.CENTER);
  }

  @Override
  public boolean onOk() {
    return true;
  }

  @Override
  public boolean onCancel() {
    return true;
  }
}
