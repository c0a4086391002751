package ch.talterio.jastine.server;

import ch.talterio.jastine.net.ClientSession;
import ch.talterio.jastine.net.DigestUtil;
import ch.talterio.jastine.server.gui.ServerFileTableModel;
import ch.talterio.jfw.codec.StreamCodec;
import ch.talterio.jfw.io.CodecInputStream;
import ch.talterio.jfw.io.CodecOutputStream;
import ch.talterio.jfw.util.StaticUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is a container for a server context.
 * 
 * A context is a group of files that shares a common media (a directory) and
 * attributes.
 */
public class ContextStore {
    /** A special logger object for debugging purposes. */
    static final Logger logger = Logger
            .getLogger("jastine.net.server.JstServerContext");

    /** The filename of the database file. */
    private static final String CONTEXT_FILE = "context.db";
    /**
     * The backup name is derived from the context file name, so renaming CONTEXT_FILE also renames
     * the backup that initialize() looks for.
     */
    private static final String BACKUP_FILE = CONTEXT_FILE + ".bak";

    // Strings representing the xml elements and attributes in the context file.
    private static final String CONTEXT_TAG = "Context";
    private static final String ID_ATTRIBUTE = "ID";
    private static final String ADMIN_DIGEST_ATTRIBUTE = "ADMINPWDIGEST";

    private static final String DATABASE_TAG = "Database";
    private static final String FILE_TAG = "File";
    private static final String KEY_ATTRIBUTE = "KEY";
    private static final String LOCK_ATTRIBUTE = "LOCK";
    private static final String BLOCK_ATTRIBUTE = "BLOCK";
    private static final String NEW_ATTRIBUTE = "NEW";
    private static final String ATTRIBUTE_PREFIX = "ATTRIBUTE";

    /**
     * Status codes used by the lock, block, unblock, unlock, update and delete
     * methods.
     */
    protected static final int STATUS_OK = 0;
    protected static final int STATUS_NOT_FOUND = 1;
    protected static final int STATUS_LOCKED = 2;
    protected static final int STATUS_BLOCKED = 3;
    protected static final int STATUS_FOREIGN_LOCK = 4;
    protected static final int STATUS_FOREIGN_BLOCK = 5;
    protected static final int STATUS_DELETE_FAILED = 6;
    protected static final int STATUS_ERROR = 7;

    /**
     * The magic number is a unique number for this context.
     */
    public static final long UNSET_MAGIC_NUMBER = 0;
    private long magicNumber = UNSET_MAGIC_NUMBER;
    private long presetMagicNumber = -1;

    /** The internal context name. */
    private String contextName;

    /** The xml document of this context. */
    private Document document;

    /** The node of the database element. */
    private Node databaseNode;

    private int fileCount = 0;

    /** The password digest (20 bytes). */
    private byte[] passwordDigest = new byte[20];

    /** The Table Rows for use in the gui window. */
    private ArrayList tableRows = new ArrayList();

    /** The tablemodel for use in the gui window. */
    private ServerFileTableModel tableModel;

    /** Column indices of the table model. */
    public static final int COLUMN_KEY = 0;
    public static final int COLUMN_MAGIC_NUMBER = 1;
    public static final int COLUMN_HOST = 2;
    public static final int COLUMN_ATTRIBUTE_1 = 3;
    public static final int COLUMN_ATTRIBUTE_2 = 4;
    public static final int COLUMN_ATTRIBUTE_3 = 5;
    public static final int COLUMN_ATTRIBUTE_4 = 6;
    public static final int COLUMN_ATTRIBUTE_5 = 7;
    public static final int COLUMN_ATTRIBUTE_6 = 8;
    public static final int COLUMN_ATTRIBUTE_7 = 9;
    public static final int COLUMN_ATTRIBUTE_8 = 10;
    public static final int COLUMN_ATTRIBUTE_9 = 11;
    public static final int COLUMN_ATTRIBUTE_10 = 12;

    /**
     * Creates a new context object.
     * 
     * @param contextName
     *            The context name.
     */
    public ContextStore(String contextName) {
        this.contextName = contextName;
        tableModel = new ServerFileTableModel(tableRows);
    }

    /**
     * Loads the context db file, if it exists, or creates a new context file if
     * it does not exist.
     * 
     * @return 0 if the initialization has been completed without problems,
     *         otherwise an error status code
     */
    protected synchronized int initialize() {
        // getContextDirectory() ends with a file separator, so plain concatenation gives a path
        // inside the context directory.
        File contextFile = new File(getContextDirectory() + CONTEXT_FILE);
        File backupFile = new File(getContextDirectory() + BACKUP_FILE);

        // A remaining backup file means the last save did not complete, so
        // replace the context file with the backup file and use it.
        if (backupFile.exists()) {
            contextFile.delete();
            backupFile.renameTo(contextFile);
        }

        // When neither the context file nor a backup exists, this branch creates a fresh
        // context.
        if (contextFile.exists()) {
            // If a context file exists, just load the context db file into the
            // server
            return loadContext();
        } else {
            // If no context file exists, create a new one.
            if ((!new File(getContextDirectory()).exists() && !new File(
                    getContextDirectory()).mkdirs())
                    || !createContext()) {
                logger
                        .error("Error in initialize(). Maybe the Path to "
                                + getContextDirectory() + " could not be created.");
                return STATUS_ERROR;
            }
            // A new context exists only in memory until this first save writes it to disk.
            return saveContext();
        }
    }

