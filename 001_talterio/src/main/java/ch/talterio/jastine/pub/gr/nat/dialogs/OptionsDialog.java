/*
 * Builds and runs the application's options dialog, whose tabs cover general settings, colors and
 * (when the "develop" feature is enabled) developer settings. Most controls write straight into
 * the UserSettings store through listeners as the user changes them. The proxy settings are
 * validated and written only on apply. Construction runs initialize, which attaches the listeners,
 * builds the layout, fills the controls from the stored settings and then calls beginEdit on
 * UserSettings and FrameworkSettings. onCancel later calls rollback on both stores and onApply
 * calls commit on both. restartNeeded collects reasons for a restart (a language change or a
 * changed proxy value), and showRestartMessage reports it once before clearing it.
 */
package ch.talterio.jastine.pub.gr.nat.dialogs;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.DocumentBundle;
import ch.talterio.jastine.model.Context;
import ch.talterio.jastine.pub.colors.ColorPanel;
import ch.talterio.jastine.pub.colors.StandardColorPanel;
import ch.talterio.jastine.pub.colors.TrialColorPanel;
import ch.talterio.jastine.pub.options.OptionKeys;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.pub.gr.nat.dialogs.developer.DevelopOptionsPanel;
import ch.talterio.jfw.AppEnvironment;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.UserSettings;
import ch.talterio.jfw.MessageUtil;
import ch.talterio.jfw.ui.CheckBox;
import ch.talterio.jfw.swing.ScrollPane;
import ch.talterio.jfw.swing.CheckBoxGroup;
import ch.talterio.jfw.swing.ComboBox;
import ch.talterio.jfw.gui.TextField;
import ch.talterio.jfw.swing.BaseDialog;
import ch.talterio.jfw.ui.TextLabel;
import ch.talterio.jfw.swing.Panel;
import ch.talterio.jfw.swing.Button;
import ch.talterio.jfw.gui.TitledPanel;
import ch.talterio.jfw.swing.FileChooser;
import ch.talterio.jfw.swing.FieldSizes;
import ch.talterio.jfw.ui.TabbedPane;
import ch.talterio.jfw.swing.RadioButton;
import ch.talterio.jfw.util.PathUtil;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Optionen Dialog
 */
public class OptionsDialog extends BaseDialog
{
	static Logger logger = Logger.getLogger("jastine.pub.gr.nat.dialoge.DlgOptionen");
	
	//the key which is used to save the log level
	private final static String ROOT_LOGGER_KEY =  "log4j.rootLogger";
	
	//the current instance of the dialog
	private BaseDialog thisDialog = null;

	/**
	 * Set when the language changes or when markProxyChanged sees a proxy value that differs from
	 * the one captured at start; showRestartMessage reads it and clears it.
	 */
	private boolean restartNeeded = false;
	//the value saved in the log4j.rootLogger key
	private String rootLoggerValue ="";
	//the log level currently stored in the key log4j.rootLogger
	private String logLevel = "";
	//the log appender's name wich is used to log the output to
	private String logAppender = "";
	
	
	//all values (like server name, port,...) are saved when the dialog comes up
	//this in order  to see if a value has been modified and changes have to be applied
	//if a value doesn't change it shouldn't be synchronized with the registry (by time consuming "ping"s for proxy settings)
	private String savedProxyMode = "";
	/**
	 * Server and port read from UserSettings right after beginEdit, with the mode captured
	 * alongside them; markProxyChanged compares against these three values to decide whether a
	 * restart is needed.
	 */
	private String savedProxyServer = "";
	private String savedProxyPort = "";
	
	//
	// Layout
	//
	private GridBagConstraints fieldConstraints = new GridBagConstraints();
	/**
	 * Unlike fieldConstraints, radioConstraints keeps the default weightx of 0, so controls added
	 * with it take no extra width. GridBagLayout copies the constraints on each add, so one object
	 * can be reused and changed between adds.
	 */
	private GridBagConstraints radioConstraints = new GridBagConstraints();
	/**
	 * Adds with trailingConstraints end the current grid row because its gridwidth is REMAINDER,
	 * so the next component starts a new row.
	 */
	private GridBagConstraints trailingConstraints = new GridBagConstraints();
	// tabbed pane contains optionen tab and farb tab 
	private TabbedPane tabbedPane = new TabbedPane();
	/**
	 * Created in buildLayout; initialize reads its packed size to grow it, so buildLayout must run
	 * first.
	 */
	private ScrollPane scrollPane;
	// farb tab
	private ColorPanel colorPanel;
	// entwickler tab
	private DevelopOptionsPanel developerPanel;
	// main panel of general tab
	private Panel mainPanel = new Panel();
	private Panel contentPanel = new Panel();
	private TitledPanel languagePanel = new TitledPanel("_Sprache");
	private Panel languageRadioPanel = new Panel();
	private TitledPanel workdirPanel = new TitledPanel("_Arbeitsverzeichnis");
	private Panel workdirFieldPanel = new Panel();
	private TitledPanel guidelinesPanel = new TitledPanel("_RichtlinienDialoge");
	private Panel guidelinesInnerPanel = new Panel();
	private TitledPanel pdfPanel = new TitledPanel("_PDFAufrufKommando");
	private Panel pdfInnerPanel = new Panel();
	private TitledPanel lastUsedPanel = new TitledPanel("_LastUsedListe");
	private Panel lastUsedInnerPanel = new Panel();
	private TitledPanel coursePanel = new TitledPanel("options.kursliste.panelTitle");
	private Panel courseInnerPanel = new Panel();
	private RadioButton onlineRadio = new RadioButton(
			"options.kursliste.onlineLabel");
	private RadioButton offlineRadio = new RadioButton(
			"options.kursliste.offlineLabel");
	/**
	 * Grouping the two radios makes selecting one deselect the other, so each radio's listener
	 * only needs to handle its own SELECTED event.
	 */
	private ButtonGroup courseButtonGroup = new ButtonGroup();
	
