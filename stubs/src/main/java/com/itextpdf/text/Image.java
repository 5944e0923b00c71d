// Stand-in for iText 5 (not iText: iText is AGPL): a thin layer with iText's names over OpenPDF
// (com.lowagie.text, LGPL/MPL), which does the real work.
// An image element, read from the bytes of a PNG/JPEG/GIF/BMP.
package com.itextpdf.text;

import java.io.IOException;

public class Image extends com.lowagie.text.Image {

    protected Image(com.lowagie.text.Image image) {
        super(image);
    }

    public static Image getInstance(byte[] imgb) throws BadElementException, IOException {
        return new Image(com.lowagie.text.Image.getInstance(imgb));
    }
}
