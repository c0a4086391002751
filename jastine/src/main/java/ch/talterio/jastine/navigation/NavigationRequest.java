package ch.talterio.jastine.navigation;

/** A request to navigate to a target (Start's name of {@link Target}). */
public class NavigationRequest extends Target {

	public NavigationRequest(int mode, String code, int index) {
		super(mode, code, index);
	}
}
