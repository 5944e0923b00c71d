// Stand-in for iText 5 (not iText: iText is AGPL): a thin layer with iText's names over OpenPDF
// (com.lowagie.text, LGPL/MPL), which does the real work.
// Element types and the ALIGN_* constants.
package com.itextpdf.text;

public interface Element extends com.lowagie.text.Element {
}
