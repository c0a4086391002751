package ch.talterio.jfw.file;

import java.io.IOException;

/** A stream on a file cannot be had (the file is no longer open). */
public class StreamUnavailableException extends IOException {

	/**
	 * Being an IOException, it is caught wherever read and write failures are handled.
	 */
	public StreamUnavailableException(String message) {
		super(message);
	}
}
