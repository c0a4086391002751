package ch.talterio.jastine;

/**
 * A request for the help on a topic (help context id; null for the general help).
 */
public class HelpRequest {

	private final String topic;

	public HelpRequest(String topic) {
		this.topic = topic;
	}

	public String getTopic() {
		return topic;
	}
}
