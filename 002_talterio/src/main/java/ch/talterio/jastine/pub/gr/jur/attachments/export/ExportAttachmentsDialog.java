/*
 * Dialog that lists a document's attachments, all preselected, and on OK copies the selected ones
 * into a folder the user picks. The constructor takes the collection from the AttachmentContext
 * and builds the list through createAttachmentList, whose model holds the Attachment objects
 * themselves. onOk runs a folder chooser until an existing folder is approved, then streams each
 * selected attachment into it, asking before overwriting an existing file. Each target is checked
 * with isInsideFolder first, and the first failure shows a message and ends the export with false.
 */
package ch.talterio.jastine.pub.gr.jur.attachments.export;

import ch.talterio.jastine.attachment.AttachmentException;
import ch.talterio.jastine.attachment.model.Attachment;
import ch.talterio.jastine.persistence.document.AttachmentContext;
import ch.talterio.jastine.persistence.attachment.AttachmentLockedException;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.ui.JfwDialog;
import ch.talterio.jfw.ui.JfwFileChooser;
import ch.talterio.jfw.ui.JfwLabel;
import ch.talterio.jfw.gui.JfwList;
import ch.talterio.jfw.swing.JfwPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

public class ExportAttachmentsDialog extends JfwDialog
{
   /**
    * Logger shared by all instances; onOk writes progress, overwrite and failure entries to it.
    */
   static final Logger log = Logger.getLogger("gr.jur.attachments.export.ExportAttachmentsDialog");
   private AttachmentContext attachmentHolder;
   /**
    * Replaced in the constructor by the context's collection before the list is built, so the list
    * shows the context's attachments, not this initial empty list.
    */
   private Collection<Attachment> attachments = new ArrayList<Attachment>();
   /**
    * Created lazily by createAttachmentList and read by onOk for the selection and by the cell
    * renderer for selection colours.
    */
   private JfwList attachmentList;

