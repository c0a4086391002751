package ch.talterio.jastine;

/**
 * The program context under the name gr.nat's Start uses: the same singleton as {@link AppContext}
 * ({@code Controller.getInstance()} is {@link AppContext#getInstance()}).
 */
public class Controller extends AppContext {

	private Controller() {
	}
}