    /**
     * Locks a file in favour of a client. When a file is locked, no other user
     * can obtain a lock.
     * 
     * @param key
     *            The key of the file.
     * @param clientSession
     *            The client requesting the lock.
     * @return The result of the lock operation. If the file was already locked
     *         by another client, STATUS_LOCKED is returned. If the file has
     *         been locked successfully, STATUS_OK is returned. If the file was
     *         not found STATUS_NOT_FOUND is returned.
     */
    protected synchronized int lockFile(String key, ClientSession clientSession) {
        Node fileNode = findChildElementByKey(databaseNode, FILE_TAG, key);
        if (fileNode == null) {
            // The file with the given id was not found.
            return STATUS_NOT_FOUND;
        }

        // The file with the given id exists.
        String lockClientMagicNumber = ((Element) fileNode)
                .getAttribute(LOCK_ATTRIBUTE);
        // The right-hand operand of && repeats the emptiness test, so in effect the file counts as
        // locked by someone else only when LOCK is set and differs from the caller's magic number.
        // A non-numeric LOCK value throws NumberFormatException instead of returning a status.
        if (StaticUtil.isNotEmpty(lockClientMagicNumber)
                && (!StaticUtil.isNotEmpty(lockClientMagicNumber) || new Long(
                        lockClientMagicNumber).longValue() != clientSession
                        .getMagicNumber())) {
            // The file is locked by another client
            return STATUS_LOCKED;
        }

        // The file can be locked since it is either not locked at all or locked
        // by the same client that submitted this command.
        ((Element) fileNode).setAttribute(LOCK_ATTRIBUTE, new Long(
                clientSession.getMagicNumber()).toString());

        // Update the table model and inform the views about the change.
        refreshTable();

        // Unlike createFile and updateFile, the lock is not written to disk here. On the next
        // load, purgeFiles(null) strips every lock and block anyway.
        return STATUS_OK;
    }

    /**
     * Blocks a file in favour of a client.
     * 
     * @param key
     *            The key of the file.
     * @param clientSession
     *            The client session requesting the block.
     * @return The result of the block operation. If the file was already
     *         blocked by another client, STATUS_BLOCKED is returned. If the
     *         file has been blocked successfully, STATUS_OK is returned. If the
     *         file was not found STATUS_NOT_FOUND is returned.
     */
    protected synchronized int blockFile(String key, ClientSession clientSession) {
        Node fileNode = findChildElementByKey(databaseNode, FILE_TAG, key);
        if (fileNode == null) {
            // The file with the given id was not found.
            return STATUS_NOT_FOUND;
        }

        // The file with the given id exists.
        String blockClientMagicNumber = ((Element) fileNode)
                .getAttribute(BLOCK_ATTRIBUTE);
        // The same ownership rule as in lockFile: an empty BLOCK or a BLOCK holding the caller's
        // own number lets the block go ahead, so blocking again is idempotent.
        if (StaticUtil.isNotEmpty(blockClientMagicNumber)
                && (!StaticUtil.isNotEmpty(blockClientMagicNumber) || new Long(
                        blockClientMagicNumber).longValue() != clientSession
                        .getMagicNumber())) {
            // The file is blocked by another client
            return STATUS_BLOCKED;
        }

        // The file can be blocked since it is either not blocked at all or
        // blocked by the same client that submitted this command.
        ((Element) fileNode).setAttribute(BLOCK_ATTRIBUTE, new Long(
                clientSession.getMagicNumber()).toString());
        // Neither the table nor the file is refreshed, because the table shows only NEW and LOCK
        // owners, not blocks.
        return STATUS_OK;
    }

    /**
     * Unblocks a file after it has been blocked previously by this client.
     * 
     * @param key
     *            The key of the file.
     * @param clientSession
     *            The client requesting the unblock operation. This must be
     *            equal to the client that called the blockFile method.
     * @return If the file has been unblocked successfully, STATUS_OK is
     *         returned. If the file is blocked by another client,
     *         STATUS_BLOCKED is returned. If the file was not found
     *         STATUS_NOT_FOUND is returned.
     */
    protected synchronized int unblockFile(String key, ClientSession clientSession) {
        Node fileNode = findChildElementByKey(databaseNode, FILE_TAG, key);
        if (fileNode == null) {
            // The file with the given id was not found.
            return STATUS_NOT_FOUND;
        }

        // The file with the given id exists.
        String blockClientMagicNumber = ((Element) fileNode)
                .getAttribute(BLOCK_ATTRIBUTE);
        // Unblocking a file that is not blocked at all also returns STATUS_OK.
        if (StaticUtil.isNotEmpty(blockClientMagicNumber)
                && (!StaticUtil.isNotEmpty(blockClientMagicNumber) || new Long(
                        blockClientMagicNumber).longValue() != clientSession
                        .getMagicNumber())) {
            // The file is blocked by another client
            return STATUS_BLOCKED;
        }

        // The file can be unblocked since it is either not blocked at all or
        // blocked by the same client that submitted this command.
        ((Element) fileNode).removeAttribute(BLOCK_ATTRIBUTE);
        return STATUS_OK;
    }

