package ch.talterio.jfw.components;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JLabel;

/** Finds the label text of an input component (the label that names it), e.g. for messages about the field. */
public final class ComponentLabels {

	private ComponentLabels() {
	}

	/** The text of the label set "for" the component in its parent, else the component's name. */
	public static String getLabel(JComponent component) {
		if (component == null) return null;
		Container parent = component.getParent();
		// Only direct siblings are searched, and the first label set for the component wins.
		if (parent != null)
			for (Component c : parent.getComponents())
				if (c instanceof JLabel && ((JLabel) c).getLabelFor() == component) return ((JLabel) c).getText();
		// JLabel.setLabelFor stores the label under this client property, which also finds labels
		// in other containers.
		Object label = component.getClientProperty("labeledBy");
		if (label instanceof JLabel) return ((JLabel) label).getText();
		// This may be null when no name was set.
		return component.getName();
	}
}
