/*
 * Builds the modal options dialog: a scrollable general tab with titled sections, a color tab, and
 * a developer tab that appears only in "develop" mode. Most controls write straight into the
 * AppSettings singleton from their listeners; proxy host and port are stored only when applying.
 * The constructor calls initialize, which runs addListeners, layoutComponents, setFieldWidths and
 * pack, then refreshFromSettings, and snapshots both settings stores last. refreshFromSettings
 * runs while the listeners are live, so loading the controls also writes the values back. onApply
 * validates the developer URL, the custom viewer command and the proxy before it saves anything or
 * reconfigures log4j.
 */
package ch.talterio.jastine.pub.vs.nat.dialogs;

import ch.talterio.jastine.Application;
import ch.talterio.jastine.HelpTopicList;
import ch.talterio.jastine.model.Context;
import ch.talterio.jastine.pub.colors.StandardColorPanel;
import ch.talterio.jastine.pub.config.ConfigKey;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jastine.pub.vs.nat.devoptions.DevelopOptionsPanel;
import ch.talterio.jfw.AppContext;
import ch.talterio.jfw.AppEnvironment;
import ch.talterio.jfw.AppSettings;
import ch.talterio.jfw.GlobalSettings;
import ch.talterio.jfw.MessageDialogs;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.ui.CheckBox;
import ch.talterio.jfw.ui.CheckBoxGroup;
import ch.talterio.jfw.ui.ComboBox;
import ch.talterio.jfw.swing.FieldSizes;
import ch.talterio.jfw.gui.FileChooser;
import ch.talterio.jfw.ui.PushButton;
import ch.talterio.jfw.ui.RadioButton;
import ch.talterio.jfw.gui.ScrollPane;
import ch.talterio.jfw.ui.TabbedPane;
import ch.talterio.jfw.gui.TextField;
import ch.talterio.jfw.ui.TextLabel;
import ch.talterio.jfw.gui.TitledPanel;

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
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Modaler Optionen-Dialog.
 * Aenderungen werden sofort in die Settings geschrieben;
 * onApply speichert sie, onCancel stellt den Stand beim
 * Oeffnen des Dialogs wieder her.
 */
public class OptionsDialog extends BaseDialog
{
	/**
	 * Used only in onApply, to log the level once log4j has been reconfigured from the saved
	 * settings.
	 */
	static Logger logger = Logger.getLogger("jastine.pub.vs.nat.DlgOptionen");

	/**
	 * Holds a log4j root logger value of the form level followed by the appender list, such as
	 * "info, stdout". loadLogSettings splits it, and the log level combo rebuilds it.
	 */
	private static final String ROOT_LOGGER_KEY = "log4j.rootLogger";

	
    /**
     * Set to this in initialize before layoutComponents runs. That way DevelopOptionsPanel and the
     * file choosers get a non-null parent.
     */
    private BaseDialog owner = null;
	/**
	 * Set by the language listeners only when the stored language really changes.
	 * showRestartNotice clears it after showing the notice once.
	 */
	private boolean restartRequired = false;
	
	/**
	 * Last raw root logger value read by loadLogSettings; it can be null when the key is missing.
	 */
	private String rootLoggerValue = "";
	/**
	 * Level part of the root logger value, for example "info". refreshFromSettings selects it in
	 * the combo, and onApply logs it.
	 */
	private String logLevel = "";
	/**
	 * Appender part, including its leading comma, for example ", stdout". The combo listener
	 * appends it to the chosen level.
	 */
	private String logAppender = "";
	
	// layout constraints
	private GridBagConstraints fieldConstraints = new GridBagConstraints();
	/**
	 * Used for labels and radios that stay in the current row. It has no weightx, so these keep
	 * their preferred width.
	 */
	private GridBagConstraints labelConstraints = new GridBagConstraints();
	/**
	 * Ends a grid row through gridwidth REMAINDER. layoutComponents later also gives it weightx
	 * 1.0 for the section rows of the form panel.
	 */
	private GridBagConstraints lastConstraints = new GridBagConstraints();

	// tab panels
	private TabbedPane tabbedPane = new TabbedPane();
    /**
     * Created in layoutComponents rather than here. initialize reads its packed size to enlarge
     * it, so it must exist before the first pack.
     */
    private ScrollPane generalScrollPane;
    /**
     * Either a TestColorPanel or a StandardColorPanel, chosen by the context mode in
     * layoutComponents. refreshFromSettings refreshes it first.
     */
    private ch.talterio.jastine.pub.colors.ColorPanel colorPanel;
    /**
     * Always constructed, even when its tab is hidden. onApply calls saveUpdateUrl on it every
     * time.
     */
    private DevelopOptionsPanel developerPanel;
    
    private BasePanel generalPanel = new BasePanel();
    private BasePanel generalFormPanel = new BasePanel();
	private BasePanel spacerPanel = new BasePanel();

    //workdir components
	private TitledPanel workDirPanel = new TitledPanel("_Arbeitsverzeichnis");
	private BasePanel workDirFields = new BasePanel();

    //language components
	private TitledPanel languagePanel = new TitledPanel("_Sprache");
	private BasePanel languageFields = new BasePanel();
	/**
	 * Passed to the two language check boxes declared near the end of the class. Field
	 * initializers run in textual order, so this group exists before those boxes are created.
	 */
	private CheckBoxGroup languageGroup = new CheckBoxGroup();

    //pdf viewer cmd components
    private TitledPanel pdfViewerPanel = new TitledPanel("_PDFAufrufKommando");
    private BasePanel pdfViewerFields = new BasePanel();
    /**
     * Radio-button variant of the viewer section. It replaces pdfViewerFields on macOS, but the
     * controls of both variants keep their listeners.
     */
    private BasePanel macPdfViewerFields = new BasePanel();

    //Displaying richtlinien components
    private TitledPanel guidelinesPanel = new TitledPanel("_RichtlinienDialoge");
    private BasePanel guidelinesFields = new BasePanel();

    //printing components
    private TitledPanel printPanel = new TitledPanel("_OptionPrint");
    private BasePanel printFields = new BasePanel();
    
    //Kursliste components
    private TitledPanel coursePanel = new TitledPanel("options.kursliste.panelTitle");
    private BasePanel courseFields = new BasePanel();
    
    //Update components
    private TitledPanel updatePanel = new TitledPanel("options.update.titledpanel");
    private BasePanel updateFields = new BasePanel();
    
    // validationpanel components
	private TitledPanel validationPanel = new TitledPanel("options.validation.panelTitle");
	private BasePanel validationFields = new BasePanel();

