package utils;

import com.itextpdf.text.pdf.PdfPageEventHelper;

/**
 * Page event handler set on every report PDF writer. It adds nothing to the pages: all the
 * per-page hooks keep PdfPageEventHelper's empty defaults.
 */
public class PageEventHandler extends PdfPageEventHelper {
}
