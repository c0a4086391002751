package ch.talterio.jastine.pub.vs.nat.attachments.importdialog;

import ch.talterio.jastine.CodeTables.CodeTable;
import ch.talterio.jastine.data.record.AppContext;
import ch.talterio.jastine.pub.vs.nat.attachments.api.ImportDocument;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.CheckBox;
import ch.talterio.jfw.gui.ComboBox;
import ch.talterio.jfw.gui.LimitedDocument;
import ch.talterio.jfw.gui.SectionBorder;
import ch.talterio.jfw.gui.TextField;
import ch.talterio.jfw.gui.TextLabel;
import ch.talterio.jfw.model.CodeTableComboModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * An edit panel for a single import document, used in the ImportDialog.
 */
public class AttachmentEditPanel extends BasePanel {
	
	private TextLabel descriptionLabel;
	private TextField descriptionField;
	private TextLabel spacerLabel;
	private TextLabel assignLabel;
	private ComboBox typeCombo;
	private TextLabel helpLabel;
	private CheckBox importCheckBox;
	private TextLabel unusedLabel;
	
	/**
	 * The ImportDocument the new edit-panel is a view for.
	 */
	private ImportDocument item = null;
	
	/**
	 * The app context, needed to look up the attachment types.
	 */
	private AppContext context = null;

	/** Width of the preview image area. */
	private static final double IMAGE_WIDTH = 196;
	
	/** Height the preview image is scaled to. */
	private static final double IMAGE_HEIGHT = 277;
	
	/**
	 * User Constructor.
	 * 
	 * @param newItem The Item to show/edit in this new panel
	 * @param newContext The app context.
	 */
	
	public AttachmentEditPanel(ImportDocument newItem, AppContext newContext) {
		// Both fields must be set before createForm, because the help label and combo read the
		// code table through context.
		super(new BorderLayout());
		
		context = newContext;
		item = newItem;
		
		add(createForm(), BorderLayout.CENTER);
		// The preview sits on the left at a fixed width; the form takes the remaining space.
		add(createImagePanel(), BorderLayout.WEST);
		
		// Fills the fields only after createForm has created them; calling it earlier would hit
		// null fields.
		setItem(newItem);
	}
	
	/**
	 * Creates the help label, sized to fit the longest help text of all attachment types.
	 */
	private TextLabel createHelpLabel() {
		// Help texts are looked up by key suffix 0 to table size, so each type id in that range
		// needs a message entry.
		CodeTable table = context.getSession().getCodeTables().getTable("BeilageTypen");

		TextLabel labelWithSize = new TextLabel();
		labelWithSize.setText(ch.talterio.jfw.Messages.getInstance().getLabelText("attachments.addeditdialog.assignmenthelp.0"));		
		Dimension labelSize = labelWithSize.getPreferredSize();
		
		// The label is grown to the largest of all help texts, so changing the selection never
		// resizes the layout.
		for(int i=1; i<=table.getSize(); i++) {
			labelWithSize.setPreferredSize(null);
			labelWithSize.setText(ch.talterio.jfw.Messages.getInstance().getLabelText("attachments.addeditdialog.assignmenthelp."+i));			
			growToFit(labelWithSize, labelSize);
			// The grown size is carried into the next round, so the result is the maximum over all
			// texts.
			labelSize = labelWithSize.getPreferredSize();			
		}
		
		labelWithSize.setVerticalAlignment(SwingConstants.TOP);
		// The default text is restored after measuring, and the fixed preferred size from
		// growToFit stays.
		labelWithSize.setText(ch.talterio.jfw.Messages.getInstance().getLabelText("attachments.addeditdialog.assignmenthelp.0"));
		return labelWithSize;
	}
	
	/**
	 * If newSize is bigger in any dimension as preferredSize of component, then
	 * the component is enlargened to fit newSize and saved as preferredSize.
	 */
	private void growToFit(JComponent component, Dimension newSize) {
		// Each dimension is taken separately, e.g. 120x30 against 200x20 gives 200x30.
		int newWidth = Math.max(newSize.width, component.getPreferredSize().width);
		int newHeight = Math.max(newSize.height, component.getPreferredSize().height);

		component.setPreferredSize(new Dimension(newWidth, newHeight));
	}

