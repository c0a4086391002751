package ch.talterio.esta;

import ch.talterio.jfw.MessageBox;

import java.io.File;

/**
 * The entry of the optional E-Steuerauszug (EStA) module, which takes a bank's tax statement over
 * into the return. The module is not part of this program: a file handed to it is refused with a
 * message (as in 003, client.ClientApplication).
 */
public final class EStAImport {

	private static final EStAImport INSTANCE = new EStAImport();

	/** Takes EStA files over. */
	public class Controller {

		/** @param silent without the module's own dialogs */
		public void importFile(File file, boolean silent) {
			MessageBox.showError("_EStA.ESteuerauszug", "_EStA.dialog.noModule", new Object[] { file.getName() });
		}
	}

	private final Controller controller = new Controller();

	private EStAImport() {
	}

	public static EStAImport getInstance() {
		return INSTANCE;
	}

	public Controller getController() {
		return controller;
	}
}
