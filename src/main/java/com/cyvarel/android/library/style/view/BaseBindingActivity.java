/*
 * Base activity that sets up its content view, an optional toolbar and a data binding, then calls
 * doAfterView. Every setContentView overload goes through one path that can wrap the layout in a
 * toolbar frame before binding the caller's own view. showLoading counts requests and shows one
 * shared loading dialog after a delay, and dismissLoading resets the count so pending requests are
 * dropped. Lifecycle callbacks, activity-result listeners and a permission callback are fed from
 * the matching framework methods. onDestroy tears down the EventBus registration, the main-thread
 * handler, the disposables, the dialog and the callback list.
 */
package com.cyvarel.android.library.style.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.Keep;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cyvarel.android.library.style.R;
import com.cyvarel.android.library.style.lifecycle.IBaseActivityLifecycleCallback;
import com.cyvarel.android.library.style.lifecycle.IBaseActivityLifecycleCallbackRegister;
import com.cyvarel.android.library.style.view.dialog.BaseLoadingDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Keep
public abstract class BaseBindingActivity<Binding extends ViewDataBinding> extends AppCompatActivity implements IBaseShowLoading, IBaseActivityLifecycleCallbackRegister {

    /**
     * Count of showLoading requests not yet served. The first delayed request to run shows the
     * dialog and resets the count to zero, so the requests after it do nothing.
     */
    private int showLoadingTimes = 0;

