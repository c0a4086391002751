package ch.talterio.jastine;

import java.util.ArrayList;
import java.util.List;

/**
 * A request for the help on a topic (help context id; null for the general help), with the search
 * terms the help is looked up by (field label, column name, form title ...), most specific first.
 */
public class HelpRequest {

	private final String topic;

	/**
	 * Terms stay in the order they were added, most specific first.
	 */
	private final List<String> terms = new ArrayList<String>();

	public HelpRequest(String topic) {
		this.topic = topic;
	}

	public String getTopic() {
		return topic;
	}

	/** Adds a search term (after the ones added before). */
	public void add(String term) {
		// Nulls and duplicates are added as given.
		terms.add(term);
	}
}
