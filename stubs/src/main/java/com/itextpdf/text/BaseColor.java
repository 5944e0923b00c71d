// Stand-in for iText 5 (not iText: iText is AGPL): a thin layer with iText's names over OpenPDF
// (com.lowagie.text, LGPL/MPL), which does the real work.
// A colour. OpenPDF takes java.awt.Color, so BaseColor is one.
package com.itextpdf.text;

public class BaseColor extends java.awt.Color {
    public static final BaseColor RED = new BaseColor(255, 0, 0);
    public static final BaseColor GREEN = new BaseColor(0, 255, 0);

    public BaseColor(int red, int green, int blue) {
        super(red, green, blue);
    }
}
