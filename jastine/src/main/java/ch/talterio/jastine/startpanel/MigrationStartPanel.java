/*
 * Builds a fixed-size white start screen on a three-column grid. The header row holds an icon, two
 * strings taken from the model and a hidden update notice. The first two columns hold one or two
 * RecentFilesPanel lists, and the third holds a side panel with a language combobox, a center
 * panel and an exit button. Each sub-panel is built lazily by its getter and cached in a field, so
 * the calls made from initLayout create them once. Language choice, exit and list activity go to
 * the LocaleSwitchable controller, and refresh() reloads the lists and shows the update notice
 * when the localization properties carry the update key.
 */
package ch.talterio.jastine.startpanel;

import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.Localization;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.gui.BalloonManager;
import ch.talterio.jfw.gui.ContainerPanel;
import ch.talterio.jfw.gui.JfwButton;
import ch.talterio.jfw.widgets.JfwComboBox;
import ch.talterio.jfw.widgets.JfwTextField;
import ch.talterio.jfw.gui.UrlOpener;
import ch.talterio.jfw.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

/**
 * A StartPanel shows a list of recently loaded documents and offers options for
 * the next action to take.
 */
@SuppressWarnings("serial")
public class MigrationStartPanel extends ContainerPanel {


    /**
     * Logger, der fuer diese Klasse verwendet wird.
     */
    static final Logger logger = Logger.getLogger(MigrationStartPanel.class.getName());


    /**
     * Fixed preferred size applied in initLayout; the three 234-pixel grid columns add up to 702
     * of the 740 pixels, and the rest goes to insets and border.
     */
    private static final int WIDTH = 740; 
    private static final int HEIGHT = 535; 

    /**
     * Panel showing the mainframe icon, the console title and an icon with tooltip if a new jfw year version is available.
     */
    private ContainerPanel headerPanel;

    /**
     * Holds the update button in the header; it is created hidden in getHeaderPanel and only
     * refresh() toggles its visibility.
     */
    private ContainerPanel updateNoticePane;

    /**
     * panel for language combobox
     */
    private ContainerPanel languagePanel;

    /**
     * panel for recent files
     */
    private RecentFilesPanel recentFilesPanel;

    /**
     * panel for other files
     */
    private RecentFilesPanel otherFilesPanel;


    /**
     * Right side panel.
     */
    private ContainerPanel sidePanel;

    /**
     * The home icon for this start panel.
     */
    private ImageIcon homeIcon;


    /**
     * Built once in getUpdateButton and shared by the header notice, by showUpdatePopup as the
     * balloon's anchor, and by focusUpdateNotice.
     */
    private JfwButton updateButton;

    /**
     * Supplied by the constructor; when that argument is null, getCenterPanel creates a darker
     * default instead.
     */
    private ContainerPanel centerPanel;


    /**
     * The model which defines this start panel instance.
     */
    private StartPanelSection model;

    /**
     * The controller for the start panel instance.
     */
    private LocaleSwitchable controller;


