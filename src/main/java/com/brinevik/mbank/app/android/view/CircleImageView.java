package com.brinevik.mbank.app.android.view;

import android.content.Context;
import android.util.AttributeSet;

import com.thinkcool.circletextimageview.CircleTextImageView;

/**
 * Round avatar: an ImageView whose picture is cropped to the centred circle, as the
 * CircleTextImageView library view draws it.
 */
public class CircleImageView extends CircleTextImageView {

    /**
     * The constructor for code; layout inflation uses the (Context, AttributeSet) form below.
     */
    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