   public ExportAttachmentsDialog(final Frame sowner, final AttachmentContext attachmentHolder)
   {
      super(sowner, "attachments.action.export.title", true);
      this.attachmentHolder = attachmentHolder;

      // Must run before createAttachmentList, which fills the list model from this field.
      attachments = this.attachmentHolder.getAttachments();
      this.setMinimumSize(new Dimension(220, 200));

      JfwPanel pnl = new JfwPanel(new BorderLayout());
      pnl.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));

      JfwLabel lblDescription = new JfwLabel("attachments.action.export.description");
      lblDescription.setBorder(BorderFactory.createEmptyBorder(2, 1, 10, 0));

      // The list sits in the centre so it takes the extra space when the dialog grows; the
      // description sits above it.
      pnl.add(createAttachmentList(), BorderLayout.CENTER);
      pnl.add(lblDescription, BorderLayout.NORTH);

      this.setContentPane(pnl);
      setResizeMode(3);
      this.pack();
   }

   /**
    * Asks for a target folder and exports the selected attachments into it, returning true once
    * every selected attachment was copied; cancel, chooser errors, a declined overwrite or any
    * copy failure return false.
    */
   @Override
   public boolean onOk()
   {
      log.debug("start export attachments");
      final File lastDir = new File(Settings.getInstance().getString("_SaveDir"));

      int retVal = 0;
      JfwFileChooser fileChooser = new JfwFileChooser();
      fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
      // The stored save directory only seeds the chooser: its parent becomes the start folder, and
      // the directory itself, or just its name when short suggestions are on, becomes the
      // suggested selection.
      fileChooser.setCurrentDirectory(lastDir.getParentFile());
      fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      fileChooser.setMultiSelectionEnabled(false);
      File suggestionFile = lastDir;
      if (JfwApplication.useShortFileSuggestion())
      {
         // suggest the bare name without its path
         suggestionFile = new File(lastDir.getName());
      }
      fileChooser.setSelectedFile(suggestionFile);
      // The loop repeats only when the user approves a folder that does not exist; every other
      // outcome reaches the break or a return on its first pass.
      while (true)
      {
         if (retVal == 0) // 0 means: Ok
         {
            // show the folder chooser
            retVal = fileChooser.showSaveDialog(this);
            if (retVal == JFileChooser.APPROVE_OPTION)
            {
               // the chosen folder must exist
               File testFile = fileChooser.getSelectedFile();
               // A missing folder shows a message and reopens the chooser instead of creating the
               // folder.
               if (testFile.exists() == false)
               {
                  MessageBox.showMessage(
                        this,
                        "_ProgramName",
                        "jastine.persistence.folder.save.exisiting");
                  // retVal remains 0 and the dialog goes on
                  continue;
               }
            }
         }

         boolean cancel = false;
         // Approval sets the flag that lets the export run; cancel, ERROR_OPTION and any other
         // value end onOk with false before anything is copied.
         if (retVal == JFileChooser.APPROVE_OPTION)
         {
            cancel = true;
         } else if (retVal == JFileChooser.CANCEL_OPTION)
         {
            return false;
         } else if (retVal == JFileChooser.ERROR_OPTION)
         {
            final String msg = "Filechooser returned ERROR_OPTION";
            log.warn(msg);
            return false;
         } else
         {
            final String msg = "Filechooser returned unknown retVal: " + retVal;
            log.warn(msg);
            return false;
         }

         if (cancel == true)
         {
            //We have got a folder and want to export the attachments
            log.debug("export attachments choosed");
            File rootFolder = new File(fileChooser.getSelectedFile()
                  .getAbsolutePath());
            // Holds the current attachment's stream so the finally block can close it; it is reset
            // to null after each attachment.
            FileInputStream inps = null;
            if (attachmentList != null)
            {
               // Only selected rows are exported; with nothing selected the loop is skipped and
               // onOk still returns true.
               int[] indicis = attachmentList.getSelectedIndices();
               log.debug("export attachments: #" + indicis.length);

               for (int i : indicis)
               {
                  Attachment attachment = (Attachment) attachmentList.getModel().getElementAt(i);
                  // The file name comes from the attachment name alone, so two attachments with
                  // the same name target the same file and the second one triggers the overwrite
                  // question.
                  File f = new File(rootFolder, attachment.getName());
                  try
                  {
                     // Example: with folder /out, the name a.pdf resolves to /out/a.pdf and
                     // passes, while ../a.pdf resolves to /a.pdf and is refused; the IOException
                     // reaches the handler below, shows the general message and ends the export.
                     if (!isInsideFolder(rootFolder, f))
                     {
                        throw new IOException("Attachment name leads outside of the export folder: "
                              + attachment.getName());
                     }
                     inps = attachment.openStream();
                     try
                     {
                        // Files.copy without options refuses to replace an existing target and
                        // throws FileAlreadyExistsException, which leads to the overwrite question
                        // below.
                        Files.copy(inps, f.toPath());
                        log.info("exported File: " + f.getAbsolutePath());
                     } catch (FileAlreadyExistsException e2)
                     {
                        log.debug("export attachment file already exists ");
                        cancel = false;
                        if (MessageBox.showConfirm(
                              this,
                              "_ProgramName",
                              "_FileExists",
                              new String[] { f.getPath() },
                              JOptionPane.QUESTION_MESSAGE,
                              JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                        {
                           cancel = true;
                        }
                        if (cancel)
                        {
                           if (inps != null)
                           {
                              try
                              {
                                 // The first stream is closed and a new one opened, so the
                                 // replacing copy reads from a freshly opened stream rather than
                                 // the one the failed copy was given.
                                 inps.close();
                              } catch (Exception e)
                              {
                                 log.warn("ignored: could not close inpust stream:", e);
                              }
                           }
                           inps = attachment.openStream();
                           // This copy has no catch of its own, so a failure here reaches the same
                           // handlers as a first copy.
                           Files.copy(inps, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
                           log.info("exported'n' overwrote File: " + f.getAbsolutePath());

                        } else
                        {
                           // declining the overwrite stops the export
                           return false;
                        }
                     }

                  } catch (AttachmentException e)
                  {
                     // Attachments copied before the failure stay in the folder; the export stops
                     // at the first failing attachment.
                     log.error("Could not export File: " + f.getAbsolutePath(), e);
                     if ((Object) e instanceof AttachmentLockedException)
                     {
                        MessageBox.showMessage(
                              JfwApplication.thisApp.getMainWindow(),
                              JfwApplication.thisApp.getTitle(),
                              "jastine.persistence.file.save.fileislocked");
                     } else if ((Object) e instanceof AccessDeniedException)
                     {
                        MessageBox.showMessage(
                              JfwApplication.thisApp.getMainWindow(),
                              JfwApplication.thisApp.getTitle(),
                              "jastine.persistence.file.save.fileisreadonly");
                     } else
                     {
                        MessageBox.showMessage(
                              JfwApplication.thisApp.getMainWindow(),
                              JfwApplication.thisApp.getTitle(),
                              "jastine.persistence.file.save.general");
                     }
                     return false;

                  } catch (final IOException ee)
                  {
                     log.error("Could not export File: " + f.getAbsolutePath(), ee);
                     if ((Object) ee instanceof AttachmentLockedException)
                     {
                        MessageBox.showMessage(
                              JfwApplication.thisApp.getMainWindow(),
                              JfwApplication.thisApp.getTitle(),
                              "jastine.persistence.file.save.fileislocked");
                     } else if (ee instanceof AccessDeniedException)
                     {
                        MessageBox.showMessage(
                              JfwApplication.thisApp.getMainWindow(),
                              JfwApplication.thisApp.getTitle(),
                              "jastine.persistence.file.save.fileisreadonly");
                     } else
                     {
                        MessageBox.showMessage(
                              JfwApplication.thisApp.getMainWindow(),
                              JfwApplication.thisApp.getTitle(),
                              "jastine.persistence.file.save.general");
                     }

                     return false;
                  } finally
                  {
                     // Runs for every attachment, including the early returns above, so each
                     // opened stream is closed; nulling it keeps a later pass from closing it
                     // again.
                     if (inps != null)
                     {
                        try
                        {
                           inps.close();
                        } catch (Exception e)
                        {
                           log.warn("ignored: could not close inpust stream:", e);
                        }
                        inps = null;
                     }
                  }
               }
            }
         }
         break;
      }


      return true;
   }

   /**
    * Compares canonical paths, so .. segments and symbolic links are resolved before the check;
    * Path.startsWith compares whole name elements, so /out2/a is not inside /out. A name that
    * resolves to the folder itself, such as ".", is refused as well.
    */
   private static boolean isInsideFolder(final File folder, final File file) throws IOException
   {
      final Path folderPath = folder.getCanonicalFile().toPath();
      final Path filePath = file.getCanonicalFile().toPath();
      return filePath.startsWith(folderPath) && !filePath.equals(folderPath);
   }

   /**
    * Builds the list on the first call and returns the same instance afterwards; rows follow the
    * collection's iteration order and all start selected, so OK exports everything unless the user
    * narrows the choice.
    */
   private JfwList createAttachmentList()
   {
      if (attachmentList == null)
      {
         attachmentList = new JfwList();
         attachmentList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
         attachmentList.setAlignmentX(JList.LEFT_ALIGNMENT);
         attachmentList.setOpaque(true);
         attachmentList.setBorder(BorderFactory.createLineBorder(getBackground().darker()));
         attachmentList.setCellRenderer(createCellRenderer());
         DefaultListModel listModel = new DefaultListModel();
         for (Attachment attachment : attachments)
         {
            listModel.addElement(attachment);
         }

         attachmentList.setModel(listModel);
         attachmentList.setSelectionInterval(0, listModel.getSize() - 1);
      }
      return attachmentList;
   }

   /**
    * Returns a renderer that builds a new panel per cell showing only the attachment name;
    * selected cells take the list's selection colours on the inner panel, while unselected cells
    * stay transparent so the list background shows through.
    */
   private ListCellRenderer<Attachment> createCellRenderer()
   {
      return new ListCellRenderer<Attachment>()
      {
         @SuppressWarnings("boxing")
         public Component getListCellRendererComponent(JList<? extends Attachment> list, Attachment attachment,
               int index, boolean isSelected, boolean cellHasFocus)
         {
            JfwPanel comp = new JfwPanel(new BorderLayout(0, 0));
            comp.setOpaque(false);

            JfwPanel cmp = new JfwPanel(new GridBagLayout());
            cmp.setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 3));
            JLabel label = new JLabel(attachment.getName());
            label.setHorizontalTextPosition(SwingConstants.LEFT);
            cmp.add(label);

            comp.add(cmp, BorderLayout.WEST);

            if (isSelected)
            {
               label.setForeground(attachmentList.getSelectionForeground());
               cmp.setBackground(attachmentList.getSelectionBackground());
            } else
            {
               cmp.setOpaque(false);
            }

            comp.revalidate();
            return comp;
         }
      };
   }
}