    /**
     * listener for changed selection
     */
    private ItemListener languageListener = new ItemListener() {
        // Only SELECTED events are forwarded, because changing a combobox selection also fires a
        // DESELECTED event for the previous item.
        public void itemStateChanged(ItemEvent itemEvent) {
            if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                JfwComboBox cb = (JfwComboBox)itemEvent.getSource();
                // The uppercased display name is passed as it is; the controller resolves it
                // through the name-to-locale map handed over in getLanguagePanel.
                controller.changeLocale((String) cb.getSelectedItem());
            }
        }
    };


    /**
     * The fields must be set before initLayout, because the getters it calls read model and
     * controller, and getCenterPanel keeps cp when it is not null.
     */
    public MigrationStartPanel(StartPanelSection m, LocaleSwitchable c, ContainerPanel cp) {
        controller = c;
        model = m;
        centerPanel = cp;
        initLayout();
    }



    /**
     * Build up the ui.
     */
    private void initLayout() {
        GridBagLayout gbl = new GridBagLayout();
        // Minimum widths for the three columns: the header spans all three, the list panels take
        // columns 0 and 1, and the side panel takes column 2.
        gbl.columnWidths = new int[] {234, 234, 234};
        setLayout(gbl);

        // The size is also set directly, so the panel has these dimensions even before any parent
        // layout sizes it.
        setPreferredSize(new Dimension(WIDTH, HEIGHT)); //set preferred size !
        setSize(getPreferredSize());

        this.setBackground(Color.white);
        this.setBorder(BorderFactory.createRaisedBevelBorder());

        GridBagConstraints grid = new GridBagConstraints();

        // Head panel
        grid.anchor = GridBagConstraints.WEST;

        // One constraints object is reused for every add; GridBagLayout copies it on each add, so
        // later changes do not affect components already added.
        grid.weightx = 1;
        grid.fill = GridBagConstraints.BOTH;
        grid.gridheight = 1;
        grid.gridwidth = 3;
        grid.gridx = 0;
        grid.gridy = 0;
        grid.insets = new Insets(10, 10, 0, 10);
        // With weighty 0 the header keeps its preferred height, and extra vertical space goes to
        // the rows added later with weighty 1.
        grid.weighty = 0;
        this.add(getHeaderPanel(), grid);


        // Top left (recent), but not 'Other Files' (sec) panel
        grid.gridheight = 2;
        // The recent-files list covers rows 1 and 2 in columns 0 and 1; the weighty of 1 set here
        // stays in force for the second list and the side panel.
        grid.gridwidth = 2;
        grid.gridx = 0;
        grid.gridy = 1;
        grid.insets = new Insets(5, 10, 0, 0);
        grid.weighty = 1;

        this.add(getRecentFilesPanel(), grid);

        grid.gridheight = 2;
        grid.gridwidth = 2;
        grid.gridx = 0;
        grid.gridy = 3;
        grid.insets = new Insets(5, 10, 10, 0);
        // Only with the fixed-filter flag does the second list appear in rows 3 and 4; otherwise
        // an empty label fills those cells, so the four-row span of the side panel still has rows
        // to align with.
        if (model.isFixedFilter()) {
          this.add(getOtherFilesPanel(), grid);
        } else {
          this.add(new JLabel(), grid);
        }

        //Side panel
        grid.gridheight = 4;
        // The side panel covers rows 1 to 4 in the last column, and weightx 0.75, against 1 for
        // the left cells, gives it a smaller claim on extra width.
        grid.gridwidth = 1;
        grid.gridx = 2;
        grid.gridy = 1;
        grid.weightx = 0.75;
        grid.insets = new Insets(5, 30, 10, 10);

        this.add(getSidePanel(), grid);

        setVisible(true);
    }


    private ContainerPanel getHeaderPanel() {
      // Built only once; the title label shows the model's directory in bold 20 point and the gray
      // label shows its base directory.
      if (headerPanel == null) {
        headerPanel = new ContainerPanel();
        FlowLayout fl = new FlowLayout(FlowLayout.LEFT);
        fl.setAlignOnBaseline(true);
        headerPanel.setLayout(fl);
        headerPanel.setBackground(getBackground());
        // add + anordnen komponenten
        JLabel iconLabel = new JLabel(getHomeIcon());
        iconLabel.setBorder(BorderFactory.createEmptyBorder(11, 10, 11, 10));
        JLabel titleLabel = new JLabel(model.getDirectory());
        Font fntKurz = titleLabel.getFont().deriveFont(Font.BOLD, 20);
        titleLabel.setFont(fntKurz);
    
        JLabel versionLabel = new JLabel(model.getBaseDirectory());
        versionLabel.setForeground(Color.LIGHT_GRAY);
    
        headerPanel.add(iconLabel);
        headerPanel.add(Box.createHorizontalStrut(10));
        headerPanel.add(titleLabel);
        headerPanel.add(Box.createHorizontalStrut(10));
        headerPanel.add(versionLabel);
        headerPanel.add(Box.createHorizontalStrut(10));
    
        // zeige Update Notice
        getUpdateNotice().add(getUpdateButton());
        // getUpdateNotice copies headerPanel's background, so its first call just above must come
        // after headerPanel is assigned; the notice starts hidden until refresh() finds the update
        // key.
        getUpdateNotice().setVisible(false);
        
        headerPanel.add(getUpdateNotice());

      }
      return headerPanel;
    }


    private ContainerPanel getLanguagePanel() {
        if (languagePanel == null) {
            // The panel is always created with a height of 30, even when the combobox is left out,
            // so the NORTH slot of the side panel keeps the same height.
            languagePanel = new ContainerPanel(new FlowLayout(FlowLayout.RIGHT));
            languagePanel.setBackground(getBackground());
            languagePanel.setPreferredSize(new Dimension((int) languagePanel.getPreferredSize().getWidth(), 30));

            Locale[] availableLocales = JfwApplication.thisApp.getSupportedLocales();

            // only show combobox if more than one supported language
            if (availableLocales.length > 1) {
                // Each name is the locale's language in that language, uppercased; the map leads
                // from these names back to locales, and when two locales share a name the map
                // keeps the last one while the vector lists the name twice.
                Vector<String> v = new Vector<String>();
                // multiple map holding locale information for each localename
                HashMap<String, Locale> m = new HashMap<String, Locale>();
                String l = null;

                for (Locale locale : availableLocales) {
                    String name = locale.getDisplayLanguage(locale).toUpperCase();
                    v.add(name);
                    m.put(name, locale);
                    // Marks the name of the configured locale; l stays null when no supported
                    // locale equals the setting.
                    if (Settings.getInstance().getLocale().equals(locale)) {
                      l = name;
                    }
                }

                JfwComboBox languageCombobox = new JfwComboBox(v);
                languageCombobox.setStyled(true);
                // Colours are forced to black on white only when the editor component is a
                // JfwTextField.
                if (languageCombobox.getEditor().getEditorComponent() instanceof JfwTextField)
                {
                  languageCombobox.getEditor().getEditorComponent().setBackground(Color.WHITE);
                  languageCombobox.getEditor().getEditorComponent().setForeground(Color.BLACK);
                }
                // abspeichern multiple map to controller to retrieve locale
                controller.setLocales(m);
                // The selection is set before the listener is added below, so preselecting the
                // current language does not call changeLocale.
                languageCombobox.setSelectedItem(l);
                languageCombobox.setFont(languageCombobox.getFont().deriveFont(14f));
                languageCombobox.addItemListener(languageListener);
                languagePanel.add(languageCombobox);
              
            }
        }
        return languagePanel;
    }

    private RecentFilesPanel getRecentFilesPanel() {
        if (recentFilesPanel == null) {
            // Built from the model's declaration entry; getOtherFilesPanel builds the second list
            // from the migration entry, and both forward to the same controller.
            recentFilesPanel = new RecentFilesPanel(model.getDeclarationEntry(), controller);
        }
        return recentFilesPanel;
    }

    private RecentFilesPanel getOtherFilesPanel() {
        if (otherFilesPanel == null) {
            otherFilesPanel = new RecentFilesPanel(model.getMigrationEntry(), controller);
        }
        return otherFilesPanel;
    }




    private ContainerPanel getSidePanel() {

      if (sidePanel == null) {

        // Clicking the exit button sends BEENDEN with null arguments to the controller.
        JfwButton exitButton = new JfwButton("_menuItemBeenden");
        exitButton.setPreferredSize(new Dimension(110, 27));
        exitButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            controller.performAction(LocaleSwitchable.StartPanelAction.BEENDEN, null);
          }
        });


        ContainerPanel ausgang0 = new ContainerPanel(new FlowLayout(FlowLayout.RIGHT));
        ausgang0.setBackground(getBackground());
        ausgang0.add(exitButton);

        sidePanel = new ContainerPanel();
        sidePanel.setLayout(new BorderLayout());
        sidePanel.setBackground(getBackground());

        // The language panel sits on top, the center panel takes the remaining space, and the exit
        // button is right-aligned at the bottom.
        sidePanel.add(getLanguagePanel(), BorderLayout.NORTH);
        sidePanel.add(getCenterPanel(), BorderLayout.CENTER);
        sidePanel.add(ausgang0, BorderLayout.SOUTH);

      }
      return sidePanel;
    }


    protected ContainerPanel getCenterPanel(){

      if (centerPanel == null) {
        centerPanel = new ContainerPanel();
        centerPanel.setBackground(getBackground().darker());
      }

      return centerPanel;
    }



    private ImageIcon getHomeIcon() {
      if (homeIcon == null) {
        // When the model title has no text, the bundled "home.png" is used; otherwise the title
        // itself is the resource name for the icon.
        if (!StringUtils.hasText(model.getTitle())) {
          homeIcon = new ImageIcon(ResourceLoader.getInstance().getResource("home.png"));
        } else {
          homeIcon = new ImageIcon(ResourceLoader.getInstance().getResource(model.getTitle()));
        }
      }
      return homeIcon;
    }


    public void refresh() {

      // Each list is refreshed only if it exists; otherFilesPanel stays null without the
      // fixed-filter flag and is then skipped. The update notice is then shown only while the
      // localization properties contain the update key.
      if (model != null && recentFilesPanel != null) {
        recentFilesPanel.refresh();
      }

      if (model != null && otherFilesPanel != null) {
        otherFilesPanel.refresh();
      }

      // Show / hide updater icon:
      if (Localization.getInstance().getProperties().containsKey("isYearUpdateAvailable"))
        getUpdateNotice().setVisible(true);
      else
        getUpdateNotice().setVisible(false);
    }


    private JfwButton getUpdateButton() {

      if (updateButton == null) {
                     
        Icon icon  = null;
        // On Mac a bundled icon is loaded; on other platforms the look-and-feel's information icon
        // is used.
        if (JfwApplication.isMac()) {
          icon = new ImageIcon(ResourceLoader.getInstance().getResource("infoSubsequentMac.png")); 
        } else {
          icon = UIManager.getIcon("OptionPane.informationIcon");
        }
        
        updateButton = new JfwButton(icon);
        updateButton.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        updateButton.setContentAreaFilled(false);
        updateButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        updateButton.addMouseListener(new MouseAdapter() {

          @Override
          public void mouseEntered(MouseEvent e) {

             ((JButton) e.getComponent()).setContentAreaFilled(true);

             // Hovering fills the button and shows the update balloon; leaving clears the fill and
             // calls hideBalloon(0, false).
             showUpdatePopup();

             super.mouseEntered(e);
          }

          @Override
          public void mouseExited(MouseEvent e) {
             ((JButton) e.getComponent()).setContentAreaFilled(false);

             BalloonManager.getInstance().hideBalloon(0, false);

             super.mouseExited(e);
          }
        });
        // A click opens the link chosen for the current locale by getUpdateLink.
        updateButton.addActionListener(new ActionListener() {

          public void actionPerformed(ActionEvent e) {

              UrlOpener.openUrl(getUpdateLink());
          }
        });
      }

      return updateButton;
    }


    private Container getUpdateNotice() {
      // The first call must happen after headerPanel is assigned, since its background is read
      // here; getHeaderPanel makes that first call.
      if (updateNoticePane == null) {
        updateNoticePane = new ContainerPanel();
        updateNoticePane.setBackground(headerPanel.getBackground());
      }
      return updateNoticePane;
    }

    public void focusUpdateNotice() {
      // Nothing happens while the notice is hidden; otherwise the button takes focus and the
      // balloon is shown, as on hover.
      if (getUpdateNotice().isVisible()) {
        getUpdateButton().requestFocus();
        showUpdatePopup();
      }
    }

    private void showUpdatePopup() {

      String text = getUpdateText();

      // The balloon is anchored at the update button and titled by the key
      // "_yearUpdatePopupTitle"; hideBalloon is called right after it with 7000.
      BalloonManager.getInstance().showBalloon(getUpdateButton(), "_yearUpdatePopupTitle", text);

      BalloonManager.getInstance().hideBalloon(7000, false);
    }

    private String getUpdateText() {
      // The key is picked by comparing the current Localization locale with the French and Italian
      // constants, and any other locale falls back to the unsuffixed key; getProperty returns null
      // when the key is absent.
      String key = null;
      
      if (JfwApplication.LOCALE_FR.equals(Localization.getInstance().getLocale())) {
        key = "update.subsequent.text.fr";
      } else if (JfwApplication.LOCALE_IT.equals(Localization.getInstance().getLocale())) {
        key = "update.subsequent.text.it";
      } else {
        key = "update.subsequent.text";
      }
      return Localization.getInstance().getProperties().getProperty(key);
    }


    private String getUpdateLink() {

      // Follows the same locale scheme as getUpdateText, with link keys in place of text keys.
      String link = null;
      if (JfwApplication.LOCALE_FR.equals(Localization.getInstance().getLocale())) {
        link = "update.subsequent.link.fr";
      } else if (JfwApplication.LOCALE_IT.equals(Localization.getInstance().getLocale())) {
        link = "update.subsequent.link.it";
      } else {
        link = "update.subsequent.link";
      }
      return Localization.getInstance().getProperties().getProperty(link);
    }
}
