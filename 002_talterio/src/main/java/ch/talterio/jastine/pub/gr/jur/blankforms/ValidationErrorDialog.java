/*
 * Shows a validation message as read-only HTML inside a scrollable panel with a translated title
 * border and an OK button. Both onOk and onCancel return true.
 */
package ch.talterio.jastine.pub.gr.jur.blankforms;

import ch.talterio.jfw.ui.JfwScrollPane;
import ch.talterio.jfw.ui.JfwDialog;
import ch.talterio.jfw.swing.JfwPanel;
import ch.talterio.jfw.Translator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.border.TitledBorder;

public class ValidationErrorDialog extends JfwDialog
{
 private JfwPanel					contentPanel		= new JfwPanel();
 private JfwScrollPane				scrollPane			= new JfwScrollPane();
	private String				message					= null;

	private JEditorPane			editorPane			= new JEditorPane();
	private Color				background			= null;


	public ValidationErrorDialog(JFrame frame, String message)
	{
		super(frame, "_DlgValidationErrorTitle");

		setResizable(false); 
		setButtons(OK);
		setModal(true);

		this.message = message; 
		// The dialog's background colour is captured here and later applied to the editor pane, so
		// the message blends into the dialog.
		background = getBackground();

		setupContent();

		setLocationRelativeTo(frame);

		pack();
	}
 private void setupContent()
	{
		editorPane.setEditable(false);
		// The content type is set before the text, so the message is parsed as HTML rather than
		// shown as plain text.
		editorPane.setContentType("text/html");
		editorPane.setText(message);
		editorPane.setBackground(background);

		contentPanel.setLayout(new BorderLayout(1, 1));
		contentPanel.add(editorPane);

		scrollPane.setPreferredSize (new Dimension (600, 400));
		// Minimum and maximum size are copied from the dialog's preferred size at this moment,
		// before the scroll pane has been added to the dialog.
		scrollPane.setMinimumSize (new Dimension (getPreferredSize()));
		scrollPane.setMaximumSize (new Dimension (getPreferredSize()));
		scrollPane.setVerticalScrollBarPolicy (JfwScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy (JfwScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Each scroll-bar arrow step moves 50 pixels.
		scrollPane.getVerticalScrollBar().setUnitIncrement (50);
		scrollPane.getHorizontalScrollBar().setUnitIncrement (50);
		scrollPane.getViewport().add (contentPanel);
		// The scroll pane's own border is removed and the title border goes on the scrolled panel,
		// so the title scrolls along with the message.
		scrollPane.setBorder (null);
		contentPanel.setBorder (new TitledBorder (Translator.getInstance().translate("_DlgValidationErrorBorder")));

		getContentPane().add (scrollPane, BorderLayout.CENTER);
	}

	@Override
 public boolean onOk()
	{
		return true;
	}
 
	@Override
 public boolean onCancel()
	{
		return true;
	}
}
