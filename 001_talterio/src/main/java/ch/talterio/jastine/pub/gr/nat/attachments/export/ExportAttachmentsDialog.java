/*
 * Shows the attachments of an AttachmentHolder in a multi-select list with every entry
 * preselected, and on OK copies the selected ones into a folder the user picks. The constructor
 * reads the holder's attachments and builds the list through createAttachmentList, whose renderer
 * draws each entry by its name. onOk asks for an existing folder and copies each selected
 * attachment under its file name, asking before it overwrites a file. It stops at the first
 * declined overwrite or failure. It returns true only after an approved folder choice and a copy
 * loop that ran to its end.
 */
package ch.talterio.jastine.pub.gr.nat.attachments.export;

import ch.talterio.jastine.attachment.AttachmentException;
import ch.talterio.jastine.persistence.attachment.Attachment;
import ch.talterio.jastine.persistence.file.AttachmentHolder;
import ch.talterio.jastine.persistence.attachment.AttachmentLockedException;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.MessageUtil;
import ch.talterio.jfw.UserSettings;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.FileChooser;
import ch.talterio.jfw.gui.ListBox;
import ch.talterio.jfw.gui.TextLabel;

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
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

import org.apache.log4j.Logger;

public class ExportAttachmentsDialog extends BaseDialog
{
	static final Logger LOG = Logger.getLogger("gr.nat.attachments.export.ExportAttachmentsDialog");

	private AttachmentHolder 			attachments;
	/**
	 * Replaced in the constructor by the holder's own collection; the empty list is only its
	 * initial value.
	 */
	private Collection<Attachment>						attachmentItems = new ArrayList<Attachment>();
	/**
	 * Created once by createAttachmentList; onOk reads the selection from it.
	 */
	private ListBox							attachmentListView;