	/**
	 * Online and offline write "true" or "false" as strings to "valor.eWertschriften.enabled".
	 * refreshFromSettings treats only the exact string "true" as online.
	 */
	private RadioButton onlineRadio = new RadioButton("options.kursliste.onlineLabel");
	private RadioButton offlineRadio = new RadioButton("options.kursliste.offlineLabel");
	/**
	 * Makes the two course radios exclusive. The listeners act only on SELECTED, so the DESELECTED
	 * event of the other radio writes nothing.
	 */
	private ButtonGroup courseGroup = new ButtonGroup();
	
	/**
	 * Mirrors ConfigKey.SAVE_PDF as a Boolean.
	 */
	private CheckBox savePdfCheckBox = new CheckBox("_saveStePDF");
	/**
	 * Mirrors "update.auto.enabled" as a Boolean.
	 */
	private CheckBox autoUpdateCheckBox = new CheckBox("options.update.autoenabled");
	private TextLabel proxyLabel = new TextLabel("options.update.proxy");
	private RadioButton proxyAutoRadio = new RadioButton("options.update.proxyauto");
	private RadioButton proxyNoneRadio = new RadioButton("options.update.proxykein");
	private RadioButton proxyManualRadio = new RadioButton("options.update.proxyman");
	/**
	 * The proxy radios only enable or disable the host and port fields. The mode itself reaches
	 * the settings only in validateProxySettings, during apply.
	 */
	private ButtonGroup proxyGroup = new ButtonGroup();
	/**
	 * Has no listener. Its text is read, compared, trimmed and stored only by
	 * validateProxySettings.
	 */
	private TextField proxyHostField = new TextField();
	private TextField proxyPortField = new TextField();
	/**
	 * Holds only the reset-defaults button, right-aligned. It is placed as the last row of the
	 * general form.
	 */
	private BasePanel buttonPanel = new BasePanel();

	/**
	 * Right and bottom store "east" and "south" under "validationpanel.position". Any stored value
	 * other than "east" loads as bottom.
	 */
	private RadioButton validationRightRadio = new RadioButton("options.validation.lable.right");
	private RadioButton validationBottomRadio = new RadioButton("options.validation.lable.bottom");
	private ButtonGroup validationGroup = new ButtonGroup();

    /**
     * Both constructors create a modal dialog titled with the "_Optionen" key and then run the
     * same initialize sequence.
     */
    public OptionsDialog(Dialog parent)
    {
        super(parent,"_Optionen",true);
        initialize();
    }
    public OptionsDialog(Frame parent)
    {
        super(parent,"_Optionen",true);
        initialize();
    }
        
	/**
	 * Reads the root logger value into logLevel and logAppender. If the value is missing or has no
	 * comma, it resets the key to its default and uses "info" and ", stdout".
	 */
	private void loadLogSettings() {
		
		rootLoggerValue = AppSettings.getInstance().getString(ROOT_LOGGER_KEY);
		if(rootLoggerValue != null) {
			try {
				// Splitting on the look-ahead for a comma with limit 2 keeps the comma in the
				// second token. "debug, stdout, file" gives "debug" and ", stdout, file".
				String[] tok = rootLoggerValue.split("(?=,)", 2);
			    logLevel = tok[0];
			    logAppender = tok[1];
			} catch (Exception ex) {
				ex.printStackTrace();
				AppSettings.getInstance().resetToDefault(ROOT_LOGGER_KEY);
				logLevel = "info";
				logAppender = ", stdout";
			}
		} else {
			AppSettings.getInstance().resetToDefault(ROOT_LOGGER_KEY);
			logLevel = "info";
			logAppender = ", stdout";
		}
	}

	/**
	 * Listeners are attached before refreshFromSettings loads the controls, so the load fires
	 * them. The backups run last, so Cancel returns to the state after that load, including
	 * anything it wrote.
	 */
	private void initialize()
    {
        owner = this;
		setResizable(false);
        setButtons(OK | CANCEL | APPLY | HELP);
		addListeners();
		layoutComponents();
		setFieldWidths();
        pack();

        // The scroll pane only has a real size after the first pack. Its preferred height is then
        // raised by 20 pixels and the dialog packed again, so 600x400 becomes 600x420.
        Dimension dim = generalScrollPane.getSize();
        generalScrollPane.setPreferredSize(new Dimension((int)dim.getWidth(),(int)dim.getHeight() + 20));
        pack();

        // On macOS the tab pane's preferred size is the dialog size minus the button panel height.
        // An 800x620 dialog with a 50 pixel button panel gives 800x570.
        if (AppContext.isMac()) {
        	Dimension dim2 = this.getSize();
        	Dimension dimButton = getButtonPanel().getSize();
        	dim2.height -= dimButton.height;
        	tabbedPane.setPreferredSize(dim2);
        }

		refreshFromSettings();

        // Snapshots taken here are what onCancel restores; every immediate write after this point
        // is undone by Cancel.
        AppSettings.getInstance().backup();
        GlobalSettings.getInstance().backup();
    }
	
