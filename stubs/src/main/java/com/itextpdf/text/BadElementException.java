// Stand-in for iText 5 (not iText: iText is AGPL): a thin layer with iText's names over OpenPDF
// (com.lowagie.text, LGPL/MPL), which does the real work.
// An element that cannot be built (e.g. unreadable image bytes).
package com.itextpdf.text;

public class BadElementException extends DocumentException {

    public BadElementException(String message) {
        super(message);
    }

    public BadElementException(Exception ex) {
        super(ex);
    }
}
