/*
 * Base dialog fragment that inflates its layout through DataBinding in onCreateView, then calls
 * doAfterView from onActivityCreated, once the view exists. A showing flag and the onFragmentShow
 * and onFragmentHide hooks follow resume and pause, changes to the user-visible hint, and hidden
 * changes. The EventBus registration and the main-thread handler are tied to the view and are torn
 * down in onDestroyView. Disposables last until onDestroy.
 */
package com.cyvarel.android.library.style.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.DialogFragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Keep
public abstract class BaseBindingDialogFragment<Binding extends ViewDataBinding> extends DialogFragment {

    private boolean showing = false;

    @Nullable
    public Binding binding;


    @Nullable
    private CompositeDisposable compositeDisposable;

    @Nullable
    private MainHandler mainHandler;

    public abstract int layoutId();

    @CallSuper
    public void handleMainMessage(Message msg) {
    }

    public abstract void doAfterView();

    /**
     * Returns null before the view is created or after it is destroyed. The cast is unchecked, so
     * asking for the wrong view type throws ClassCastException where the result is assigned.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(@IdRes int id) {
        if (getView() != null) {
            return (V) getView().findViewById(id);
        } else {
            return null;
        }
    }

    /**
     * Gives the EventBus registration in onActivityCreated a subscriber method; subclasses
     * override it to handle BaseBindingEvent posts on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseBindingActivity.BaseBindingEvent baseEvent) {

    }

    public final void addDisposable(@Nullable Disposable disposable) {
        if (disposable != null) {
            if (compositeDisposable == null) {
                compositeDisposable = new CompositeDisposable();
            }
            compositeDisposable.add(disposable);
        }
    }

    public final MainHandler getMainHandler() {
        // Created lazily on the main looper, and created again if the weak reference to this
        // fragment has been cleared.
        if (mainHandler == null || mainHandler.fragmentRef.get() == null) {
            mainHandler = new MainHandler(this, Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static final class MainHandler extends Handler {

        private final WeakReference<BaseBindingDialogFragment<?>> fragmentRef;

        private MainHandler(BaseBindingDialogFragment<?> fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseBindingDialogFragment<?> fragment = fragmentRef.get();
            if (fragment != null && msg != null) {
                fragment.handleMainMessage(msg);
            }
        }
    }

    public final boolean isAlive() {
        // True from being added until being detached; onResume and onPause use it to guard the
        // show and hide hooks.
        return isAdded() && !isDetached();
    }

    public final boolean isShowing() {
        return showing;
    }

    public final void cleanDisposable() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }
    }

    @Override
    @CallSuper
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Computed before calling super, because super updates getUserVisibleHint. When the
        // fragment is not resumed, the change is not reported here.
        boolean userVisibleChanged = isVisibleToUser != getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        if (!isResumed()) {
            return;
        }
        if (userVisibleChanged) {
            if (getUserVisibleHint()) {
                onFragmentShow();
            } else {
                onFragmentHide();
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Log.i("FragmentLifeCycle", BaseBindingDialogFragment.class.getSimpleName() + " onCreateView");
        // attachToParent is false, so the returned root is attached by the framework. The binding
        // stays set until onDestroyView.
        binding = DataBindingUtil.inflate(inflater, layoutId(), container, false);
        return binding.getRoot();
    }

    @Override
    @CallSuper
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onFragmentShow();
        } else {
            onFragmentHide();
        }
    }

    @Override
    @CallSuper
    public void onResume() {
        super.onResume();
        // Only a fragment whose hint says it is visible reports show and hide on resume and pause.
        if (getUserVisibleHint()) {
            if (isAlive()) {
                onFragmentShow();
            }
        }
    }

    @Override
    @CallSuper
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            if (isAlive()) {
                onFragmentHide();
            }
        }
    }

    @CallSuper
    public void onFragmentShow() {
        Log.i("FragmentLifeCycle", BaseBindingDialogFragment.class.getSimpleName() + " onFragmentShow");
        showing = true;
    }

    @CallSuper
    public void onFragmentHide() {
        Log.w("FragmentLifeCycle", BaseBindingDialogFragment.class.getSimpleName() + " onFragmentHide");
        showing = false;
    }

    @Override
    @CallSuper
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.i("FragmentLifeCycle", BaseBindingDialogFragment.class.getSimpleName() + " onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // Registered once per view and unregistered in onDestroyView, so a recreated view
        // registers again.
        EventBus.getDefault().register(this);
        doAfterView();
    }

    @Override
    @CallSuper
    public void onDestroy() {
        Log.e("FragmentLifeCycle", BaseBindingDialogFragment.class.getSimpleName() + " onDestroy");
        super.onDestroy();
        // Disposables are released only when the fragment itself is destroyed, not when a view is
        // destroyed.
        cleanDisposable();
    }

    @Override
    @CallSuper
    public void onDestroyView() {
        Log.e("FragmentLifeCycle", BaseBindingDialogFragment.class.getSimpleName() + " onDestroyView");
        super.onDestroyView();
        binding = null;
        if (mainHandler != null) {
            // Removes every pending message, so handleMainMessage is not called after the view is
            // gone.
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        EventBus.getDefault().unregister(this);
    }
}
