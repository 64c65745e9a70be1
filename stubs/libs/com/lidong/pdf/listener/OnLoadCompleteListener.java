/*
 * Stand-in for com.lidong.pdf.listener.OnLoadCompleteListener (a PDF viewer served by no registry
 * here): told the page count once the document is shown.
 */
package com.lidong.pdf.listener;

public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);
}
