package ch.talterio.jastine.persistence;

/**
 * Guards the file operations of a document (locks and update/delete transactions, e.g. on a
 * shared data server).
 */
public interface FormComponentProvider {

	/**
	 * The lock and read-only queries throw nothing; availability, error code and the transaction
	 * calls may throw PersistenceException.
	 */
	boolean isLocked();

	boolean isReadOnly();

	boolean isAvailable() throws PersistenceException;

	int getErrorCode() throws PersistenceException;

	void beginUpdate() throws PersistenceException;

	void rollbackUpdate() throws PersistenceException;

	void beginDelete() throws PersistenceException;

	void rollbackDelete() throws PersistenceException;
}