	private TitledPanel updatePanel = new TitledPanel("options.update.titledpanel");
	
	private Panel updateInnerPanel = new Panel();
	private CheckBox autoUpdateCheckBox = new CheckBox(
			"options.update.autoenabled");

	
	private TextLabel proxyLabel = new TextLabel("options.update.proxy");
	private RadioButton proxyAutoRadio = new RadioButton("options.update.proxyauto");
	private RadioButton proxyNoneRadio = new RadioButton("options.update.proxykein");
	private RadioButton proxyManualRadio = new RadioButton("options.update.proxyman");
	private ButtonGroup proxyButtonGroup = new ButtonGroup();
	/**
	 * Only editable while the manual proxy radio is selected; its text is checked and stored by
	 * checkProxySettings on apply, not by a listener.
	 */
	private TextField proxyServerField = new TextField();
	private TextField proxyPortField = new TextField();
	private Panel resetPanel = new Panel();
	
	private TitledPanel validationPanel = new TitledPanel("options.validation.panelTitle");
	private Panel validationInnerPanel = new Panel();
	private RadioButton validationRightRadio = new RadioButton(
			"options.validation.lable.right");
	private RadioButton validationBottomRadio = new RadioButton(
			"options.validation.lable.bottom");
	private ButtonGroup validationButtonGroup = new ButtonGroup();

	private Button resetDefaultsButton = new Button(
			"_AufDefaultSetzen");
	private CheckBoxGroup languageGroup = new CheckBoxGroup();
	/**
	 * Both check boxes share languageGroup. Their listeners store the locale on selection and then
	 * reload every control through loadSettings.
	 */
	private CheckBox germanRadio = new CheckBox("_Deutsch", languageGroup);
	private CheckBox italianRadio = new CheckBox("_Italienisch", languageGroup);

	private TextLabel currentPathLabel = new TextLabel("_PfadAktuell");
	private TextLabel currentPathValue = new TextLabel();
	private TextLabel defaultPathLabel = new TextLabel("_PfadDefault");
	private TextField saveDirField = new TextField();
	private Button saveDirChangeButton = new Button("_aendern" );
	
	private CheckBox startGuidelinesCheckBox = new CheckBox(
			"_ShowStartRichtlinienDialog");
	private CheckBox externalPdfCheckBox = new CheckBox(
			"_BenutzeExternerPDFReader");
	private CheckBox lastUsedCheckBox = new CheckBox(
			"_ShowLastUsedListe");	
	
	private TitledPanel logPanel = new TitledPanel("_ProgrammLog");
	private Panel logInnerPanel = new Panel();
	private TextLabel logLevelLabel = new TextLabel("_LogLevel");
	/**
	 * The entries are stored as the level part of the log4j.rootLogger value, joined with the
	 * saved appender suffix.
	 */
	private ComboBox logLevelCombo = new ComboBox(new String[] { "error", "warn", "info", "debug", "trace" });
	private Button openFolderButton = new Button("_SpeicherortOeffnen");
	/**
	 * Erzeugt den Dialog
	 * @param frame Hauptfenster.
	 */
	public OptionsDialog(Frame frame)
	{
		
		super(frame, "_Optionen",true);
		initialize();
		
	}

	/**
	 * Erzeugt den Dialog
	 * @param dialog Dialog.
	 */
	public OptionsDialog(Dialog dialog)
	{
		super(dialog, "_Optionen",true);
		initialize();
		
	}
	/**
	 * Splits the stored root logger value into logLevel and logAppender, falling back to "info"
	 * and ", stdout" when no value is stored or the split fails.
	 */
	private void loadLogSettings(){
		rootLoggerValue = UserSettings.getInstance().getString(ROOT_LOGGER_KEY);
		if (rootLoggerValue != null) {
			try {
				// The lookahead splits before the first comma and keeps the comma in the second
				// part. For example, "debug, stdout" gives "debug" and ", stdout", so level plus
				// appender rebuilds the stored string exactly.
				String [] tmp = rootLoggerValue.split("(?=,)", 2);
				logLevel =tmp [0];
				// A value without a comma, such as "debug", yields a one-element array, so this
				// index throws and the catch block resets both fields to the defaults.
				logAppender = tmp[1];
			} catch (Exception e) {
				/*
				 * in case the log level was saved but not in the specified format
				 */
				e.printStackTrace();
				// The malformed value is removed so the application falls back to its default root
				// logger setting. logLevel may already hold tmp[0] at this point and is
				// overwritten on the next line.
				UserSettings.getInstance().remove(ROOT_LOGGER_KEY);
				logLevel = "info";
				logAppender = ", stdout";
			}
			
		} else {
			/*
			 *in case the log level has not yet been saved 
			 */
			UserSettings.getInstance().remove(ROOT_LOGGER_KEY);
			// The appender keeps its leading comma so it can be appended directly to a level name
			// from the combo box.
			logLevel = "info";
			logAppender = ", stdout";
		}
	}
	/**
	 * Order matters here. Layout must exist before the sizes are packed and measured. loadSettings
	 * runs after addListeners, so filling the controls fires their listeners, which write the
	 * loaded values back into UserSettings before beginEdit is called.
	 */
	private void initialize()
	{
		thisDialog = this;
		setResizable(false);			
		setHelpId(39);
		addListeners();
		buildLayout();
		applyFieldSizes();
		// The first pack gives the scroll pane its natural size. That size plus 20 pixels of
		// height then becomes its preferred size, and the second pack resizes the dialog to fit.
		pack();
		Dimension d = scrollPane.getSize();
		scrollPane.setPreferredSize(new Dimension((int)d.getWidth(), (int)d.getHeight()+20));
		pack();
		// On macOS the tab area is fixed to the packed dialog size minus the button panel's
		// height. For example, a 600x500 dialog with a 40-high button panel gives a preferred tab
		// size of 600x460.
		if ( JfwApplication.isMacOS() )
		{
			Dimension dlg = getSize();
			Dimension buttonPanelSize = getButtonPanel().getSize();
			
			dlg.height -= buttonPanelSize.height;
			tabbedPane.setPreferredSize( dlg );
		}
		loadSettings();
		// The proxy values are captured after beginEdit and loadSettings, so they reflect what was
		// stored when the dialog opened. markProxyChanged later compares against them.
		UserSettings.getInstance().beginEdit();
		ch.talterio.jfw.FrameworkSettings.getInstance().beginEdit();
		//save the invariants (the mode,server and port) properties for proxy so we can see if something changed
		savedProxyMode = UserSettings.getInstance().getString("updaterproxymode");
		savedProxyServer = UserSettings.getInstance().getString("updaterproxyserver");
		savedProxyPort = UserSettings.getInstance().getString("updaterproxyport");
	}

