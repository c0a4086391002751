package ch.talterio.jastine.pub;

import ch.talterio.jfw.Framework;
import ch.talterio.jfw.MessageBox;

import java.awt.Desktop;
import java.awt.Window;
import java.awt.desktop.OpenFilesEvent;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * macOS integration: the application menu's "About" and "Quit" and files opened from the Finder
 * run the program's actions; printing is confirmed first.
 */
public class MacSupport {

	public void install() {
		// Without desktop support no handler is installed at all.
		if (!Desktop.isDesktopSupported()) {
			return;
		}
		final Desktop desktop = Desktop.getDesktop();
		final Framework fw = Framework.instance;
		if (desktop.isSupported(Desktop.Action.APP_ABOUT) && fw.getAboutAction() instanceof Action) {
			desktop.setAboutHandler(e -> ((Action) fw.getAboutAction()).actionPerformed(null));
		}
		if (desktop.isSupported(Desktop.Action.APP_QUIT_HANDLER) && fw.getQuitAction() instanceof Action) {
			desktop.setQuitHandler((e, response) -> {
				// the quit action asks and ends the program itself; reaching here means "not now"
				((Action) fw.getQuitAction()).actionPerformed(null);
				response.cancelQuit();
			});
		}
		if (desktop.isSupported(Desktop.Action.APP_OPEN_FILE) && fw.getOpenFileAction() instanceof Action) {
			desktop.setOpenFileHandler((OpenFilesEvent e) -> {
				List<File> files = e.getFiles();
				// One action call per file, in the event's order. The file is the event source and
				// its absolute path the command.
				for (File f : files) {
					((Action) fw.getOpenFileAction()).actionPerformed(
							new ActionEvent(f, ActionEvent.ACTION_PERFORMED, f.getAbsolutePath()));
				}
			});
		}
	}

	/** Asks before printing; true to go on. */
	public boolean confirmPrint(Window owner) {
		// Only YES_OPTION goes on; any other answer, such as closing the box, means no.
		return MessageBox.showConfirm(owner, Framework.instance.getTitle(), "_MacDruckenBestaetigen",
				JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}
}
