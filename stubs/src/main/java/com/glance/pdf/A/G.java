// Stand-in for the outside PDF library's (com.glance.pdf) protection settings of a written PDF (PDFBox
// standard security).
package com.glance.pdf.A;

/** Passwords, permissions and key length for the encryption of a written PDF. */
public class G {
    /** Key length of 128 bits. */
    public static final int A = 128;

    String ownerPassword = "";
    String userPassword = "";
    int permissions = 0;
    boolean aes = false;
    int keyLength = 40;

    public G() {
    }

    /** The owner password (needed to change the permissions). */
    public void A(String ownerPassword) {
        this.ownerPassword = ownerPassword == null ? "" : ownerPassword;
    }

    /** The password needed to open the PDF. */
    public void B(String userPassword) {
        this.userPassword = userPassword == null ? "" : userPassword;
    }

    /** The permission bits of the PDF standard (e.g. 4 print, 2048 high-quality print). */
    public void B(int permissions) {
        this.permissions = permissions;
    }

    /** Whether AES is used instead of RC4. */
    public void A(boolean aes) {
        this.aes = aes;
    }

    /** The key length in bits (e.g. {@link #A}). */
    public void C(int keyLength) {
        this.keyLength = keyLength;
    }
}
