/*
 * One no-argument callback that asks the implementer to show login information.
 */
package com.brinevik.mbank.app.android.fragment.listener;

public interface FragmentListener {

    void showLoginInfo();
}
