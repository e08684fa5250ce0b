/*
 * Single point that chooses the ILocation implementation, returning the LocactionGdUtil instance
 * obtained with the given contexts.
 */
package com.brinevik.mbank.app.utils.location;

import android.content.Context;

public class LocationFactory {
    /**
     * 如果又用到新的定位工具，修改此处返回值即可
     */
    public static ILocation getLocation(Context... contexts) {
        ILocation result = LocactionGdUtil.getInstance(contexts);
        return result;
    }
}
