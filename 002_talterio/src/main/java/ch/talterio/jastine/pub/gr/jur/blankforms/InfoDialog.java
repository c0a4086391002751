/*
 * Shows a resizable dialog with an info picture beside the page at the given URL, rendered in a
 * PreviewPanel, and a checkbox that lets the user turn off later showings. The checkbox starts as
 * the inverse of the boolean stored under the given preference key. Only onOk writes the inverse
 * of the box back and saves the preferences, so cancelling discards any change. The zoom factor is
 * read from a shared preference on construction and passed to the preview; nothing here writes it
 * back.
 */
package ch.talterio.jastine.pub.gr.jur.blankforms;

import ch.talterio.jastine.gui.Zoomable;
import ch.talterio.jastine.gui.html.preview.PreviewPanel;
import ch.talterio.jastine.pub.settings.PreferenceKeys;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.Resources;
import ch.talterio.jfw.UserPreferences;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.CheckBox;
import ch.talterio.jfw.gui.TitledPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * This dialog can be used to present an associated HTML-file.
 */
public  class InfoDialog
				extends         BaseDialog
				implements      Zoomable {
/**
 * Current zoomfactor
 */
private        double  zoomFactor = 1;
/**
 * Checkbox (do/don't show again)
 */
private        CheckBox     dontShowAgainBox = null;
/**
 * International title for this dialog 
 */
private        String         title           = null;
/**
 * URL of the HTML-file 
 */
private        URL        contentUrl      = null;
/**
 * International label for the checkbox (key from localization-file)
 */
private        String         checkboxLabelKey= null;
/**
 * Preference key for showing this dialog
 */
private        String         preferenceKey   = null;
/**
 * Contains the HTML-content 
 */
private        PreviewPanel   preview         = null;

public InfoDialog(JFrame parent, String titleKey, URL url, String checkboxKey, String preference){
	super(parent, titleKey, true);
	// The title key is resolved once here, so the preview receives the localized text while the
	// superclass receives the key itself.
	title   = Messages.getInstance().getString(titleKey);
	contentUrl = url;
	checkboxLabelKey = checkboxKey;
	preferenceKey = preference;
	
	setResizable(true);
	setButtons(OK);
	
	// buildLayout must run before setZoom below: it creates the preview that setZoom forwards to
	// and that the resize listener dereferences.
	buildLayout();
	pack();
	// The fixed 800 by 600 size replaces whatever size pack computed; pack still makes the window
	// displayable and lays it out first.
	setSize(800, 600);
	validate();
	
	setZoom(UserPreferences.getInstance().getDouble(PreferenceKeys.INFO_DIALOG_ZOOM));
	
    addComponentListener(new ComponentAdapter()
    {
        @Override
		public void componentResized(ComponentEvent e)
        {
        	// Revalidating lets the preview lay out its content again at the dialog's new size.
        	preview.revalidate();
        }
    });
}

/**
 * Builds the layout
 */
private void buildLayout(){
	// General purpose
	GridBagConstraints gbc0 = new GridBagConstraints();
	// Used for the HTML-content
	GridBagConstraints gbc1 = new GridBagConstraints();
	
	gbc0.fill       =  GridBagConstraints.HORIZONTAL;
	gbc0.anchor     =  GridBagConstraints.NORTH;
	gbc0.insets     =  new Insets(2, 2, 2, 2);
	
	gbc1.fill       =  GridBagConstraints.BOTH;
	gbc1.anchor     =  GridBagConstraints.NORTH;
	gbc1.insets     =  new Insets(2, 2, 2, 2);
	gbc1.weightx = 1.0;
	gbc1.weighty = 1.0;	
	
	//--------------------------------------------------------------------
	BasePanel iconPanel = new BasePanel();
	iconPanel.setLayout(new BorderLayout());
	iconPanel.add(new JLabel(new ImageIcon(Resources.getInstance().getImage("infopic.jpg"), BorderLayout.NORTH)));
	
	BasePanel mainPanel = new TitledPanel("");
	mainPanel.setLayout(new BorderLayout());

	preview = new PreviewPanel(this, title, contentUrl, 20);
	preview.setSizeFactor(0.9);

	mainPanel.add(preview, BorderLayout.CENTER);
	
	String checkboxLabel = Messages.getInstance().getString(checkboxLabelKey);
	
	dontShowAgainBox = new CheckBox(checkboxLabel);
	// A stored true means the dialog should be shown, so the box starts ticked when the preference
	// is false; onOk applies the same inversion in reverse.
	dontShowAgainBox.setSelected(!UserPreferences.getInstance().getBoolean(preferenceKey));
	dontShowAgainBox.setToolTipText(checkboxLabel);
	
	BasePanel checkboxPanel = new BasePanel();
	checkboxPanel.setLayout(new BorderLayout());
	checkboxPanel.add(dontShowAgainBox, BorderLayout.WEST);	
	
	BasePanel containerPanel = new BasePanel();
	containerPanel.setLayout(new GridBagLayout());
	// gbc0 leaves both weights at zero, so the icon keeps its preferred width, while mainPanel,
	// with weights 1.0 and BOTH fill, takes all extra space.
	containerPanel.add(iconPanel, gbc0);
	containerPanel.add(mainPanel, gbc1);	
	
	BasePanel contentPanel = new BasePanel();
	contentPanel.setLayout(new BorderLayout(5, 10));
	contentPanel.add(containerPanel, BorderLayout.CENTER);
	contentPanel.add(checkboxPanel, BorderLayout.SOUTH);	
	
	//--------------------------------------------------------------------
	getContentPane().add(contentPanel, BorderLayout.CENTER);
}

@Override
public boolean onCancel(){
	// Closing without OK leaves the stored preference unchanged.
	return true;
}

@Override
public boolean onOk(){
	// A ticked box stores false under preferenceKey, and save persists that at once.
	UserPreferences.getInstance().setValue(preferenceKey, new Boolean(!dontShowAgainBox.isSelected()));
	UserPreferences.getInstance().save();
	return true;
}

public void setZoom(double zoom)
{
	zoomFactor = zoom;
	// Only the in-memory factor and the preview change; the INFO_DIALOG_ZOOM preference read by
	// the constructor is not updated here.
	preview.setZoom(zoom);
}

public double getZoom()
{
	return zoomFactor;
}

}
