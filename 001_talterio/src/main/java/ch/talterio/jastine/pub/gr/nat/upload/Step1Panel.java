/*
 * Swing panel for the first upload step: it collects a passcode, starts a transmission on a worker
 * thread and shows progress and result. StartUploadAction disables the inputs, lazily takes the
 * TaxUploader from the parent UploadDialog and registers this panel as its listener. It then
 * either reports STEP_CLOSE directly when uploads are disabled in the configuration, or runs the
 * uploader in a WorkerThread. The uploader reports back through the UploadProgressListener
 * methods, which rebuild the progress panel via setProgressStep. onTransmissionResult turns the
 * final step, error code and exception into a message and re-enables the inputs on failure, while
 * ShowTaxFormAction uses the same uploader to create and show the declaration PDF.
 */
package ch.talterio.jastine.pub.gr.nat.upload;

import ch.talterio.jastine.help.DocumentActions;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.PdfViewerDialog;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.actions.CloseAction;
import ch.talterio.jfw.ui.BaseAction;
import ch.talterio.jfw.gui.TextLabel;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.ActionButton;
import ch.talterio.jfw.gui.TextPane;
import ch.talterio.jfw.MessageUtil;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.thread.WorkerThread;
import ch.talterio.jfw.util.PathUtil;
import ch.talterio.passcode.PasscodeField;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.util.Locale;

import javax.net.ssl.SSLHandshakeException;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.border.EmptyBorder;
import javax.swing.text.html.HTMLEditorKit;
import javax.xml.stream.XMLStreamException;

import org.apache.log4j.Logger;

public class Step1Panel extends UploadStepBase implements UploadProgressListener
{
   static final Logger       LOGGER                  = Logger.getLogger("Step1Panel");

   private TextPane          descriptionPane;
   private TextPane          secondaryPane;

   private TextLabel           passwordLabel;
   private PasscodeField       passwordField;
   private BasePanel           passwordPanel;
   private ActionButton        userInfoButton;
   private BasePanel           progressPanel;
   private BasePanel           successIcon;
   private BasePanel           failureIcon;
   private TextLabel          statusLabel;
   private ActionButton        uploadButton;
   private ActionButton        showTaxFormButton;

   /**
    * Filled lazily by whichever action runs first, from UploadDialog.getSettings, and then shared
    * by both, so that first action also registers this panel as listener; it is null until one of
    * them has run.
    */
   private TaxUploader       transmission;
   
   /**
    * Progress codes for setProgressStep; 0 and -1 lie outside the STEP_ constants 1 to 7, so the
    * cases in its switch stay distinct.
    */
   private static final int  PROGRESS_SUCCESS        =  0;
   private static final int  PROGRESS_FAILURE        = -1;
   

   /**
    * Used in the constructor to place the progress panel in grid row 5, centred with 15-pixel
    * vertical insets.
    */
   private GridBagConstraints buttonConstraints      = null;

