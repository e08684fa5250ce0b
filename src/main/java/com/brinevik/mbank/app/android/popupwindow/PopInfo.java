/*
 * Holds a single rightBtns string, read and written through its getter and setter.
 */
package com.brinevik.mbank.app.android.popupwindow;

public class PopInfo {
    private String rightBtns;


    public String getRightBtns() {
        return rightBtns;
    }

    public void setRightBtns(String rightBtns) {
        this.rightBtns = rightBtns;
    }

}
