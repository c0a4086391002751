/*
 * Wires a drop target once, in the constructor; the Dropper object keeps no reference, and the
 * listener stays bound to the component.
 */
package ch.talterio.jastine.common;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Makes a component a drop target for files: files dropped on it (copy) are handed to the {@link Handler}.
 */
public class Dropper {

	static final Logger log = Logger.getLogger("Dropper");

	/** Receives the files dropped. */
	public interface Handler {
		void filesDropped(File[] files);
	}

	public Dropper(Component target, final Handler handler) {
		new DropTarget(target, DnDConstants.ACTION_COPY, new DropTargetAdapter() {
			public void drop(DropTargetDropEvent e) {
				// Drops that carry no file list, such as plain text, are refused before any data
				// is read.
				if (!e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					e.rejectDrop();
					return;
				}
				// Accepting comes before getTransferData; a failure while reading or handling is
				// logged and the drop ends as failed.
				e.acceptDrop(DnDConstants.ACTION_COPY);
				try {
					List<?> files = (List<?>) e.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
					handler.filesDropped(files.toArray(new File[0]));
					e.dropComplete(true);
				} catch (Exception ex) {
					log.error("Dateien nicht übernommen", ex);
					e.dropComplete(false);
				}
			}
		});
	}
}
