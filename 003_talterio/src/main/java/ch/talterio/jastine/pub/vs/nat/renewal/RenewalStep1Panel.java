/*
 * Runs the first step of the deadline-renewal wizard, where the user adds tax numbers by hand or
 * imports tax files and ticks which entries go forward. Both input paths add to the RenewalData
 * shared with the later steps, and refreshItemList then rebuilds a sorted list model from its
 * items. Each toggle (mouse click, space key, filter checkbox) flips the RenewalItem check flag
 * directly and calls updateButtonState. That method sets the sortable flag to whether any item is
 * checked and asks the owning DeadlineRenewalDialog to refresh its buttons, which enables the next
 * button from that flag. The handlers cast getRenderer() to DeadlineRenewalDialog, so the panel
 * must have been added to such a dialog before any of them runs.
 */
package ch.talterio.jastine.pub.vs.nat.renewal;

import ch.talterio.common.validation.TaxNumberValidator;
import ch.talterio.jastine.pub.startpanel.OptionPanel;
import ch.talterio.jastine.pub.startpanel.TaxConstants;
import ch.talterio.jastine.pub.vs.nat.dialogs.TaxNumberField;
import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.Translator;
import ch.talterio.jfw.util.StringUtil;
import ch.talterio.jfw.gui.ActionButton;
import ch.talterio.jfw.ui.BasicPanel;
import ch.talterio.jfw.ui.CheckBox;
import ch.talterio.jfw.gui.ExtensionFileFilter;
import ch.talterio.jfw.gui.FileChooser;
import ch.talterio.jfw.ui.ListView;
import ch.talterio.jfw.gui.ScrollPane;
import ch.talterio.jfw.gui.TextArea;
import ch.talterio.jfw.ui.TextLabel;
import ch.talterio.jfw.ui.WaitPanel;
import ch.talterio.jfw.thread.WorkerThread;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.text.BadLocationException;

import org.apache.log4j.Logger;

/**
 * Beschreibt das erste Panel der Wizard-Schritte innerhalb des Fristverlaengerungsdialogs. Im ersten Panel werden
 * die Steuerdateien und Steuernummern eingelesen und es wird zur Auswahl der Elemente aufgefordert, die eine
 * Fristverlaengerung bekommen sollen.
 * 
 */
public class RenewalStep1Panel extends OptionPanel
{
	// logger
	static final Logger logger = Logger.getLogger("RenewalStep1Panel");

	/**
	 * When non-null, getHeader returns this button instead of the inherited header.
	 * DeadlineRenewalDialog.updateButtons then makes it the root pane's default button, so Enter
	 * follows whichever button the focus listener last stored.
	 */
	private javax.swing.JButton customButton;

	/**
	 * Wraps the whole step so importFiles can show a waiting state while files load. The worker
	 * thread calls hideWaiting once it finishes.
	 */
	private WaitPanel contentPanel;
	private BasicPanel instructionsPanel;
	private BasicPanel inputPanel;
	private BasicPanel filterPanel;
	private CheckBox filterCheckBox;

	/**
	 * Rows are RenewalItem objects. The list's own single selection only marks the highlighted
	 * row; the check state lives in each item's isSelected flag.
	 */
	private ListView itemList;

	private RenewalData renewalData;

	/**
	 * Bound to the space key in getItemList. It toggles the check flag of the highlighted row and
	 * leaves the list selection as it is. With no highlighted row the index is -1 and nothing
	 * changes.
	 */
	private Action switchSelectionAction = new AbstractAction()
	{

		public void actionPerformed(ActionEvent e)
		{
			final ListView list=getItemList();
			final int selectedIndex=list.getSelectedIndex();
			if (selectedIndex!=-1)
			{
				final RenewalItem elementAt = ((RenewalItem) list.getModel().getElementAt(selectedIndex));
				elementAt.setSelected(!elementAt.isSelected());
				list.repaint();
				updateButtonState();
			}
		}
	};

	/**
	 * Starts with next and back disabled (sortable and searchable false) and cancel enabled,
	 * because the dialog maps these three flags onto its buttons. The RenewalData instance is the
	 * same one the dialog passes to the other steps.
	 */
	public RenewalStep1Panel(final RenewalData renewalData)
	{
		super();

		this.setLabel("deadline.renewal.step1.title");
		this.setTooltip("deadline.renewal.step1.subtitle");
		this.setTitle("deadline.renewal.step1.number");

		this.setSortable(false);
		this.setSearchable(false);
		this.setEditable(true);

		this.renewalData = renewalData;
	}

