/*
 * Runs the SDK's screens in one container view. onCreate resolves the layout and the container id.
 * findOrCreateFragment reuses or builds a fragment keyed by its class name, and push swaps it in
 * under that same name as tag and back-stack entry. fragmentManager and containerId are set only
 * in onCreate, so push and getDispatchFragment need it to have run. Outside components registered
 * in ActivityListeners get every onActivityResult and one onDestroy, after which the list is
 * emptied.
 */
package com.zentenix.sdk.ui.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.ui.utils.UGLoadingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Host of the SDK's fragment screens: one container, every pushed fragment on the back stack.
 * Activity results and onDestroy are handed on to the registered listeners.
 */
public class BaseFragmentActivity extends FragmentActivity {

    /**
     * Listeners registered by the login components. A listener added twice is kept once.
     */
    public static class ActivityListeners {
        /**
         * Registration order is the order in which listeners are called.
         */
        private final List<IActivityListener> listeners = new ArrayList<>();

        public void addListener(IActivityListener listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        private List<IActivityListener> all() {
            // Dispatch runs over a copy, so a listener may add others during a call without a
            // ConcurrentModificationException; listeners added that way are not called in that
            // round.
            return new ArrayList<>(listeners);
        }
    }

    protected FragmentManager fragmentManager;
    private final ActivityListeners listeners = new ActivityListeners();
    private int containerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        setContentView(ResourceUtils.getResourceID(this, "R.layout.ug_layout_fragment_container"));
        containerId = ResourceUtils.getResourceID(this, "R.id.ug_fragment_container");
    }

    /**
     * Returns the instance restored under the class name, or a new one. A new BaseFragment gets
     * this activity at once, so the host may call it before it is pushed.
     */
    public <T extends Fragment> T findOrCreateFragment(Class<T> clazz) {
        // push uses the class name as the tag, so this finds a fragment the system restored after
        // recreation.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(clazz.getName());
        if (fragment == null) {
            try {
                // Needs an accessible no-argument constructor; any reflection failure is rethrown
                // unchecked with the class name.
                fragment = clazz.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new RuntimeException("cannot create fragment " + clazz.getName(), e);
            }
        }
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).activity = this;
        }
        return clazz.cast(fragment);
    }

    /**
     * Shows the fragment in the container and adds it to the back stack, the first one too.
     */
    public void push(Fragment fragment) {
        String tag = fragment.getClass().getName();
        Log.d("UGSDK", "push fragment " + tag);
        // replace removes whatever the container held. commit runs later, so getDispatchFragment
        // returns the new fragment only once the transaction has executed.
        fragmentManager.beginTransaction()
                .replace(containerId, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * The fragment shown now.
     */
    public Fragment getDispatchFragment() {
        return fragmentManager.findFragmentById(containerId);
    }

    public ActivityListeners getListeners() {
        return listeners;
    }

    public void showLoading() {
        UGLoadingUtils.showLoading(this);
    }

    public void hideLoading() {
        UGLoadingUtils.hideLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every listener gets every result, whatever its request code, so each must check for its
        // own code.
        for (IActivityListener listener : listeners.all()) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Listeners are told before super.onDestroy and then dropped, so none outlives this
        // activity.
        for (IActivityListener listener : listeners.all()) {
            listener.onDestroy();
        }
        listeners.listeners.clear();
        super.onDestroy();
    }
}
