package ch.talterio.jastine.pub.vs.nat.renewal;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Deadline renewal: the selected taxpayers are written one per line, at most 500 lines
 * per file; deselected ones are left out.
 */
public class DeadlineRenewalTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesSelectedTaxpayersInFilesOfAtMost500Lines() throws Exception {
		RenewalData data = new RenewalData();
		for (int i = 0; i < 502; i++) {
			data.addTaxNumber(String.format("100.200.%03d.%02d", i / 100, i % 100));
		}
		data.getItems().get(0).setSelected(false);
		File out = new File(tmp.getRoot(), "frist.txt");
		data.setOutputPath(out.getAbsolutePath());

		data.startWorker();
		long end = System.currentTimeMillis() + 10000;
		while (!DeadlineRenewalWorker.STATE_FINISHED.equals(data.getWorkerState()) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}

		assertEquals(DeadlineRenewalWorker.STATE_FINISHED, data.getWorkerState());
		File[] files = data.getOutputFiles();
		assertEquals(2, files.length);
		String first = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.ISO_8859_1);
		assertEquals(500, first.split("\r\n").length);
		assertEquals("10020000001", first.substring(0, first.indexOf("\r\n")));
		assertEquals("10020000501\r\n", new String(Files.readAllBytes(new File(tmp.getRoot(), "frist_1.txt").toPath()),
				StandardCharsets.ISO_8859_1));
	}
}