	/**
	 * Baut (und initialisiert) den Dialog auf
	 */
	@Override
	protected void buildContent()
	{
		// The parent build runs first, then the layout is replaced by a vertical box that holds
		// only the content panel.
		super.buildContent();

		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// ContentPanel
		final GridBagConstraints contentPanelConstraints = new GridBagConstraints();
		// Grid rows: 0 holds the instructions, 1 the input panel, and 2 the filter checkbox. Only
		// row 1 has a vertical weight, so it receives any extra height.
		contentPanelConstraints.fill = GridBagConstraints.BOTH;
		contentPanelConstraints.gridx = 0;
		contentPanelConstraints.gridy = 0;
		contentPanelConstraints.weightx = 1.0;
		contentPanelConstraints.insets = new Insets(20, 40, 30, 40);

		// Filter Panel
		final GridBagConstraints filterPanelConstraints = new GridBagConstraints();
		filterPanelConstraints.fill = GridBagConstraints.BOTH;
		filterPanelConstraints.gridx = 0;
		filterPanelConstraints.gridy = 1;
		filterPanelConstraints.weightx = 1.0f;
		filterPanelConstraints.weighty = 1.0f;
		filterPanelConstraints.insets = new Insets(0, 40, 0, 40);

		// Filter Check Box
		final GridBagConstraints filterConstraints = new GridBagConstraints();
		filterConstraints.anchor = GridBagConstraints.PAGE_START;
		filterConstraints.fill = GridBagConstraints.BOTH;
		filterConstraints.gridx = 0;
		filterConstraints.gridy = 2;
		// The larger left inset of 68 indents the filter row relative to the rows above, which use
		// 40.
		filterConstraints.insets = new Insets(0, 68, 0, 40);

		// Selection-Panel: Enthaelt alle Elemente zur Durchfuehrung der Selektion
		final BasicPanel selectionPanel = new BasicPanel(new GridBagLayout());
		selectionPanel.add(getInstructionsPanel(), contentPanelConstraints);
		selectionPanel.add(getInputPanel(), filterPanelConstraints);
		selectionPanel.add(getFilterPanel(), filterConstraints);

		// Placing the grid inside the WaitPanel means its waiting state covers all three rows.
		getContentPanel().add(selectionPanel);
		this.add(getContentPanel());

	}

	/**
	 * Liefert das Panel, welches alle Elemente dieses Schrittes enthaelt.
	 * 
	 * @return Panel fuer den Schritt
	 */
	private WaitPanel getContentPanel()
	{
		// Each getter in this class builds its component on first call and returns the same
		// instance afterwards, so buildContent and the handlers share one set of widgets.
		if (this.contentPanel == null)
		{
			this.contentPanel = new WaitPanel();
		}
		return this.contentPanel;
	}

	/**
	 * Liefert das Panel mit der Anleitung fuer diesen Schritt.
	 * 
	 * @return Das Anleitungs-Panel
	 */
	private BasicPanel getInstructionsPanel()
	{
		if (this.instructionsPanel == null)
		{
			this.instructionsPanel = new BasicPanel();
			this.instructionsPanel.setLayout(new BoxLayout(this.instructionsPanel, BoxLayout.Y_AXIS));
			// The text area is read-only and not focusable, so Tab skips it. Its background
			// matches the panel and word wrap fits the text to the panel width.
			final TextArea instructions = new TextArea();
			instructions.setBackground(this.getBackground());
			instructions.setEditable(false);
			instructions.setFocusable(false);
			instructions.setLineWrap(true);
			instructions.setWrapStyleWord(true);
			instructions.setFont(instructions.getFont().deriveFont(Font.BOLD));
			instructions.setText(Translator.getInstance().getText("deadline.renewal.step1.instructions"));

			this.instructionsPanel.add(instructions);
		}
		return this.instructionsPanel;
	}