	/**
	 * Returns the largest preferred width of the components in the argument-list.
	 */
	private int preferredWidth(JComponent[] components) {
		int width = 0;
		for (int i = 0; i < components.length; i++) {
			width = Math.max(width,  components[i].getPreferredSize().width);
		}
		return width;
	}

	/**
	 * Sets the preferredWidth of the components to maxWidth.
	 */
	private void equalizeWidth(JComponent[] components, int maxWidth) {
		for (int i = 0; i < components.length; i++) {
			components[i].setPreferredSize(new Dimension(maxWidth, components[i].getPreferredSize().height));
			// The width is only ever raised, so a component already wider than maxWidth widens the
			// following ones.
			maxWidth = Math.max(maxWidth,  components[i].getPreferredSize().width);
		}
	}
	
	/**
	 * Creates the panel showing the preview image of the attachment.
	 */
	private BasePanel createImagePanel() {
		BasePanel panel = new BasePanel() {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
		
				BufferedImage img = null;
				
				// The image is decoded again on every repaint; unreadable data leaves the area
				// blank instead of failing.
				if (item.getPreviewImage() != null) {
					ByteArrayInputStream bais = new ByteArrayInputStream(item.getPreviewImage());
					try {
						img = ImageIO.read(bais);
					} catch (IOException e) {
						img = null;
					} finally {
						try {
							bais.close();
						} catch (Exception e) {}
					}
				}
				
				if (img != null) {

					// The image is scaled by height only, so a wide image can spill past the 196
					// pixel width.
					double scaleFactor = IMAGE_HEIGHT / img.getHeight();
					Graphics2D g2d = (Graphics2D) g;
					// The 5 pixel offset matches the 2 * 5 margin added to the preferred size.
					g2d.translate(5, 5);
					g2d.scale(scaleFactor, scaleFactor);
					g2d.drawImage(img, 0, 0, img.getWidth(), img.getHeight(), this);				
				}
			}
        };

        // Preferred size is 196 + 10 by 277 + 10, i.e. 206 by 287 pixels.
        panel.setPreferredSize(new Dimension((int)Math.ceil(IMAGE_WIDTH) + 2 * 5, (int)Math.ceil(IMAGE_HEIGHT) + 2 * 5));
		
