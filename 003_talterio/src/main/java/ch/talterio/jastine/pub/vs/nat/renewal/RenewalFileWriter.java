package ch.talterio.jastine.pub.vs.nat.renewal;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * Writes a renewal file: one line per taxpayer, lines ended by CR LF.
 */
class RenewalFileWriter {

	private final BufferedWriter out;

	RenewalFileWriter(File file) throws IOException {
		// ISO-8859-1 fixes one byte per character. A character outside Latin-1 is written as "?".
		out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.ISO_8859_1));
	}

	/**
	 * The line is written as given, so it must not contain its own line break.
	 */
	void write(String line) throws IOException {
		out.write(line);
		out.write(DeadlineRenewalWorker.LINE_SEPARATOR);
	}

	/** Writes what is buffered; the file stays open until {@link #close()}. */
	void finish() throws IOException {
		out.flush();
	}

	void close() throws IOException {
		out.close();
	}
}