	/**
	 * Builds each titled section with its own GridBagLayout fields panel and stacks the sections
	 * in generalFormPanel. It wraps that panel in the scroll pane as tab 0, then adds the color
	 * tab and, conditionally, the developer tab.
	 */
	private void layoutComponents()
    {
        
        
        // These are the basic Constraint settings
        fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
		// Of the three constraint objects, only fieldConstraints gets weightx 1.0. Text fields
		// therefore take up the spare row width.
		fieldConstraints.anchor = GridBagConstraints.WEST;
		fieldConstraints.insets = new Insets(2,0,0,2);
		fieldConstraints.weightx = 1.0;

		labelConstraints.fill = GridBagConstraints.HORIZONTAL;
		labelConstraints.anchor = GridBagConstraints.WEST;
		labelConstraints.insets = new Insets(2,0,0,2);

		lastConstraints.fill = GridBagConstraints.HORIZONTAL;
		lastConstraints.anchor = GridBagConstraints.WEST;
		lastConstraints.insets = new Insets(2,0,0,2);
		lastConstraints.gridwidth = GridBagConstraints.REMAINDER;
        
        // Language Panel Construction.
		languageFields.setLayout(new GridBagLayout());
        languageFields.setOpaque(false);
        // One row: the caption, the German box, and the French box closing the row through
        // lastConstraints.
        languageFields.add(new TextLabel("_Sprache"), labelConstraints);
		languageFields.add(germanCheckBox, labelConstraints);
        germanCheckBox.setOpaque(false);
        languageFields.add(frenchCheckBox, lastConstraints);
        frenchCheckBox.setOpaque(false);
		languagePanel.setLayout(new BorderLayout());
		languagePanel.setCollapsible(false);
        languagePanel.setOpaque(false);
        languagePanel.add(languageFields,"West");
        
        // working directory
		workDirFields.setLayout(new GridBagLayout());
        workDirFields.setOpaque(false);
		// Each item shares its row with an empty TextLabel that closes the row. The last row pairs
		// the save directory field with its change button.
		workDirFields.add(currentPathLabel,fieldConstraints);
        workDirFields.add(new TextLabel(),lastConstraints);
		workDirFields.add(currentPathValue,fieldConstraints);
        workDirFields.add(new TextLabel(),lastConstraints);
		workDirFields.add(defaultPathLabel,fieldConstraints);
        workDirFields.add(new TextLabel(),lastConstraints);
		workDirFields.add(saveDirField,fieldConstraints);
        workDirFields.add(changeSaveDirButton,lastConstraints);
		workDirPanel.setLayout(new BorderLayout());
		workDirPanel.setCollapsible(false);
        workDirPanel.setOpaque(false);
        workDirPanel.add(workDirFields);
        
        // Guideline Panel Construction.
		guidelinesFields.setLayout(new GridBagLayout());
        guidelinesFields.setOpaque(false);
        guidelinesFields.add(showStartGuidelinesCheckBox);
        showStartGuidelinesCheckBox.setOpaque(false);
        guidelinesFields.add(showPrintGuidelinesCheckBox,lastConstraints);
        showPrintGuidelinesCheckBox.setOpaque(false);
		guidelinesPanel.setLayout(new BorderLayout());
		guidelinesPanel.setCollapsible(false);
        guidelinesPanel.setOpaque(false);
        guidelinesPanel.add(guidelinesFields,"West");
        
        // Printing Panel Construction.
        printFields.setLayout(new GridBagLayout());
        printFields.setOpaque(false);
        printFields.add(savePdfCheckBox,lastConstraints);
        savePdfCheckBox.setOpaque(false);
        printPanel.setLayout(new BorderLayout());
        printPanel.setCollapsible(false);
        printPanel.setOpaque(false);
        printPanel.add(printFields,"West");      

        // Update/Firewall Panel Construction.
        GridBagConstraints lasChkBoxConstraints = (GridBagConstraints)lastConstraints.clone();
        lasChkBoxConstraints.insets = new Insets(2,15,0,2);
        updateFields.setLayout(new GridBagLayout());
        updateFields.setOpaque(false);
        updateFields.add(autoUpdateCheckBox,lastConstraints);
        autoUpdateCheckBox.setOpaque(false);
        proxyAutoRadio.setOpaque(false);
        proxyNoneRadio.setOpaque(false);
        proxyManualRadio.setOpaque(false);

        // The three proxy radios, host and port sit on one row after the caption. The port field
        // closes the row.
        proxyGroup.add(proxyAutoRadio);
        proxyGroup.add(proxyNoneRadio);
        proxyGroup.add(proxyManualRadio);
        updateFields.add(proxyLabel,fieldConstraints);
        updateFields.add(proxyAutoRadio,labelConstraints);
        updateFields.add(proxyNoneRadio,labelConstraints);
        updateFields.add(proxyManualRadio,labelConstraints);
        updateFields.add(proxyHostField,labelConstraints);
        updateFields.add(proxyPortField,lastConstraints);
        updatePanel.setLayout(new BorderLayout());
        updatePanel.setCollapsible(false);
        updatePanel.setOpaque(false);
        updatePanel.add(updateFields,"West");      
        
        // Kursliste Panel Construction.
        coursePanel.setLayout(new BorderLayout());	
		courseFields.setLayout(new GridBagLayout());
        courseFields.setOpaque(false);
        courseFields.add(onlineRadio, labelConstraints);
        courseFields.add(offlineRadio, lastConstraints);
        offlineRadio.setOpaque(false);
        onlineRadio.setOpaque(false);

		// The group makes online and offline exclusive. refreshFromSettings always selects exactly
		// one of them.
		courseGroup.add(onlineRadio);
		courseGroup.add(offlineRadio);
		
        coursePanel.setCollapsible(false);
        coursePanel.setOpaque(false);
        coursePanel.add(courseFields,"West");

        // Validation Panel Construction.
		validationFields.setLayout(new GridBagLayout());
        validationFields.setOpaque(false);
		validationFields.add(validationBottomRadio, labelConstraints);
		validationFields.add(validationRightRadio, lastConstraints);
		validationBottomRadio.setOpaque(false);
		validationRightRadio.setOpaque(false);

		validationGroup.add(validationBottomRadio);
		validationGroup.add(validationRightRadio);
		
		validationPanel.setLayout(new BorderLayout());
		validationPanel.setCollapsible(false);
        validationPanel.setOpaque(false);
        validationPanel.add(validationFields,"West");

        // PDF viewer Panel Construction.
		pdfViewerFields.setLayout(new GridBagLayout());
		pdfViewerFields.setOpaque(false);
		pdfViewerFields.add(pdfViewerCmdField, fieldConstraints);
		pdfViewerFields.add(browsePdfViewerButton, lastConstraints);
		pdfViewerFields.add(useExternalViewerCheckBox, lastConstraints);
		useExternalViewerCheckBox.setOpaque(false);
		macPdfViewerFields.setLayout(new GridBagLayout());
		macPdfViewerFields.setOpaque(false);
		adobeReaderRadio.setOpaque(false);
		previewRadio.setOpaque(false);
		customViewerRadio.setOpaque(false);
		// Exclusive choice between the two detected viewers and a custom command.
		// refreshFromSettings picks the selection from PdfViewerConfig.
		viewerGroup.add(adobeReaderRadio);
		viewerGroup.add(previewRadio);
		viewerGroup.add(customViewerRadio);
		macPdfViewerFields.add(adobeReaderRadio, labelConstraints);
		macPdfViewerFields.add(previewRadio, labelConstraints);
		macPdfViewerFields.add(customViewerRadio, labelConstraints);
		macPdfViewerFields.add(customViewerCmdField, fieldConstraints);
		macPdfViewerFields.add(browseCustomViewerButton, lastConstraints);
		pdfViewerPanel.setLayout(new BorderLayout());
		pdfViewerPanel.setCollapsible(false);
		pdfViewerPanel.setOpaque(false);
		// on macOS the viewer is chosen with radio buttons
		if (AppContext.isMac()) {
			pdfViewerPanel.add(macPdfViewerFields, "West");
		} else {
			pdfViewerPanel.add(pdfViewerFields, "West");
		}

        // Log Panel
        logFields.setLayout(new GridBagLayout());
        logFields.setOpaque(false);
		// Level caption, level combo, and the button that opens the log directory, all on one row.
		logFields.add(logLevelLabel, labelConstraints);
		logFields.add(logLevelCombo, labelConstraints);
		logFields.add(openLogFolderButton, lastConstraints);

		logPanel.setLayout(new BorderLayout());
		logPanel.setCollapsible(false);
		logPanel.setOpaque(false);
		logPanel.add(logFields, "West");        

        // Button Panel Construction.
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,10,10));
        // The panel uses a right-aligned FlowLayout with 10 pixel gaps.
        buttonPanel.add(resetDefaultsButton);
        buttonPanel.setOpaque(false);

        // Form Panel Construction.
		generalFormPanel.setLayout(new GridBagLayout());
		// The shared lastConstraints gets weightx 1.0 here. GridBagLayout copies constraints when
		// a component is added, so rows added earlier keep their old values.
		lastConstraints.fill = GridBagConstraints.HORIZONTAL;
		lastConstraints.anchor = GridBagConstraints.WEST;
		lastConstraints.insets = new Insets(2,0,0,2);
		lastConstraints.gridwidth = GridBagConstraints.REMAINDER;
		lastConstraints.weightx = 1.0;
		// The sections appear top to bottom in the order they are added here, each filling a full
		// row.
		generalFormPanel.add(languagePanel,lastConstraints);
		generalFormPanel.add(workDirPanel,lastConstraints);
		generalFormPanel.add(pdfViewerPanel, lastConstraints);
		generalFormPanel.add(guidelinesPanel, lastConstraints);
		generalFormPanel.add(printPanel,lastConstraints);
		generalFormPanel.add(validationPanel,lastConstraints);
		generalFormPanel.add(coursePanel, lastConstraints);
		generalFormPanel.add(updatePanel, lastConstraints);
		generalFormPanel.add(logPanel, lastConstraints);
		generalFormPanel.add(buttonPanel, lastConstraints);
		generalFormPanel.setOpaque(false);

        // Dialog Panel Construction.
        BorderLayout bl = new BorderLayout();
        bl.setVgap(0);
		generalPanel.setLayout(bl);
        generalPanel.setOpaque(false);
		// In the North slot the form keeps its preferred height instead of stretching to fill the
		// viewport.
		generalPanel.add(generalFormPanel,"North");
		generalPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		generalScrollPane = new ScrollPane();
        generalScrollPane.setOpaque(false);
        generalScrollPane.setBorder(BorderFactory.createEmptyBorder());
		generalScrollPane.setViewportView(generalPanel);
        generalScrollPane.getViewport().setOpaque(false);

        // Tab index 0. The default branch of onHelp serves it.
        tabbedPane.addTab("_OptionenWeitere",generalScrollPane);
                
        Context eRegistry = Application.getInstance().getContext();
        // The test color panel is used only when a context exists and its mode equals 1.
        boolean vonTest = eRegistry != null && 1 == eRegistry.getMode();
        if (vonTest) {
            colorPanel = new ch.talterio.jastine.pub.colors.TestColorPanel();
        }
        else {
            colorPanel = new StandardColorPanel();
        }
        tabbedPane.addTab("_OptionenFarben",colorPanel);
        
        tabbedPane.addTab("_OptionenFarben",colorPanel);
        // The panel gets owner as its parent dialog. Its tab appears only when the application has
        // the "develop" mode enabled.
        developerPanel = new DevelopOptionsPanel(owner);
        if (AppContext.INSTANCE.isModeEnabled("develop")) {
            tabbedPane.addTab("Entwicklereinstellungen",developerPanel);
        }
		tabbedPane.setOpaque(false);

        getContentPane().add(tabbedPane,BorderLayout.CENTER);
        
	}

	/**
	 * Column counts are set before pack in initialize, so the packed size reflects these widths.
	 */
	private void setFieldWidths() {

		FieldSizes.setColumns(saveDirField, 63);
		FieldSizes.setColumns(pdfViewerCmdField, 63);
		FieldSizes.setColumns(customViewerCmdField, 83);
		FieldSizes.setColumns(proxyHostField, 40);
		FieldSizes.setColumns(proxyPortField, 5);
	}

	/**
	 * Every check box, the course and validation radios, the log combo and the three command and
	 * directory fields write to AppSettings as soon as they change. The proxy and viewer radios
	 * only toggle field state or fill the custom command field.
	 */
	private void addListeners() {
		
		germanCheckBox.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent ev) {
					// prevLang is read before the write, so a real switch, such as from "fr" to
					// "de", sets restartRequired. Re-selecting the current language does not.
					String prevLang = AppSettings.getInstance().getLocale("Locale").getLanguage();
					if (ev.getStateChange() == ItemEvent.SELECTED) {
						AppSettings.getInstance().setObject("Locale",new Locale("de", "CH"));
					}

					if (!prevLang.equals(AppSettings.getInstance().getLocale("Locale").getLanguage())) {
						restartRequired = true;
					}

					// Refreshing re-syncs both boxes with the stored Locale. Unchecking the German
					// box writes nothing, so the refresh checks it again.
					refreshFromSettings();
				}
			});
		frenchCheckBox.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent ev) {
					String prevLang = AppSettings.getInstance().getLocale("Locale").getLanguage();

					if (ev.getStateChange() == ItemEvent.SELECTED) {
						AppSettings.getInstance().setObject("Locale",new Locale("fr", "CH"));
					}

					// Same rule as the German box, with fr_CH stored on selection.
					if (!prevLang.equals(AppSettings.getInstance().getLocale("Locale").getLanguage())) {
						restartRequired = true;
					}

					refreshFromSettings();
				}
			});
		// Each of these check box listeners stores the box state as a Boolean under its key, on
		// selection and on deselection.
		showStartGuidelinesCheckBox.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent ev) {
					if (ev.getStateChange() == ItemEvent.SELECTED) {
						AppSettings.getInstance().setObject(ConfigKey.SHOW_START_GUIDELINES,new Boolean(true));
					}
					else {
						AppSettings.getInstance().setObject(ConfigKey.SHOW_START_GUIDELINES,new Boolean(false));
					}
				}
			});
		showPrintGuidelinesCheckBox.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent ev) {
					if (ev.getStateChange() == ItemEvent.SELECTED) {
						AppSettings.getInstance().setObject(ConfigKey.SHOW_PRINT_GUIDELINES,new Boolean(true));
					}
					else {
						AppSettings.getInstance().setObject(ConfigKey.SHOW_PRINT_GUIDELINES,new Boolean(false));
					}
				}
			});
		useExternalViewerCheckBox.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent ev) {
					if (ev.getStateChange() == ItemEvent.SELECTED) {
						AppSettings.getInstance().setObject("pdf.viewer.useexternal",new Boolean(true));
					}
					else {
						AppSettings.getInstance().setObject("pdf.viewer.useexternal",new Boolean(false));
					}
				}
			});
		savePdfCheckBox.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent ev) {
					if (ev.getStateChange() == ItemEvent.SELECTED) {
						AppSettings.getInstance().setObject(ConfigKey.SAVE_PDF,new Boolean(true));
					}
					else {
						AppSettings.getInstance().setObject(ConfigKey.SAVE_PDF,new Boolean(false));
					}
				}
			});
		autoUpdateCheckBox.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent ev) {
					if (ev.getStateChange() == ItemEvent.SELECTED) {
					
	                    AppSettings.getInstance().setObject("update.auto.enabled",Boolean.valueOf(true));					
					}
					else {
	                    AppSettings.getInstance().setObject("update.auto.enabled",Boolean.valueOf(false));					
					}
				}
			});
		changeSaveDirButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ev) {
					// Opens at the stored save directory and accepts only directories. An approved
					// path goes into saveDirField, and that field's document listener stores it.
					FileChooser fc = new FileChooser(AppSettings.getInstance().getString("_SaveDir"));
					fc.setFileSelectionMode(FileChooser.DIRECTORIES_ONLY);
					int returnVal = fc.showOpenDialog(owner);
					if(returnVal == FileChooser.APPROVE_OPTION)
						{
							String name = fc.getSelectedFile().getPath();
							saveDirField.setText(name);						
						}
				}
			});
		
		saveDirField.getDocument().addDocumentListener(new DocumentListener() {
				
				@Override
				public void changedUpdate(final DocumentEvent e) {
					try {
                        // Swing setText replaces text as a remove followed by an insert. The key
                        // may briefly hold an empty string, but it ends with the full text.
                        AppSettings.getInstance().setString("_SaveDir",e.getDocument().getText(0,e.getDocument().getLength()));
                    }
					catch(BadLocationException ble) {
                    }
                }
				@Override
				public void insertUpdate(final DocumentEvent e) {
					try {
                        AppSettings.getInstance().setString("_SaveDir",e.getDocument().getText(0,e.getDocument().getLength()));
                    }
					catch(BadLocationException ble) {
                    }
                }
				@Override
				public void removeUpdate(final DocumentEvent e) {
					try {
                        AppSettings.getInstance().setString("_SaveDir",e.getDocument().getText(0,e.getDocument().getLength()));
                    }
					catch(BadLocationException ble) {
                    }
                }
			});

		browsePdfViewerButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ev) {
					FileChooser fc = new FileChooser("");
					// On macOS the chooser starts in /Applications and the bare path is stored.
					// Elsewhere the path is quoted and " %1" appended, so C:\Tools\v.exe becomes
					// "C:\Tools\v.exe" %1.
					if( ch.talterio.jfw.AppContext.isMac() ) {
						fc.setCurrentDirectory(new File("/Applications"));
					}
					fc.setFileSelectionMode(FileChooser.FILES_ONLY);
					int returnVal = fc.showOpenDialog(owner);
					if(returnVal == FileChooser.APPROVE_OPTION)
						{
							String name = fc.getSelectedFile().getPath();
							if( ch.talterio.jfw.AppContext.isMac() ) {
								pdfViewerCmdField.setText(name);
							} else {
								pdfViewerCmdField.setText("\""+name+"\" %1");
							}
						}
				}
			});
        
		pdfViewerCmdField.getDocument().addDocumentListener(new DocumentListener() {
				
				@Override
				public void changedUpdate(final DocumentEvent e) {
					try {
                        // This field and customViewerCmdField write the same "pdf.viewer.cmd" key,
                        // and whichever changes last wins. refreshFromSettings sets
                        // customViewerCmdField last.
                        AppSettings.getInstance().setString("pdf.viewer.cmd",e.getDocument().getText(0,e.getDocument().getLength()));
                    }
					catch(BadLocationException ble) {
                    }
                }
				@Override
				public void insertUpdate(final DocumentEvent e) {
					try {
                        AppSettings.getInstance().setString("pdf.viewer.cmd",e.getDocument().getText(0,e.getDocument().getLength()));
                    }
					catch(BadLocationException ble) {
                    }
                }
				@Override
				public void removeUpdate(final DocumentEvent e) {
					try {
                        AppSettings.getInstance().setString("pdf.viewer.cmd",e.getDocument().getText(0,e.getDocument().getLength()));
                    }
					catch(BadLocationException ble) {
                    }
                }
			});
		adobeReaderRadio.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent ev) {
					if (ev.getStateChange() == ItemEvent.SELECTED) {
						// The custom field is locked and filled with the command a fresh
						// PdfViewerConfig reports after selectAcrobatViewer. That setText reaches
						// "pdf.viewer.cmd" through the custom field's listener.
						customViewerCmdField.setEnabled(false);
						ch.talterio.jastine.pub.PdfViewerConfig vs = new ch.talterio.jastine.pub.PdfViewerConfig();
						vs.selectAcrobatViewer();
						customViewerCmdField.setText(vs.getViewerCommand());
					}
				}
			});

		previewRadio.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent ev) {
					if (ev.getStateChange() == ItemEvent.SELECTED) {
						// Same as the first viewer radio, but after selectPreviewViewer.
						customViewerCmdField.setEnabled(false);
						ch.talterio.jastine.pub.PdfViewerConfig vs = new ch.talterio.jastine.pub.PdfViewerConfig();
						vs.selectPreviewViewer();
						customViewerCmdField.setText(vs.getViewerCommand());
					}
				}
			});

		customViewerRadio.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent ev) {
					if (ev.getStateChange() == ItemEvent.SELECTED) {
						// Selecting custom clears the field. "pdf.viewer.cmd" is then empty until
						// the user types or browses.
						customViewerCmdField.setEnabled(true);
						customViewerCmdField.setText("");
					}
				}
			});

		customViewerCmdField.getDocument().addDocumentListener(new DocumentListener() {
				
				@Override
				public void changedUpdate(final DocumentEvent e) {
					try {
                        AppSettings.getInstance().setString("pdf.viewer.cmd",e.getDocument().getText(0,e.getDocument().getLength()));
                    }
					catch(BadLocationException ble) {
                    }
                }
				@Override
				public void insertUpdate(final DocumentEvent e) {
					try {
                        AppSettings.getInstance().setString("pdf.viewer.cmd",e.getDocument().getText(0,e.getDocument().getLength()));
                    }
					catch(BadLocationException ble) {
                    }
                }
				@Override
				public void removeUpdate(final DocumentEvent e) {
					try {
                        AppSettings.getInstance().setString("pdf.viewer.cmd",e.getDocument().getText(0,e.getDocument().getLength()));
                    }
					catch(BadLocationException ble) {
                    }
                }
			});

		browseCustomViewerButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ev) {
					FileChooser fc = new FileChooser("");
					// Always starts in /Applications and stores the bare path without quoting,
					// unlike the non-macOS browse button.
					fc.setCurrentDirectory(new File("/Applications"));
					fc.setFileSelectionMode(FileChooser.FILES_ONLY);
					int returnVal = fc.showOpenDialog(owner);
					if(returnVal == FileChooser.APPROVE_OPTION)
						{
							String name = fc.getSelectedFile().getPath();
							customViewerCmdField.setText(name);
						}
				}
			});
        
		resetDefaultsButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ev) {
					// The restart notice comes first, so a pending language change is reported
					// before the reset. The resets write the settings directly,
					// refreshFromSettings then pushes the defaults into the controls, and nothing
					// is saved until apply.
					showRestartNotice();
					//Reset settings to defaults, then reload the fields.
					AppSettings.getInstance().resetGroup(ConfigKey.RESET_KEYS);
					// The root logger key is not part of RESET_KEYS, so it is reset separately
					// here.
					AppSettings.getInstance().resetToDefault(ROOT_LOGGER_KEY);
					GlobalSettings.getInstance().resetGroup(ConfigKey.GLOBAL_RESET_KEYS);
					AppSettings.getInstance().removeKey("update.checkonstartup.nevershowagainanswer");
					AppSettings.getInstance().removeKey("update.firewallconfig.nevershowagainanswer");
					refreshFromSettings();
					
				}
			});        

		/* Proxy listener */
		
		proxyAutoRadio.addItemListener(new ItemListener() {
				// Only manual mode enables the host and port fields. Automatic and none disable
				// them but keep their text.
				@Override
				public void itemStateChanged(ItemEvent ev) {
					if (ev.getStateChange() == ItemEvent.SELECTED) {
				       proxyHostField.setEnabled(false);
					   proxyPortField.setEnabled(false);
					}
				}
			});

		proxyNoneRadio.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent ev) {
					if (ev.getStateChange() == ItemEvent.SELECTED) {
				       proxyHostField.setEnabled(false);
					   proxyPortField.setEnabled(false);
					}
				}
			});

		proxyManualRadio.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent ev) {
					if (ev.getStateChange() == ItemEvent.SELECTED) {
				       proxyHostField.setEnabled(true);
					   proxyPortField.setEnabled(true);
					}
				}
			});

		onlineRadio.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent ev) {
					if (ev.getStateChange() == ItemEvent.SELECTED) {
						AppSettings.getInstance().setString("valor.eWertschriften.enabled", "true");
					}
				}
			});
		
		offlineRadio.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent ev) {
					if (ev.getStateChange() == ItemEvent.SELECTED) {
						AppSettings.getInstance().setString("valor.eWertschriften.enabled", "false");
					}
				}
			});
		
		validationBottomRadio.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent ev) {
					if (ev.getStateChange() == ItemEvent.SELECTED) {
						AppSettings.getInstance().setString("validationpanel.position", "south");
					}
				}
			});

		validationRightRadio.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent ev) {
					if (ev.getStateChange() == ItemEvent.SELECTED) {
						AppSettings.getInstance().setString("validationpanel.position", "east");
					}
				}
			});

		logLevelCombo.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent ev) {
				loadLogSettings();
				// loadLogSettings runs first to get the current appender suffix. Choosing "info"
				// with ", stdout" builds "info, stdout". If that equals the default property
				// ignoring case, the key is reset to its default; choosing "debug" instead stores
				// "debug, stdout".
				if ((logLevelCombo.getSelectedItem().toString() + logAppender).equalsIgnoreCase(AppContext.INSTANCE.getDefaultProperties().getProperty(ROOT_LOGGER_KEY))) {
					AppSettings.getInstance().resetToDefault(ROOT_LOGGER_KEY);	
				}
				else {
					AppSettings.getInstance().setString(ROOT_LOGGER_KEY, logLevelCombo.getSelectedItem().toString() + logAppender);	
				}	
			}
		});

		openLogFolderButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ev) {
				Object editor = null;
				try {
					// Opens the log directory in the platform file browser. An unsupported desktop
					// or an IOException shows the same error message.
					if (Desktop.isDesktopSupported()) {
					    Desktop.getDesktop().open(AppEnvironment.getInstance().getLogDirectory());
					}
					else {
						MessageDialogs.showError(OptionsDialog.this, AppContext.INSTANCE.getAppName(), "_DlgOprionenSpeicherortOeffnenMsg");					
					}
				}
				catch (IOException exc) {
					MessageDialogs.showError(OptionsDialog.this, AppContext.INSTANCE.getAppName(), "_DlgOprionenSpeicherortOeffnenMsg");
				}
			}
		});		
	}
        
	/**
	 * Pushes every setting into its control. Because the listeners are attached, most of these
	 * assignments write the same value straight back to AppSettings.
	 */
	private void refreshFromSettings() {

        colorPanel.refresh();
		
		germanCheckBox.setSelected(AppSettings.getInstance().getLocale("Locale").getLanguage().equals(Locale.GERMAN.getLanguage()));
		frenchCheckBox.setSelected(AppSettings.getInstance().getLocale("Locale").getLanguage().equals(Locale.FRENCH.getLanguage()));

		// The field stays disabled, so the save directory changes only through the chooser.
		saveDirField.setEnabled(false);
		saveDirField.setText(AppSettings.getInstance().getString("_SaveDir"));
		File file = null;
		// The current path is the parent directory of the open record's file.
		// /data/returns/case.xml shows /data/returns; with no record or file, the save directory
		// is shown instead.
		if (Start.getInstance().getRecord() != null)
		{
			file = Start.getInstance().getRecord().getFile();
		}
		String curPath = null;
		{
			if (file != null)
			{
				curPath = file.getAbsolutePath();
				if (curPath != null)
				{
					curPath = (new File(curPath)).getParentFile().getPath();
				}
			}
			if(curPath == null)
			{
				curPath = saveDirField.getText();
			}
		}
		currentPathValue.setText(curPath);

		showStartGuidelinesCheckBox.setSelected(AppSettings.getInstance().getBoolean(ConfigKey.SHOW_START_GUIDELINES));
		showPrintGuidelinesCheckBox.setSelected(AppSettings.getInstance().getBoolean(ConfigKey.SHOW_PRINT_GUIDELINES));

		pdfViewerCmdField.setText(AppSettings.getInstance().getString("pdf.viewer.cmd"));
		useExternalViewerCheckBox.setSelected(AppSettings.getInstance().getBoolean("pdf.viewer.useexternal"));
		savePdfCheckBox.setSelected(AppSettings.getInstance().getBoolean(ConfigKey.SAVE_PDF));
	    autoUpdateCheckBox.setSelected(AppSettings.getInstance().getBoolean("update.auto.enabled"));
		// "man" selects manual and "no_proxy" selects none. Any other value, including a missing
		// one, selects automatic.
		if("man".equals(AppSettings.getInstance().getString("updaterproxymode"))) {
			proxyManualRadio.select(true);
		} else if("no_proxy".equals(AppSettings.getInstance().getString("updaterproxymode"))) {
			proxyNoneRadio.select(true);
		} else {
			proxyAutoRadio.select(true);
		}
		proxyHostField.setText(AppSettings.getInstance().getString("updaterproxyserver"));
		proxyPortField.setText(AppSettings.getInstance().getString("updaterproxyport"));
		
		if("true".equals(AppSettings.getInstance().getString("valor.eWertschriften.enabled"))) {
			onlineRadio.select(true);
		} else {
			offlineRadio.select(true);
		}

		if (AppSettings.getInstance().getString("validationpanel.position").equals("east")) {
			validationRightRadio.select(true);
		}
		else {
			validationBottomRadio.select(true);
		}
		
		// A fresh PdfViewerConfig is asked to configure a viewer when its file does not exist.
		// Each detected-viewer radio is enabled only when that viewer is reported installed.
		ch.talterio.jastine.pub.PdfViewerConfig vs = new ch.talterio.jastine.pub.PdfViewerConfig();
		if(vs.viewerFileExists() == false) {
			vs.ensureViewerConfigured();
		}
		
		if (vs.hasAcrobatInstalled()) {
			adobeReaderRadio.setEnabled(true);
		}
		else {
			adobeReaderRadio.setEnabled(false);
		}
		
		if (vs.hasPreviewInstalled()) {
			previewRadio.setEnabled(true);
		}
		else {
			previewRadio.setEnabled(false);
		}
		
		// The first viewer takes priority over the second. The last branch matches exactly when
		// neither is selected and unlocks the custom field.
		if (vs.isAcrobatSelected()) {
			adobeReaderRadio.setSelected(true);
			customViewerCmdField.setEnabled(false);
		}
		else if (vs.isPreviewSelected()) {
			previewRadio.setSelected(true);
			customViewerCmdField.setEnabled(false);
		}
		else if ((vs.isAcrobatSelected() == false) && (vs.isPreviewSelected() == false)) {
			customViewerRadio.setSelected(true);
			customViewerCmdField.setEnabled(true);
		}
		
		// The command is always shown in the custom field, and its listener writes it to
		// "pdf.viewer.cmd". That overrides the value loaded into pdfViewerCmdField above.
		customViewerCmdField.setText(vs.getViewerCommand());

		// Log config
		loadLogSettings();
		logLevelCombo.setSelectedItem(logLevel);		
	}
	
	/**
	 * Restores the snapshots taken at the end of initialize. This discards every immediate write,
	 * including a reset to defaults.
	 */
	@Override
	public boolean onCancel() {
		//restore prefs
        AppSettings.getInstance().restore();
        GlobalSettings.getInstance().restore();
		return true;
	}
	
	/**
	 * Each check can stop the apply with false before anything is saved: developer URL, then the
	 * custom command text, then the proxy. Only when all pass does it show the restart notice,
	 * save both stores, reconfigure log4j and refresh the main window.
	 */
	public boolean onApply() {
		if(!developerPanel.saveUpdateUrl()) {
			return false;
		}
		//check custom reader
		if(ch.talterio.jastine.pub.PdfViewerConfig.checkViewerCommand(customViewerCmdField.getText())==false) {
			return false;
		}
		if (!validateProxySettings()) return false;
		
		showRestartNotice();
		
		AppSettings.getInstance().save();
		 GlobalSettings.getInstance().save();
		// log4j is reconfigured from the environment's log configuration after saving, so a newly
		// chosen root level takes effect in the running program.
		PropertyConfigurator.configure(AppEnvironment.getInstance().getLogConfiguration());
		logger.info("Log level was changed to " + logLevel);
		Start.getInstance().getWindow().updateLayout();
		// Creates the save directory with any missing parents. Any exception is ignored, and the
		// apply still returns true.
		try {
			(new File(saveDirField.getText())).mkdirs();
		}
		catch (Exception e) {
		}
		return true;
	}
	
	/**
	 * OK runs exactly the same validation and saving as Apply.
	 */
	@Override
	public boolean onOk() {
		return onApply();
	}
	
    /**
     * The guide language follows the running environment locale, not the Locale setting edited
     * here: French picks the French guide, anything else the German one. The selected tab index
     * then picks the topic: 1 for colors, 2 for the developer guide, anything else for the general
     * topics.
     */
    public boolean onHelp()
    { 
        String[] guide = null;
        String guide_file = null;
        // Get guide file for current locale
        Locale loc = AppEnvironment.getInstance().getLocale();
        if (loc.getLanguage().equals(Locale.FRENCH.getLanguage())) {
            guide_file = "Anleitungf.pdf";
        } else {
            guide_file = "Anleitungd.pdf";
        }
        switch (tabbedPane.getSelectedIndex()) {
                
            case 1:
                HelpTopicList colorTopics = new HelpTopicList("hilfeFarbe");
                colorTopics.add("hilfeFarbe");
                Start.getInstance().showGuide(ch.talterio.jfw.AppContext.INSTANCE.getResourceLoader().getResource(guide_file),colorTopics);
                break;
            case 2:
                HelpTopicList developerTopics = new HelpTopicList("hilfeEntwickler");
                developerTopics.add("hilfeEntwickler");
                Start.getInstance().showGuide(ch.talterio.jfw.AppContext.INSTANCE.getResourceLoader().getResource(
                    "Anleitung_Entwicklereinstellungen.pdf"),developerTopics);
                break;
                // first tab, "_OptionenWeitere":
            default:
                HelpTopicList generalTopics = new HelpTopicList("hilfeWeitere");
                generalTopics.add("hilfeWeitere");
                Start.getInstance().showGuide(ch.talterio.jfw.AppContext.INSTANCE.getResourceLoader().getResource(guide_file),generalTopics);
                break;
        }
        return true;
    }        
    
	/**
	 * Shows the notice at most once per pending change, because the flag is cleared right after
	 * showing it. It is called from the reset button and from onApply.
	 */
	private void showRestartNotice() {
		if (restartRequired) {

			MessageDialogs.showInfo(this,ch.talterio.jfw.AppContext.INSTANCE.getAppName(),"_ApplikationsNeuStart");

			restartRequired = false;
		}
	}

	/**
	 * Automatic and none just store the mode and succeed without touching host or port. Manual
	 * mode validates and tests the connection only when something differs from the stored mode,
	 * host or port; otherwise it returns true at once.
	 */
	private boolean validateProxySettings() {

			String hostValue = proxyHostField.getText();
			String portValue = proxyPortField.getText();
			int port = 0;

			String oldHostValue = AppSettings.getInstance().getString("updaterproxyserver");
			String oldPortValue = AppSettings.getInstance().getString("updaterproxyport");
			String oldModeValue = AppSettings.getInstance().getString("updaterproxymode");

			if(proxyAutoRadio.isSelected()) {
				AppSettings.getInstance().setString("updaterproxymode","auto");
				return true;
			} 
			if(proxyNoneRadio.isSelected()) {
				AppSettings.getInstance().setString("updaterproxymode","no_proxy");
				return true;
			} 

			// proxy.mode = man, now check for changes
			boolean hasChanged = false;
			// Only the first matching branch matters. Switching into manual mode, a host that
			// differs, or a port that differs from the stored value each count as a change.
			if(proxyManualRadio.isSelected() && !"man".equals(oldModeValue)) {
				hasChanged = true;
			} else if(hostValue == null && oldHostValue != null || hostValue != null && oldHostValue == null) {
				hasChanged = true;
			} else if((hostValue != null || oldHostValue != null) && !hostValue.equals(oldHostValue)) {
				hasChanged = true;
		    } else if(portValue == null && oldPortValue != null || portValue != null && oldPortValue == null) {
				hasChanged = true;
			} else if((portValue != null || oldPortValue != null) && !portValue.equals(oldPortValue)) {
				hasChanged = true;
			}
			if(hasChanged) {
				boolean proxyParamValid = true;
				// Both fields must pass Utilities.hasText, and the trimmed port must parse as an
				// int. A host of " gw " against a stored "gw" counts as changed and is stored as
				// "gw".
				if(!ch.talterio.jfw.tools.Utilities.hasText(hostValue) || !ch.talterio.jfw.tools.Utilities.hasText(portValue)) {
					proxyParamValid = false;
				} else {
                    hostValue = hostValue.trim();
					portValue = portValue.trim();
					try {
						port = Integer.valueOf(portValue);
					} catch ( NumberFormatException e) {
						proxyParamValid = false;
					}
				}
				if(!proxyParamValid) {

					MessageDialogs.showInfo(OptionsDialog.this, AppContext.INSTANCE.getAppName(), "_DlgOptionenProxyHinweisMsg");
					return false;
				}
				// The busy state is set before the blocking reachability check, with a timeout
				// argument of 10000. It is cleared on both the failure and the success path.
				ch.talterio.jfw.tools.Utilities.setBusy(OptionsDialog.this,true);

				if(!ch.talterio.jfw.tools.Utilities.isReachable(hostValue, port, 10000)) {
					ch.talterio.jfw.tools.Utilities.setBusy(OptionsDialog.this,false);
					MessageDialogs.showError(OptionsDialog.this, AppContext.INSTANCE.getAppName(), "_DlgOptionenProxyKeineVerbindung");
					return false;
				}
				ch.talterio.jfw.tools.Utilities.setBusy(OptionsDialog.this,false);
				// Mode, trimmed host and port are stored only after the connection check succeeds.
				// A failed apply leaves the previous proxy values in place.
				AppSettings.getInstance().setString("updaterproxymode","man");
				AppSettings.getInstance().setString("updaterproxyserver",hostValue);
				AppSettings.getInstance().setString("updaterproxyport",portValue);
			} 
			return true;
	}
    // GUI Components
    // working directory
    private TextLabel currentPathLabel = new TextLabel("_PfadAktuell");
    private TextLabel currentPathValue = new TextLabel();
    private TextLabel defaultPathLabel = new TextLabel("_PfadDefault");
    /**
     * Like every field declared here, it is initialized before the constructor body runs
     * initialize, so layout and listeners find it non-null.
     */
    private TextField saveDirField = new TextField();
    private PushButton changeSaveDirButton = new PushButton("_aendern");

    //language components
    private CheckBox germanCheckBox = new CheckBox("_Deutsch",languageGroup);
    private CheckBox frenchCheckBox = new CheckBox("_Franz",languageGroup);

    // pdf viewer components
    private TextField pdfViewerCmdField = new TextField();
    private PushButton browsePdfViewerButton = new PushButton("_suchen");
	private RadioButton adobeReaderRadio = new RadioButton("Adobe Reader");
	private RadioButton previewRadio = new RadioButton("Preview");
	/**
	 * Has an empty caption. The custom command field and browse button beside it stand in for a
	 * label.
	 */
	private RadioButton customViewerRadio = new RadioButton("");
	private ButtonGroup viewerGroup = new ButtonGroup();
	private TextField customViewerCmdField = new TextField();
	private PushButton browseCustomViewerButton = new PushButton("_suchen");
    /**
     * Mirrors "pdf.viewer.useexternal" as a Boolean. It appears only in the non-macOS viewer
     * panel.
     */
    private CheckBox useExternalViewerCheckBox = new CheckBox("_BenutzeExternerPDFReader");

    // guideline dialog components
    private CheckBox showStartGuidelinesCheckBox = new CheckBox("_ShowStartRichtlinienDialog");
    private CheckBox showPrintGuidelinesCheckBox = new CheckBox("_ShowDruckenRichtlinienDialog");

    // button components
    private PushButton resetDefaultsButton = new PushButton("_AufDefaultSetzen");

    // log components
    private TitledPanel logPanel = new TitledPanel("_ProgrammLog");
	private BasePanel logFields = new BasePanel();
    private TextLabel logLevelLabel = new TextLabel("_LogLevel");
	/**
	 * The combo's items are the level values that refreshFromSettings can select from the stored
	 * root logger value.
	 */
	private ComboBox logLevelCombo = new ComboBox(new String[] {"error", "warn", "info", "debug", "trace"});
	/**
	 * Opens AppEnvironment's log directory through java.awt.Desktop.
	 */
	private PushButton openLogFolderButton = new PushButton("_SpeicherortOeffnen");
}
