package com.brinevik.android.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.brinevik.android.activity.ScreenSupport;
import com.brinevik.android.activity.YTFragmentActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * Base of the fragments shown by a {@link YTFragmentActivity}. onCreateView inflates
 * {@link #getContentLayout()}, then runs initView, initData and initAction in that order.
 * A fragment with {@code @Subscribe} methods is registered on the default EventBus while it
 * exists.
 */
public abstract class YTBaseFragment extends Fragment {

    /** Taps closer together than this are dropped by isFastDoubleClick. */
    private static final long DOUBLE_CLICK_INTERVAL_MS = 1000;

    /** The host screen, set on attach. */
    protected YTFragmentActivity activity;

    private View rootView;
    /**
     * Same overflow reason as in ScreenSupport. Each fragment has its own timer, separate from its
     * activity's.
     */
    private long lastClickTime = Long.MIN_VALUE / 2;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stays null under any other host. getImage and hideKeyboard check for this.
        if (context instanceof YTFragmentActivity) {
            activity = (YTFragmentActivity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws when registering a class with no @Subscribe methods, and also when
        // registering twice; the scan and the isRegistered check avoid both.
        if (hasSubscriberMethods() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        rootView = inflater.inflate(getContentLayout(), container, false);
        // rootView is set first, so findViewById works in the init steps. These run on every view
        // creation, for example on return from the back stack, so they must tolerate being
        // repeated.
        initView();
        initData();
        initAction();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Paired with onCreate, not the view. Events still arrive between onDestroyView and this
        // call.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /** Layout resource of the fragment. */
    protected abstract int getContentLayout();

    /** Looks up the views. */
    protected void initView() {
    }

    /** Fills the views with data. */
    protected void initData() {
    }

    /** Sets the listeners. */
    protected void initAction() {
    }

    /** Key press forwarded by the host; return true to consume it. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /** Looks a view up in this fragment's layout. */
    public View findViewById(int id) {
        // Null before onCreateView has run.
        return rootView == null ? null : rootView.findViewById(id);
    }

    public Drawable getImage(int resId) {
        // Falls back to getContext under another host. That is null while detached.
        Context context = activity != null ? activity : getContext();
        return ContextCompat.getDrawable(context, resId);
    }

    /** True for a tap less than a second after the previous accepted one. */
    public boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < DOUBLE_CLICK_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** Focuses the field and opens the soft keyboard for it. */
    public void showKeyBoard(EditText editText) {
        ScreenSupport.showKeyBoard(editText);
    }

    /** Closes the soft keyboard. */
    public void hideKeyboard() {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // With nothing focused, the fragment's root still gives a window token. If both are null,
        // nothing happens.
        View target = focus != null ? focus : rootView;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && target != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    /**
     * Closes this fragment: pops the back stack when it is the top entry, otherwise removes it.
     * The host activity stays open.
     */
    public void finish() {
        FragmentManager manager = getFragmentManager();
        if (manager == null || !isAdded()) {
            return;
        }
        int count = manager.getBackStackEntryCount();
        // Pops only when this fragment's own push is the top entry; the tag equals the back-stack
        // name set by YTFragmentActivity. In every other case it is removed directly, and the back
        // stack stays as it is.
        if (count > 0 && getTag() != null
                && getTag().equals(manager.getBackStackEntryAt(count - 1).getName())) {
            manager.popBackStack();
        } else {
            // Allows state loss, so it also works after the state was saved.
            manager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /** Whether this class or a super class declares an EventBus @Subscribe method. */
    private boolean hasSubscriberMethods() {
        // Stops at YTBaseFragment, so this base and Fragment are not scanned. getDeclaredMethods
        // includes private methods.
        for (Class<?> c = getClass(); c != null && c != YTBaseFragment.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }
}
