// Stand-in for android-pdf-viewer's OnErrorListener (com.github.barteksc.pdfviewer; the served
// viewer renders through an Android-only native library): the document could not be loaded.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {

    void onError(Throwable t);
}
