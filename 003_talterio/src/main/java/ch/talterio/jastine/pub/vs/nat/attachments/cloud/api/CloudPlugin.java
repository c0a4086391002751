package ch.talterio.jastine.pub.vs.nat.attachments.cloud.api;

import ch.talterio.jastine.pub.vs.nat.attachments.api.ClientContext;
import ch.talterio.jastine.pub.vs.nat.cloud.CloudComponentProvider;

/**
 * The cloud document service as an attachment plugin: registered at start, the import's
 * {@link ClientContext} makes its connection from it.
 */
public class CloudPlugin extends CloudComponentProvider {

	public CloudPlugin(ClientContext config) {
		// The given context is passed unchanged to CloudComponentProvider.
		super(config);
	}
}
