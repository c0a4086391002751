/*
 * Panel for the tax-model tab: one left-aligned button at the bottom, bound to the registry's
 * shared action that opens the form-instances window, so the button follows that action's enabled
 * state.
 */
package ch.talterio.jastine.inside.taxmodel;

import ch.talterio.jastine.inside.taxmodel.actions.JstInsideShowFormInstancesAction;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.gui.ContainerPanel;
import ch.talterio.jfw.gui.JfwButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

public class JstInsideTaxModelPanel extends ContainerPanel {
	JfwButton showFormInstancesButton = null;
	
	public JstInsideTaxModelPanel() {
		super();
		
		buildLayout();
	}

	
	private void buildLayout(){		
		// The action comes from ActionRegistry, so the window's close can re-enable this same
		// button.
		showFormInstancesButton = new JfwButton(ActionRegistry.getAction(JstInsideShowFormInstancesAction.class));
		
		ContainerPanel buttonPanel = new ContainerPanel();
		buttonPanel.setOpaque(false);
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		buttonPanel.add(showFormInstancesButton);
		
		setLayout(new BorderLayout());
		add(buttonPanel, BorderLayout.SOUTH);
	}
}