	/**
	 * Liefert ein Panel, das es umoeglich macht, entweder eine Datei hinzuzufuegen, oder manuell eine Steuernummer
	 * hinzuzufuegen
	 * 
	 * @return Eingabe-Panel
	 */
	private BasicPanel getInputPanel()
	{
		if (this.inputPanel == null)
		{
			this.inputPanel = new BasicPanel(new BorderLayout());

			final BasicPanel panel1 = new BasicPanel();
			panel1.setLayout(new BoxLayout(panel1, BoxLayout.X_AXIS));
			panel1.setAlignmentX(Component.LEFT_ALIGNMENT);

			final TaxNumberField taxNumberField = new TaxNumberField();
			final ActionButton addButton =
				new ActionButton("deadline.renewal.step1.buttonAdd", new ImageIcon(ResourceLoader.getInstance().getImage("arrow_right_blue.png")));

			taxNumberField.setAlignmentX(Component.LEFT_ALIGNMENT);
			// Gaining focus stores the add button so Enter adds the typed number. Losing focus
			// stores the dialog's next button instead. updateButtonState pushes either change to
			// the dialog's default button.
			taxNumberField.addFocusListener(new FocusListener()
			{
				public void focusLost(FocusEvent e)
				{
					setCustomButton(((DeadlineRenewalDialog) getRenderer()).getNextButton());
					updateButtonState();
				}

				public void focusGained(FocusEvent e)
				{
					setCustomButton(addButton);
					updateButtonState();
				}
			});

			addButton.setAlignmentX(0.0F);
			addButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(final ActionEvent e)
				{
					try
					{
						// Reads the whole document, from offset 0 to its length. A valid number is
						// added to renewalData, the field is cleared, and the list is rebuilt. An
						// invalid one shows an error and stays in the field so it can be
						// corrected. A BadLocationException is only logged.
						final String taxNumber =
							taxNumberField.getDocument().getText(0, taxNumberField.getDocument().getLength());

						if ((new TaxNumberValidator().isValid(taxNumber)))
						{
							renewalData.addTaxNumber(taxNumber);
							taxNumberField.getDocument().remove(0, taxNumberField.getDocument().getLength());

							refreshItemList();
						}
						else
						{
							MessageBox.showError(renderer, "_Eingabefehler", "_ErrorSteuerpflNr");
						}
					}
					catch (final BadLocationException ble)
					{
						RenewalStep1Panel.logger.error("Fehler bei der manuellen Eingabe einer Fristverlaengerung", ble);
						ble.printStackTrace();
					}
				}
			});

			final ActionButton addFileButton =
				new ActionButton("deadline.renewal.step1.buttonAddFile", new ImageIcon(ResourceLoader.getInstance().getImage("disk_blue_add.png")));
			addFileButton.setAlignmentX(1.0f);

			addFileButton.addActionListener(new ActionListener()
			{

				public void actionPerformed(final ActionEvent e)
				{
					importFiles();
				}
			});

			panel1.add(taxNumberField);
			panel1.add(addButton);
			panel1.add(Box.createHorizontalStrut(15));
			panel1.add(addFileButton);

