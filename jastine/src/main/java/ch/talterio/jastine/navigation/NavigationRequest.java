package ch.talterio.jastine.navigation;

/** A request to navigate to a target (Start's name of {@link Target}). */
public class NavigationRequest extends Target {

	public NavigationRequest(int mode, String code, int index) {
		super(mode, code, index);
	}

	/**
	 * Set only by the table constructor, so it is null for other requests.
	 */
	private ch.talterio.jastine.model.Table modelTable;
	private ch.talterio.jastine.model.Context requestContext;

	/** A request for a table dialog (gr.nat: the model table whose rows it shows, and its title key). */
	public NavigationRequest(int mode, String code, ch.talterio.jastine.model.Table table, String dialogType, String title) {
		// The ElementList is passed as null; the model table is kept here instead.
		super(mode, code, null, dialogType, title);
		this.modelTable = table;
	}

	/** The kind of request: 0 = dialog, 1 = form page (other name of getMode). */
	public int getType() {
		// Same value as getMode.
		return getMode();
	}

	/** The tax data the request works on. */
	public void setContext(ch.talterio.jastine.model.Context context) {
		this.requestContext = context;
	}

	public ch.talterio.jastine.model.Context getRequestContext() {
		return requestContext;
	}

	public ch.talterio.jastine.model.Table getModelTable() {
		return modelTable;
	}
}