	/**
	 * Builds one titled panel per option group, stacks them one per row in contentPanel, wraps
	 * that in a scroll pane as the first tab, and then adds the color tab and, if enabled, the
	 * developer tab.
	 */
	private void buildLayout()
	{
		//
		// Constraints
		//
		fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
		fieldConstraints.anchor = GridBagConstraints.WEST;
		fieldConstraints.insets = new Insets(2,0,0,2);
		fieldConstraints.weightx = 1;

		radioConstraints.fill = GridBagConstraints.HORIZONTAL;
		radioConstraints.anchor = GridBagConstraints.WEST;
		radioConstraints.insets = new Insets(2,0,0,2);
		
		trailingConstraints.fill = GridBagConstraints.HORIZONTAL;
		trailingConstraints.anchor = GridBagConstraints.WEST;
		trailingConstraints.insets = new Insets(2,0,0,2);
		// gridwidth is reset to REMAINDER again further down before contentPanel is filled, so
		// every group panel there gets its own row.
		trailingConstraints.gridwidth = GridBagConstraints.REMAINDER ;
		//
		// Layout panels
		//
		languageRadioPanel.setLayout( new FlowLayout(FlowLayout.LEFT));
		languageRadioPanel.setOpaque(false);
		languageRadioPanel.add(new TextLabel("_Sprache"));
		germanRadio.setOpaque(false);
		italianRadio.setOpaque(false);
		languageRadioPanel.add(germanRadio);
		languageRadioPanel.add(italianRadio);
		languagePanel.setLayout(new BorderLayout());
		languagePanel.setOpaque(false);
		languagePanel.add(languageRadioPanel, "West");
		//
		workdirFieldPanel.setLayout(new GridBagLayout());
		workdirFieldPanel.setOpaque(false);
		workdirFieldPanel.add(currentPathLabel, fieldConstraints);
		workdirFieldPanel.add(new TextLabel(), trailingConstraints);
		currentPathValue.setOpaque(false);
		workdirFieldPanel.add(currentPathValue, fieldConstraints);
		workdirFieldPanel.add(new TextLabel(), trailingConstraints);
		workdirFieldPanel.add(defaultPathLabel, fieldConstraints);
		workdirFieldPanel.add(new TextLabel(), trailingConstraints);
		workdirFieldPanel.add(saveDirField, fieldConstraints );
		workdirFieldPanel.add(saveDirChangeButton, trailingConstraints );
		//		 
		guidelinesInnerPanel.setLayout(new GridBagLayout());
		guidelinesInnerPanel.setOpaque(false);
		startGuidelinesCheckBox.setOpaque(false);
		guidelinesInnerPanel.add(startGuidelinesCheckBox, trailingConstraints);
		guidelinesPanel.setLayout(new BorderLayout());
		guidelinesPanel.setOpaque(false);
		guidelinesPanel.add(guidelinesInnerPanel, "West");	
		//
		workdirPanel.setLayout(new BorderLayout());
		workdirPanel.setOpaque(false);
		workdirPanel.add(workdirFieldPanel);
		//
		pdfInnerPanel.setLayout(new GridBagLayout());
		pdfInnerPanel.setOpaque(false);
		externalPdfCheckBox.setOpaque(false);
		pdfInnerPanel.add(externalPdfCheckBox, trailingConstraints);
		pdfPanel.setLayout(new BorderLayout());
		pdfPanel.setOpaque(false);
		pdfPanel.add(pdfInnerPanel, "West");
		if (!JfwApplication.isMacOS() )
			pdfPanel.add(pdfInnerPanel, "West");	
		//
		lastUsedInnerPanel.setLayout(new GridBagLayout());
		lastUsedInnerPanel.setOpaque(false);
		lastUsedInnerPanel.add(lastUsedCheckBox, trailingConstraints);
		lastUsedPanel.setLayout(new BorderLayout());
		lastUsedPanel.setOpaque(false);
		lastUsedPanel.add(lastUsedInnerPanel, "West");
		

		//check box for update
		updateInnerPanel.setLayout(new GridBagLayout());
		updateInnerPanel.setOpaque(false);
		updateInnerPanel.add(autoUpdateCheckBox, trailingConstraints);
		autoUpdateCheckBox.setOpaque(false);
		//
		//add radio "online/offline" to the coursePanel
		courseInnerPanel.setLayout(new GridBagLayout());
		courseInnerPanel.setOpaque(false);
		courseInnerPanel.add(onlineRadio, radioConstraints);
		courseInnerPanel.add(offlineRadio, trailingConstraints);
		offlineRadio.setOpaque(false);
		onlineRadio.setOpaque(false);

		courseButtonGroup.add(onlineRadio);
		courseButtonGroup.add(offlineRadio);
		coursePanel.setLayout(new BorderLayout());
		coursePanel.setOpaque(false);
		coursePanel.add(courseInnerPanel, "West");	
		//
		//Proxy radios
		proxyAutoRadio.setOpaque(false);
		proxyNoneRadio.setOpaque(false);
		proxyManualRadio.setOpaque(false);
		
		proxyButtonGroup.add(proxyAutoRadio);
		proxyButtonGroup.add(proxyNoneRadio);
		proxyButtonGroup.add(proxyManualRadio);
		//add proxy options to the updatePanel
		updateInnerPanel.add(proxyLabel, fieldConstraints);
		updateInnerPanel.add(proxyAutoRadio, radioConstraints);
		updateInnerPanel.add(proxyNoneRadio, radioConstraints);
		updateInnerPanel.add(proxyManualRadio, radioConstraints);
		updateInnerPanel.add(proxyServerField, radioConstraints);
		updateInnerPanel.add(proxyPortField, trailingConstraints);
		updatePanel.setLayout(new BorderLayout());
		updatePanel.setOpaque(false);
		updatePanel.add(updateInnerPanel, "West");
		//
		//add the radios to the panel
		validationInnerPanel.setLayout(new GridBagLayout());
		validationInnerPanel.setOpaque(false);
		validationInnerPanel.add(validationBottomRadio, radioConstraints);
		validationInnerPanel.add(validationRightRadio, trailingConstraints);
		validationBottomRadio.setOpaque(false);
		validationRightRadio.setOpaque(false);
		
		validationButtonGroup.add(validationBottomRadio);
		validationButtonGroup.add(validationRightRadio);
		validationPanel.setLayout(new BorderLayout());
		validationPanel.setOpaque(false);
		validationPanel.add(validationInnerPanel, "West");
		//
		logInnerPanel.setLayout(new GridBagLayout());
		logInnerPanel.setOpaque(false);
		logInnerPanel.add(logLevelLabel, radioConstraints);
		logInnerPanel.add(logLevelCombo, radioConstraints);
		logInnerPanel.add(openFolderButton, trailingConstraints);
		logPanel.setLayout(new BorderLayout());
		logPanel.setOpaque(false);
		logPanel.add(logInnerPanel, "West");		
		//add the resetPanel
		resetPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,10,10));
		resetPanel.setOpaque(false);
		resetPanel.add(resetDefaultsButton);
		//
		trailingConstraints.fill = GridBagConstraints.BOTH;
		contentPanel.setLayout(new GridBagLayout());
		contentPanel.setOpaque(false);
		//
		trailingConstraints.fill = GridBagConstraints.HORIZONTAL;
		trailingConstraints.anchor = GridBagConstraints.WEST;
		trailingConstraints.insets = new Insets(2,0,0,2);
		trailingConstraints.gridwidth = GridBagConstraints.REMAINDER ;	
		trailingConstraints.weightx = 1.0;
		// Each group panel is added with REMAINDER width and weightx 1, so the panels stack
		// vertically in this order and stretch to the full width.
		contentPanel.add(languagePanel, trailingConstraints);	//Sprache
		contentPanel.add(workdirPanel, trailingConstraints);	//Arbeitsverzeichnis
		contentPanel.add(pdfPanel,trailingConstraints);			//Pdf Applikation
		contentPanel.add(guidelinesPanel, trailingConstraints);	//Richtlinien
		contentPanel.add(validationPanel, trailingConstraints);	//add ValidationPanel
		contentPanel.add(coursePanel, trailingConstraints); 	//add coursePanel		
		contentPanel.add(updatePanel, trailingConstraints);		//add UpdatePanel
		contentPanel.add(logPanel, trailingConstraints);
		contentPanel.add(resetPanel, trailingConstraints); 		//add resetPanel
		
		//
		mainPanel.setLayout(new BorderLayout());
		mainPanel.setOpaque(false);
		mainPanel.add(contentPanel, "North");
		tabbedPane.setOpaque(false);
		mainPanel.setBorder(new EmptyBorder(5,5,5,5));
		scrollPane = new ScrollPane();
		scrollPane.setOpaque(false);
		scrollPane.setBorder(null);
		scrollPane.setViewportView(mainPanel);
		scrollPane.getViewport().setOpaque(false);		
		tabbedPane.addTab("_OptionenWeitere", scrollPane);
		//
		// Add tabs to panel
		//
		Context myContext = AppContext.getInstance().getContext();
		// The trial color panel is used only when a context exists and its edition is 1; a null
		// context falls through to the standard panel.
		boolean myIsTrial =  (null != myContext) && ( 1 == myContext.getEdition());
		
		if( myIsTrial )
			colorPanel = new TrialColorPanel();
		else
			colorPanel = new StandardColorPanel();
		tabbedPane.addTab("_OptionenFarben", colorPanel);
		// developerPanel is always created because onApply always calls its validateSettings, even
		// when the developer tab is not shown.
		developerPanel = new DevelopOptionsPanel(thisDialog);
		// With the develop feature off there are only two tabs, so onHelp's index 2 case cannot be
		// reached.
		if (JfwApplication.thisApp.isEnabled("develop")) {
			tabbedPane.addTab("Entwicklereinstellungen", developerPanel);
		}
		
		getContentPane().add(tabbedPane, BorderLayout.CENTER);

	}

	/**
	 * Sets the visible widths of the three text fields in columns: 63 for the directory and 40 and
	 * 5 for the proxy server and port.
	 */
	private void applyFieldSizes()
	{
		FieldSizes.setColumns( saveDirField, 63 );
		FieldSizes.setColumns( proxyServerField, 40 );
		FieldSizes.setColumns( proxyPortField, 5 );
	}

	


	/**
	 * Most listeners write their value into UserSettings right away. Those writes are committed or
	 * rolled back only when onApply or onCancel runs.
	 */
	private void addListeners()
	{
		externalPdfCheckBox
		.addItemListener(new java.awt.event.ItemListener()
		{
			public void itemStateChanged(ItemEvent evt)
			{	
				// Stores true on selection and false on deselection, so the stored flag always
				// matches the box.
				if( evt.getStateChange()==ItemEvent.SELECTED)
					UserSettings.getInstance().put(
							"pdf.viewer.useexternal",
							new Boolean(true));
				else
					UserSettings.getInstance().put(
							"pdf.viewer.useexternal",
							new Boolean(false));			

			}
		});

		saveDirChangeButton.addActionListener(
				new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent eEvent)
			{	
					// The chooser opens at the stored save directory. A chosen path is written
					// into saveDirField, and the field's document listener then stores it under
					// "_SaveDir".
					FileChooser fc = new FileChooser(UserSettings.getInstance().getString("_SaveDir"));
					fc.setFileSelectionMode(FileChooser.DIRECTORIES_ONLY);
					int returnVal = fc.showOpenDialog (thisDialog);
					if (returnVal == FileChooser.APPROVE_OPTION) {
						File file = fc.getSelectedFile();
						String dirName = file.getPath();
						saveDirField.setText(dirName);
					}				
			}
		});

		germanRadio.addItemListener(
				new java.awt.event.ItemListener()
		{
			public void itemStateChanged(ItemEvent evt)
			{
				// The language is read before the change so that a restart is flagged only if the
				// stored language really changes. Reselecting German while German is stored leaves
				// restartNeeded untouched.
				String current = UserSettings.getInstance().getLocale("Locale").getLanguage();
				if( evt.getStateChange()==ItemEvent.SELECTED )
				{
					UserSettings.getInstance().put("Locale",new Locale("de","CH"));
				}
				
				// A deselect event changes nothing here, so only the select event of the other box
				// can set the flag, for example when German changes to Italian.
				if (!current.equals(UserSettings.getInstance().getLocale("Locale").getLanguage()))
					restartNeeded = true;
				
				loadSettings();
			}
		});
		italianRadio.addItemListener(
				new java.awt.event.ItemListener()
		{
			public void itemStateChanged(ItemEvent evt)
			{	
				String current = UserSettings.getInstance().getLocale("Locale").getLanguage();
				if( evt.getStateChange()==ItemEvent.SELECTED )
				{
					UserSettings.getInstance().put("Locale",new Locale("it","CH"));
				}
				
				if (!current.equals(UserSettings.getInstance().getLocale("Locale").getLanguage()))
					restartNeeded = true;
				
				loadSettings();
			}
		});
		startGuidelinesCheckBox
		.addItemListener(new java.awt.event.ItemListener()
		{
			public void itemStateChanged(ItemEvent evt)
			{	
				// Mirrors the box into SHOW_START_GUIDELINES_DIALOG as a Boolean on every change.
				if (((evt.getStateChange())==ItemEvent.SELECTED))
					UserSettings.getInstance().put(
							OptionKeys.SHOW_START_GUIDELINES_DIALOG,
							new Boolean(true));
				else
					UserSettings.getInstance().put(
							OptionKeys.SHOW_START_GUIDELINES_DIALOG,
							new Boolean(false));				    			    		    			
			}
		});
		autoUpdateCheckBox
		.addItemListener(new java.awt.event.ItemListener()
		{
			public void itemStateChanged(ItemEvent evt)
			{
				if (evt.getStateChange() == ItemEvent.SELECTED) {
					UserSettings.getInstance()
					.put("update.auto.enabled",
							Boolean.valueOf(true));
				} else {
					UserSettings.getInstance()
					.put("update.auto.enabled",
							Boolean.valueOf(false));
				}
			}
		});

		lastUsedCheckBox
		.addItemListener(new java.awt.event.ItemListener()
		{

			public void itemStateChanged(ItemEvent evt)
			{
				if (((evt.getStateChange()) == ItemEvent.SELECTED))
					UserSettings.getInstance().put(OptionKeys.SHOW_LAST_USED_LIST, new Boolean(true));
				else
					UserSettings.getInstance().put(OptionKeys.SHOW_LAST_USED_LIST, new Boolean(false));							
			}
		});

		resetDefaultsButton.addActionListener( new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent eEvent)
			{	
				// Any restart already pending is reported before the reset, and the flag is
				// cleared then. A restart caused only by the reset is not flagged.
				showRestartMessage();	
				// Only the keys listed in RESETTABLE_OPTIONS and RESETTABLE_FRAMEWORK_OPTIONS are
				// reset. The root logger key is removed so logging falls back to the application
				// default. loadSettings then shows the new values.
				UserSettings.getInstance().resetToDefaults(OptionKeys.RESETTABLE_OPTIONS);
				//reset logging to default
				UserSettings.getInstance().remove(ROOT_LOGGER_KEY);
				
				ch.talterio.jfw.FrameworkSettings.getInstance().resetToDefaults(OptionKeys.RESETTABLE_FRAMEWORK_OPTIONS);
				loadSettings();
			}
		});

		// Every change to the directory field, whether a chooser result or a loadSettings refresh,
		// copies the whole text into "_SaveDir". The field itself is disabled, so typing is not
		// the path.
		saveDirField.getDocument().addDocumentListener(new DocumentListener()
		{
			public void changedUpdate(DocumentEvent e)
			{
				try {
					// getText over the full document length reads the entire current text. The
					// BadLocationException that getText declares is ignored.
					UserSettings.getInstance().setString("_SaveDir", e.getDocument().getText(0,e.getDocument().getLength()));
				} catch(BadLocationException ex){}
			}

			public void insertUpdate(DocumentEvent e)
			{
				try {
					UserSettings.getInstance().setString("_SaveDir", e.getDocument().getText(0,e.getDocument().getLength()));
				} catch(BadLocationException ex){}
			}

			public void removeUpdate(DocumentEvent e)
			{
				try {
					UserSettings.getInstance().setString("_SaveDir", e.getDocument().getText(0,e.getDocument().getLength()));
				} catch(BadLocationException ex){}
			}

		});
		
		// proxy address and port only editable when 'manual' is selected
		proxyAutoRadio.addItemListener(new ItemListener(){
			// Selecting auto or none only disables the server and port fields. The mode for these
			// two is written by checkProxySettings on apply.
			@Override
			public void itemStateChanged(ItemEvent evt){
				if (evt.getStateChange()==ItemEvent.SELECTED){
					proxyServerField.setEnabled(false);
					proxyPortField.setEnabled(false);
				}
			}
		});
		proxyNoneRadio.addItemListener(new ItemListener(){
			@Override
			public void itemStateChanged(ItemEvent evt){
				if (evt.getStateChange()==ItemEvent.SELECTED){
					proxyServerField.setEnabled(false);
					proxyPortField.setEnabled(false);
				}
			}
		});
		proxyManualRadio.addItemListener(new ItemListener(){
			@Override
			public void itemStateChanged(ItemEvent evt){
				if (evt.getStateChange()==ItemEvent.SELECTED){
					// Manual mode is stored as soon as it is selected. Server and port are still
					// validated and saved only on apply.
					UserSettings.getInstance().setString("updaterproxymode", "man");
					proxyServerField.setEnabled(true);
					proxyPortField.setEnabled(true);
				}
			}
		});
		onlineRadio.addItemListener(new ItemListener(){
			@Override
			public void itemStateChanged(ItemEvent evt){
				if (evt.getStateChange()==ItemEvent.SELECTED){
					// The online/offline choice is stored as the string "true" or "false";
					// loadSettings treats any value other than "true" as offline.
					UserSettings.getInstance().setString("valor.eWertschriften.enabled", "true");
				}
			}
		});
		offlineRadio.addItemListener(new ItemListener(){
			@Override
			public void itemStateChanged(ItemEvent evt){
				if (evt.getStateChange()==ItemEvent.SELECTED){
					UserSettings.getInstance().setString("valor.eWertschriften.enabled", "false");
				}
			}
		});
		validationBottomRadio.addItemListener(new ItemListener(){
			@Override
			public void itemStateChanged(ItemEvent event) {
				if (event.getStateChange()==ItemEvent.SELECTED){
					UserSettings.getInstance().setString("validationpanel.position","south");
				}				
			}
		});
		validationRightRadio.addItemListener(new ItemListener(){
			@Override
			public void itemStateChanged(ItemEvent event) {
				if (event.getStateChange()==ItemEvent.SELECTED){
					UserSettings.getInstance().setString("validationpanel.position","east");
				}				
			}
		});
		//add listeners for log combo box
		logLevelCombo.addItemListener(new ItemListener(){
			// The saved appender is reloaded first. If the selected level plus appender matches
			// the application's own log4j.rootLogger property, ignoring case, the user key is
			// removed so the default applies. For example, "info" plus ", stdout" equals "info,
			// stdout". Otherwise the combined string is stored. The new level takes effect when
			// onApply reconfigures log4j.
			@Override
			public void itemStateChanged(ItemEvent event) {
				//get the current level from the settings
				loadLogSettings();
				//check if the new value is the same as the rootLogger value from application properties
				if ((logLevelCombo.getSelectedItem().toString() + logAppender).equalsIgnoreCase(
						JfwApplication.thisApp.getProperties().getProperty("log4j.rootLogger")))
					//if the values are the same delete the log4j.rootLogger, this will cause the application to use it's default values.
					UserSettings.getInstance().remove(ROOT_LOGGER_KEY);
				else
					//otherwise save the new value in the settings
					UserSettings.getInstance().setString(ROOT_LOGGER_KEY,logLevelCombo.getSelectedItem().toString() + logAppender);
			}
		});
		openFolderButton.addActionListener( new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent eEvent)
			{	
				// desktop stays null when the platform has no Desktop support. That case and an
				// IOException from open both show the same error message.
				Desktop desktop = null;
				try {
					if (Desktop.isDesktopSupported())
					    desktop = Desktop.getDesktop();
					if (desktop != null) {
						desktop.open(AppEnvironment.getInstance().getLogDirectory());
					}
					else 
						MessageUtil.showError(thisDialog, JfwApplication.thisApp.getTitle(), 
								"_DlgOptionenSpeicherortOeffnenMsg");	
				} catch (IOException e) {
					MessageUtil.showError(thisDialog, JfwApplication.thisApp.getTitle(), 
							"_DlgOptionenSpeicherortOeffnenMsg");						
				}
			}
		});
	}
	
	/**
	 * Copies every stored setting into its control. The listeners are already attached, so setting
	 * a control can write the same value back into UserSettings.
	 */
	private void loadSettings()
	{
		colorPanel.refreshColors();
		germanRadio.setSelected(UserSettings.getInstance().getLocale("Locale").getLanguage().equals(Locale.GERMAN.getLanguage()));
        italianRadio.setSelected(UserSettings.getInstance().getLocale("Locale").getLanguage().equals(Locale.ITALIAN.getLanguage()));

		// The directory field is read-only; the only way to change it is the chooser button.
		saveDirField.setEnabled(false);
		saveDirField.setText(UserSettings.getInstance().getString("_SaveDir"));
		
		File file = null;
		// The current path shown is the parent directory of the open form's file. Without a form
		// or file, it falls back to the save directory text.
		if (Start.getInstance().getCurrentForm() != null)
			file = Start.getInstance().getCurrentForm().getFile();
		
		String currentPath = null;
		if (file != null) {
			currentPath = file.getParentFile().getPath();
		}
		if (currentPath == null)
			currentPath = saveDirField.getText();
		currentPathValue.setText(currentPath);
		
		startGuidelinesCheckBox.setSelected(UserSettings.getInstance().getBoolean(OptionKeys.SHOW_START_GUIDELINES_DIALOG));
		externalPdfCheckBox.setSelected(UserSettings.getInstance().getBoolean("pdf.viewer.useexternal"));
		lastUsedCheckBox.setSelected(UserSettings.getInstance().getBoolean(OptionKeys.SHOW_LAST_USED_LIST));
		autoUpdateCheckBox.setSelected( UserSettings.getInstance().getBoolean("update.auto.enabled") );
		//if the mode is saved as "man" then select manual mode
		if ("man".equals(UserSettings.getInstance().getString("updaterproxymode")))
				proxyManualRadio.select( true );	

		//if the mode is saved as "no_proxy" then select the "no proxy" mode
		else if ("no_proxy".equals(UserSettings.getInstance().getString("updaterproxymode")))
			proxyNoneRadio.select( true );
		else
			proxyAutoRadio.select( true );

		proxyServerField.setText( UserSettings.getInstance().getString("updaterproxyserver") );
		proxyPortField.setText( UserSettings.getInstance().getString("updaterproxyport") );
		
		if ("true".equals(UserSettings.getInstance().getString("valor.eWertschriften.enabled")))
			onlineRadio.select( true );
		else
			offlineRadio.select( true );
		// "east" selects the right-hand validation radio; any other stored value selects the
		// bottom one.
		if (UserSettings.getInstance().getString("validationpanel.position").equals("east"))
			validationRightRadio.select( true );
		else
			validationBottomRadio.select( true );
		// Refreshes logLevel from the stored root logger value, or the "info" default, so the
		// combo box shows the active level.
		loadLogSettings();
		logLevelCombo.setSelectedItem(logLevel);
	}

	/**
	 * Rolls back both stores opened by beginEdit in initialize and always returns true.
	 */
	public boolean onCancel()
	{
		UserSettings.getInstance().rollback();
		ch.talterio.jfw.FrameworkSettings.getInstance().rollback();
		return true;
	}

	/**
	 * Returns false without committing when the developer settings or the proxy settings fail
	 * their checks. Otherwise it flags and reports a needed restart, commits both stores,
	 * reapplies the log4j configuration, relays out the validation panel and creates the save
	 * directory.
	 */
	public boolean onApply()
	{	
		// Developer settings are checked first, so a developer error is reported before any proxy
		// check or connection test runs.
		if (! developerPanel.validateSettings() )
			return false;
		
		if( !checkProxySettings() )
			return false;
		
		//if anything related to proxy has been changed, a restart is needed
		markProxyChanged();

		//inform the user if a restart is necessary 
		showRestartMessage();
		
		// The restart message is shown before the commit, and the commit happens whether or not a
		// restart was reported.
		UserSettings.getInstance().commit();
		ch.talterio.jfw.FrameworkSettings.getInstance().commit();
		//refresh level changes
		PropertyConfigurator.configure(AppEnvironment.getInstance().getLogConfiguration());
		//
		//log the changed log level
		logger.info("Log level was changed to " + logLevel);
		
		
		// Applies the validation panel position chosen in this dialog to the main window.
		Start.getInstance().getMainWindow().relayoutValidation();
		
		try
		{
			// mkdirs creates any missing parent directories of the chosen save directory; any
			// exception is ignored and apply still succeeds.
			File f = new File(saveDirField.getText());
			f.mkdirs();
		}
		catch (Exception e)
		{

		}
		return true;
	}

	/**
	 * OK runs exactly the same validation and commit as Apply and returns the same result.
	 */
	public boolean onOk()
	{
		return onApply();
	}

	public boolean onHelp()
	{
		DocumentBundle p;
		// The tab index picks the help page: 1 is colors, 2 is the developer tab, whose help is a
		// PDF loaded as a class resource, and 0 or anything else is the general page.
		switch (tabbedPane.getSelectedIndex()) {
		case 1:
			p = new DocumentBundle("hilfeFarbe");
			p.add("hilfeFarbe");
			showHelpTopic(p);
			break;
		case 2:
			p = new DocumentBundle("hilfeEntwickler");
			p.add("hilfeEntwickler");
			Start.getInstance().showManualViewer(JfwApplication.thisApp.getResourceClass().getResource("Entwicklereinstellungen.pdf"), p);
			break;
		case 0:
		default:
			p = new DocumentBundle("hilfeWeitere");
			p.add("hilfeWeitere");
			showHelpTopic(p);
			break;
		}
		
		//
		return true;
	}

	private void showHelpTopic( DocumentBundle aB )
	{
		Start.getInstance().showManual(aB);
	}
	
	/**
	 * Writes the proxy mode for auto or none and returns true at once. For manual, it validates
	 * server and port, tests the connection and stores all three values, but only when something
	 * differs from the stored values. Returns false after showing a message when a check fails.
	 */
	private boolean checkProxySettings(){
		
		String server = proxyServerField.getText();
		String port = proxyPortField.getText();
		String oldserver = UserSettings.getInstance().getString("updaterproxyserver");
		String oldport = UserSettings.getInstance().getString("updaterproxyport");
		String oldmode = UserSettings.getInstance().getString("updaterproxymode");
		// Set to 1 as soon as any difference is found; each later check is skipped once it is
		// nonzero.
		int changed = 0;
					
		//in case of auto proxy
		if( proxyAutoRadio.isSelected() ){
			UserSettings.getInstance().setString("updaterproxymode", "auto");
			return true;
		}
		
		//in case of no proxy
		if (proxyNoneRadio.isSelected()){
			UserSettings.getInstance().setString("updaterproxymode", "no_proxy");
			return true;
		}
		
		//in case of 'manual'
		
		//if user selected 'manual' and the value in registry is different from 'man'
				// start checking... (in case manual was selected, the 'proxy' field wiil be always compared, just in case user changed the address
		//				and then selected manual again)
		if( proxyManualRadio.isSelected() && !"man".equals(oldmode) )
			changed = 1;

						
		//too check if any of the values changed
		if( changed == 0 && (server == null && oldserver != null || server != null && oldserver == null) ) //if null changed to something != null (length>0) 
			changed = 1;
		// Reaching equals here means at least one value is non-null. The previous line already
		// caught the case where exactly one is null, so both are non-null and no
		// NullPointerException occurs.
		if( changed == 0 && (server != null || oldserver != null) && !server.equals(oldserver) ) // in case of change
			changed = 1;
		if( changed == 0 && (port == null && oldport != null || port != null && oldport == null) )
			changed = 1;
		// Same pattern as for the server: a port change from "8080" to "3128", or from null to a
		// value, marks a change.
		if( changed == 0 && (port != null || oldport != null) && !port.equals(oldport) )
			changed = 1;
		
		if( changed != 0 ){
			
			// Blank server or port text blocks apply with an info message; nothing is stored.
			if (!PathUtil.hasText(server) ||
					!PathUtil.hasText(port)){
				MessageUtil.showInfo(this,
						JfwApplication.thisApp.getTitle(), 
						"_DlgOptionenProxyHinweisMsg");   
				return false;
			}
				
			//remove surrounding whiteSpaces
			server = server.trim();
			port = port.trim();
			
			//check port number format and remove surrounding white spaces
			int portNumber;
			// The trimmed port must parse as an integer. For example, " 8080 " passes as 8080,
			// while "80a" shows the hint and returns false.
			try
			{
				portNumber = Integer
				.valueOf(port);
			}
			catch (NumberFormatException e1)
			{			
				MessageUtil.showInfo(this,
						JfwApplication.thisApp.getTitle(), 
						"_DlgOptionenProxyHinweisMsg");   
				return false;
			}
						
			//check the connection with the new values
			PathUtil.setWaitCursor(this, true);
			// The wait cursor is reset on both the failure path and the success path. An
			// unreachable server/port within the timeout shows an error and keeps the old values.
			if( ! PathUtil.isReachable(server, portNumber, 10000) ){
				// When the checking ends (successfully or not), Set the cursor back to normal cursor
				PathUtil.setWaitCursor(this, false);
				MessageUtil.showError(this,
						JfwApplication.thisApp.getTitle(), 
						"_DlgOptionenProxyKeineVerbindung"); 
				return false;
			}
			PathUtil.setWaitCursor(this, false);
			
			//if nothing went wrong save all the values
			UserSettings.getInstance().setString("updaterproxymode", "man");
			// Mode, server and port are written only after every check has passed.
			UserSettings.getInstance().setString("updaterproxyserver", server);
			UserSettings.getInstance().setString("updaterproxyport", port);
		}
		
		return true;
		
	}
	
	/**
	 * Flags a restart when any stored proxy value differs from the one captured in initialize. For
	 * example, a mode that changes from "auto" to "man" sets restartNeeded. A null current value
	 * never counts as a change.
	 */
	private void markProxyChanged(){
		String mode = UserSettings.getInstance().getString("updaterproxymode");
		String server = UserSettings.getInstance().getString("updaterproxyserver");
		String port = UserSettings.getInstance().getString("updaterproxyport");
		
		if ((mode !=null && !mode.equals(savedProxyMode)) ||
				(server !=null && !server.equals(savedProxyServer))||
				(port !=null && !port.equals(savedProxyPort)))
			restartNeeded = true;
		
	}
	
	/**
	 * Shows the restart notice at most once per flagged change, because the flag is cleared after
	 * the message.
	 */
	private void showRestartMessage(){
		if (restartNeeded){
			MessageUtil.showInfo(this,
				"_ProgramName", 
				"_ApplikationsNeuStart"); 
			restartNeeded = false;
		}
	}
}