   /**
    * Rows are fixed by gridy rather than by add order: description (row 1, five columns wide),
    * passcode panel (row 2), show-tax-form button (row 3), secondary text (row 4) and progress
    * panel (row 5).
    */
   public Step1Panel(UploadDialog parent)
   {
      super();

      // Must precede the component getters, since the user-info button built inside
      // getPasswordPanel passes getParentDialog to its document action.
      setParentDialog(parent);

      // Layout konstruieren
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.fill = GridBagConstraints.BOTH;
      gbc.gridx = 0;
      gbc.gridy = 1;
      gbc.weightx = 0.0;
      gbc.weighty = 1.0;
      gbc.insets = new Insets(5, 10, 0, 10);
      gbc.gridwidth = 5;

      GridBagConstraints gbc1 = new GridBagConstraints();
      gbc1.gridx = 2;
      gbc1.gridy = 2;
      gbc1.fill = GridBagConstraints.NONE;
      gbc1.weightx = 0.5;
      gbc1.anchor = GridBagConstraints.CENTER;
      gbc1.insets = new Insets(0, 160, 10, 160);

      GridBagConstraints gbc3 = new GridBagConstraints();
      gbc3.gridx = 2;
      gbc3.gridy = 3;
      gbc3.fill = GridBagConstraints.NONE;
      gbc3.weightx = 0.5;
      gbc3.anchor = GridBagConstraints.CENTER;
      gbc3.insets = new Insets(0, 10, 0, 10);
      
      GridBagConstraints gbc4 = new GridBagConstraints();
      gbc4.fill = GridBagConstraints.BOTH;
      gbc4.gridx = 0;
      gbc4.gridy = 4;
      gbc4.weightx = 0.0;
      gbc4.weighty = 1.0;
      gbc4.insets = new Insets(5, 10, 0, 10);
      gbc4.gridwidth = 5;

      buttonConstraints = new GridBagConstraints();
      buttonConstraints.gridx = 2;
      buttonConstraints.gridy = 5;
      buttonConstraints.fill = GridBagConstraints.NONE;
      buttonConstraints.weightx = 0.5;
      buttonConstraints.anchor = GridBagConstraints.CENTER;
      buttonConstraints.insets = new Insets(15, 0, 15, 0);

      setLayout(new GridBagLayout());
      setBorder(BorderFactory.createEmptyBorder(5, 10, 0, 10));

      add(getDescriptionPane(), gbc);
      add(getPasswordPanel(), gbc1);
      add(getProgressPanel(), buttonConstraints);
      add(getSecondaryPane(), gbc4);
      add(getShowTaxFormButton(), gbc3);

      initTexts();
   }

   private void initTexts()
   {
      setTitle("upload.step1.title");
      setDescription("upload.step1.description");
      setNumber("upload.step1.number");

      // While not numbered, getButtonPanel returns the upload button; a successful transmission
      // sets numbered to true, after which it returns null.
      setNumbered(false);
      setRequired(false);
      setCollapsible(true);
   }

   //
   // Helper:
   // ------------------------------------------------------------------------------------------------------------------
   //

   private TextPane getDescriptionPane()
   {
      if (descriptionPane == null)
      {
         descriptionPane = new TextPane();
         descriptionPane.setBackground(getBackground());
         descriptionPane.setEditable(false);
         descriptionPane.setFocusable(false);
         descriptionPane.setContentType("text/html");
         descriptionPane.setOpaque(false);
         HTMLEditorKit t_HTMLEditorKit = (HTMLEditorKit) descriptionPane.getEditorKit();
         // Copies the pane's Swing font name and size into the HTML body rule so the rendered text
         // matches the component font, e.g. a 12-point font yields font-size:12pt.
         int a = descriptionPane.getFont().getSize();
         t_HTMLEditorKit.getStyleSheet().addRule("body{font-family:\"" + descriptionPane.getFont().getName()
               + "\"; font-size:" + a + "pt;}ol{margin-left: 5px;padding-left:25px}");

         // The two arguments are the upload button label and the cancel button label, so the text
         // names the buttons as the user sees them.
         String content =  Messages.getInstance().getFormattedString("upload.step1.text",
               new String[]
               {
                     Messages.getInstance().getString("upload.startupload.button"), Messages.getInstance().getString("_buttonCancel")
               });
               
               
               descriptionPane.setText(content);
      }
      return descriptionPane;
   }

   
   private TextPane getSecondaryPane()
   {
      if (secondaryPane == null)
      {
         secondaryPane = new TextPane();
         secondaryPane.setBackground(getBackground());
         secondaryPane.setEditable(false);
         secondaryPane.setFocusable(false);
         secondaryPane.setContentType("text/html");
         secondaryPane.setOpaque(false);
         // Reads the editor kit and font from descriptionPane, so getDescriptionPane must already
         // have run; the constructor adds the description pane before this one.
         HTMLEditorKit t_HTMLEditorKit = (HTMLEditorKit) descriptionPane.getEditorKit();
         int a = descriptionPane.getFont().getSize();
         t_HTMLEditorKit.getStyleSheet().addRule("body{font-family:\"" + descriptionPane.getFont().getName()
               + "\"; font-size:" + a + "pt;}ol{margin-left: 5px;padding-left:25px}");
         String text = Messages.getInstance().getString("upload.step1.text2");
         
         
               
               secondaryPane.setText(text);
      }
      return secondaryPane;
   }

