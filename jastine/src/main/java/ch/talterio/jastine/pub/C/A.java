package ch.talterio.jastine.pub.C;

import ch.talterio.jastine.pub.lastused.LastUsedFiles;

/**
 * The default last-used-file provider that persistence/file/LastUsedFileProvider loads by this
 * name: the pub's {@link LastUsedFiles}.
 */
public class A extends LastUsedFiles {

	protected A() {
	}
}
