// Stand-in for the outside PDF library's (com.glance.pdf) document source: opens a PDF file or URL with PDFBox.
package com.glance.pdf.render.F;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.pdfbox.pdmodel.PDDocument;

/** An opened PDF source (file or URL). Opening reads and parses the document; failures are IOExceptions. */
public class X {
    /** Read mode: the whole document is read at once (the only mode of this stand-in). */
    public static final int D = 1;

    private final PDDocument document;
    private final String name;

    public X(File file) throws IOException {
        this.document = PDDocument.load(file);
        this.name = file.getPath();
    }

    public X(URL url) throws IOException {
        this(url, D);
    }

    public X(URL url, int mode) throws IOException {
        InputStream in = url.openStream();
        try {
            this.document = PDDocument.load(in);
        } finally {
            in.close();
        }
        this.name = url.toString();
    }

    /** The parsed document. */
    public PDDocument getDocument() {
        return document;
    }

    /** Handle whose close() releases the opened document. */
    public Closeable getSafeFile() {
        return document;
    }

    @Override
    public String toString() {
        return name;
    }
}
