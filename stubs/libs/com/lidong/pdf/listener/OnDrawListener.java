/*
 * Stand-in for com.lidong.pdf.listener.OnDrawListener (a PDF viewer served by no registry here):
 * may draw over the view after the pages, given the size of a rendered page and the page in view.
 */
package com.lidong.pdf.listener;

import android.graphics.Canvas;

public interface OnDrawListener {

    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
