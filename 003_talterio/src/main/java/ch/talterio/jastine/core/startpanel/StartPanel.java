package ch.talterio.jastine.core.startpanel;

import ch.talterio.jastine.startPanel.StartPanelFile;
import ch.talterio.jfw.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Start screen shown while no tax return is open: new and open buttons, the files of the
 * current year (opened on double click or Enter), the files of the previous year (taken over
 * the same way) and the program's further actions. {@link #reload()} reads the files from the
 * handler again, {@link #release()} drops them while the panel is hidden.
 */
public class StartPanel extends JPanel {

	private final StartPanelHandler handler;
	private final DefaultListModel currentFiles = new DefaultListModel();
	private final DefaultListModel previousFiles = new DefaultListModel();

	public StartPanel(StartPanelHandler handler) {
		super(new BorderLayout(10, 10));
		this.handler = handler;
		setBackground(Color.WHITE);
		setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		setPreferredSize(new Dimension(740, 500));

		JLabel header = new JLabel(text("_startPanel.titel", handler.getVersion()), handler.getIcon(), JLabel.LEFT);
		header.setFont(header.getFont().deriveFont(18f));
		add(header, BorderLayout.NORTH);

		JPanel lists = new JPanel(new GridLayout(1, 2, 10, 0));
		lists.setOpaque(false);
		lists.add(createList(currentFiles, text("_startPanel.steuererklaerungen", handler.getVersion()), false));
		lists.add(createList(previousFiles, text("_startPanel.vorjahr", handler.getVersion() - 1), true));

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.setOpaque(false);
		buttons.add(button("_startPanel.actions.neu", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				StartPanel.this.handler.runStartAction();
			}
		}));
		buttons.add(button("_startPanel.dateiOeffnen", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				StartPanel.this.handler.openFile(null);
			}
		}));

		JPanel center = new JPanel(new BorderLayout(0, 10));
		center.setOpaque(false);
		center.add(buttons, BorderLayout.NORTH);
		center.add(lists, BorderLayout.CENTER);
		add(center, BorderLayout.CENTER);

		JPanel actions = new JPanel(new GridLayout(0, 3, 6, 6));
		actions.setOpaque(false);
		Action[] more = handler.getActionClasses();
		for (int i = 0; more != null && i < more.length; i++) {
			if (more[i] != null) {
				actions.add(new JButton(more[i]));
			}
		}
		add(actions, BorderLayout.SOUTH);
	}

	private static String text(String key, int year) {
		return ResourceManager.getInstance().format(key, new Object[] { String.valueOf(year) });
	}

	private static JButton button(String key, ActionListener l) {
		JButton b = new JButton(ResourceManager.getInstance().getString(key));
		b.addActionListener(l);
		return b;
	}

	private JScrollPane createList(DefaultListModel model, String title, final boolean previousYear) {
		final JList list = new JList(model);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					choose(list, previousYear);
				}
			}
		});
		list.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					choose(list, previousYear);
				}
			}
		});
		JScrollPane sp = new JScrollPane(list);
		sp.setBorder(BorderFactory.createTitledBorder(title));
		return sp;
	}

	private void choose(JList list, boolean previousYear) {
		StartPanelFile file = (StartPanelFile) list.getSelectedValue();
		if (file == null) {
			return;
		}
		if (previousYear) {
			handler.importFile(file);
		} else {
			handler.openFile(file);
		}
	}

	/** Reads the current and the previous year's files from the handler again. */
	public void reload() {
		fill(currentFiles, handler.getOpenableFiles());
		fill(previousFiles, handler.getMigrateableFiles());
	}

	/** Drops the file lists while the panel is not shown. */
	public void release() {
		currentFiles.clear();
		previousFiles.clear();
	}

	private static void fill(DefaultListModel model, StartPanelFile[] files) {
		model.clear();
		for (int i = 0; files != null && i < files.length; i++) {
			model.addElement(files[i]);
		}
	}
}
