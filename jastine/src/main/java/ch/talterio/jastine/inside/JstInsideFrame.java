/*
 * Builds the main inside window: a tab pane with a recorder tab and a tax-model tab above a
 * right-aligned quit button. The quit button ends the whole application, while close only clears
 * the JstInside started flag and hides this frame before handing off to JfwFrame.
 */
package ch.talterio.jastine.inside;

import ch.talterio.jastine.inside.recorder.JstInsideRecorder;
import ch.talterio.jastine.inside.recorder.JstInsideRecorderPanel;
import ch.talterio.jastine.inside.taxmodel.JstInsideTaxModelPanel;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.ui.JfwFrame;
import ch.talterio.jfw.gui.ContainerPanel;
import ch.talterio.jfw.gui.JfwButton;
import ch.talterio.jfw.gui.TabbedPane;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class JstInsideFrame extends JfwFrame {
	/**
	 * The recorder is given this frame as its owner, and buildLayout passes this same instance to
	 * the recorder tab, so the tab drives this recorder.
	 */
	private JstInsideRecorder recorder = new JstInsideRecorder(this);
	
	private TabbedPane tabs = new TabbedPane();
	private ContainerPanel buttonPanel = new ContainerPanel();
	private JfwButton quitButton = new JfwButton("Beenden");
	
	private JstInsideRecorderPanel recorderPanel = null;

	
	public JstInsideFrame() {
		super();
		
		setTitle("inside.frame.title");
		
		buildLayout();
		bindQuitButton();
	}


	private void buildLayout() {
		tabs.addTab("Recorder", new JstInsideRecorderPanel(recorder));
		tabs.addTab("Tax-Model", new JstInsideTaxModelPanel());
		
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(quitButton);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}
		
	
	private void bindQuitButton() {
		quitButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// Exits the whole application with status 0, not just this frame.
				JfwApplication.thisApp.exit(0);
			}
		});
		
	}

	
	@Override
	public void close() {
		// The started flag is cleared before the frame is hidden and handed to JfwFrame.close.
		JstInside.setStarted(false);
		
		setVisible(false);
		super.close();
	}
}