    /**
     * Unlocks a file after it has been locked previously by this client. If the
     * file had been a local file that never has been persisted so far, it is
     * deleted.
     * 
     * @param key
     *            The key of the file.
     * @param clientSession
     *            The client requesting the unlock operation. This must be
     *            equal to the client that called the lockFile method.
     * @return If the file has been unlocked (and deleted, if it was a new file)
     *         successfully, STATUS_OK is returned. If the file was not found
     *         STATUS_NOT_FOUND is returned. If the file is locked by another
     *         client, STATUS_LOCKED is returned. If the file was a new file,
     *         but could not be deleted, STATUS_DELETE_FAILED will be returned.
     */
    protected synchronized int unlockFile(String key, ClientSession clientSession) {
        Node fileNode = findChildElementByKey(databaseNode, FILE_TAG, key);
        if (fileNode == null) {
            // The file with the given id was not found.
            return STATUS_NOT_FOUND;
        }

        // The file with the given id exists.
        String lockClientMagicNumber = ((Element) fileNode)
                .getAttribute(LOCK_ATTRIBUTE);
        String newMagicNumber = ((Element) fileNode).getAttribute(NEW_ATTRIBUTE);
        // An unlocked file passes this check too, so a caller may unlock, and thereby discard, a
        // NEW file it never locked.
        if (StaticUtil.isNotEmpty(lockClientMagicNumber)
                && (!StaticUtil.isNotEmpty(lockClientMagicNumber) || new Long(
                        lockClientMagicNumber).longValue() != clientSession
                        .getMagicNumber())) {
            // The file is locked by another client
            return STATUS_LOCKED;
        }

        // A NEW file has no committed attributes yet, so unlocking it abandons it completely: the
        // data file and its database entry both go.
        if (StaticUtil.isNotEmpty(newMagicNumber)) {
            // This is a local (new) file.
            File file = new File(getContextDirectory() + key);
            // If the delete fails, the entry stays in place and keeps its NEW marker, so a later
            // purge can retry.
            if (!file.delete()) {
                return STATUS_DELETE_FAILED;
            }

            // This removal is held only in memory until the next saveContext() call; a file whose
            // database entry is left over is purged on the next load because of its NEW marker.
            databaseNode.removeChild(fileNode);
            setFileCount(getFileCount() - 1);
        } else {
            // Just remove the LOCK attribute
            ((Element) fileNode).removeAttribute(LOCK_ATTRIBUTE);
        }

        // Update the table model and inform the views about the change.
        refreshTable();
        return STATUS_OK;
    }

    /**
     * Returns the absolute filepath of a key.
     * 
     * @param key
     *            The key.
     * @return The absolute filepath.
     */
    protected String getFilePath(String key) {
        // The key is appended unchecked, so a key that contains separators resolves outside the
        // flat directory layout.
        return getContextDirectory() + key;
    }

    /**
     * Creates a new file on this server. Subsequent calls to lockFile,
     * blockFile, updateFile will refer to the key returned by this method.
     * 
     * @return The key of the new temporary file.
     * @param clientSession
     *            The client creating the file.
     */
    public synchronized String createFile(ClientSession clientSession) {
        File file;
        try {
            // createTempFile guarantees a unique name in the context directory, and that name
            // becomes the key, for example "jst12345.dat".
            file = File.createTempFile("jst", ".dat", new File(
                    getContextDirectory()));
        } catch (IOException e) {
            return null;
        }

        // Add the document node to the database store.
        Element fileNode = document.createElement(FILE_TAG);
        fileNode.setAttribute(KEY_ATTRIBUTE, file.getName());
        // NEW holds the creator's magic number. It marks the file as uncommitted until updateFile
        // clears it, and it lets purgeFiles find the owner.
        fileNode.setAttribute(NEW_ATTRIBUTE, new Long(clientSession.getMagicNumber())
                .toString());
        databaseNode.appendChild(fileNode);
        setFileCount(getFileCount() + 1);

        // Update the table model and inform the views about the change.
        refreshTable();

        // The save result is ignored; the key is returned even if persisting the entry failed.
        saveContext();

        return file.getName();
    }

