/*
 * Starts Jastine Inside in one of two ways and records whether it is running in a shared static
 * flag. batchStart waits thirty seconds on a background thread, then, on the Swing event thread,
 * replays a script with a frameless recorder and exits with that recorder's exit code.
 * interactiveStart opens JstInsideFrame on the event thread. Both set the flag and configure log4j
 * first, and the frame's close clears the flag through setStarted.
 */
package ch.talterio.jastine.inside;

import ch.talterio.jastine.inside.recorder.JstInsideRecorder;
import ch.talterio.jfw.thread.JfwThread;
import ch.talterio.jfw.JfwApplication;

import java.util.Properties;

import javax.swing.SwingUtilities;

import org.apache.log4j.PropertyConfigurator;

/**
 * Jastine Inside
 */
public class JstInside {
	
	/**
	 * is JstInsideFrame started
	 */
	private static boolean started = false;
	
	/**
	 * Recorder that is started in Batch-Mode
	 */
	private static JstInsideRecorder recorder = null;
	
	/**
	 * Programm Start for Batch-Mode
	 */
	public synchronized static void batchStart (final String scriptPath) {
		started = true;
		configureLogging();
		JfwThread delayRun = new JfwThread(new Runnable(){
			public void run() {
			   // start the script only after a delay of 30 seconds
			   try {
			      Thread.sleep(30000); 
			   } catch (InterruptedException e){
			      // An interrupt restores the thread's interrupt flag, and the script then starts
			      // at once instead of after the full delay.
			      Thread.currentThread().interrupt();
			   }				 
				SwingUtilities.invokeLater(new Runnable(){
					public void run() {
						 recorder = new JstInsideRecorder(null); 
						 recorder.play (scriptPath);
						 // The process exit status is whatever the recorder reports after play
						 // returns.
						 JfwApplication.exit(recorder.getExitCode());
					}
				});
			}
		});
		delayRun.start();
		
	}
			
	/**
	 * Programm Start
	 */
	public synchronized static void interactiveStart () {
		started = true;
		configureLogging();
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				JstInsideFrame frame = new JstInsideFrame();
				frame.pack();
				frame.setAlwaysOnTop(true);				
				frame.setVisible(true);
			}	
		});
	}
	
	/**
	 * Configure Logging
	 */
	protected static void configureLogging () {
		Properties properties = new Properties();
		properties.setProperty("log4j.appender.jstinsideappender","org.apache.log4j.FileAppender");
		properties.setProperty("log4j.appender.jstinsideappender.File","JastInside.log.html");
		// Append false means each start overwrites the HTML log file instead of adding to it.
		properties.setProperty("log4j.appender.jstinsideappender.Append","false");
		properties.setProperty("log4j.appender.jstinsideappender.layout","ch.talterio.jastine.inside.JstInsideHTMLLayout");
		properties.setProperty("log4j.logger.jastine.inside.JstRecorder","info, jstinsideappender");
		properties.setProperty("log4j.logger.jfw.JfwApplication","warn, jstinsideappender");
		PropertyConfigurator.configure(properties);
	}
	
	/**
	 * Set JstInsideFrame Status
	 */
	protected static void setStarted (boolean started) {
		JstInside.started = started;	
	}
}
