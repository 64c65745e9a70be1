/*
 * Supplies the 595 x 842 point size used for every page.
 */
package com.torvovik.pdf;

import android.graphics.pdf.PdfDocument;

class PdfPageFactory {

    public static PdfDocument.PageInfo createPageInfo(){
        return new PdfDocument.PageInfo.Builder(595,842,1).create();
    }
}
