// Stand-in for iText 5 (not iText: iText is AGPL): a thin layer with iText's names over OpenPDF
// (com.lowagie.text, LGPL/MPL), which does the real work.
// Callbacks while a document is written (only the document and page events).
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;

public interface PdfPageEvent {
    void onOpenDocument(PdfWriter writer, Document document);

    void onStartPage(PdfWriter writer, Document document);

    void onEndPage(PdfWriter writer, Document document);

    void onCloseDocument(PdfWriter writer, Document document);
}
