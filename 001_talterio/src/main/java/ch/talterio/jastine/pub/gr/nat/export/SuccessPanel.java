/*
 * Step panel shown after a successful CSV export. It shows a check icon, the generated file's
 * absolute path as a label that opens the file's location, and a success message. The constructor
 * sets the title and description keys and an empty step number, then stores the file before
 * buildLayout, which reads it.
 */
package ch.talterio.jastine.pub.gr.nat.export;

import ch.talterio.jastine.pub.gr.nat.OpenPathInExplorerLabel;
import ch.talterio.jastine.pub.gr.nat.upload.UploadStepBase;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.gui.TextLabel;
import ch.talterio.jfw.gui.BasePanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Class to show user some useful informations.
 *
 */
public class SuccessPanel extends UploadStepBase
{

	private File file;

	/**
	 * Creates the panel showing the generated file.
	 * 
	 * @param file	the generated CSV-file
	 */
	public SuccessPanel(File file)
	{
		setTitle( "listSterk.DlgTitle" );
		setDescription( "listSterk.DlgSubTitle" );
		setNumber( "" );

		this.file = file;
				
		buildLayout();
	}
	
	
	/**
	 * Creates the layout
	 */
	protected void buildLayout()
	{		
		// Clears earlier children so that a repeated buildLayout replaces the content instead of
		// adding to it.
		super.removeAll();
		
		setLayout( new GridBagLayout() );
		
		BasePanel panel = new BasePanel( new BorderLayout() );
		
		// Datei-Icon
		BasePanel panelIcon = new BasePanel();
		panelIcon.add(
				new JLabel( new ImageIcon( ResourceManager.getInstance().getImageResource( "check2.png" ))),
				BorderLayout.WEST);


		OpenPathInExplorerLabel pathLabel = new OpenPathInExplorerLabel();
		pathLabel.setText( file.getAbsolutePath() );
		// The label is given the file itself as its target, not the file's parent directory.
		pathLabel.setTargetFolder( file );
		
		panelIcon.add( pathLabel, BorderLayout.CENTER );

		
		panel.add( panelIcon, BorderLayout.NORTH );
		panel.add( 
				new TextLabel( "listSterk.successMsg" ),
				BorderLayout.CENTER);
		
		
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.anchor 	= GridBagConstraints.WEST;
		gbc.fill 	= GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		// A 50-pixel margin top and bottom and 20 pixels left and right; with BOTH fill and
		// weights of 1.0, the content fills the single grid cell.
		gbc.insets  = new Insets( 50, 20, 50, 20 );

		
		add( panel, gbc );
	}

}
