package ch.talterio.jastine.core.context;

import java.util.Collection;

/**
 * What an attachment source needs of the open tax return: the attachments it holds already and the user
 * (taxpayer) whose documents are fetched.
 */
public interface AppContext {

	/** The attachments of the return, as {@link ExistingItem}s. */
	Collection getExistingItems();

	User getUser();

	/** The user whose document folder ({@code /<name>/<id>}) is read. */
	interface User {

		String getName();

		/**
		 * The record gives the digits of the taxpayer number here, 0 when there are none.
		 */
		long getId();
	}
}
