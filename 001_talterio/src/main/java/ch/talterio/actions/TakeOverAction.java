package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.pub.gr.nat.Workflow;
import ch.talterio.jastine.pub.gr.nat.resource.StaticElementAccessor;
import ch.talterio.jastine.request.PageRequest;
import ch.talterio.jfw.action.ActionRegistry;

/**
 * Takeover action that opens the file of the given name and fills its data into the form.
 */
public class TakeOverAction extends ch.talterio.jfw.action.BaseAction
{
	private String panelName;
	
	/** Takes over a file of last year chosen in the file dialog (Extras menu). */
	public TakeOverAction() {
		this("_menuItemUebernehmen", null);
	}

	public TakeOverAction(String name, String panelName) {
		super(name);
		this.panelName=panelName;
	}
	
	/**
	 * Data retrieval action.
	 */
	public void performAction(java.awt.event.ActionEvent e)
	{
		// The actions stay disabled while the file is taken over; they are enabled again once the
		// taken-over return is shown, or when nothing was taken over.
		AppContext.getInstance().disableActions();
		// 1. check: do we have something yet that
		// we have to save? If yes, ask the user
		// about it and save it, if so desired.
		if (!ActionRegistry.getAction(SaveAction.class).isEnabled() ||
			Workflow.getInstance().confirmSave())
		{
			if (!ActionRegistry.getAction(SaveAction.class).isEnabled() ||
				Workflow.getInstance().resolvePendingSave())	
			{
					// data retrieval
					AppContext.getInstance().disableActions();
					if (Start.getInstance().openPath(panelName)) {

						StaticElementAccessor dataModel = new StaticElementAccessor((ch.talterio.jastine.model.Context) AppContext.getInstance().getDataModel());
						int fileTransferred=dataModel.getIntField("MDT_BUebernommen");
						
						// A value of 1 in MDT_BUebernommen opens the personal data; otherwise page
						// 1 of form HA.
						if (fileTransferred==1) {
							ActionRegistry.getAction(PersonalienAction.class).actionPerformed(null);
						} else {
							PageRequest request = new PageRequest(1, "HA", 1);
							AppContext.getInstance().getNavigator().navigate(null, request);
						}
					} //else some error occured, give user a chance to work on the old data
				}
			}
			AppContext.getInstance().enableActions();
		}
	}
