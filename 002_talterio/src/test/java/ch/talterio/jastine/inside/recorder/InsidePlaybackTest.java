package ch.talterio.jastine.inside.recorder;

import static org.junit.Assert.assertEquals;

import ch.talterio.actions.TaxReturnAction;
import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.DataElement;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.io.JfwFile;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jastine Inside in gr.jur: a new return's form page HA is shown and two values are entered while
 * the recorder captures; the saved recording with a verify step plays back on a new return and
 * passes, and fails once the verified value is changed.
 */
public class InsidePlaybackTest {

	/** Two fields of the form page HA (model paths; the recorder writes them without "StaticElements|"). */
	private static final String FIELD = "StaticElements|HA3_NGewinnvortrag";
	private static final String FIELD2 = "StaticElements|HA3_NVortrag";
	/**
	 * Start of a verify line checking HA3_NGewinnvortrag; the test completes it with the expected
	 * value.
	 */
	private static final String VERIFY = "Verify;HA3_NGewinnvortrag;";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void recordingPlaysBackAndVerifies() throws Exception {
		// The fresh home is set before start, so the program reads and writes nothing of the real
		// user's home.
		System.setProperty("user.home", tmp.newFolder("home").getPath());
		Start.main(new String[] { "noupdatecheck" });
		// Waits at most 60 s (600 × 100 ms) for the main window.
		for (int i = 0; i < 600 && !Start.getInstance().getMainFrame().isShowing(); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(2000);
		newReturn();
		JstInsideRecorder recorder = new JstInsideRecorder(null);
		SwingUtilities.invokeAndWait(() -> {
			// Capture starts before the form page is shown, so showing HA is recorded too.
			recorder.captureTaxModelEvents();
			((javax.swing.Action) ActionRegistry.get(TaxReturnAction.class)).actionPerformed(null);
		});
		SwingUtilities.invokeAndWait(() -> {
			// as the form page's fields commit what is typed (FormField)
			field(FIELD).setValueIfValid(Double.valueOf(777));
			field(FIELD2).setValueIfValid(Double.valueOf(1234));
			// Stopped in the same task, so nothing after the two values is recorded.
			recorder.stopCapture();
		});
		File script = tmp.newFile("script.txt");
		recorder.save(script);
		// Appends a verify step expecting 777.0 after the recorded steps.
		Files.write(script.toPath(), (VERIFY + "777.0;;\n").getBytes(StandardCharsets.UTF_8),
				java.nio.file.StandardOpenOption.APPEND);

		// Exit code 0: every step, the verify step included, passed.
		assertEquals(0, play(script));
		// Played on a new return, so these values come from the playback alone.
		assertEquals(777.0, field(FIELD).getNumber(), 0.0);
		assertEquals(1234.0, field(FIELD2).getNumber(), 0.0);

		File changed = tmp.newFile("changed.txt");
		// A copy that expects 778.0; playback still enters 777, so the check fails with exit code
		// 1.
		Files.write(changed.toPath(), new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8)
				.replace(VERIFY + "777.0", VERIFY + "778.0").getBytes(StandardCharsets.UTF_8));
		assertEquals(1, play(changed));
	}

	/** A script with the Stop command, in the line the recorder writes for it, loads as "Laden" loads it. */
	@Test
	public void scriptWithStopLoads() throws Exception {
		File script = tmp.newFile("stop.txt");
		// Title and version header, then the Stop command in the form the recorder writes it.
		Files.write(script.toPath(), (JstInsideScriptCommand.getTitleHeader() + "\n" + JstInsideScriptCommand.getVersionHeader()
				+ "\n" + new JstInsideScriptCommand(JstInsideScriptCommand.CMD_STOP) + "\n").getBytes(StandardCharsets.UTF_8));
		JstInsideRecorder player = new JstInsideRecorder(null);
		player.resetScript();
		// The test passes if loading throws nothing.
		player.load(new JfwFile(script));
	}

	/** A batch run (JstInside.batchStart plays the suite path) of a suite file that is missing fails: exit code 1. */
	@Test
	public void missingSuiteFails() throws Exception {
		JstInsideRecorder player = new JstInsideRecorder(null);
		// A suite file name that does not exist in the temporary folder.
		String suite = new File(tmp.getRoot(), "missing." + JstInsideRecorder.SUITE_FILE_NAME).getPath();
		SwingUtilities.invokeAndWait(() -> player.play(suite));
		assertEquals(1, player.getExitCode());
	}

	private static DataElement field(String path) {
		return (DataElement) TaxManager.getInstance().getTaxModel().getElement(path);
	}

	private static void newReturn() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Dialogs still open are closed, so they cannot block the new return.
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isVisible()) {
					w.dispose();
				}
			}
			Start.getInstance().setCurrentDocument(Start.getInstance().createNewDocument());
		});
	}

	/** Plays the script on a new return, as "Laden" and "Abspielen" do (no window: a failed check gives exit code 1). */
	private static int play(File script) throws Exception {
		newReturn();
		JstInsideRecorder player = new JstInsideRecorder(null);
		// A fresh player with an emptied script, so only the loaded file is played.
		player.resetScript();
		player.load(new JfwFile(script));
		SwingUtilities.invokeAndWait(() -> player.play());
		return player.getExitCode();
	}
}
