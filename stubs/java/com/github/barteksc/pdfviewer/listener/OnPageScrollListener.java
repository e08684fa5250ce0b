// Stand-in for android-pdf-viewer's OnPageScrollListener (com.github.barteksc.pdfviewer): the
// page under the top edge and how far (0..1) it has been scrolled.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageScrollListener {

    void onPageScrolled(int page, float positionOffset);
}