		return panel;		
	}

	/**
	 * Creates all components, assigns them to member variables, adjusts the width of the labels and lays them out.
	 */

	private BasePanel createForm() 
	{
		GridBagConstraints central = new GridBagConstraints();
		central.fill = GridBagConstraints.HORIZONTAL;
		central.anchor = GridBagConstraints.WEST;
		central.insets = new Insets(2, 2, 2, 2);
		central.weightx = 1.0;		
		central.gridwidth = 1;
		
		GridBagConstraints outer = new GridBagConstraints();
		outer.fill = GridBagConstraints.HORIZONTAL;
		outer.anchor = GridBagConstraints.WEST;
		outer.insets = new Insets(2, 2, 2, 2);
		// This sets central, not outer, so outer keeps a weightx of 0.
		central.weightx = 1.0;		
		outer.gridwidth = GridBagConstraints.REMAINDER;		
		
		// Create Description Panel
		BasePanel descriptionPanel = new BasePanel(new GridBagLayout());
		SectionBorder titled = new SectionBorder("attachments.addeditdialog.subtitledescr");
		descriptionPanel.setBorder(titled);
		
		descriptionLabel = new TextLabel("attachments.addeditdialog.description");
		descriptionField = new TextField(50);
		// The document caps the description at 50 characters, regardless of the field's visible
		// column count.
		descriptionField.setDocument(new LimitedDocument(50));
		
		spacerLabel = new TextLabel(" "); 		// Spacer after the text field, so the contents don't touch the right border
		
		// Create Assignment Panel
		BasePanel assignmentPanel = new BasePanel(new GridBagLayout());
		titled = new SectionBorder("attachments.addeditdialog.subtitleassign");
		assignmentPanel.setBorder(titled);

		assignLabel = new TextLabel("attachments.addeditdialog.assign");
		typeCombo = new ComboBox();					
		CodeTable datamodel =  context.getSession().getCodeTables().getTable("BeilageTypen");
		CodeTableComboModel model = new CodeTableComboModel(datamodel);
		typeCombo.setModel(model);
		typeCombo.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.SELECTED) {
					// The help key is built from the selected entry id, so ids must match
					// assignmenthelp message suffixes.
					helpLabel.setText(ch.talterio.jfw.Messages.getInstance().getLabelText("attachments.addeditdialog.assignmenthelp."+((ch.talterio.jfw.model.CodeEntry) typeCombo.getSelectedItem()).getId()));
				} else if (e.getStateChange() == ItemEvent.DESELECTED) {
					helpLabel.setText(ch.talterio.jfw.Messages.getInstance().getLabelText("attachments.addeditdialog.assignmenthelp.0"));
				}
			}
		});
		
		// The help label is created after the listener is added; the listener only reads it on a
		// selection change.
		helpLabel = createHelpLabel();
		
		// Create Import Panel
		BasePanel importPanel = new BasePanel(new GridBagLayout());
		titled = new SectionBorder("Dokument importieren");
		importPanel.setBorder(titled);
		importCheckBox = new CheckBox("Dieses Dokument als Beilage importieren?");	

		JComponent[] firstColumn = new JComponent[] {descriptionLabel, assignLabel};
		int width = preferredWidth(firstColumn);
		// Both first-column labels get the same width so the two sections line up.
		equalizeWidth(firstColumn, width);
		
		// Now Layout Description Panel
		central.gridy = 0;
		central.gridx = 0;
		central.gridwidth = 1;
		central.weightx = 0.0;
		descriptionPanel.add(descriptionLabel, central);
		
		central.gridx = 1;
		central.gridwidth = 2;
		central.weightx = 1.0;				
		descriptionPanel.add(descriptionField, central);

		central.gridx = 3;
		central.gridwidth = 1;
		central.weightx = 0.0;						
		descriptionPanel.add(spacerLabel, central);
		
		// Now layout assignment panel
		central.gridy = 0;
		central.gridx = 0;
		central.gridwidth = 1;
		central.weightx = (double) 0;		
		central.anchor = GridBagConstraints.NORTHWEST;
		assignmentPanel.add(assignLabel, central);

		central.gridwidth = 1;
		central.gridx = 1;
		central.weightx = (double) 1;		
		assignmentPanel.add(typeCombo, central);
		
		central.gridx = 2;
		central.anchor = GridBagConstraints.NORTHEAST;
		central.gridwidth = GridBagConstraints.REMAINDER;		
		central.weightx = (double) 0;
		assignmentPanel.add(helpLabel, central);
		
		// Now import panel
		central.gridy = 0;
		central.gridx = 0;
		central.gridwidth = 1;
		central.weightx = (double) 1;
		importPanel.add(importCheckBox, central);						
		
		// Finally layout outer components
		BasePanel outerPanel = new BasePanel();
		outerPanel.setLayout(new GridBagLayout());
		
		outerPanel.add(descriptionPanel, outer);
		outerPanel.add(assignmentPanel, outer);
		outerPanel.add(importPanel, outer);

		return outerPanel;
	}

	/**
	 * This method configures the panel with the given item. Changes are written back to the
	 * importdocument by applyToItem.
	 * 
	 * @param newItem The item to show/edit.
	 */
	public void setItem(ImportDocument newItem) {		
		item = newItem;
		fillFields();
	}
	
	/**
	 * Fills all fields (except the image) with the values of the current importdocument.
	 */
	private void fillFields() {
		descriptionField.setText(item.getDescription());
	
		CodeTable datamodel =  context.getSession().getCodeTables().getTable("BeilageTypen");

		// The combo holds entries from the same code table; setItem after construction triggers
		// the listener and updates the help text.
		typeCombo.setSelectedItem(item.getType());
				
		importCheckBox.setSelected(item.isSelectedForImport());
	}

	/**
	 * Takes the current values from the edit-fields and applies them to the edited item. Called by Dialog onOK().
	 */
	public void applyToItem() {	
		item.setDescription(descriptionField.getText());
		// The selected item is cast to CodeEntry, so the combo model must only hold CodeEntry
		// values.
		item.setType((ch.talterio.jfw.model.CodeEntry)typeCombo.getSelectedItem());
		item.setSelectedForImport(importCheckBox.isSelected());
	}
}
