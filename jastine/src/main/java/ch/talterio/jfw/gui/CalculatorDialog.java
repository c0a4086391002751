/*
 * A modal pocket calculator that keeps a running BigDecimal accumulator. Keys from buttons and
 * typed characters all go through press, which either extends the displayed number or, for an
 * operator, has calculate fold the shown number into the accumulator with the pending operator.
 * startNew marks that the next digit begins a fresh number. Only onOk writes to the holder: it
 * applies any pending operator, then stores the shown value as a double.
 */
package ch.talterio.jfw.gui;

import ch.talterio.jfw.util.ResultHolder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Pocket calculator (F11) for a number field: digits, + - * /, = and C. OK puts the shown
 * number into the result holder (it stays null on cancel).
 */
public class CalculatorDialog extends ch.talterio.jfw.ui.ModalDialog {
	private static final long serialVersionUID = 1L;

	private final ResultHolder holder;
	private final JTextField display = new JTextField("0");
	/**
	 * accumulator is null until the first operator and again after C; operator 0 means no
	 * operation is pending.
	 */
	private BigDecimal accumulator;
	private char operator;
	private boolean startNew = true;

	public CalculatorDialog(Frame owner, ResultHolder holder, boolean modal) {
		super(owner, "_menuItemRechner", modal);
		this.holder = holder;
		build();
	}

	public CalculatorDialog(Dialog owner, ResultHolder holder, boolean modal) {
		super(owner, "_menuItemRechner", modal);
		this.holder = holder;
		build();
	}

	/** Owner: the frame or dialog that owns the calculator (see {@link OwnerFrame}, {@link OwnerDialog}). */
	public CalculatorDialog(ch.talterio.jfw.widgets.DialogOwner owner, ResultHolder holder, boolean modal) {
		// A DialogOwner that is not a Window gives the dialog a null owner.
		super(owner instanceof Window ? (Window) owner : null, "_menuItemRechner", modal);
		this.holder = holder;
		build();
	}

	public CalculatorDialog(OwnerFrame owner, ResultHolder holder, boolean modal) {
		this((ch.talterio.jfw.widgets.DialogOwner) owner, holder, modal);
	}

	public CalculatorDialog(OwnerDialog owner, ResultHolder holder, boolean modal) {
		this((ch.talterio.jfw.widgets.DialogOwner) owner, holder, modal);
	}

	private void build() {
		display.setHorizontalAlignment(SwingConstants.RIGHT);
		display.setEditable(false);
		// A result already in the holder becomes the starting number.
		if (holder != null && holder.getResult() != null) show(BigDecimal.valueOf(holder.getResult()));
		JPanel keys = new JPanel(new GridLayout(4, 5, 4, 4));
		// The twenty labels fill the 4 by 5 grid row by row; empty strings become blank panels as
		// spacers.
		for (String k : new String[] { "7", "8", "9", "/", "C", "4", "5", "6", "*", "", "1", "2", "3", "-", "",
				"0", ".", "=", "+", "" }) {
			if (k.isEmpty()) {
				keys.add(new JPanel());
				continue;
			}
			JButton b = new JButton(k);
			// Unfocusable buttons leave focus on the dialog, so its key listener keeps receiving
			// typed keys.
			b.setFocusable(false);
			b.addActionListener(e -> press(k.charAt(0)));
			keys.add(b);
		}
		JPanel content = getContentPanel();
		content.add(display, BorderLayout.NORTH);
		content.add(keys, BorderLayout.CENTER);
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				char c = e.getKeyChar();
				// A comma counts as the decimal point, Enter is dropped, and a lowercase c is
				// upper-cased so it reaches the C branch of press.
				if (c == ',') c = '.';
				if (c == '\n') return;
				if ("0123456789.+-*/=cC".indexOf(c) >= 0) press(Character.toUpperCase(c));
				else if (c == KeyEvent.VK_BACK_SPACE) backspace();
			}
		});
		setFocusable(true);
		setButtons(OK | CANCEL);
		pack();
	}

	private void show(BigDecimal value) {
		display.setText(value.stripTrailingZeros().toPlainString());
	}

	private BigDecimal shown() {
		try {
			return new BigDecimal(display.getText());
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	private void backspace() {
		String t = display.getText();
		display.setText(t.length() > 1 ? t.substring(0, t.length() - 1) : "0");
	}

	/** A key of the calculator: a digit or point, an operator, = or C. */
	void press(char key) {
		if (Character.isDigit(key) || key == '.') {
			// Example: after 5 + the display still shows 5 with startNew true, so typing 3 starts
			// from 0 and shows 3, not 53.
			String t = startNew ? "0" : display.getText();
			if (key == '.' && t.contains(".")) return;
			display.setText(t.equals("0") && key != '.' ? String.valueOf(key) : t + key);
			startNew = false;
		} else if (key == 'C') {
			accumulator = null;
			operator = 0;
			display.setText("0");
			startNew = true;
		} else {
			calculate();
			operator = key == '=' ? 0 : key;
			startNew = true;
		}
	}

	private void calculate() {
		BigDecimal value = shown();
		// Example: 5 + 3 =: pressing + stores 5 because no operator was pending; pressing = adds
		// the shown 3 and shows 8.
		if (accumulator == null || operator == 0) {
			accumulator = value;
		} else {
			switch (operator) {
			case '+': accumulator = accumulator.add(value); break;
			case '-': accumulator = accumulator.subtract(value); break;
			case '*': accumulator = accumulator.multiply(value); break;
			case '/':
				// Division by zero yields 0 instead of throwing ArithmeticException; other
				// quotients keep ten decimal places, rounded half up.
				accumulator = value.signum() == 0 ? BigDecimal.ZERO : accumulator.divide(value, 10, RoundingMode.HALF_UP);
				break;
			default: accumulator = value;
			}
		}
		show(accumulator);
	}

	/** The shown number as text. */
	public String getResultText() {
		return display.getText();
	}

	@Override
	public boolean onOk() {
		// Applying the pending operator makes OK after 5 + 3 store 8 rather than the 3 still
		// shown.
		if (operator != 0) {
			calculate();
			operator = 0;
		}
		if (holder != null) holder.setResult(shown().doubleValue());
		return super.onOk();
	}

	/** Where the calculator shows its number (for tests and key bindings). */
	Component getDisplay() {
		return display;
	}
}
