package ch.talterio.actions;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.model.Form;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.request.PageRequest;
import ch.talterio.jfw.util.PathUtil;

/**
 * Action that opens the first page of the given element node.
 */
public class FormSendAction extends ch.talterio.jfw.action.BaseAction 
{
	Form context;
	
	/**
	 * Standard constructor that inits the action.
	 */
	public FormSendAction(Form context)
	{
		// The node's name becomes the action name, so context must not be null.
		super(context.getName());
		this.context = context;
	}
	
	/**
	 * Called when the action occurs.
	 * @param e The action.
	 */
	protected void performAction(java.awt.event.ActionEvent e)
	{
		// The wait cursor is reset only on normal return; an exception from navigate leaves it
		// set, unlike actions that reset in a finally block.
		PathUtil.setWaitCursor(Start.getInstance().getMainFrame(),true);
		
		// Opens page 1 of the node's form; the node's code selects the form.
		PageRequest header = new PageRequest(1,
			context.getCode(), 1);
		
		AppContext.getInstance().getNavigator().navigate(null, header);
		
		PathUtil.setWaitCursor(Start.getInstance().getMainFrame(),false);
	}

}