			// This inner box holds the input row with a 3-pixel gap below it. It goes to the north
			// of the outer BorderLayout, and the item list takes the center.
			final BasicPanel inputPanel = new BasicPanel();
			inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));
			inputPanel.add(panel1);
			inputPanel.add(Box.createVerticalStrut(3));

			this.inputPanel.add(inputPanel, BorderLayout.NORTH);
			final ScrollPane bsp=new ScrollPane(getItemList());
			// Preferred, minimum and maximum are all 700x200, so the list area keeps that size
			// whatever the number of items. DeadlineRenewalDialog.showDialog packs each step and
			// keeps the largest preferred size.
			final Dimension dim=new Dimension(700,200);
			bsp.setPreferredSize(dim);
			bsp.setMinimumSize(dim);
			bsp.setMaximumSize(dim);
			bsp.setAlignmentX(LEFT_ALIGNMENT);
			
			this.inputPanel.add(bsp, BorderLayout.CENTER);
		}
		return this.inputPanel;
	}

	/**
	 * Liefert ein Panel, das Filteroptionen beinhaltet.
	 * 
	 * @return Panel mit Filteroptionen
	 */
	private BasicPanel getFilterPanel()
	{

		if (this.filterPanel == null)
		{
			this.filterPanel = new BasicPanel(new GridBagLayout());

			final GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.insets = new Insets(0, 0, 0, 0);
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.NONE;

			// The box starts checked, so closed items begin excluded.
			this.filterCheckBox = new CheckBox("fiduciary.abgeschlSterkFiltern.part1");
			this.filterCheckBox.setSelected(true); // Standard: Abgeschlossene Dossiers ausfiltern
			this.filterCheckBox.addItemListener(new ItemListener()
			{
				public void itemStateChanged(final ItemEvent e)
				{
					// Only closed items are touched. Checking the box unchecks every closed item,
					// and unchecking the box checks every closed item. For example, with three
					// checked items of which one is closed, checking the box leaves two checked.
					// Unchecking it checks the closed one again, whatever its state was before.
					final ListView list= getItemList();
					for (int i = 0; i < list.getModel().getSize(); i++)
					{
						final RenewalItem item = ((RenewalItem) list.getModel().getElementAt(i));
						if (item.isClosed())
						{
							if (e.getStateChange() == ItemEvent.SELECTED)
							{
								item.setSelected(false);
							}
							else
							{
								item.setSelected(true);
							}
						}
					}
					list.repaint();
					updateButtonState();
				}
			});

			final BasicPanel globalConfigurationsPanel = new BasicPanel();
			globalConfigurationsPanel.add(this.filterCheckBox);
			globalConfigurationsPanel.add(new JLabel(new ImageIcon(ResourceLoader.getInstance().getImage("document_small_out.png"))));
			globalConfigurationsPanel.add(new TextLabel("fiduciary.abgeschlSterkFiltern.part2"));

			this.filterPanel.add(globalConfigurationsPanel, gbc);
		}
		return this.filterPanel;

	}

	/**
	 * Liefert die Liste mit den Eintraegen der uebergebenen Steuerdaten.
	 * 
	 * @return Die Liste mit Eintraegen.
	 */
	private ListView getItemList()
	{
		if (this.itemList == null)
		{
			this.itemList = new ListView();
			// Single selection keeps one highlighted row, which is the row the space action
			// toggles.
			this.itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			this.itemList.setAlignmentX(Component.LEFT_ALIGNMENT);

			this.itemList.setOpaque(true);

			this.itemList.setCellRenderer(this.createItemRenderer());
			this.itemList.addMouseListener(new MouseAdapter()
			{
				@Override
				public void mousePressed(final MouseEvent e)
				{
					final ListView list=getItemList();
					// locationToIndex yields -1 when the list has no rows, so clicks on an empty
					// list are ignored. Otherwise the row's check flag is flipped and the row is
					// also highlighted.
					final int index = list.locationToIndex(e.getPoint());
					if (index != -1)
					{
						final RenewalItem item = ((RenewalItem) list.getModel().getElementAt(index));
						item.setSelected(!item.isSelected());
						list.repaint();
						list.setSelectedIndex(index);

						updateButtonState();
					}
				}
			});
		}
		// Runs on every call, so the space binding is set again each time the list is fetched. The
		// same key and action name are overwritten, not duplicated.
		this.itemList.getInputMap().put(KeyStroke.getKeyStroke("SPACE"), "switchItemSelection");
		this.itemList.getActionMap().put("switchItemSelection", this.switchSelectionAction);

		return this.itemList;
	}

	/**
	 * Erzeugt den Renderer für die Checkbox-Liste.
	 * 
	 * @return Der Eintrags-Renderer
	 */
	private ListCellRenderer createItemRenderer()
	{
		return new ListCellRenderer()
		{
			public Component getListCellRendererComponent(final JList list, final Object value,
				final int index, final boolean isSelected, final boolean cellHasFocus)
			{
				// A new panel is built for each call. It shows the item's check state, an icon for
				// closed or open items, the display name, and then the customer name or the
				// new-customer text.
				final BasicPanel renderer = new BasicPanel();
				renderer.setLayout(new BoxLayout(renderer, BoxLayout.X_AXIS));
				renderer.setAlignmentX(Component.LEFT_ALIGNMENT);

				final CheckBox checkbox = new CheckBox();
				checkbox.setAlignmentX(0.0F);
				checkbox.setSelected(((RenewalItem) value).isSelected());
				checkbox.setEnabled(true);

				if (isSelected)
				{
					renderer.setBackground(list.getSelectionBackground());
					renderer.setForeground(list.getSelectionForeground());
					checkbox.setBackground(list.getSelectionBackground());
				}
				else
				{
					final Color color0 = new Color(255, 255, 255);
					final Color color1 = new Color(245, 245, 245);
					// Unhighlighted rows alternate by index parity: row 0 is white (255), row 1 is
					// light gray (245), row 2 is white again.
					final Color currentColor = (index % 2 == 0 ? color0 : color1);
					renderer.setBackground(currentColor);
					checkbox.setBackground(currentColor);
				}

				renderer.add(checkbox);
				renderer.add(Box.createHorizontalStrut(10));

				JLabel icon;
				if (((RenewalItem) value).isClosed())
				{
					icon = new JLabel(new ImageIcon(ResourceLoader.getInstance().getImage("document_small_out.png")));
				}
				else
				{
					icon = new JLabel(new ImageIcon(ResourceLoader.getInstance().getImage("document_small_plain.png")));
				}

				renderer.add(icon);
				renderer.add(Box.createHorizontalStrut(10));

				final TextLabel label = new TextLabel(((RenewalItem) value).getDisplayName());
				renderer.add(label);
				renderer.add(Box.createHorizontalStrut(20));

				TextLabel name;
				// An item without a customer shows the step1.newCustomer text in place of a name.
				if (((RenewalItem) value).getCustomer() != null)
				{
					name = new TextLabel(((RenewalItem) value).getCustomer().getName());
				}
				else
				{
					name = new TextLabel("deadline.renewal.step1.newCustomer");
				}
				name.setAlignmentX(Component.LEFT_ALIGNMENT);
				renderer.add(name);

				// Closed items get an extra suffix label after a 15-pixel gap, in addition to
				// their distinct icon.
				if (((RenewalItem) value).isClosed())
				{
					final TextLabel closed = new TextLabel("fiduciary.abgeschlossenZusatz");
					renderer.add(Box.createHorizontalStrut(15));
					renderer.add(closed);
				}

				return renderer;
			}
		};
	}

	/**
	 * Erzeugt den Dateiauswahldialog fuer den Import von Steuerdateien.
	 * 
	 */
	protected FileChooser createFileChooser()
	{
		// SaveDir oder Lookupdir
		final String lookupDir = Settings.getInstance().getValue("jastine.pub.fiduciary.lookupdir");
		// Opens in the stored lookup directory when that setting has text, and otherwise in the
		// _SaveDir setting.
		String startDir = null;
		if (!StringUtil.hasText(lookupDir))
		{
			startDir = Settings.getInstance().getValue("_SaveDir");
		}
		else
		{
			startDir = Settings.getInstance().getValue("jastine.pub.fiduciary.lookupdir");
		}

		final FileChooser chooser = new FileChooser();


		// Multi-selection lets importFiles load several files in one pass.
		chooser.setMultiSelectionEnabled(true);
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		chooser.setCurrentDirectory(new File(startDir));

		final ExtensionFileFilter filter =
			new ExtensionFileFilter(TaxConstants.CONFIG_NAME, Translator.getInstance().format("_DateitypBeschreibung", new Object[]
			{ "VSTax" }));

		// The default filter accepts both CONFIG_NAME and PREVIOUS_CONFIG_NAME extensions. The two
		// filters added next each accept only one of them.
		filter.addExtension(TaxConstants.PREVIOUS_CONFIG_NAME);

		chooser.addChoosableFileFilter(filter);
		chooser.addChoosableFileFilter(
				new ExtensionFileFilter(TaxConstants.CONFIG_NAME,
				Translator.getInstance().format("_DateitypBeschreibung", new Object[]
				{ "VSTax" })+" "+2019));
		chooser.addChoosableFileFilter(
				new ExtensionFileFilter(TaxConstants.PREVIOUS_CONFIG_NAME,
				Translator.getInstance().format("_DateitypBeschreibung", new Object[]
				{ "VSTax" })+" "+2018));
		chooser.setFileFilter(filter);

		return chooser;
	}

	/**
	 * Ueber einen Dialog werden Dateien eingeladen, um zur Liste der uebergebenen Steuerdaten hinzugefuegt zu werden.
	 */
	public void importFiles()
	{		
		// The dialog's button label comes from the _migrieren text.
		final FileChooser fc = this.createFileChooser();

		// Aktion des Benutzers speichern
		final int button = fc.showDialog(this, Translator.getInstance().getText("_migrieren"));

		if (button == JFileChooser.APPROVE_OPTION)
		{
			final File[] selectedFiles = fc.getSelectedFiles();
			try
			{
				// Remembers the chosen directory for the next import. If its canonical path cannot
				// be resolved, the setting is emptied, so createFileChooser falls back to
				// _SaveDir.
				Settings.getInstance().setValue("jastine.pub.fiduciary.lookupdir", fc.getCurrentDirectory().getCanonicalPath());
			}
			catch (final IOException e1)
			{
				Settings.getInstance().setValue("jastine.pub.fiduciary.lookupdir", "");
			}

			// Datei laden
			final WorkerThread importDataWorker = new WorkerThread(new Runnable()
			{
				public void run()
				{
					for (int i = 0; i < selectedFiles.length; i++)
					{
						// Checks between files whether the dialog was closed. Closing stops
						// loading before the next file, but not in the middle of one.
						if (((DeadlineRenewalDialog) getRenderer()).isCancelled())
						{
							return;
						}
						renewalData.addFile(selectedFiles[i]);
					}

					// Reapplies the filter after loading so newly imported closed items start
					// unchecked, matching the filter box.
					if (filterCheckBox.isSelected())
					{
						for (final RenewalItem item : renewalData.getItems())
						{
							if (item.isClosed())
							{
								item.setSelected(false);
							}
						}
					}

					refreshItemList();

					// Warnungen fuer nicht verarbeitbare und doppelte Eintraege
					if (renewalData.getUnprocessableItems().size() > 0 && renewalData.getDuplicateItems().size() > 0)
					{
						renewalData.showItemWarning(renewalData.getUnprocessableItems().size() < 10 ? renewalData
							.getUnprocessableItems() : null, "deadline.renewal.unprocessableitems", renderer);

						renewalData.showItemWarning(renewalData.getDuplicateItems().size() < 10 ? renewalData
							.getDuplicateItems() : null, "deadline.renewal.duplicateitems", renderer);
					}
					else if (renewalData.getDuplicateItems().size() > 0)
					{
						renewalData.showItemWarning(renewalData.getDuplicateItems().size() < 10 ? renewalData
							.getDuplicateItems() : null, "deadline.renewal.duplicateitems", renderer);
					}
					else if (renewalData.getUnprocessableItems().size() > 0)
					{
						renewalData.showItemWarning(renewalData.getUnprocessableItems().size() < 10 ? renewalData
							.getUnprocessableItems() : null, "deadline.renewal.unprocessableitems", renderer);
					}
					// Both lists are cleared so the next import reports only its own problems.
					renewalData.getDuplicateItems().clear();
					renewalData.getUnprocessableItems().clear();

					getContentPanel().hideWaiting();
				}
			});

			// The waiting state is shown before the worker starts, and the worker hides it at the
			// end of its run.
			getContentPanel().showWaiting();
			importDataWorker.start();

		}
		else if (button == JFileChooser.CANCEL_OPTION)
		{
		}
		else if (button == JFileChooser.ERROR_OPTION)
		{
			// Cancel does nothing, while a chooser error is raised as a RuntimeException.
			throw new RuntimeException("Error when fetching files for deadline renewal");
		}
	}

	/**
	 * Aktualisiert den Inhalt der Liste der uebergebenen Steuerdaten.
	 * 
	 */
	private void refreshItemList()
	{
		// Sorts the Vector returned by getItems by display name and fills a fresh model that
		// replaces the previous one. The list order is therefore alphabetical regardless of the
		// order items were added. String.compareTo is case-sensitive, so "Zug" sorts before
		// "aarau".
		final DefaultListModel model = new DefaultListModel();

		// Sortieren
		final Vector vec = renewalData.getItems();
		Collections.sort(vec, new Comparator<RenewalItem>()
		{
			public int compare(final RenewalItem r0, final RenewalItem r1)
			{
				return (r0.getDisplayName().compareTo(r1.getDisplayName()));
			}
		});

		for (final RenewalItem item : (Vector<RenewalItem>) vec)
		{
			model.addElement(item);
		}

		this.getItemList().setModel(model);

		this.updateButtonState();
	}

	private void updateButtonState()
	{

		// Stops at the first checked item. An empty or fully unchecked list leaves next disabled.
		boolean activateForward = false;
		for (final RenewalItem item : renewalData.getItems())
		{
			if (item.isSelected())
			{
				activateForward = true;
				break;
			}
		}

		// The sortable flag is what DeadlineRenewalDialog.updateButtons uses to enable its next
		// button.
		this.setSortable(activateForward);

		((DeadlineRenewalDialog) this.getRenderer()).updateButtons();
	}

	@Override
	public javax.swing.JButton getHeader()
	{
		// Before the tax field has had a focus event, no custom button is set and the inherited
		// header is returned.
		if (this.customButton != null)
		{
			return this.customButton;
		}

		return super.getHeader();
	}

	private void setCustomButton(final javax.swing.JButton customButton)
	{
		this.customButton = customButton;
	}
}
