package com.brinevik.common.zxing.event;

/**
 * EventBus event posted by CaptureActivity with the text of the code it read.
 */
public class BarcodeResultEvent {

    /**
     * Public and mutable; subscribers read the field directly.
     */
    public String barcodeResult;

    public BarcodeResultEvent(String barcodeResult) {
        this.barcodeResult = barcodeResult;
    }
}
