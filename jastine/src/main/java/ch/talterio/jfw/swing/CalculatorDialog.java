package ch.talterio.jfw.swing;

import ch.talterio.jfw.gui.OwnerDialog;
import ch.talterio.jfw.gui.OwnerFrame;
import ch.talterio.jfw.util.ResultHolder;
import java.awt.Dialog;
import java.awt.Frame;

/** CalculatorDialog of the framework under the name some parts import. */
public class CalculatorDialog extends ch.talterio.jfw.ui.CalculatorDialog {
	private static final long serialVersionUID = 1L;

	public CalculatorDialog(Frame owner, ResultHolder holder, boolean modal) {
		super(owner, holder, modal);
	}

	public CalculatorDialog(Dialog owner, ResultHolder holder, boolean modal) {
		super(owner, holder, modal);
	}

	public CalculatorDialog(ch.talterio.jfw.widgets.DialogOwner owner, ResultHolder holder, boolean modal) {
		super(owner, holder, modal);
	}

	public CalculatorDialog(OwnerFrame owner, ResultHolder holder, boolean modal) {
		super(owner, holder, modal);
	}

	public CalculatorDialog(OwnerDialog owner, ResultHolder holder, boolean modal) {
		super(owner, holder, modal);
	}
}
