package com.brinevik.mbank.app.android.widget.OperatorDialog;

/**
 * One row of the H5 bottom menu (showPopupWindow): the text shown and the page function called
 * when the row is chosen.
 */
public class WebOperatorVo {

    private String name;
    private String func;

    public WebOperatorVo(String name, String func) {
        this.name = name;
        this.func = func;
    }

    public String getName() {
        return name;
    }

    public String getFunc() {
        return func;
    }

    /** The dialog shows each item by its text. */
    @Override
    public String toString() {
        // OperatorDialog labels each row with String.valueOf(item), so this value is the row text.
        // A null name shows as "null".
        return name;
    }
}
