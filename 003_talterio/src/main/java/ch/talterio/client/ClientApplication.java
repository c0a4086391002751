package ch.talterio.client;

import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jfw.MessageBox;

import java.io.File;

/**
 * The client of the optional E-Steuerauszug (EStA) module, which takes a bank's tax statement over
 * into the securities list. The module is not part of this program: a file handed to it is refused
 * with a message.
 */
public final class ClientApplication {

	/**
	 * Made once when the class loads; the private constructor allows no other instance.
	 */
	private static final ClientApplication INSTANCE = new ClientApplication();

	/** Takes EStA files over. */
	public class EStAHandler {

		/** @param silent without the module's own dialogs */
		public void insertFile(File file, boolean silent) {
			// The file is never read; only its name goes into the message, so file must not be
			// null.
			MessageBox.showError(Start.getInstance().getWindow(), "_EStA.ESteuerauszug", "_EStA.dialog.noModule",
					new Object[] { file.getName() });
		}
	}

	private final EStAHandler handler = new EStAHandler();

	private ClientApplication() {
	}

	public static ClientApplication getInstance() {
		return INSTANCE;
	}

	public EStAHandler getEStAHandler() {
		return handler;
	}
}
