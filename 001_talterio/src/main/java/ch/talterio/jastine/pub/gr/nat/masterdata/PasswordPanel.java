/*
 * Shows a titled group with a checkbox that protects the return with a password, plus a status
 * label. Selecting the checkbox opens a ChangePasswordDialog and keeps the entered password in
 * memory. save() then writes the flag to the store and sets the hash on the current form, or
 * clears the password when the box is unchecked. When the owner window opens, a background task
 * may show a payment-address message, waits one second, sets listenersReady and shows the password
 * hint. After that, switching to the first tab shows the hint again. The hint appears only when
 * the store flag is 1, the box is checked, the takeover flag is 1 and the current form is active.
 */
package ch.talterio.jastine.pub.gr.nat.masterdata;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.persistence.file.AttachmentHolder;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.pub.gr.nat.resource.StaticElementAccessor;
import ch.talterio.jastine.pub.gr.nat.dialogs.ChangePasswordDialog;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.CheckBox;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.HintPopup;
import javax.swing.JTabbedPane;
import ch.talterio.jfw.gui.TextLabel;
import ch.talterio.jfw.gui.WindowOpenAdapter;
import ch.talterio.jfw.MessageUtil;
import ch.talterio.jfw.Translations;
import ch.talterio.jfw.security.PasswordHash;
import ch.talterio.jfw.task.BackgroundTask;
import ch.talterio.jfw.util.PathUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel that handles password logic
 * 
 */
public class PasswordPanel extends BasePanel {
   private MasterDataDialog owner = null;
   private CheckBox passwordCheckBox = null;
   private TextLabel passwordStatusLabel = null;
   /**
    * Set only by the checkbox listener and read only by save. It stays null until a password has
    * been entered in this session.
    */
   private String password;
   /**
    * False until the background task has finished its one-second wait. Until then the tab listener
    * ignores tab changes.
    */
   private boolean listenersReady = false;
   private StaticElementAccessor dataStore = null;

   public PasswordPanel(MasterDataDialog owner) {
      super();

      this.owner = owner;
      dataStore = new StaticElementAccessor(AppContext.getInstance().getStore());

      buildUi();
      addCheckBoxListener();
   }

   /**
    * Shows the password hint if a password is set, the checkbox is selected and the data has been taken over
    */
   public void showPasswordHint() {
      // Both the stored flag and the current checkbox state are required, so unchecking the box
      // suppresses the hint even if the store still says 1.
      if (dataStore.getIntField("MDT_BPasswort") == 1 && passwordCheckBox.isSelected()) {
         int iUebernommen = dataStore.getIntField("MDT_BUebernommen");
         AttachmentHolder fehlermeldung = Start.getInstance().getCurrentForm();

         if (iUebernommen == 1 && fehlermeldung.isActive()) {
            String text = AppContext.getInstance().getMessage("_lblPasswortHinweis");
            String title = AppContext.getInstance().getMessage("_lblPasswortHinweisTitle");

            HintPopup.getInstance().showHint(passwordCheckBox, title, text);
         }
      }
   }

   /** Reads the stored state (other name of syncCheckBox). */
   public void loadData() {
      syncCheckBox();
   }

   /**
    * Selects the password checkbox if password exists
    */
   public void syncCheckBox() {
      // Only a stored value of exactly 1 checks the box; any other value unchecks it.
      getCheckBox().setChecked(dataStore.getIntField("MDT_BPasswort") == 1);
   }

   public void save() {
      if (getCheckBox().isSelected()) {
         dataStore.setField("MDT_BPasswort", new Double(1));

         // The flag 1 is written even when no new password was entered. In that case the form's
         // existing password is left unchanged and only a non-empty new password replaces it.
         if (PathUtil.hasContent(password)) {
            PasswordHash pw = new PasswordHash();

            pw.setPassword(password);

            Start.getInstance().getCurrentForm().setPassword(pw.getHash());
         }
      } else {
         dataStore.setField("MDT_BPasswort", new Double(0));
         // The cast selects the setPassword overload that takes a CipherKey, which clears the
         // form's password.
         Start.getInstance().getCurrentForm().setPassword((ch.talterio.jfw.security.CipherKey) null);
      }
   }

   public boolean isComplete() {
      return true;
   }

