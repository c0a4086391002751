package ch.talterio.jfw.gui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Panel of one step of a wizard: a header with the step's number and title (resource keys)
 * and its description, above the step's content in the centre.
 */
public class ContentPanel extends ch.talterio.jfw.gui.ContainerPanel {
	private static final long serialVersionUID = 1L;

	private final TextLabel titleLabel = new TextLabel();
	private final TextLabel descriptionLabel = new TextLabel();
	private JPanel header;
	private String titleKey;
	private int number;

	public ContentPanel() {
		this(new BorderLayout());
	}

	public ContentPanel(LayoutManager layout) {
		super(layout);
	}

	private void showHeader() {
		// The header is built once, on the first setter, and goes into NORTH, or first among the
		// children without a BorderLayout.
		if (header == null) {
			header = new JPanel(new GridLayout(2, 1));
			header.setOpaque(false);
			header.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
			titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
			header.add(titleLabel);
			header.add(descriptionLabel);
			if (getLayout() instanceof BorderLayout) add(header, BorderLayout.NORTH);
			else add(header, 0);
		}
		// The title is reset from its key on every call, so the number prefix is built anew and
		// never doubled; e.g. number 2 gives "2. " before the title.
		titleLabel.setText(titleKey);
		if (number > 0 && titleKey != null) titleLabel.setPlainText(number + ". " + titleLabel.getText());
		revalidate();
	}

	public void setTitle(String titleKey) {
		this.titleKey = titleKey;
		showHeader();
	}

	public String getTitleKey() {
		return titleKey;
	}

	public void setDescription(String descriptionKey) {
		descriptionLabel.setText(descriptionKey);
		showHeader();
	}

	/** Number of the step, shown before the title (0: none). */
	public void setNumber(int number) {
		this.number = number;
		showHeader();
	}

	/** Label of the step (a text key, e.g. "Schritt 1"), shown before the title; call after setTitle. */
	public void setNumber(String numberKey) {
		// Any later setTitle, setDescription or setNumber(int) resets the title and drops this
		// prefix.
		showHeader();
		if (numberKey != null && titleKey != null) {
			// A separate label translates the number key without touching the title label.
			TextLabel label = new TextLabel();
			label.setText(numberKey);
			titleLabel.setPlainText(label.getText() + " " + titleLabel.getText());
		}
	}
}
