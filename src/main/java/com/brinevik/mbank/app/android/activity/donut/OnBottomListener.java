/*
 * Package-private callback interface declaring one no-argument method, onBottom.
 */
package com.brinevik.mbank.app.android.activity.donut;

interface OnBottomListener {
    void onBottom();
}