   private TextLabel getPasswordLabel()
   {
      if (passwordLabel == null)
      {
         passwordLabel = new TextLabel("upload.password.label");
      }
      return passwordLabel;
   }

   
   private ActionButton getUserInfoButton()
   {
      if (userInfoButton == null)
      {
         // Picks the _d user-info PDF when the current data locale's language equals German, and
         // the _i file for every other language.
         String fileNamePrefix = (AppContext.getInstance().getCurrentData().getLocale().getLanguage().equals(Locale.GERMAN.getLanguage())) ? "user_info_upload_d.pdf" : "user_info_upload_i.pdf";
         
         userInfoButton = new ActionButton (DocumentActions.createShowDocumentAction(getParentDialog(), 
                                                                                 ResourceManager.getInstance().getResource(fileNamePrefix) , 
                                                                                 "_UserInfoTitle", ""));
         userInfoButton.setToolTipText(Messages.getInstance().getString("_UserInfoUpload"));
         userInfoButton.setIcon(new ImageIcon(ResourceManager.getInstance().getResource("information2_16.png")));
      }

      return userInfoButton;
   }

   private PasscodeField getPasswordField()
   {
      if (passwordField == null)
      {
         passwordField = new PasscodeField();
      }
      return passwordField;
   }

   /**
    * Only the panel itself is created once; the border and the five children are added on each
    * call, and the constructor calls it once.
    */
   private BasePanel getPasswordPanel()
   {
      if (passwordPanel == null)
      {
         passwordPanel = new BasePanel(new FlowLayout(FlowLayout.LEFT));
      }
      getPasswordLabel().setBorder(new EmptyBorder(2, 2, 2, 10));
      passwordPanel.add(getUserInfoButton());
      passwordPanel.add(getPasswordLabel());
      passwordPanel.add(getPasswordField());
      passwordPanel.add(Box.createHorizontalStrut(3));
      passwordPanel.add(getUploadButton());
      passwordPanel.setBorder(BorderFactory.createLineBorder(getBackground().darker()));

      return passwordPanel;
   }

   /**
    * The same button sits in the passcode panel and is returned by getButtonPanel, so enabling or
    * disabling it affects both places.
    */
   private ActionButton getUploadButton()
   {
      if (uploadButton == null)
      {
         uploadButton = new ActionButton(new StartUploadAction());
      }

      return uploadButton;
   }

   private BasePanel getSuccessIcon()
   {
      if (successIcon == null)
      {
         // Paints the image unscaled at the top-left corner; the 32x32 preferred size matches the
         // 32 pixels setProgressStep reserves for the icon.
         successIcon = new BasePanel()
         {
            ImageIcon icon = new ImageIcon(ResourceManager.getInstance().getResource("check2.png"));
            public void paintComponent(Graphics g)
            {
               g.drawImage(icon.getImage(), 0, 0, null);
            }
         };
         successIcon.setPreferredSize(new Dimension(32, 32));
      }
      return successIcon;
   }

   private BasePanel getFailureIcon()
   {
      if (failureIcon == null)
      {
         failureIcon = new BasePanel()
         {
            ImageIcon icon = new ImageIcon(ResourceManager.getInstance().getResource("delete2.png"));
            public void paintComponent(Graphics g)
            {
               g.drawImage(icon.getImage(), 0, 0, null);
            }
         };
         failureIcon.setPreferredSize(new Dimension(32, 32));
      }
      return failureIcon;
   }

   private TextLabel getStatusLabel()
   {
      if (statusLabel == null)
      {
         statusLabel = new TextLabel(" ");
         statusLabel.setForeground(java.awt.Color.blue);
      }
      return statusLabel;
   }

   private BasePanel getProgressPanel()
   {
      if (progressPanel == null)
      {
         progressPanel = new BasePanel(new FlowLayout(FlowLayout.LEFT));
         // setProgressStep keeps the height at 34 and recomputes the width from the status label
         // for each step.
         progressPanel.setPreferredSize(new Dimension(10, 34));
      }
      return progressPanel;
   }

