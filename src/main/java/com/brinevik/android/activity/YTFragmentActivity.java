package com.brinevik.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.brinevik.android.fragment.YTBaseFragment;
import com.brinevik.basic.R;

/**
 * Base of the screens made of fragments. onCreate sets {@link #activity}, sets the layout from
 * {@link #getContentLayout()}, then runs initView, initData and initAction in that order.
 * Fragments go into the container {@code R.id.fragments_contain} unless a container id is given:
 * changeFragment replaces the container's fragment (optionally on the back stack), showFragment
 * shows one fragment and hides the others of the container. Key presses go first to the current
 * {@link YTBaseFragment}.
 */
public abstract class YTFragmentActivity extends ScreenActivity {

    /** Container of the last switch, and the fragment shown in it. */
    private int currentContainerId = R.id.fragments_contain;
    /**
     * Follows only the last switch. The back-stack listener refreshes it, and onKeyDown reads it.
     */
    private Fragment currentFragment;

    private final FragmentManager.OnBackStackChangedListener backStackListener =
            new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    // Only the container of the last switch is read. After the last entry is
                    // popped, this is the fragment shown before the first push. It is null when
                    // that container is empty.
                    currentFragment = getSupportFragmentManager().findFragmentById(currentContainerId);
                    onFragmentChange();
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the init steps, which may already push fragments. It is removed again
        // in onDestroy.
        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
        setContentView(getContentLayout());
        initView();
        // Unlike YTBaseActivity, data is filled here before the listeners are set.
        initData();
        initAction();
    }

    @Override
    protected void onDestroy() {
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onDestroy();
    }

    /** Layout resource of the screen; it holds the fragment container. */
    protected abstract int getContentLayout();

    /** Looks up the views. */
    protected abstract void initView();

    /** Fills the views with data. */
    protected abstract void initData();

    /** Sets the listeners. */
    protected abstract void initAction();

    /** Called after each fragment switch, push or pop. */
    protected void onFragmentChange() {
    }

    /** Replaces the default container's fragment; state loss is not allowed. */
    public void changeFragment(YTBaseFragment fragment, boolean addToBackStack) {
        changeFragment(fragment, addToBackStack, false);
    }

    /** Replaces the fragment of the default container {@code R.id.fragments_contain}. */
    public void changeFragment(YTBaseFragment fragment, boolean addToBackStack, boolean allowStateLoss) {
        changeFragment(R.id.fragments_contain, fragment, addToBackStack, allowStateLoss);
    }

    /**
     * Replaces the fragment in the container. With addToBackStack the previous fragment comes
     * back on popBack or the back key; allowStateLoss commits even after the state was saved.
     */
    public void changeFragment(int containerId, YTBaseFragment fragment, boolean addToBackStack,
                               boolean allowStateLoss) {
        // One string serves as both the fragment tag and the back-stack name.
        // YTBaseFragment.finish relies on the two being equal to decide whether to pop.
        String tag = fragmentTag(fragment);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(containerId, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // Set before the commit. commit is asynchronous, so for a moment this names a fragment
        // that is not added yet; onKeyDown therefore checks isAdded.
        currentContainerId = containerId;
        currentFragment = fragment;
        if (allowStateLoss) {
            transaction.commitAllowingStateLoss();
        } else {
            // Throws IllegalStateException if called after the activity's state was saved.
            transaction.commit();
        }
        // Without a push the listener never fires, so the change is reported here, before the
        // asynchronous commit has been applied.
        if (!addToBackStack) {
            // A back-stack push is reported by the back-stack listener.
            onFragmentChange();
        }
    }

    /**
     * Shows the fragment in the current container (adding it the first time) and hides the
     * container's other fragments; nothing goes on the back stack.
     */
    public void showFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Only the visible fragments of the current container are hidden. Fragments in other
        // containers, and null entries, are left alone.
        for (Fragment other : manager.getFragments()) {
            if (other != null && other != fragment && other.getId() == currentContainerId
                    && !other.isHidden()) {
                transaction.hide(other);
            }
        }
        // Adding an already added fragment fails, so it is only shown, in whatever container it
        // already sits.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(currentContainerId, fragment, fragmentTag(fragment));
        }
        currentFragment = fragment;
        // commitNow applies the switch before onFragmentChange runs. It cannot be combined with
        // addToBackStack, which is why nothing goes on the stack here.
        transaction.commitNowAllowingStateLoss();
        onFragmentChange();
    }

    /** Number of fragments on the back stack (0: back leaves the screen). */
    public int fragmentCount() {
        return getSupportFragmentManager().getBackStackEntryCount();
    }

    /** Goes back to the previous fragment of the back stack, if any. */
    public void popBack() {
        if (fragmentCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
    }

    /** Pops the whole back stack, back to the first fragment. */
    public void clearPopBackStack() {
        if (fragmentCount() > 0) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /** The key goes to the current fragment first; it is consumed if the fragment handles it. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // isAdded skips a fragment whose commit is still pending or that has already been removed.
        if (currentFragment instanceof YTBaseFragment && currentFragment.isAdded()
                && ((YTBaseFragment) currentFragment).onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Tag and back-stack name of a fragment, unique per instance. */
    private static String fragmentTag(Fragment fragment) {
        // Class name plus identity hash in hex, for example "….HomeFragment@1b6d3586". Two
        // instances of one class get different tags.
        return fragment.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(fragment));
    }
}