	public ExportAttachmentsDialog(Frame parent, AttachmentHolder attachments)
	{
		super(parent, "attachments.action.export", true);
		this.attachments = attachments;
		// Must be set before createAttachmentList runs below, because the list model is filled
		// from this collection.
		this.attachmentItems = this.attachments.getAttachments();
		
		setMinimumSize(new Dimension(220, 200));

		BasePanel contentPane = new BasePanel(new BorderLayout());
		contentPane.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));

		TextLabel descriptionLabel = new TextLabel("attachments.action.export.description");
		descriptionLabel.setBorder(BorderFactory.createEmptyBorder(2, 1, 10, 0));

		contentPane.add(createAttachmentList(), BorderLayout.CENTER);
		contentPane.add(descriptionLabel, BorderLayout.NORTH);

		setContentPane(contentPane);
		this.setButtonCount(OK | CANCEL);
		pack();
	}

	/**
	 * Returns false when the chooser is cancelled or fails, when the user declines an overwrite,
	 * or when a copy fails; files copied before such a stop stay in the folder.
	 */
	@Override
	public boolean onOk()
	{
		LOG.debug("start export attachments");
		// The chooser opens in the parent of the last save location from the user settings, with
		// that location preselected; in relative-path mode only its last name element is
		// preselected.
		File currentSaveDir = new File(UserSettings.getInstance().getString("_SaveDir"));
		FileChooser fc = new FileChooser();
		fc.setDialogType(FileChooser.SAVE_DIALOG);
		fc.setCurrentDirectory(currentSaveDir.getParentFile());
		fc.setFileSelectionMode(FileChooser.DIRECTORIES_ONLY);
		fc.setMultiSelectionEnabled(false);
		if (JfwApplication.useRelativePaths())
		{
			currentSaveDir = new File(currentSaveDir.getName());
		}
		fc.setSelectedFile(currentSaveDir);
		int retVal = 0;
		boolean chooseAgain = true;
		// Reopens the chooser after a warning as long as the approved folder does not exist; a
		// cancel or error leaves the loop at once.
		while (chooseAgain)
		{
			chooseAgain = false;
			retVal = fc.showSaveDialog(this);
			// the selected folder must exist
			if (retVal == FileChooser.APPROVE_OPTION && !fc.getSelectedFile().exists())
			{
				chooseAgain = true;
				MessageUtil.showMessage(this, "_ProgramName", "jastine.persistence.folder.save.exisiting");
			}
		}
		if (retVal == FileChooser.APPROVE_OPTION)
		{
			LOG.debug("export attachments choosed");

			File exportDir = new File(fc.getSelectedFile().getAbsolutePath());

			// Non-null here, since the constructor already called createAttachmentList.
			if (attachmentListView != null)
			{
				// Indices refer to the list model, which holds the attachments in the holder's
				// order; with nothing selected the loop is skipped and true is returned.
				int[] selection = attachmentListView.getSelectedIndices();
				LOG.debug("export attachments: #" + selection.length);
				
				for (int idx : selection)
				{
					Attachment doc = (Attachment) attachmentListView.getModel().getElementAt(idx);
					// Each attachment is written under its own file name, so a second attachment
					// with the same file name runs into the overwrite question.
					File expFile = new File(exportDir, doc.getFileName());
					try
					{
						FileInputStream instream = doc.openStream();
						try
						{
							// Without a copy option this throws FileAlreadyExistsException when
							// the target exists, which leads to the overwrite question below.
							Files.copy(instream, expFile.toPath());
							LOG.info("exported File: " + expFile.getAbsolutePath());
						}
						catch(FileAlreadyExistsException e)
						{
							LOG.debug("export attachment file already exists ");
							int r = MessageUtil.showOptionMessage(this, "_ProgramName", "_FileExists", new String[]
							{ expFile.getPath() }, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
							// Only answer 0, the first option, overwrites; any other answer aborts
							// the remaining export with false.
							if (r == 0)
							{
								try
								{
									// The first stream is closed here because instream is
									// reassigned next and the finally block only closes the new
									// one.
									instream.close();
								}
								catch (Exception e1)
								{
									LOG.warn("ignored: could not close inpust stream:", e1);
								}
								instream = doc.openStream();	// need reopen to 
								// copy replace existing
								Files.copy(instream, expFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
								LOG.info("exported'n' overwrote File: " + expFile.getAbsolutePath());
							}
							else
							{
								return false;
							}
						}
						finally
						{
							// Runs after a normal copy, an overwrite, a declined overwrite and a
							// failed replacing copy, so the stream held at that point is closed in
							// each case.
							try
							{
								instream.close();
							}
							catch (Exception e)
							{
								LOG.warn("ignored: could not close inpust stream:", e);
							}
						}
					}
					catch (AttachmentException | IOException e)
					{
						// Reached when openStream or either copy fails; the exception subtype
						// picks the message shown on the main frame, and the remaining files are
						// not tried.
						LOG.error("Could not export File: " + expFile.getAbsolutePath(), e);
						if(e instanceof AttachmentLockedException)
						{
							MessageUtil.showMessage(JfwApplication.thisApp.getMainFrame(), JfwApplication.thisApp.getProgramName(),
									"jastine.persistence.file.save.fileislocked");
						}
						else if(e instanceof AccessDeniedException)
						{
							MessageUtil.showMessage(JfwApplication.thisApp.getMainFrame(), JfwApplication.thisApp.getProgramName(),
									"jastine.persistence.file.save.fileisreadonly");
						}
						else
						{
							MessageUtil.showMessage(JfwApplication.thisApp.getMainFrame(), JfwApplication.thisApp.getProgramName(),
									"jastine.persistence.file.save.general");
						}
						return false;
					}
				}	// for docs
			}	// if non null

			// Every selected attachment was copied or overwritten.
			return true;
		}
		else if (retVal == FileChooser.CANCEL_OPTION)
		{
			return false;
		}
		else if (retVal == FileChooser.ERROR_OPTION)
		{
			// An error or unknown chooser result is only logged and falls through to false.
			LOG.warn("Filechooser returned ERROR_OPTION");
		}
		else
		{
			String msg = "Filechooser returned unknown retVal: " + retVal;
			LOG.warn(msg);
		}

		return false;
	}
	
	private ListBox createAttachmentList()
	{
		// Builds the list only once, so repeated calls return the same component.
		if(attachmentListView == null)
		{
			attachmentListView = new ListBox();
			attachmentListView.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			attachmentListView.setAlignmentX(JComponent.LEFT_ALIGNMENT);
			attachmentListView.setOpaque(true);
			attachmentListView.setBorder(BorderFactory.createLineBorder(getBackground().darker()));
			attachmentListView.setCellRenderer(createCellRenderer());
			
			DefaultListModel lstm = new DefaultListModel();
			for (Attachment document : attachmentItems)
			{
				lstm.addElement(document);
			}
			attachmentListView.setModel(lstm);
			// Preselects every entry: with three attachments the interval is 0 to 2, so by default
			// all are exported.
			attachmentListView.setSelectionInterval(0, lstm.getSize() - 1);
		}
	
		return attachmentListView;
	}

	/**
	 * Draws each entry as a label with its name. Selected rows take their selection colours from
	 * attachmentListView rather than from the list argument, and unselected rows keep the label
	 * panel transparent so the list background shows through.
	 */
	private ListCellRenderer<Attachment> createCellRenderer()
	{
		return new ListCellRenderer<Attachment>()
		{
			public Component getListCellRendererComponent(javax.swing.JList<? extends Attachment> list, 
							Attachment value, int index, boolean isSelected, 
							boolean cellHasFocus)
			{
				BasePanel panel = new BasePanel(new BorderLayout(0, 0));
				panel.setOpaque(false);
				BasePanel labelComponent = new BasePanel(new GridBagLayout());
				labelComponent.setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 3));
				JLabel label = new JLabel(value.getName());
				label.setHorizontalTextPosition(JLabel.LEFT);
				labelComponent.add(label);
				panel.add(labelComponent, BorderLayout.WEST);
				
				if (isSelected)
				{
					label.setForeground(attachmentListView.getSelectionForeground());
					labelComponent.setBackground(attachmentListView.getSelectionBackground());
				}					
				else
				{
					labelComponent.setOpaque(false);
				}
				panel.revalidate();
				return panel;
			}
		};
	}
}