    /**
     * Creates a new file on this server with attributes set at the same time.
     * 
     * @return The key of the new temporary file.
     * @param clientSession
     *            The client creating the file.
     */
    public synchronized String createFileWithAttributes(
            ClientSession clientSession, String[] attributes) {
        File file;
        try {
            file = File.createTempFile("jst", ".dat", new File(
                    getContextDirectory()));
        } catch (IOException e) {
            return null;
        }

        // Add the document node to the database store.
        Element fileNode = document.createElement(FILE_TAG);
        fileNode.setAttribute(KEY_ATTRIBUTE, file.getName());
        fileNode.setAttribute(NEW_ATTRIBUTE, new Long(clientSession.getMagicNumber())
                .toString());

        // Up to 20 attributes are stored as ATTRIBUTE1..ATTRIBUTE20. A shorter array stops the
        // loop when the index runs past its end, leaving the rest unset; entries beyond 20 are
        // ignored. A null array throws NullPointerException, which is not caught.
        try {
            for (int i = 1; i <= 20; ++i) {
                fileNode.setAttribute(ATTRIBUTE_PREFIX + i, attributes[i - 1]);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
        }

        // Like createFile, this leaves LOCK and BLOCK unset, so the client must still block and
        // lock the file before updateFile accepts it.
        databaseNode.appendChild(fileNode);
        setFileCount(getFileCount() + 1);

        // Update the table model and inform the views about the change.
        refreshTable();

        saveContext();

        return file.getName();
    }

    /**
     * Updates the database information about a file. This method does not copy
     * any data; it only retrieves a list of attributes that will be updated on
     * the xml file.
     * 
     * @param key
     *            The key of the file to be updated.
     * @param attributes
     *            The array of String.
     * @param clientSession
     *            The client session that wishes to update the file.
     * @return The result of the update command. If the file has been updated
     *         successfully, STATUS_OK is returned. If the file is not locked
     *         by this client, STATUS_FOREIGN_LOCK is returned. If the file is
     *         not blocked by this client, STATUS_FOREIGN_BLOCK is returned. If
     *         the file was not found at all, STATUS_NOT_FOUND is returned. A
     *         file must be blocked and locked prior to an update command.
     */
    protected synchronized int updateFile(String key, String[] attributes,
            ClientSession clientSession) {
        Node fileNode = findChildElementByKey(databaseNode, FILE_TAG, key);
        if (fileNode == null) {
            // The file with the given id was not found.
            return STATUS_NOT_FOUND;
        }

        // The file with the given id exists. Check whether it is blocked.
        String blockClientMagicNumber = ((Element) fileNode)
                .getAttribute(BLOCK_ATTRIBUTE);
        // Here an empty BLOCK is a failure, unlike in blockFile: an update requires an explicit
        // block held by this caller. The block is checked before the lock, so a file with neither
        // reports STATUS_FOREIGN_BLOCK.
        if (!StaticUtil.isNotEmpty(blockClientMagicNumber)
                || new Long(blockClientMagicNumber).longValue() != clientSession
                        .getMagicNumber()) {
            // The file is not blocked by this client.
            return STATUS_FOREIGN_BLOCK;
        }

        // The file is blocked by this client; now check if it is locked.
        String lockClientMagicNumber = ((Element) fileNode)
                .getAttribute(LOCK_ATTRIBUTE);
        if (!StaticUtil.isNotEmpty(lockClientMagicNumber)
                || new Long(lockClientMagicNumber).longValue() != clientSession
                        .getMagicNumber()) {
            // The file is not locked by this client
            return STATUS_FOREIGN_LOCK;
        }

        // The file can be updated safely.
        try {
            // A shorter array overwrites only its own slots; the higher ATTRIBUTEn values keep
            // their old content.
            for (int i = 1; i <= 20; ++i) {
                ((Element) fileNode).setAttribute(ATTRIBUTE_PREFIX + i,
                        attributes[i - 1]);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
        }

        // Remove the NEW attribute if it has been set.
        ((Element) fileNode).removeAttribute(NEW_ATTRIBUTE);

        // Update the table model and inform the views about the change.
        refreshTable();

        // This is the only place in the update path where the result of saving is returned to the
        // caller.
        return saveContext();
    }

    /**
     * Deletes a file.
     * 
     * @param key
     *            The key of the file.
     * @param clientSession
     *            The client session that wishes to delete the file.
     * @return The result of the delete command. If the file has been deleted
     *         successfully, STATUS_OK is returned. If the file is not locked
     *         by this client, STATUS_FOREIGN_LOCK is returned. If the file is
     *         not blocked by this client, STATUS_FOREIGN_BLOCK is returned. If
     *         the file could not be deleted, STATUS_DELETE_FAILED is returned.
     *         If the file was not found at all, STATUS_NOT_FOUND is returned. A
     *         file must be blocked and locked prior to a delete command.
     */
    protected synchronized int deleteFile(String key, ClientSession clientSession) {
        Node fileNode = findChildElementByKey(databaseNode, FILE_TAG, key);
        if (fileNode == null) {
            // The file with the given id was not found.
            return STATUS_NOT_FOUND;
        }

        // The file with the given id exists. Check whether it is blocked.
        String blockClientMagicNumber = ((Element) fileNode)
                .getAttribute(BLOCK_ATTRIBUTE);
        // Deleting has the same precondition as updating: the caller must hold both the block and
        // the lock.
        if (!StaticUtil.isNotEmpty(blockClientMagicNumber)
                || new Long(blockClientMagicNumber).longValue() != clientSession
                        .getMagicNumber()) {
            // The file is not blocked by this client.
            return STATUS_FOREIGN_BLOCK;
        }

        // The file is blocked by this client; now check if it is locked.
        String lockClientMagicNumber = ((Element) fileNode)
                .getAttribute(LOCK_ATTRIBUTE);
        if (!StaticUtil.isNotEmpty(lockClientMagicNumber)
                || new Long(lockClientMagicNumber).longValue() != clientSession
                        .getMagicNumber()) {
            // The file is not locked by this client
            return STATUS_FOREIGN_LOCK;
        }

        // The file can be deleted safely.
        File file = new File(getContextDirectory() + key);
        // The data file is deleted before the database entry is removed, so a failed delete leaves
        // the database consistent with the disk.
        if (!file.delete()) {
            return STATUS_DELETE_FAILED;
        }

        databaseNode.removeChild(fileNode);
        setFileCount(getFileCount() - 1);

        // Update the table model and inform the views about the change.
        refreshTable();

        return saveContext();
    }

    /**
     * This creates a list of key + attribute strings. Locks are ignored; the
     * latest state is exported.
     * 
     * @return A list of key + attribute strings in the same order as the
     *         database. Each key and attribute is separated by a CR+LF, and
     *         each entry is also separated by a CR+LF. So, when you split this
     *         String by the lines, every nth lines form an entry.
     */
    protected synchronized String exportFileList() {
        NodeList children = databaseNode.getChildNodes();
        Node child = null;

        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < children.getLength(); i++) {
            child = children.item(i);

            // Uncommitted (NEW) files are left out, so other clients never see files still being
            // created.
            if (!(child instanceof Element)
                    || !FILE_TAG.equals(child.getNodeName())
                    || StaticUtil.isNotEmpty(((Element) child)
                            .getAttribute(NEW_ATTRIBUTE))) {
                // Ignore all non-file entries as well as all new (not existing
                // on the server) files.
                continue;
            }

            buffer.append(((Element) child).getAttribute(KEY_ATTRIBUTE)
                    + "\r\n");
            // Every entry is exactly 21 lines: the key, then ATTRIBUTE1..20, with unset attributes
            // written as empty lines. Two entries give 42 lines.
            for (int j = 1; j < 21; j++) {
                buffer.append(((Element) child).getAttribute(ATTRIBUTE_PREFIX
                        + j)
                        + "\r\n");
            }
        }
        return buffer.toString();
    }

    /**
     * Returns ATTRIBUTEn of every File element in document order, NEW files included. A number
     * outside 1..20, or a missing attribute, yields an empty string per entry rather than an
     * error.
     */
    public synchronized String[] getAttributeValues(int attributeNumber) {
        NodeList children = databaseNode.getChildNodes();
        Node child = null;

        // First, determine the number of items that will be in the array.
        int size = 0;
        // Two passes are needed because the array size must be known before filling it; both
        // passes must use the same filter or the indices will not line up.
        for (int i = 0; i < children.getLength(); i++) {
            child = children.item(i);
            if (child instanceof Element && FILE_TAG.equals(child.getNodeName())) {
                ++size;
            }
        }

        // Second, fill all items in the array
        int index = 0;
        String[] elements = new String[size];
        for (int i = 0; i < children.getLength(); i++) {
            child = children.item(i);
            if (child instanceof Element && FILE_TAG.equals(child.getNodeName())) {
                elements[index] = ((Element) child).getAttribute(ATTRIBUTE_PREFIX
                        + attributeNumber);
                ++index;
            }
        }
        return elements;
    }

    /**
     * Refreshes the JTable in this context. This method must be called on
     * several places, for instance when documents have been added to the
     * database.
     */
    protected synchronized void refreshTable() {
        NodeList children = databaseNode.getChildNodes();
        Node child = null;

        tableRows.clear();
        for (int i = 0; i < children.getLength(); i++) {
            child = children.item(i);
            if (!(child instanceof Element)
                    || !FILE_TAG.equals(child.getNodeName())) {
                continue;
            }

            // The owner shown is the NEW owner if there is one, otherwise the LOCK holder. Files
            // that are neither new nor locked get no row at all.
            String magicNumber = ((Element) child).getAttribute(NEW_ATTRIBUTE);
            if (!StaticUtil.isNotEmpty(magicNumber)) {
                magicNumber = ((Element) child).getAttribute(LOCK_ATTRIBUTE);
            }

            if (StaticUtil.isNotEmpty(magicNumber)) {
                // This is the case if the file is new or has been locked.
                long clientMagicNumber = new Long(magicNumber);

                // Find the client that owns this magic number
                ClientSession clientSession = ServerManager.getInstance()
                        .getServerThread().findClientSession(clientMagicNumber);

                Vector tableCells = new Vector();
                tableCells.add(((Element) child).getAttribute(KEY_ATTRIBUTE));
                tableCells.add(magicNumber);
                tableCells
                        .add(clientSession.getAddress().getHostName() + " (" + clientSession.getAddress().getHostAddress() + ")");
                // Only attributes 1..10 are shown, matching COLUMN_ATTRIBUTE_1..10; attributes
                // 11..20 never appear in the table.
                for (int j = 1; j <= 10; j++) {
                    tableCells.add(((Element) child).getAttribute(ATTRIBUTE_PREFIX
                            + j));
                }
                tableRows.add(tableCells);
            }
        }
        // The rows list is shared with the table model, so it is cleared and refilled in place
        // before listeners are notified.
        tableModel.fireTableDataChanged();
    }

    /**
     * Removes all new files owned by the given client and releases the client's
     * locks and blocks.
     * 
     * @param clientSession
     *            Pass null if you want to remove all new files and all locks
     *            and blocks, otherwise the owner's session.
     * @return The result of the file purge operation.
     */
    protected synchronized int purgeFiles(ClientSession clientSession) {

        NodeList children = databaseNode.getChildNodes();
        Node child = null;

        ArrayList removeList = new ArrayList();
        int newFileCount = 0;

        for (int i = 0; i < children.getLength(); i++) {
            child = children.item(i);
            if (!(child instanceof Element)
                    || !FILE_TAG.equals(child.getNodeName())) {
                continue;
            }

            String lockMagicNumber = ((Element) child)
                    .getAttribute(LOCK_ATTRIBUTE);
            String blockMagicNumber = ((Element) child)
                    .getAttribute(BLOCK_ATTRIBUTE);
            String newMagicNumber = ((Element) child)
                    .getAttribute(NEW_ATTRIBUTE);

            // With a null session, every NEW file is removed regardless of owner, and every lock
            // and block is cleared. loadContext relies on this to reset state left over from
            // before a restart.
            if (StaticUtil.isNotEmpty(newMagicNumber)
                    && (clientSession == null || new Long(newMagicNumber)
                            .longValue() == clientSession.getMagicNumber())) {
                // This file is new and belongs to the given client (or to any
                // client), so it is removed from the database.
                removeList.add(child);
            } else {

                // Despite its name, this counts the files that survive, and that count becomes
                // fileCount.
                ++newFileCount;

                if (clientSession == null
                        || (StaticUtil.isNotEmpty(lockMagicNumber) && new Long(lockMagicNumber)
                                .longValue() == clientSession.getMagicNumber())) {
                    // We have to unlock
                    ((Element) child).removeAttribute(LOCK_ATTRIBUTE);
                }

                if (clientSession == null
                        || (StaticUtil.isNotEmpty(blockMagicNumber) && new Long(blockMagicNumber)
                                .longValue() == clientSession.getMagicNumber())) {
                    // We have to unblock
                    ((Element) child).removeAttribute(BLOCK_ATTRIBUTE);
                }
            }
        }

        // This class is used for filtering only files ending with .new
        class NewFileFilter implements FilenameFilter {
            public boolean accept(File dir, String name) {
                if (name.endsWith(".new")) {
                    return true;
                }
                return false;
            }
        }

        // Removals are collected first and applied after the scan, because removing children while
        // indexing the live NodeList would skip entries.
        for (Iterator iterator = removeList.iterator(); iterator.hasNext();) {
            child = (Node) iterator.next();
            String key = ((Element) child).getAttribute(KEY_ATTRIBUTE);

            // The delete results are ignored; leftover ".new" files are swept up by the directory
            // scan that follows.
            new File(getContextDirectory() + key).delete();
            new File(getContextDirectory() + key + ".new").delete();
            databaseNode.removeChild(child);
        }

        // Now we have to delete all remaining files in that directory ending
        // with .new
        File contextDir = new File(getContextDirectory());
        // listFiles returns null if the directory is missing or cannot be read, and the loop below
        // would then throw.
        File[] deleteList = contextDir.listFiles(new NewFileFilter());

        for (int i = 0; i < deleteList.length; i++) {
            deleteList[i].delete();
        }

        setFileCount(newFileCount);

        // Update the table model and inform the views about the change.
        refreshTable();

        return saveContext();
    }

    /**
     * Sets the magic number of this context.
     * 
     * @param magicNumber
     *            The new magic number.
     */
    public final synchronized void setMagicNumber(long magicNumber) {
        this.magicNumber = magicNumber;
    }

    /**
     * Returns the magic number of this context.
     * 
     * @return The magic number.
     */
    public final synchronized long getMagicNumber() {
        return magicNumber;
    }

    /**
     * -1 means "no preset"; newMagicNumber() then falls back to the current time.
     */
    public final synchronized void setPresetMagicNumber(long pmn) {
        presetMagicNumber = pmn;
    }

    public final synchronized long getPresetMagicNumber() {
        return presetMagicNumber;
    }

    /**
     * Checks whether this context is protected with a password or not.
     * 
     * @return If this context has a password set or not.
     */
    public final synchronized boolean hasPassword() {
        // The passwordDigest may only have zeroes when no password is set
        return !Arrays.equals(passwordDigest, new byte[20]);
    }

    /**
     * Verifies whether the digest passed matches the password in this context.
     * 
     * @param passwordDigest
     *            The digest of the password to be checked.
     * @return The result.
     */
    public final synchronized boolean checkPassword(byte[] passwordDigest) {
        // The digest is compared by content; a digest of any other length never matches.
        return Arrays.equals(this.passwordDigest, passwordDigest);
    }

    /**
     * Sets the password of this context.
     * 
     * @param passwordDigest
     *            The message digest of the password. Pass an array of 20 zero
     *            bytes to remove the password.
     */
    public final synchronized void setPasswordDigest(byte[] passwordDigest) {
        // The caller's array is stored as is, not copied.
        this.passwordDigest = passwordDigest;
        if (Arrays.equals(passwordDigest, new byte[20])) {
            document.getDocumentElement().removeAttribute(ADMIN_DIGEST_ATTRIBUTE);
        } else {
            // The "HASH:" prefix is what loadContext requires; without it, a stored digest is read
            // back as no password.
            document.getDocumentElement().setAttribute(ADMIN_DIGEST_ATTRIBUTE,
                    "HASH:" + DigestUtil.toHex(passwordDigest));
        }

        saveContext();
    }

    /**
     * Preserves the state of the Database object to xml. The previous context
     * file is kept as a backup until the new one has been written.
     * 
     * @return The status code resulting from the save operation.
     */
    private final int saveContext() {
        // Create a new context file instance
        if (new File(getContextDirectory() + CONTEXT_FILE).exists()
                && !new File(getContextDirectory() + CONTEXT_FILE)
                        .renameTo(new File(getContextDirectory() + BACKUP_FILE))) {
            logger
                    .error("saveContext() Error. Context File or Backup-File is corrupt.");
            return STATUS_ERROR;
        }

        try {
            FileOutputStream fout = new FileOutputStream(getContextDirectory()
                    + CONTEXT_FILE);
            CodecOutputStream writer = new CodecOutputStream(fout, new StreamCodec());
            Result result = new StreamResult(writer);
            Transformer xformer = TransformerFactory.newInstance()
                    .newTransformer();
            xformer.setOutputProperty(OutputKeys.INDENT, "yes");
            xformer.transform(new DOMSource(document), result);
            // The codec writer is closed before the underlying stream so that any buffered,
            // encoded output is flushed first.
            writer.close();
            fout.close();

            (new File(getContextDirectory() + BACKUP_FILE)).delete();

            return STATUS_OK;
        } catch (Exception e) {
            logger.error("Exception in saveContext() occurred.", e);
            return STATUS_ERROR;
        }
    }

    /**
     * This parses the file into the shared document field as a side effect, but does not set
     * databaseNode. It returns -1 on any failure, including a missing or non-numeric ID.
     */
    public long readMagicNumber() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setValidating(false); // No need to validate the xml doc.
        factory.setNamespaceAware(true);
        try {
            // The context file has no DOCTYPE; this keeps external entities out.
            factory.setFeature(
                    "http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // Feature not supported by this parser.
        }
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            FileInputStream fin = new FileInputStream(getContextDirectory()
                    + CONTEXT_FILE);
            CodecInputStream reader = new CodecInputStream(fin, new StreamCodec());
            document = builder.parse(reader);
            reader.close();
            fin.close();

            // The document has been loaded, so lets search for the ID
            String magicNumber = document.getDocumentElement().getAttribute(
                    ID_ATTRIBUTE);
            return new Long(magicNumber).longValue();
        } catch (Exception e) {
            logger.error("Exception in getMagicNumberFromContext() occurred.", e);
        }
        return -1;
    }