   private ActionButton getShowTaxFormButton()
   {
      if (showTaxFormButton == null)
      {
    	  showTaxFormButton = new ActionButton(new ShowTaxFormAction());
      }

      return showTaxFormButton;
   }

   
   @Override
   public ActionButton getButtonPanel()
   {
      if (isNumbered())
      {
         return null;
      }
      else
      {
         return getUploadButton();
      }
   }


   //------------------------------------------------------------------------------------------------------------------
   // Dieses Panel ist der UploadProgressListener:
   //------------------------------------------------------------------------------------------------------------------
   
   public void showUploadStep ()
   {
      setProgressStep(STEP_UPLOAD);
   }

   public void showSterkStep ()
   {
      setProgressStep(STEP_STERK);
   }


   public void showProtocolStep ()
   {
      setProgressStep(STEP_PROTOCOL);
   }


   /**
    * Success needs all three conditions: step STEP_SUCCESS, no exception and a non-negative error
    * code. E.g. (STEP_SUCCESS, -3, null) takes the failure branch, reaches the inner error-code
    * switch because ex is null, and shows upload.response.auth.
    */
   public void onTransmissionResult (int step, int errorcode, Exception ex)
   {
      
      if (step == STEP_SUCCESS && ex == null && errorcode >=0)
      {
         setProgressStep(PROGRESS_SUCCESS);
         // The passcode field and upload button stay disabled from StartUploadAction, and
         // numbering makes getButtonPanel return null, so the upload cannot be started again from
         // this panel.
         setNumbered(true);
         setCollapsible(false);
         
         getShowTaxFormButton().setEnabled(true); 
        
         // transmission is non-null here because the action that started the upload set it before
         // the worker ran.
         MessageUtil.showMessage(
               getParentDialog(), 
               "upload.success.title", 
               "upload.success", new String [] {transmission.getDeclarationFile().getAbsolutePath()});
         
         
      }
      else
      {
         // Any other outcome, including STEP_CLOSE and STEP_RETRY, first shows the failure icon
         // and re-enables the inputs, focusing the passcode field for another attempt.
         setProgressStep(PROGRESS_FAILURE);

         getPasswordField().setEnabled(true);
         getUploadButton().setEnabled(true);
         getShowTaxFormButton().setEnabled(true);
         getPasswordField().requestFocusInWindow();
         setCollapsible(true);

         switch (step)
         {
            case STEP_DATA:
                  MessageUtil.showMessage(getParentDialog(), "upload.error.title", "upload.error.datacontainer");
               break;
            case STEP_SUCCESS:
            case STEP_UPLOAD:
               // Exceptions are classified by their cause; the SSL test also looks one level
               // deeper through an IOException. Order matters: SSLHandshakeException and
               // ConnectException are both IOException subclasses, so their tests must come before
               // the general IOException branch. A null cause fails every test and gives the
               // unknown-error message.
               if (ex != null)
               {
                  if (ex.getCause() instanceof SSLHandshakeException
                        || (ex.getCause() instanceof IOException && ex.getCause().getCause() instanceof SSLHandshakeException))
                  {
                     // SSL handshake failed
                     MessageUtil.showMessage(getParentDialog(), "upload.error.title", "upload.error.ssl");
                  }
                  else if (ex.getCause() instanceof ConnectException)
                  {
                     // No connection
                     MessageUtil.showWarning(
                           getParentDialog(), 
                           "upload.error.title", 
                           "upload.error.noconnection", 
                           new String [] {
                              Messages.getInstance().getString("_menuExtras"),
                              Messages.getInstance().getString("_menuItemOptionen"),
                              Messages.getInstance().getString("_ProgramName"),
                              null,
                              null
                              });
                  }
                  else if (ex.getCause() instanceof FileNotFoundException
                           || ex.getCause() instanceof XMLStreamException
                           || ex.getCause() instanceof IOException)
                  {
                     // Kein gueltiges Response
                     MessageUtil.showMessage(getParentDialog(), "upload.error.title", "upload.error.noresponse");
                  }
                  else
                  {
                     // Ausserwissen
                     MessageUtil.showMessage(getParentDialog(), "upload.error.title", "upload.error.unknown");
                  }
               }
               else
               {
                  // With no exception, the failure came from the error code the uploader reported.
                  LOGGER.warn("Server response indicates error. Errorcode: " + errorcode);

                  // Only -1 and -3 to -7 have their own messages; -2 and any other code, including
                  // a non-negative one reported with STEP_UPLOAD, get the unknown-error message.
                  switch (errorcode)
                  {
                     case -1:
                        MessageUtil.showMessage(getParentDialog(), "upload.error.title", "upload.response.servererr");
                        break;
                     case -3:
                        // Authentifizierung
                        MessageUtil.showMessage(getParentDialog(), "upload.error.title", "upload.response.auth");
                        break;
                     case -4:
                        MessageUtil.showMessage(getParentDialog(), "upload.error.title", "upload.response.locked");
                        break;
                     case -5:
                        MessageUtil.showMessage(getParentDialog(), "upload.error.title", "upload.response.hash");
                        break;
                     case -6:
                        MessageUtil.showMessage(getParentDialog(), "upload.error.title", "upload.response.badcontainer");
                        break;
                     case -7:
                        MessageUtil.showMessage(getParentDialog(), "upload.error.title", "upload.response.badsds");
                        break;
                     default:
                        // Ausserwissen
                        MessageUtil.showMessage(getParentDialog(), "upload.error.title", "upload.error.unknown");
                        break;
                  }
                  break;
               }
               break;
            case STEP_RETRY:
               // Handled by recursing as STEP_SUCCESS, so a retry with no exception and a
               // non-negative code counts as success there. The failure display above has already
               // run, and updateButtons and setBusy run once in the nested call and again after
               // it.
               onTransmissionResult(STEP_SUCCESS, errorcode, ex);
               break;
            case STEP_STERK:
               MessageUtil.showMessage(getParentDialog(), "upload.error.title", "upload.error.createste");
               break;
            case STEP_PROTOCOL:
               MessageUtil.showMessage(getParentDialog(), "upload.error.title", "upload.error.createprotocol");
               break;
            // Reached when uploads are disabled: it clears the busy state itself, runs the
            // registered CloseAction, and returns so the common tail below is skipped.
            case STEP_CLOSE:
               setCollapsible(true);
               ((UploadDialog)getParentDialog()).updateButtons();
               PathUtil.setBusy(getParentDialog(), false);
               
               ActionRegistry.getAction(CloseAction.class).actionPerformed(new ActionEvent(this, 0, null));
               return;
               
         }
      }
      ((UploadDialog)getParentDialog()).updateButtons();
      PathUtil.setBusy(getParentDialog(), false);
   }

