// Stand-in for iText 5 (not iText: iText is AGPL): a thin layer with iText's names over OpenPDF
// (com.lowagie.text, LGPL/MPL), which does the real work.
// Standard page sizes (A4, LETTER, ...) as Rectangles; rotate() gives landscape.
package com.itextpdf.text;

public class PageSize extends com.lowagie.text.PageSize {
}
