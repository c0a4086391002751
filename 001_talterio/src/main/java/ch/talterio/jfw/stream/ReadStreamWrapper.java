package ch.talterio.jfw.stream;

import java.io.FilterInputStream;
import java.io.InputStream;

/** A stream that reads through another one (the reader of a locked file's content). */
public class ReadStreamWrapper extends FilterInputStream {

	public ReadStreamWrapper(InputStream in) {
		// Reads and close go to the wrapped stream unchanged.
		super(in);
	}
}
