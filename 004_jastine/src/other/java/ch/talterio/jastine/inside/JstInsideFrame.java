package ch.talterio.jastine.inside;

import ch.talterio.jastine.inside.recorder.JstInsideRecorder;
import ch.talterio.jastine.inside.recorder.JstInsideRecorderPanel;
import ch.talterio.jastine.inside.taxmodel.JstInsideTaxModelPanel;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.ui.JfwFrame;
import ch.talterio.jfw.swing.JfwPanel;
import ch.talterio.jfw.gui.JfwButton;
import ch.talterio.jfw.ui.JfwTabbedPane;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Jastine Inside Programm Frame
 */
public class JstInsideFrame extends JfwFrame {
	
	/**
	 * „Recorder“
	 * <p>Beinhaltet die Commands</p>
	 */
	private JstInsideRecorder recorder = new JstInsideRecorder(this);	
	
	/**
	 * Tabs mit den einzelnen Funktionen von Jastin Inside
	 */
	private JfwTabbedPane tabs = new JfwTabbedPane();
	
	/**
	 * Button Panel
	 */
	private JfwPanel buttonPanel =new JfwPanel();
	
	/**
	 * Quit Button
	 */
	private JfwButton quitButton = new JfwButton("Beenden");
	
	/**
	 * Recorder Panel
	 */
	private JstInsideRecorderPanel recorderPanel = null;
	
 	/**
	 * Konstruktor der Klasse <code>JstInsideFrame</code>.
	 */
	public JstInsideFrame() {
		super();
		// The title is a text key, matching the keys the panel uses when it resets the title.
		setTitle("inside.frame.title");
		buildLayout();
		bindActions();
	}

	
	/** 
	 * Builds the Layout for JstInsideFrame
	 */
	private void buildLayout() {
		// The recorder panel registers itself as a listener on the frame's recorder, so one
		// recorder feeds the tab and the actions.
		this.tabs.addTab("Recorder", new JstInsideRecorderPanel (recorder));
		this.tabs.addTab("Tax-Model", new JstInsideTaxModelPanel());
		this.buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		this.buttonPanel.add(quitButton);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add (this.tabs, BorderLayout.CENTER);
		getContentPane().add (this.buttonPanel, BorderLayout.SOUTH);
	}
	
	/** 
	 * Binds the Actions for JstInsideFrame
	 */
	private void bindActions() {
		// Anwendung beenden
		quitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Quitting goes through the application with status 0 rather than closing only
				// this frame.
				JfwApplication.thisApp.quit(0);
			}
		});
	}

	/**
	 * Frame behandeln als Schliessen
	 */
	public void close() {
		// Clears the started flag before hiding, so a later start sees the frame as closed.
		JstInside.setStarted (false);
		this.setVisible (false);
		super.close();
	}
}
