// Stand-in for an outside licence-file verifier (obfuscated package com.B.C). It reads the licence
// file's entries but refuses every licence: no key is held, so no licence can be verified, and the
// programs run as the standard edition their own code falls back to.
package com.B.C;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.Properties;

/** A licence file: its entries (key=value), which are never verified. */
public class C {
    private final Properties entries = new Properties();

    private C() {
    }

    /** Reads the licence file; an unreadable file gives a licence without entries. */
    public static C A(File file) {
        C licence = new C();
        if (file != null) {
            try (InputStream in = new FileInputStream(file)) {
                licence.entries.load(in);
            } catch (IOException e) {
                licence.entries.clear();
            }
        }
        return licence;
    }

    /** Whether the licence is verified: never, this verifier holds no key to verify a licence with. */
    public boolean B() throws GeneralSecurityException {
        return false;
    }

    /** The entry of the licence file under the key, or null. */
    public String A(String key) {
        return entries.getProperty(key);
    }

    /** The number of users the licence grants: none, since no licence is verified. */
    public int C() {
        return 0;
    }
}
