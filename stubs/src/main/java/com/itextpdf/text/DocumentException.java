// Stand-in for iText 5 (not iText: iText is AGPL): a thin layer with iText's names over OpenPDF
// (com.lowagie.text, LGPL/MPL), which does the real work.
// A document error. Unchecked here, as in OpenPDF (checked in iText 5).
package com.itextpdf.text;

public class DocumentException extends com.lowagie.text.DocumentException {

    public DocumentException() {
        super();
    }

    public DocumentException(String message) {
        super(message);
    }

    public DocumentException(Exception ex) {
        super(ex);
    }
}
