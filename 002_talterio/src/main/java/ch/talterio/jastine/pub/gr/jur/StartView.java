/*
 * Lays out the start screen: a titled header, two stacked lists and a row of buttons. The lists
 * start empty and are filled only by refresh(), from the StartPanel passed in, which also handles
 * the New button and double-clicks in the upper list; a double-click in the lower list instead
 * runs the TakeOverAction with the entry's path.
 */
package ch.talterio.jastine.pub.gr.jur;

import ch.talterio.actions.OpenAction;
import ch.talterio.actions.TakeOverAction;
import ch.talterio.jastine.ui.start.OpenableFile;
import ch.talterio.jastine.ui.start.StartPanel;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.action.BaseAction;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Ansicht des Startpanels im Hauptfenster, solange kein Dokument offen ist: die Steuererklärungen
 * zum Öffnen und die der Vorperiode zum Übernehmen (Doppelklick), Neu, Öffnen und die Hilfe-Module
 * des Startpanels.
 */
public class StartView extends JPanel {

	private final StartPanel startPanel;
	/**
	 * Entries must be OpenableFile objects, since both double-click handlers cast the selected
	 * value to that type.
	 */
	private final JList files = new JList();
	private final JList previousFiles = new JList();

	public StartView(final StartPanel startPanel) {
		super(new BorderLayout(10, 10));
		this.startPanel = startPanel;
		setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

		JLabel title = new JLabel(Messages.getInstance().getString("_ProgramName"), startPanel.getIcon(), JLabel.LEADING);
		title.setFont(title.getFont().deriveFont(18.0F));
		add(title, BorderLayout.NORTH);

		files.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A single click only selects; the handler acts on a double click and only when an
				// entry is selected.
				if (e.getClickCount() == 2 && files.getSelectedValue() != null) {
					startPanel.openFileWaiting((OpenableFile) files.getSelectedValue());
				}
			}
		});
		previousFiles.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && previousFiles.getSelectedValue() != null) {
					String path = ((OpenableFile) previousFiles.getSelectedValue()).getPath();
					// The action is looked up with a resource key and the path as parameters and
					// runs at once with a null event.
					ActionRegistry.getParameterizedAction(TakeOverAction.class,
							new Object[] { "_menuItemUebernehmen", path }).actionPerformed(null);
				}
			}
		});
		// Two equal-height rows: the returns to open above, the titled list of the previous period
		// below.
		JPanel lists = new JPanel(new GridLayout(2, 1, 10, 10));
		lists.add(new JScrollPane(files));
		JScrollPane previous = new JScrollPane(previousFiles);
		previous.setBorder(BorderFactory.createTitledBorder(Messages.getInstance().getString("_startPanel.actions.perueb")));
		lists.add(previous);
		add(lists, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEADING));
		JButton newButton = new JButton(Messages.getInstance().getString("_menuItemNeu"));
		newButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				startPanel.returnToStart();
			}
		});
		buttons.add(newButton);
		buttons.add(new JButton(ActionRegistry.getAction(OpenAction.class)));
		BaseAction[] modules = startPanel.getRequiredModules();
		// A null module array or null entries are skipped, so each module present gets a button
		// after New and Open.
		for (int i = 0; modules != null && i < modules.length; i++) {
			if (modules[i] != null) {
				buttons.add(new JButton(modules[i]));
			}
		}
		add(buttons, BorderLayout.SOUTH);
	}

	/** Liest die Liste der Steuererklärungen neu. */
	public void refresh() {
		files.setListData(startPanel.getOpenableFiles());
		// The upper list stays usable when the start panel is either enabled or available; the
		// lower list is never disabled here.
		files.setEnabled(startPanel.isEnabled() || startPanel.isAvailable());
		previousFiles.setListData(startPanel.getMigrateableFiles());
	}
}
