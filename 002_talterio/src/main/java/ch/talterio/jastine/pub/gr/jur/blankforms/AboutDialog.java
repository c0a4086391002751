package ch.talterio.jastine.pub.gr.jur.blankforms;

import ch.talterio.courselist.CourseListManager;
import ch.talterio.jfw.AppInfoDialog;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.Resources;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.LinkLabel;
import ch.talterio.jfw.ui.PushButton;
import ch.talterio.jfw.gui.TextLabel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class AboutDialog extends BaseDialog {
	/**
	 * Kept from the constructor argument; the dialog is also parented on the same frame through
	 * super.
	 */
	JFrame	parent	= null;

	public AboutDialog( JFrame parent ) {
		super( parent, "_Info", true );
		this.parent = parent;
		this.setResizable( false );
		
		// Button AppInfo
		BasePanel buttonPnl = this.getButtonPanel();
		PushButton btnAppInfo = new PushButton("_AppInfos");
		btnAppInfo.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				new AppInfoDialog(AboutDialog.this).showDialog();	
				
			}
		});
		
		buttonPnl.add( btnAppInfo );
		setButtons(OK);
		buildLayout();
		repack();
		this.pack();
	}

	private void buildLayout() {
		BasePanel pnlAbout = new BasePanel();
		pnlAbout.setLayout( new BorderLayout( 5, 10 ) );

		BasePanel pnlInfoContainer = new BasePanel();
		pnlInfoContainer.setLayout( new BorderLayout() );

		// Bildanzeige
		BasePanel pnlImage = new BasePanel();
		pnlImage.setLayout( new BorderLayout() );
		pnlImage.add( new JLabel( new ImageIcon( ResourceLoader.getInstance().getResource("infopic.gif") ) ),
				BorderLayout.NORTH );
		pnlAbout.add( pnlImage, BorderLayout.WEST );

		// Zusatzinformationen
		BasePanel pnlInfos = new BasePanel();
		pnlInfos.setLayout( new GridBagLayout() );
		GridBagConstraints gbcForWidgets = new GridBagConstraints();
		gbcForWidgets.fill = GridBagConstraints.HORIZONTAL;
		gbcForWidgets.anchor = GridBagConstraints.WEST;
		gbcForWidgets.insets = new Insets( 2, 2, 2, 2 );
		gbcForWidgets.gridwidth = GridBagConstraints.REMAINDER;
		gbcForWidgets.weightx = 1.0;
		// The label constraints are a clone, so changing gridwidth and weightx below leaves the
		// widget constraints intact. With RELATIVE a label takes the next-to-last cell and the
		// following REMAINDER widget closes the row, sharing extra width 0.3 to 1.0.
		GridBagConstraints gbcForLabels = ( GridBagConstraints ) gbcForWidgets.clone();
		gbcForLabels.gridwidth = GridBagConstraints.RELATIVE;
		gbcForLabels.weightx = 0.3;

		pnlInfoContainer.add( pnlInfos, BorderLayout.NORTH );
		pnlAbout.add( pnlInfoContainer, BorderLayout.CENTER );

		{
			// Programm Name und Version
			String verText = Resources.getInstance().getLabel("_ProgramName");
			pnlInfos.add( new TextLabel( verText ), gbcForLabels );
			verText = JfwApplication.thisApp.getAppVersion();
			verText += " (Build ";
			verText += JfwApplication.thisApp.getAppBuild();
			
			// For version V, build B and suffix S the row reads "V (Build B.S)" next to the
			// program-name label.
			verText += "." + JfwApplication.thisApp.getAppBuildSuffix() + ")";
			pnlInfos.add( new TextLabel( verText ), gbcForWidgets );
			
			// Version Kursliste
			if ( CourseListManager.getInstance().isAvailable() ) {
				String ZigRefVersionText = CourseListManager.getInstance().getCourseList().getVersionDateless();
				String ErzeugungsDatumKeStr = Resources.getInstance()
						.getLabel("_Version.Kursliste") + ": "
						+ CourseListManager.getInstance().getCourseList().getErzeugungsDatum();
				// The result is the label, ": ", the creation date, a space and the dateless
				// version text.
				verText = ErzeugungsDatumKeStr + " " + ZigRefVersionText;
			} else {
				verText = Resources.getInstance().getLabel("_Version.Kursliste") + ": " + "-";
			}
			pnlInfos.add( new TextLabel( verText ), gbcForWidgets );

			verText = Resources.getInstance().getLabel("_Java") + ":";
			pnlInfos.add( new TextLabel( verText ), gbcForLabels );
			verText = JfwApplication.getJavaVersion();
			pnlInfos.add( new TextLabel( verText ), gbcForWidgets );
			verText = Resources.getInstance().format("_DlgAboutCopyright", new String[]{"2021"});
			pnlInfos.add( new TextLabel( verText ), gbcForWidgets );
			pnlInfos.add( new TextLabel( " " ), gbcForWidgets );
			pnlInfos.add( new TextLabel( " " ), gbcForWidgets );
		}
		
		
		// weitere Bemerkungen
		BasePanel pnlWB = new BasePanel();
		pnlWB.setLayout( new GridBagLayout() );
		String txt = Resources.getInstance().format("_DlgAboutText", new String[]{ Resources.getInstance().getMessage("_ProgramName") } );
		// Reusing gbcForWidgets works because GridBagLayout copies the constraints on each add;
		// every remark takes a full row.
		pnlWB.add( new TextLabel( txt ), gbcForWidgets );

		pnlWB.add( new LinkLabel("_DlgAboutTextLink", "_DlgAboutTextLink" ), gbcForWidgets );

		pnlWB.add(new TextLabel(), gbcForWidgets);
		pnlAbout.add( pnlWB, BorderLayout.SOUTH );

		this.getContentPane().add( pnlAbout, BorderLayout.NORTH );

	}

	private void repack() {
		this.pack();
	}

	@Override
	public boolean onOk() {return true;}
}
