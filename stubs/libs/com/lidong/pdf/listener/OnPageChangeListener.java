/*
 * Stand-in for com.lidong.pdf.listener.OnPageChangeListener (a PDF viewer served by no registry
 * here): told the page in view, numbered from 1, and the page count.
 */
package com.lidong.pdf.listener;

public interface OnPageChangeListener {

    void onPageChanged(int page, int pageCount);
}