   /**
    * Empties the progress panel and refills it for the step. Text-only steps size the panel to the
    * label's preferred width, measured after setText. Success and failure add a 10-pixel right
    * border and a 32-pixel icon, e.g. a 120-pixel label gives 120 + 10 + 32 = 162. Other codes,
    * such as STEP_RETRY, leave the panel empty.
    */
   private void setProgressStep(int step)
   {
      getProgressPanel().removeAll();
      // Reset so the 10-pixel gap from an earlier success or failure does not carry over into a
      // text-only step.
      getStatusLabel().setBorder(new EmptyBorder(0, 0, 0, 0));
      switch (step)
      {
         case STEP_DATA:
            getStatusLabel().setText("upload.progress.data");
            getProgressPanel().setPreferredSize(new Dimension(getStatusLabel().getPreferredSize().width, 34));
            getProgressPanel().add(getStatusLabel());
            break;
         case PROGRESS_SUCCESS:
            getStatusLabel().setText("upload.progress.success");
            getStatusLabel().setBorder(new EmptyBorder(0, 0, 0, 10));
            getProgressPanel().setPreferredSize(new Dimension(getStatusLabel().getPreferredSize().width + 10 + 32, 34));

            getProgressPanel().add(getStatusLabel());
            getProgressPanel().add(getSuccessIcon());
            break;
         case STEP_UPLOAD:
            getStatusLabel().setText("upload.progress.upload");
            getProgressPanel().setPreferredSize(new Dimension(getStatusLabel().getPreferredSize().width, 34));
            getProgressPanel().add(getStatusLabel());
            break;
         case STEP_STERK:
            getStatusLabel().setText("upload.progress.sterk");
            getProgressPanel().setPreferredSize(new Dimension(getStatusLabel().getPreferredSize().width, 34));
            getProgressPanel().add(getStatusLabel());
            break;
         case STEP_PROTOCOL:
            getStatusLabel().setText("upload.progress.protocol");
            getProgressPanel().setPreferredSize(new Dimension(getStatusLabel().getPreferredSize().width, 34));
            getProgressPanel().add(getStatusLabel());
            break;
         case PROGRESS_FAILURE:
            getStatusLabel().setText("upload.progress.failure");
            getStatusLabel().setBorder(new EmptyBorder(0, 0, 0, 10));
            getProgressPanel().setPreferredSize(new Dimension(getStatusLabel().getPreferredSize().width + 10 + 32, 34));
            getProgressPanel().add(getStatusLabel());
            getProgressPanel().add(getFailureIcon());
            break;
         default:
            break;
      }
      // Needed after removeAll and add so the new children and preferred size are laid out.
      getProgressPanel().validate();
      validate();
   }


   
   
   
   //
   // Actions:
   // ------------------------------------------------------------------------------------------------------------------
   //

