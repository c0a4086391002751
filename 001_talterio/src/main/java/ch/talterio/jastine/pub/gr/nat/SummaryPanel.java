/*
 * Read-only summary display: four uneditable text lines and a right-aligned detail field with an
 * icon beside it, stacked in one column. Callers fill the lines through setLines or empty them
 * through clearLines, and setDetail updates the detail text together with the icon's visibility.
 */
package ch.talterio.jastine.pub.gr.nat;

import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.ui.FormTextField;
import ch.talterio.jfw.util.PathUtil;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class SummaryPanel extends BasePanel {

	private FormTextField firstLine;
	private FormTextField secondLine;
	private FormTextField thirdLine;
	private FormTextField fourthLine;
	
	private FormTextField detailField;
	private BasePanel detailContainer;
	private JLabel detailIcon;
	
	public SummaryPanel() {
		initComponents();
	}

	private void initComponents() {
		firstLine = new FormTextField();
		firstLine.setEditable(false);
		secondLine = new FormTextField();
		secondLine.setEditable(false);
		thirdLine = new FormTextField();
		thirdLine.setEditable(false);
		fourthLine = new FormTextField();
		fourthLine.setEditable(false);
		
		detailField = new FormTextField();
		detailField.setEditable(false);
		detailField.setHorizontalAlignment(SwingConstants.RIGHT);
		
		detailIcon = new JLabel(new ImageIcon(
			ResourceManager.getInstance().getResource("document_small_out.png")));
		// The icon starts hidden and changes only through setDetail.
		detailIcon.setVisible(false);
		
		detailContainer = new BasePanel(new BorderLayout());
		detailContainer.add(detailField, BorderLayout.CENTER);
		detailContainer.add(detailIcon, BorderLayout.EAST);

		// let the container calculate the layout
		setLayout(new GridLayout(0, 1));		
		// GridLayout(0, 1) set above gives one column with a row per component, so these five rows
		// share the height equally, the detail container last.
		add(firstLine);
		add(secondLine);
		add(thirdLine);
		add(fourthLine);
		add(detailContainer);
	}
	
	public void setLines(String firstLineTxt, String secondLineTxt, String thirdLineTxt, String fourthLineTxt) {
		firstLine.setText(firstLineTxt);
		secondLine.setText(secondLineTxt);
		thirdLine.setText(thirdLineTxt);
		fourthLine.setText(fourthLineTxt);
	}
	
	public void clearLines() {
		// Only the four lines are emptied; the detail text and icon stay as they were.
		firstLine.setText("");
		secondLine.setText("");
		thirdLine.setText("");
		fourthLine.setText("");
	}
	
	public void setDetail(String detail) {
		detailField.setText(detail);
		// Visibility is recomputed from PathUtil.hasText(detail) on every call, so the icon
		// follows the latest detail.
		detailIcon.setVisible(PathUtil.hasText(detail));
	}
}
