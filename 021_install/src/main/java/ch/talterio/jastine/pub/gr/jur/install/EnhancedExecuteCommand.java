/*
 * Runs the command line held in the $COMMAND_TO_EXECUTE$ installer variable as a child process. It
 * passes the process's standard error, standard output and exit code back as the installer
 * variables CC_STD_ERR, CC_STD_OUT and CC_EXIT_CODE. Two threads drain the output streams while
 * the calling thread waits.
 */
package ch.talterio.jastine.pub.gr.jur.install;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

public class EnhancedExecuteCommand extends CustomCodeAction {
	public void install(InstallerProxy ip) throws InstallException {

		try {
			String executeString = ip.substitute("$COMMAND_TO_EXECUTE$");
			System.out
					.println("EnhancedExecuteCommand: About to execute: " + executeString);

			// Runtime.exec with a single string splits it at whitespace into the program and its
			// arguments.
			final Process p = Runtime.getRuntime().exec(executeString);

			final StringWriter errWriter = new StringWriter();
			final StringWriter outWriter = new StringWriter();

			// Each stream is drained on its own thread so the child cannot stall writing into a
			// full pipe while this thread waits for it to exit.
			Thread thread = new Thread() {
				public void run() {
					InputStream err = p.getErrorStream();
					try {
						int c;

						// Each byte becomes one char in the writer, with no charset decoding. A
						// read error ends the loop silently and keeps what was read so far.
						while ((c = err.read()) >= 0)
							errWriter.write(c);
					} catch (IOException ioe) {
					}
				}
			};

			Thread thread2 = new Thread() {
				public void run() {
					InputStream err = p.getInputStream();
					try {
						int c;

						while ((c = err.read()) >= 0)
							outWriter.write(c);
					} catch (IOException ioe) {
					}
				}
			};

			thread.start();
			thread2.start();

			p.waitFor();

			// wait until both streams have been read completely
			thread.join();
			thread2.join();

			String stdErr = errWriter.toString();

			String stdOut = outWriter.toString();

			String exitCode = new Integer(p.exitValue()).toString();

			ip.setVariable("CC_STD_ERR", stdErr);

			ip.setVariable("CC_STD_OUT", stdOut);

			ip.setVariable("CC_EXIT_CODE", exitCode);
		} catch (Exception e) {
			// Any exception, including one from exec or waitFor, ends with this same message.
			throw new NonfatalInstallException(
					"Execute Command Custom Code Failed while reading Error Stream");
		}
	}

	public void uninstall(UninstallerProxy up) throws InstallException {
	}

	public String getInstallStatusMessage() {
		return "Execute Command";
	}

	public String getUninstallStatusMessage() {
		return "Execute Command";
	}
}