   private class StartUploadAction extends BaseAction
   {
      public StartUploadAction() 
      {
         putValue(AbstractAction.NAME, Messages.getInstance().getString("upload.startupload.button"));
      }

      /**
       * Disables the passcode field and both buttons and makes the panel non-collapsible before
       * anything starts, so a second upload cannot begin while one runs; onTransmissionResult
       * re-enables them on failure.
       */
      @Override
      protected void doAction(ActionEvent e)
      {
         getPasswordField().setEnabled(false);
         getUploadButton().setEnabled(false);
         getShowTaxFormButton().setEnabled(false); 
         setCollapsible(false);
         ((UploadDialog)getParentDialog()).updateButtons();

         if (transmission == null)
         {
            transmission = ((UploadDialog) getParentDialog()).getSettings();
            transmission.setListener(Step1Panel.this);
         }
         
         // The passcode characters are passed to the uploader as the taxpayer id on every start,
         // so a retry uses the currently entered value.
         transmission.setTaxpayerId(new String(getPasswordField().getPasscode()));
         
         if (Start.getInstance().getConfiguration().getUploadSettings().isUploadDisabled())
         {
             // With uploads disabled nothing is transmitted; STEP_CLOSE leads onTransmissionResult
             // to run the close action.
             onTransmissionResult(STEP_CLOSE, 0, null);
         }
         else
         {
            WorkerThread trThread = new WorkerThread(transmission, "GR Transmission-Thread");
            // The STEP_DATA label and busy state are set before the thread starts, so the
            // uploader's later callbacks cannot be overwritten by them.
            setProgressStep(STEP_DATA);
            PathUtil.setBusy(getParentDialog(), true);
            trThread.start();
         }
      }
   }
   
   /**
    * Shows the declaration PDF, reusing the file held by the shared uploader and creating it only
    * when it is absent.
    */
   private class ShowTaxFormAction extends BaseAction
   {
      public ShowTaxFormAction() 
      {
         putValue(AbstractAction.NAME, Messages.getInstance().getString("upload.step1.showSteuererklaerung"));
      }

      @Override
      protected void doAction(ActionEvent e)
      {
         getShowTaxFormButton().setEnabled(false);

         if (transmission == null)
         {
            transmission = ((UploadDialog) getParentDialog()).getSettings();
            transmission.setListener(Step1Panel.this);
         }
         
         // Creates the declaration PDF when the uploader has no file yet or the file has been
         // removed from disk; otherwise the existing file is shown.
         if (transmission.getDeclarationFile() == null || !transmission.getDeclarationFile().exists() )
         {
            transmission.createDeclarationPdf();
         }
         
         Runnable t_Runnable = new Runnable () 
         {
            @Override
            public void run()
            {
               new PdfViewerDialog().open(transmission.getDeclarationFile(), true);
               getShowTaxFormButton().setEnabled(true);
            };
         };
         
         // run is called directly rather than on a new thread, so the viewer opens on the calling
         // thread and the button is re-enabled only after open returns.
         t_Runnable.run();
         
         
      }

   }
   

}
