// Stand-in for iText 5 (not iText: iText is AGPL): a thin layer with iText's names over OpenPDF
// (com.lowagie.text, LGPL/MPL), which does the real work.
// A PDF document; add elements between open() and close().
package com.itextpdf.text;

import com.lowagie.text.Rectangle;

public class Document extends com.lowagie.text.Document {

    public Document(Rectangle pageSize) {
        super(pageSize);
    }
}