    /**
     * Imports a context file into the server.
     * 
     * @return The status code resulting from the load operation.
     */
    private final int loadContext() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setValidating(false); // No need to validate the xml doc.
        factory.setNamespaceAware(true);
        try {
            // The context file has no DOCTYPE; this keeps external entities out.
            factory.setFeature(
                    "http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // Feature not supported by this parser.
        }
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            FileInputStream fin = new FileInputStream(getContextDirectory()
                    + CONTEXT_FILE);
            CodecInputStream reader = new CodecInputStream(fin, new StreamCodec());
            document = builder.parse(reader);
            reader.close();
            fin.close();

            // The document has been loaded, so lets search for the ID
            String magicNumber = document.getDocumentElement().getAttribute(
                    ID_ATTRIBUTE);
            // Reading a file with a missing or non-numeric ID throws, and the method ends with
            // STATUS_ERROR.
            long mn = new Long(magicNumber).longValue();

            // A context whose number was already set, for example from another source, will load
            // only a file with the same ID. An unset number simply takes the file's value.
            if (getMagicNumber() == UNSET_MAGIC_NUMBER) {
                setMagicNumber(mn);
            } else if (getMagicNumber() != mn) {
                logger.error("Magic Number does not match.");
                throw new IOException("Magic Number does not match!");
            }

            // Set the password of this context.
            String passwordString = document.getDocumentElement().getAttribute(
                    ADMIN_DIGEST_ATTRIBUTE);
            // An absent attribute and a value without the "HASH:" prefix both mean no password.
            if (!StaticUtil.isNotEmpty(passwordString)) {
                passwordDigest = new byte[20];
            } else if (!passwordString.startsWith("HASH:")) {
                passwordDigest = new byte[20];
            } else {
                // substring(5) strips the five-character "HASH:" prefix, so "HASH:AB12" decodes to
                // the hex "AB12".
                passwordDigest = DigestUtil.fromHex(passwordString
                        .substring(5, passwordString.length()));
            }

            // The context file is valid, now check the tree structure.
            databaseNode = findChildElement(document.getDocumentElement(),
                    DATABASE_TAG);

            // Loading always ends in a purge, which discards uncommitted files and stale locks
            // from before the restart and saves the cleaned state. If the Database element is
            // missing, databaseNode is null and the purge throws, which gives STATUS_ERROR.
            return purgeFiles(null);
        } catch (Exception e) {
            logger.error("Exception in loadContext() occurred.", e);
        }
        return STATUS_ERROR;
    }

    /**
     * Create a new context file.
     * 
     * @return If the context file has been created or not.
     */
    private final boolean createContext() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setValidating(true);
        factory.setNamespaceAware(true);
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.newDocument();

            Element contextNode = document.createElement(CONTEXT_TAG);
            document.appendChild(contextNode);

            // A new context must not have a magic number yet.
            if (getMagicNumber() != UNSET_MAGIC_NUMBER) {
                return false;
            }

            setMagicNumber(newMagicNumber());
            contextNode.setAttribute(ID_ATTRIBUTE, new Long(getMagicNumber())
                    .toString());

            Element element = document.createElement(DATABASE_TAG);
            databaseNode = element;
            contextNode.appendChild(element);

            return true;
        } catch (ParserConfigurationException e) {
            logger.error("Exception in createContextDoc() occurred.", e);
        }
        return false;
    }

    /**
     * Returns the directory of this context.
     * 
     * @return The context directory, ending with a file separator.
     */
    private String getContextDirectory() {
        // The trailing separator is relied on by every caller that appends a file name directly.
        return ServerManager.getInstance().getBaseDirectory() + getContextName()
                + File.separator;
    }

    public String getContextName() {
        return contextName;
    }

    /**
     * Returns the tablemodel (for use in the GUI window).
     * 
     * @return The tablemodel.
     */
    public final DefaultTableModel getTableModel() {
        return tableModel;
    }

    /**
     * Creates a new magic number for a new context.
     */
    private long newMagicNumber() {
        long newMN;

        // If a preset is given, it is used verbatim; otherwise the creation time in milliseconds
        // becomes the unique ID.
        if (presetMagicNumber != -1) {
            newMN = presetMagicNumber;
        } else {
            newMN = System.currentTimeMillis();
        }

        return newMN;
    }

    public synchronized int getFileCount() {
        return fileCount;
    }

    /**
     * This is not synchronized itself; every caller is a synchronized method.
     */
    private void setFileCount(int value) {
        fileCount = value;
    }

    /**
     * This method finds a child node by it's tagname in the xml document file.
     * 
     * @param node
     *            The parent node to search in.
     * @param name
     *            The tagname to compare with.
     * @return The node found, or null if not found or the params are invalid
     *         (name = null or node = null).
     */
    private Node findChildElement(Node node, String name) {
        return findChildElementByKey(node, name, null);
    }

    /**
     * This method finds a child node by it's tagname and a key attribute in the
     * xml document file.
     * 
     * @param node
     *            The parent node to search in.
     * @param name
     *            The tagname to compare with.
     * @param key
     *            The key to compare with.
     * @return The node found, or null if not found or the params are invalid
     *         (name = null or node = null).
     */
    private Node findChildElementByKey(Node node, String name, String key) {
        if (node == null || name == null) {
            return null;
        }
        NodeList children = node.getChildNodes();
        Node child = null;
        for (int i = 0; i < children.getLength(); i++) {
            child = children.item(i);

            if (!(child instanceof Element) || !name.equals(child.getNodeName())) {
                continue;
            }

            // A null key matches the first element with the given tag, and findChildElement relies
            // on that. Only the first of any duplicate keys is ever found.
            if (key == null) {
                return child;
            }

            if (key.equals(((Element) child).getAttribute(KEY_ATTRIBUTE))) {
                return child;
            }

        }
        return null;
    }

}