   /**
    * Asks for a new password when the checkbox gets selected. The checkbox is deselected again if the dialog is
    * cancelled or no password was entered.
    */
   private void addCheckBoxListener() {
      getCheckBox().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // Only a change to checked opens the dialog; unchecking needs no input here and
               // takes effect in save.
               if (getCheckBox().isSelected()) {
                  ChangePasswordDialog dialog = new ChangePasswordDialog(owner);

                  // A cancelled dialog or an empty password puts the box back to unchecked, so a
                  // checked box implies that a password was entered in this session.
                  if (dialog.showDialog() == BaseDialog.CANCEL) {
                     getCheckBox().setSelected(false);
                  } else {
                     password = dialog.getNewPassword();
                     if (!PathUtil.hasContent(password)) {
                        //havent entered anything
                        getCheckBox().setSelected(false);
                     }
                  }
               }
            }
         });
   }

   /**
    * Builds the ui for this panel
    */
   private void buildUi() {
      passwordStatusLabel = new TextLabel("");

      GridBagConstraints gbc31 = new GridBagConstraints();
      GridBagConstraints gbc32 = new GridBagConstraints();

      setLayout(new GridBagLayout());
      setOpaque(false);

      this.setBorder(
         BorderFactory.createTitledBorder(
            null,
            Translations.getInstance().translate("_Passwortschutz"),
            TitledBorder.DEFAULT_JUSTIFICATION,
            TitledBorder.DEFAULT_POSITION,
            null,
            null));
      // The checkbox sits in column 0 with a 40-pixel left inset. The status label sits in column
      // 1 with weightx 2.0, so it receives twice the checkbox column's share of extra width.
      gbc31.anchor = GridBagConstraints.WEST;
      gbc31.gridx = 0;
      gbc31.gridy = 0;
      gbc31.weightx = 1.0D;
      gbc31.insets = new Insets(2, 40, 2, 2);

      gbc32.gridx = 1;
      gbc32.gridy = 0;
      gbc32.insets = new Insets(2, 2, 2, 2);
      gbc32.ipadx = 15;
      gbc32.weightx = 2.0D;

      this.add(getCheckBox(), gbc31);
      this.add(passwordStatusLabel, gbc32);

      // Registered while the panel is being constructed, so the owner dialog must already exist
      // when the panel is created.
      getOwner().addWindowListener(new WindowOpenAdapter() {
            public void windowOpened(WindowEvent event) {
               // --------------------------------------------------------------
               // Define background task
               // --------------------------------------------------------------
               BackgroundTask task = new BackgroundTask(new Runnable() {
                        public void run() {
                           // ----------------------------------------------
                           // Check payment address
                           // ----------------------------------------------
                           if ((dataStore.getIntField("MDT_BUebernommen") == 1) &&
                                 getOwner().getPaymentAddressPage().isRequired()) {
                              MessageUtil.showMessage(owner, "_ProgramName", "_UeberpruefungZahladresseInfo");
                           }

                           // If the sleep is interrupted, listenersReady stays false and the tab
                           // listener never shows the hint. The hint below is still scheduled
                           // once.
                           try {
                              // wait a second before the tab listener may show the hint
                              Thread.sleep(1000);
                              listenersReady = true;
                           } catch (InterruptedException e) {
                           }

                           // ----------------------------------------------
                           // Write back in GUI-Thread
                           // ----------------------------------------------
                           SwingUtilities.invokeLater(new Runnable() {
                                 public void run() {
                                    showPasswordHint();
                                 }
                              });
                        }
                     });
               task.start();
            }
         });

      getOwner().getTabs().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
               // Changes from sources other than a JTabbedPane are ignored. The selected index is
               // read later, on the event thread, after the change has been applied.
               if (listenersReady && event.getSource() instanceof JTabbedPane) {
                  SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                           // show the hint only on the first tab
                           if (getOwner().getTabs().getSelectedIndex() == 0) {
                              showPasswordHint();
                           }
                        }
                     });
               }
            }
         });
   }

   // ----------------------------------------------------------
   // Getter/Setter
   // ----------------------------------------------------------

   public CheckBox getCheckBox() {
      if (passwordCheckBox == null) {
         passwordCheckBox = new CheckBox("_Ja");
      }

      return passwordCheckBox;
   }

   public MasterDataDialog getOwner() {
      return owner;
   }
}
