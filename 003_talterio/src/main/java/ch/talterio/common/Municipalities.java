package ch.talterio.common;

import ch.talterio.jastine.AppContext;
import ch.talterio.jfw.model.CodeListModel;

/** The municipalities of the canton (code table Gemeinden: BFS number;name) as a combo box model. */
public class Municipalities {

	public static CodeListModel getComboModel() {
		// A new model on each call, so every caller gets its own.
		return new CodeListModel(AppContext.getInstance().getCodeTables().getList("Gemeinden"));
	}
}
