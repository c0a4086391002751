package ch.talterio.jastine.gui.validation;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

/**
 * The check view: the list of the validation messages (a double click follows a message to its
 * field). Only an active view follows its model; an inactive one shows nothing.
 */
public class ValidationView extends JPanel {

	private final ListModel model;
	/**
	 * Starts on an empty model, so the view shows nothing until activated.
	 */
	private final JList list = new JList(new DefaultListModel());

	public ValidationView(ListModel model) {
		super(new BorderLayout());
		this.model = model;
		add(new JScrollPane(list), BorderLayout.CENTER);
		// a double click follows the message to its field
		list.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseClicked(java.awt.event.MouseEvent e) {
				// The first click of a double click has already selected the row; only Entry
				// values are followed.
				Object message = list.getSelectedValue();
				if (e.getClickCount() == 2 && message instanceof ch.talterio.jastine.validation.ValidationMessages.Entry) {
					ch.talterio.jastine.validation.ValidationNavigator.follow((ch.talterio.jastine.validation.ValidationMessages.Entry) message);
				}
			}
		});
	}

	/** Shows and follows the messages. */
	public void activate() {
		// The list registers with the shared model here, so its changes show up in the list.
		list.setModel(model);
	}

	/** Shows the model's current messages again (after a new check). */
	public void refresh() {
		// Redraws when the model changed its messages without firing list events.
		list.revalidate();
		list.repaint();
	}

	/** Stops following the messages. */
	public void deactivate() {
		// A new empty model detaches the list from the shared one.
		list.setModel(new DefaultListModel());
	}
}
