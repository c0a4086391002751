/*
 * Builds a breadcrumb header for the upload wizard: the title on row 0, then on row 1 one label
 * per enabled upload step with " > " separators between them. The step that the controller's state
 * reports as current is rendered in bold.
 */
package ch.talterio.jastine.pub.vs.nat.steps;

import ch.talterio.jastine.pub.vs.nat.steps.UploadState.Step;
import ch.talterio.jfw.Resources;
import ch.talterio.jfw.gui.ContentPanel;
import ch.talterio.jfw.ui.TextLabel;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class SelectionPanel extends ContentPanel {

	private UploadController model;
	private UploadState choice;

	private String separator = " > ";

	private TextLabel titleLabel;
	private String title;

	public SelectionPanel(String title, UploadController model) {
		this.model = model;
		this.choice = model.getState();
		this.title = title;

		buildLayout();
	}
	
	public void buildLayout() {
		// Clearing the panel first lets buildLayout run again to redraw the outline without
		// stacking duplicate labels; the title label is cached and only re-added.
		removeAll();

		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createEmptyBorder(15, 35, 15, 5));

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.gridy = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		add(getTitleLabel(), c);

		//Outline:
		c.gridy = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		
		TextLabel l;
		int i = 0;
		for (Step s : Step.values()) {
			if (s.getEnabled()) {
				// Each step label spans 5 grid columns and each separator 1, so three enabled
				// steps sit at gridx 0, 6 and 12 with separators at 5 and 11.
				c.gridx = i;
				c.gridwidth = 5;
				i += 5;

				l = new TextLabel();
				l.setCaption(formatOption(s));
				add(l, c);

				//Im Auswahlschritt werden keine weiteren Schritte angezeigt.
				if (choice.getStep() == Step.CHOICE)
					break;

				c.gridx = i;
				c.gridwidth = 1;
				i++;

				// The separator is left out only when s is the last constant declared in Step.
				if (s != Step.values()[Step.values().length - 1]) {
					//Trenner anhaengen
					l = new TextLabel();
					l.setCaption(separator);
					add(l, c);
				}
			}
		}
	}
	
	private String formatOption(Step o) {
		String result = null;
		String lbl = Resources.getInstance().getString(o.getTitle());

		// Wrapping the caption in HTML lets the label show the current step in bold and the others
		// in plain text.
		if (o == choice.getStep())
			result = "<html><b>" + lbl + "</b></html>";
		else
			result = "<html>" + lbl + "</html>";
		
		return result;
	}
	
	private TextLabel getTitleLabel() {
		if (titleLabel == null) {
			titleLabel = new TextLabel(title);
			
			Font f = titleLabel.getFont();
			titleLabel.setFont(f.deriveFont(Font.PLAIN, f.getSize() + 4));

			Border b = BorderFactory.createEmptyBorder(0, 0, 8, 0);
			titleLabel.setBorder(b);
		}

		return titleLabel;
	}
}
