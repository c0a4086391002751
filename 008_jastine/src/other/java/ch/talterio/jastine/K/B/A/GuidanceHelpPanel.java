/*
 * Passes fixed setting keys for frame coordinates, zoom factor and frame state, plus A_2.叄, to D;
 * や calls L_2.ㅒ().ㅮ().
 */
package ch.talterio.jastine.K.B.A;

import ch.talterio.jastine.L_2;
import ch.talterio.jastine.pub.E.A_2;
import ch.talterio.jfw.P.LA;

import java.net.URL;

public class GuidanceHelpPanel extends D
{
	public GuidanceHelpPanel(LA parent, String title, URL resource)
	{
		super(parent, title, resource, "frame.coord.wegleitung","factor.zoom.wegleitung", A_2.叄,"frame.state.wegleitung");
	}
	
	public void や()
	{
		L_2.ㅒ().ㅮ();
		return;
	}
}
