// Stand-in for android-pdf-viewer's ScrollHandle (com.github.barteksc.pdfviewer): the draggable
// page indicator. The stand-in viewer draws none; callers pass null.
package com.github.barteksc.pdfviewer.scroll;

public interface ScrollHandle {
}
