// Part of the server replacements: the storage of the tax upload replacements — accounts
// (passcodes), transaction numbers and the received files, kept in one directory.
package ch.talterio.stubs.servers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;

/**
 * A directory holding {@value #ACCOUNTS} (the access data the tax office issued: one line per
 * taxpayer, key = the registration number or reference the client sends, value as the service says),
 * {@value #COUNTER} (the last transaction number) and the received files. An account is locked after
 * {@value #MAX_FAILURES} failed sign-ins in a row.
 */
class UploadStore {
    static final String ACCOUNTS = "accounts.properties";
    static final String COUNTER = "transaction.counter";
    static final int MAX_FAILURES = 3;

    private final File dir;
    private final Map<String, Integer> failures = new HashMap<String, Integer>();

    UploadStore(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    File getDir() {
        return dir;
    }

    /** The account entry under the key, read fresh from {@value #ACCOUNTS}; null when unknown. */
    String account(String key) throws IOException {
        Properties p = new Properties();
        File f = new File(dir, ACCOUNTS);
        if (f.isFile()) {
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            }
        }
        String value = p.getProperty(key);
        return value == null ? null : value.trim();
    }

    synchronized boolean isLocked(String key) {
        Integer n = failures.get(key);
        return n != null && n.intValue() >= MAX_FAILURES;
    }

    /** Counts a failed sign-in; true when the account is now locked. */
    synchronized boolean failed(String key) {
        Integer n = failures.get(key);
        int count = n == null ? 1 : n.intValue() + 1;
        failures.put(key, Integer.valueOf(count));
        return count >= MAX_FAILURES;
    }

    synchronized void succeeded(String key) {
        failures.remove(key);
    }

    /** The next transaction number (1, 2, ...), kept across restarts. */
    synchronized int nextTransactionNumber() throws IOException {
        File f = new File(dir, COUNTER);
        int last = 0;
        if (f.isFile()) {
            String text = new String(readAll(new FileInputStream(f)), "US-ASCII").trim();
            if (!text.isEmpty()) {
                last = Integer.parseInt(text);
            }
        }
        int next = last + 1;
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(String.valueOf(next).getBytes("US-ASCII"));
        }
        return next;
    }

    /** Writes a received file into the store. */
    File save(String name, byte[] data) throws IOException {
        File f = new File(dir, name);
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    /** Writes the description of a received file next to it. */
    void describe(String name, Properties info) throws IOException {
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            info.store(out, "received");
        }
    }

    static byte[] read(DataHandler handler) throws IOException {
        if (handler == null) {
            return new byte[0];
        }
        return readAll(handler.getInputStream());
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    static byte[] sha1(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