    public void dismissLoading() {
        // Zeroing the count cancels showLoading calls whose delay has not yet passed; for example,
        // showLoading followed by dismissLoading within 500 ms shows nothing.
        showLoadingTimes = 0;
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    /**
     * Binding for the view passed to setContentView, not for the toolbar wrapper. It is null until
     * a view is set and again after onDestroy.
     */
    @Nullable
    public Binding binding;

    private BaseLoadingDialog loadingDialog;
    @Nullable
    private CompositeDisposable compositeDisposable;
    @Nullable
    private MainHandler mainHandler;
    @Nullable
    private BaseToolBarManager baseToolBarManager;
    /**
     * Iterated over a copy, so listeners may remove themselves while a result is being delivered.
     */
    private final ArrayList<OnActivityResultListener> extraOnActivityResultListeners = new ArrayList<>();
    /**
     * Emptied at the end of onDestroy, after every callback has received onActivityDestroyed.
     */
    private final ArrayList<IBaseActivityLifecycleCallback> activityLifecycleCallbacks = new ArrayList<>();

    @Deprecated
    private ExtraActivityResultCallback extraActivityResultCallback;

    private ActivityCompat.OnRequestPermissionsResultCallback extraPermissionResultCallback;

    @Deprecated
    public final void setExtraActivityResultCallback(ExtraActivityResultCallback extraActivityResultCallback) {
        this.extraActivityResultCallback = extraActivityResultCallback;
    }

    public final void setExtraPermissionResultCallback(ActivityCompat.OnRequestPermissionsResultCallback extraPermissionResultCallback) {
        this.extraPermissionResultCallback = extraPermissionResultCallback;
    }

    public void addExtraOnActivityResultListener(OnActivityResultListener listener) {
        // Removing first keeps one entry per listener; adding a listener that is already present
        // moves it to the end of the dispatch order.
        removeExtraOnActivityResultListener(listener);
        extraOnActivityResultListeners.add(listener);
    }

    public void removeExtraOnActivityResultListener(OnActivityResultListener listener) {
        try {
            extraOnActivityResultListeners.remove(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives messages sent through getMainHandler, on the main thread, and only while the
     * handler can still reach this activity.
     */
    @CallSuper
    public void handleMainMessage(Message msg) {

    }

    @LayoutRes
    public abstract int layoutId();

    public boolean needBaseToolBar() {
        return false;
    }

    @Nullable
    public String needBaseToolbarProvideTitle() {
        return null;
    }

    @Nullable
    public BaseToolBarManager baseToolBarManager() {
        return baseToolBarManager;
    }

    /**
     * EventBus refuses to register an object that has no subscriber method, so this empty handler
     * lets onCreate register every subclass. Subclasses may override it to react to
     * BaseBindingEvent posts on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseBindingEvent baseBindingEvent) {

    }


    public final ViewGroup getRootView() {
        // android.R.id.content is the frame that holds the content view, so this returns the
        // toolbar wrapper's parent frame when a toolbar is used.
        return (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
    }

    public boolean isAlive() {
        return !isDestroyed() && !isFinishing();
    }

    /**
     * Called on the main thread by showLoading's delayed observer. Example: two showLoading calls
     * push the count to 2; the first callback shows the dialog and sets the count to 0, and the
     * second callback returns early.
     */
    private void showLoadingView(String content, boolean cancelable) {
        if (isAlive()) {
            if (showLoadingTimes == 0) return;
            showLoadingTimes = 0;
            // Created once and reused until onDestroy releases it.
            if (loadingDialog == null) {
                loadingDialog = new BaseLoadingDialog(this);
            }
            loadingDialog.setCancelable(cancelable);
            loadingDialog.show();
        }
    }


    public void showLoading() {
        // Defaults to no text, a dialog that cannot be cancelled, and a 500 ms delay, so work that
        // dismisses sooner never shows the dialog.
        showLoading(null, false, 500);
    }

    public void showLoading(@Nullable String content, boolean cancelable, int delay) {

        // Counted right away, before the delay, so a dismissLoading during the wait cancels this
        // request.
        ++showLoadingTimes;

        HashMap<String, Object> param = new HashMap<>();
        param.put("content", content);
        param.put("cancelable", cancelable);
        // The arguments are carried in a map and read after the delay on the main thread; errors
        // go to an empty handler.
        Observable.just(param).delay(delay, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .safeSubscribe(new DisposableObserver<HashMap<String, Object>>() {
                    @Override
                    public void onNext(@NonNull HashMap<String, Object> param) {
                        // The activity may have finished during the delay, so it is checked for
                        // being alive again here.
                        if (isAlive() && param != null) {
                            String content = (String) param.get("content");
                            boolean cancelable = (boolean) param.get("cancelable");
                            showLoadingView(content, cancelable);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public abstract void doAfterView();

    @Deprecated
    public final void addDisposable(@Nullable Disposable disposable) {
        if (disposable != null) {
            if (compositeDisposable == null) {
                compositeDisposable = new CompositeDisposable();
            }
            compositeDisposable.add(disposable);
        }
    }

    @Deprecated
    public final void cleanDisposable() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }
    }

    public final MainHandler getMainHandler() {
        // Created lazily on the main looper, and created again if the weak reference to this
        // activity has been cleared.
        if (mainHandler == null || mainHandler.activityRef.get() == null) {
            mainHandler = new MainHandler(this, Looper.getMainLooper());
        }
        return mainHandler;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each dispatch loop walks a copy, so callbacks may register or unregister during the
        // call.
        for (IBaseActivityLifecycleCallback callback : new ArrayList<>(activityLifecycleCallbacks)) {
            callback.onActivityStopped(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (IBaseActivityLifecycleCallback callback : new ArrayList<>(activityLifecycleCallbacks)) {
            callback.onActivityPaused(this);
        }
    }


    @Override
    @CallSuper
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, matching the activity's whole lifetime.
        EventBus.getDefault().register(this);
        // With a layoutId of 0, binding, toolbar setup and doAfterView happen only if the subclass
        // calls setContentView itself. Otherwise they all run before the callbacks get
        // onActivityCreated.
        if (layoutId() != 0) {
            setContentView(layoutId());
        }
        for (IBaseActivityLifecycleCallback callback : new ArrayList<>(activityLifecycleCallbacks)) {
            callback.onActivityCreated(this, savedInstanceState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The deprecated single callback receives the result before the listener list does.
        if (extraActivityResultCallback != null) {
            extraActivityResultCallback.onExtraResult(requestCode, resultCode, data);
        }

        if (!extraOnActivityResultListeners.isEmpty()) {
            for (OnActivityResultListener extraListener : new ArrayList<>(extraOnActivityResultListeners)) {
                try {
                    // A listener that throws is logged and skipped, so the rest still receive the
                    // result.
                    extraListener.onActivityResult(requestCode, resultCode, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (extraPermissionResultCallback != null) {
            extraPermissionResultCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (IBaseActivityLifecycleCallback callback : new ArrayList<>(activityLifecycleCallbacks)) {
            callback.onActivityResumed(this);
        }
    }

    @Override
    @CallSuper
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mainHandler != null) {
            // Passing a null token removes every pending message and runnable, so
            // handleMainMessage is not called after destroy.
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        binding = null;
        cleanDisposable();
        try {
            // Any exception from dismissing is logged, so the rest of the teardown still runs.
            dismissLoading();
            loadingDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Callbacks receive onActivityDestroyed only after this class's own cleanup is done.
        for (IBaseActivityLifecycleCallback callback : new ArrayList<>(activityLifecycleCallbacks)) {
            callback.onActivityDestroyed(this);
        }
        activityLifecycleCallbacks.clear();
    }

    public void registerActivityLifecycleCallback(@NonNull IBaseActivityLifecycleCallback callback) {
        unregisterActivityLifecycleCallback(callback);
        try {
            activityLifecycleCallbacks.add(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregisterActivityLifecycleCallback(@NonNull IBaseActivityLifecycleCallback callback) {
        try {
            activityLifecycleCallbacks.remove(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent so that setContentView(View) can decide whether to nest it in
        // the toolbar frame.
        View inflate = LayoutInflater.from(this).inflate(layoutResID, null);
        setContentView(inflate);

    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The given layout params are not used. The view goes through the single-argument path
        // instead.
        setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        // A toolbar is added when needBaseToolBar returns true or a non-empty title is provided.
        // The toolbar layout is inflated into clBase, and the caller's view fills clBase below a
        // top margin equal to style_base_tool_bar_height.
        if (needBaseToolBar() || !TextUtils.isEmpty(needBaseToolbarProvideTitle())) {
            View baseView = LayoutInflater.from(this).inflate(R.layout.style_layout_base, null);
            ConstraintLayout clBase = baseView.findViewById(R.id.clBase);
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.style_base_tool_bar_height), 0, 0);
            LayoutInflater.from(this).inflate(R.layout.style_layout_base_tool_bar, clBase);
            clBase.addView(view, layoutParams);
            getDelegate().setContentView(baseView);
        } else {
            getDelegate().setContentView(view);
        }
        // Binds the caller's view rather than the wrapper. The toolbar manager is created after
        // the wrapper is installed, and doAfterView runs last, so it can use both.
        binding = DataBindingUtil.bind(view);
        if (needBaseToolBar() || !TextUtils.isEmpty(needBaseToolbarProvideTitle())) {
            baseToolBarManager = BaseToolBarManager.createWithTitle(BaseBindingActivity.this, needBaseToolbarProvideTitle());
        }
        doAfterView();
    }


    /**
     * Holds the activity through a weak reference, so queued messages do not keep it reachable.
     * Messages that arrive after the activity is collected are ignored.
     */
    public static final class MainHandler extends Handler {

        private final WeakReference<BaseBindingActivity<?>> activityRef;

        private MainHandler(BaseBindingActivity<?> activity, Looper looper) {
            super(looper);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final BaseBindingActivity<?> activity = activityRef.get();
            if (activity != null && msg != null) {
                activity.handleMainMessage(msg);
            }
        }
    }

    @Keep
    public static final class BaseBindingEvent {

    }

    public interface ExtraActivityResultCallback {
        void onExtraResult(int requestCode, int resultCode, Intent data);
    }

    public BaseBindingActivity<Binding> getActivity() {
        return this;
    }
}
