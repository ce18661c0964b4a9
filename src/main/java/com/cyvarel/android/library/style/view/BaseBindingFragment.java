/*
 * Base fragment that inflates a data-binding layout and ties it to the fragment lifecycle.
 * onCreateView inflates layoutId() into binding. onActivityCreated registers with EventBus and
 * then calls doAfterView. onDestroyView drops the binding, clears the main handler and unregisters
 * from EventBus, and onDestroy disposes the collected Rx subscriptions. Changes in hidden state,
 * user-visible hint and pause/resume all end in onFragmentShow or onFragmentHide, which keep the
 * showing flag. Loading calls are forwarded to the host activity.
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
import androidx.fragment.app.Fragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Keep
public abstract class BaseBindingFragment<Binding extends ViewDataBinding> extends Fragment
		implements IBaseShowLoading {
	/**
	 * 设置{@link Fragment}的xml布局文件id
	 * eg: R.layout.fragment_your_fragment
	 */
	public abstract int layoutId();

	/**
	 * Fragment的xml布局文件对应的Binding类
	 * eg: FragmentYourBinding
	 */
	@SuppressWarnings("WeakerAccess")
	@Nullable
	public Binding binding;

	/**
	 * 在onActivityCreated内部调用，onActivityCreated-doAfterView的调用时机等同于Activity的FindFindViewById之后
	 * 在doAfterView执行时间可以安全地进行findViewById或者给view设置Adapter/Component设置等操作
	 * 若要对view进行 点击监听或点击效果监听 或者 设置值和监听属性 请在ViewModel中进行
	 */
	@SuppressWarnings("WeakerAccess")
	public abstract void doAfterView();

	/**
	 * Created lazily by addDisposable and reset to null by cleanDisposable, so null means nothing
	 * is pending.
	 */
	@Nullable
	private CompositeDisposable compositeDisposable;

	/**
	 * 添加需要CompositeDisposable的事件(RxLifecycle)，避免事件未正确销毁导致的内存泄漏等问题
	 *
	 * @param disposable 需要CompositeDisposable的事件
	 */
	@SuppressWarnings("unused")
	public final void addDisposable(@Nullable Disposable disposable) {
		// A null disposable is ignored rather than added.
		if (disposable == null) {
			return;
		}
		// After cleanDisposable nulls the field, a new container is made here. A disposed
		// CompositeDisposable would dispose anything added to it at once, so the reset keeps later
		// additions alive.
		if (compositeDisposable == null) {
			compositeDisposable = new CompositeDisposable();
		}
		compositeDisposable.add(disposable);
	}

	@SuppressWarnings("unused")
	public final void cleanDisposable() {
		if (compositeDisposable != null) {
			compositeDisposable.dispose();
			compositeDisposable = null;
		}
	}

	@CallSuper
	@Override
	public void onDestroy() {
		Log.e("FragmentLifeCycle", BaseBindingFragment.class.getSimpleName() + " onDestroy");
		super.onDestroy();
		// Runs after super.onDestroy and disposes every subscription added during the fragment's
		// life.
		cleanDisposable();
	}

	/**
	 * Searches the fragment's root view. It returns null before onCreateView and after
	 * onDestroyView, when getView() is null. The cast is unchecked, so a wrong V fails at the
	 * caller's assignment.
	 */
	@Nullable
	@SuppressWarnings({"TypeParameterUnusedInFormals", "unchecked"})
	public <V extends View> V findViewById(@IdRes int id) {
		if (getView() != null) {
			return (V) getView().findViewById(id);
		}
		return null;
	}

	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Log.i("FragmentLifeCycle", BaseBindingFragment.class.getSimpleName() + " onCreateView");
		//Fragment中使用DataBindingUtil时，最后一个参数必须为false，不然报，此view不能被绑定为数据model的错误
		binding = DataBindingUtil.inflate(inflater, layoutId(), container, false);
		return binding.getRoot();
	}

	@CallSuper
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		Log.i("FragmentLifeCycle", BaseBindingFragment.class.getSimpleName() + " onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		// Registration happens after the view exists and before doAfterView, and is paired with
		// unregister in onDestroyView. EventBus rejects a subscriber that has no @Subscribe
		// method; onEvent below supplies one for every subclass.
		EventBus.getDefault().register(this);
		doAfterView();
	}

	@Override
	@CallSuper
	public void onDestroyView() {
		Log.e("FragmentLifeCycle", BaseBindingFragment.class.getSimpleName() + " onDestroyView");
		super.onDestroyView();
		// Between onDestroyView and the next onCreateView, binding is null, so subclass code must
		// check it.
		binding = null;
		if (mainHandler != null) {
			// Passing null removes every pending message and runnable, so none reaches
			// handleMainMessage after the view is gone. A later getMainHandler call builds a new
			// handler.
			mainHandler.removeCallbacksAndMessages(null);
			mainHandler = null;
		}
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Fragment的隐藏，或者 userVisibleHint 从true变成false
	 * 子类重写此方法时，建议调用super.onFragmentHide()
	 */
	@CallSuper
	public void onFragmentHide() {
		Log.w("FragmentLifeCycle", BaseBindingFragment.class.getSimpleName() + " onFragmentHide");
		showing = false;
	}

	/**
	 * Fragment的显示，或者 userVisibleHint 从false变成 true
	 * 子类重写此方法时，建议调用super.onFragmentShow()
	 */
	@CallSuper
	public void onFragmentShow() {
		Log.i("FragmentLifeCycle", BaseBindingFragment.class.getSimpleName() + " onFragmentShow");
		showing = true;
	}

	/**
	 * Starts false and changes only through onFragmentShow and onFragmentHide.
	 */
	private boolean showing = false;

	@SuppressWarnings({"WeakerAccess", "unused"})
	public final boolean isShowing() {
		return showing;
	}

	@Override
	@CallSuper
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// For example, hide(fragment) in a transaction delivers hidden=true and calls
		// onFragmentHide; a later show delivers false and calls onFragmentShow.
		if (!hidden) {
			onFragmentShow();
		} else {
			onFragmentHide();
		}
	}

	/**
	 * @return 当Fragment依附于Activity并且未被销毁时true, false表示Fragment被销毁或DetachFromActivity
	 */
	@SuppressWarnings({"WeakerAccess", "unused"})
	public final boolean isAlive() {
		// isAdded is true while attached to an activity, and isDetached becomes true after detach,
		// so both must hold.
		return isAdded() && !isDetached();
	}

	@Override
	@CallSuper
	public void onPause() {
		super.onPause();
		// Pause and resume report visibility only while the user-visible hint is set and the
		// fragment is not hidden, so an off-screen ViewPager page or a hidden tab stays silent.
		if (getUserVisibleHint() && isAlive() && !isHidden()) {
			onFragmentHide();
		}
	}

	@Override
	@CallSuper
	public void onResume() {
		super.onResume();
		if (getUserVisibleHint() && isAlive() && !isHidden()) {
			onFragmentShow();
		}
	}

	/**
	 * setUserVisibleHint：当Fragment对用户界面变得可见或不可见时,调用该函数，setUserVisibleHint在 onCreateView()方法被调用前被调用,
	 * 所以若要在ViewPager里使用对用户是否见监听，建议使用Lifecycle包下的ViewPager...
	 *
	 * @param isVisibleToUser UI也是否可见
	 */
	@Override
	@CallSuper
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The hint is compared before super stores the new value; afterwards getUserVisibleHint()
		// would already equal isVisibleToUser. For example, if the hint is true and false arrives
		// while resumed, visibleChanged is true and onFragmentHide runs. When not resumed, nothing
		// fires here and onResume reports instead.
		boolean visibleChanged = isVisibleToUser != getUserVisibleHint();
		super.setUserVisibleHint(isVisibleToUser);
		//isResumed表示Fragment本身是否是Resume状态(是否是释放状态)
		if (isResumed() && visibleChanged) {
			if (getUserVisibleHint()) {
				onFragmentShow();
			} else {
				onFragmentHide();
			}
		}
	}

	public void showLoading() {
		try {
			// If the host is not a BaseBindingActivity, the cast throws. The exception is caught
			// and printed, so the call does nothing; a null activity, as when detached, is also
			// skipped.
			BaseBindingActivity activity = (BaseBindingActivity) getActivity();
			if (activity != null) {
				activity.showLoading();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param tag    loading tag
	 * @param cancel 是否可以被用户取消，true 代表不能被取消（点击loading框内容无反应）;false代表可以被取消（返回键或者点击loading框区域外消失
	 * @param delay  延迟显示时间，若这段时间内被dismiss，则不显示
	 */
	public void showLoading(@Nullable String tag, boolean cancel, int delay) {
		try {
			// Forwards the same way as showLoading() and passes tag, cancel and delay through
			// unchanged.
			BaseBindingActivity activity = (BaseBindingActivity) getActivity();
			if (activity != null) {
				activity.showLoading(tag, cancel, delay);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dismissLoading() {
		try {
			BaseBindingActivity activity = (BaseBindingActivity) getActivity();
			if (activity != null) {
				activity.dismissLoading();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// region MainHandler
	public static final class MainHandler extends Handler {
		/**
		 * A weak reference, so a queued message does not keep a destroyed fragment reachable;
		 * messages are dropped once the referent is cleared.
		 */
		private final WeakReference<BaseBindingFragment<?>> fragmentRef;

		private MainHandler(BaseBindingFragment<?> fragment, Looper mainLooper) {
			super(mainLooper);
			this.fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseBindingFragment fragment = fragmentRef.get();
			if (fragment != null && msg != null) {
				fragment.handleMainMessage(msg);
			}
		}
	}

	/**
	 * Created lazily by getMainHandler and cleared in onDestroyView.
	 */
	@Nullable
	private MainHandler mainHandler;

	@SuppressWarnings({"WeakerAccess", "unused"})
	public final MainHandler getMainHandler() {
		// A handler is rebuilt when none exists yet, after onDestroyView, or when its fragment
		// reference was collected.
		if (mainHandler == null || mainHandler.fragmentRef.get() == null) {
			mainHandler = new MainHandler(this, Looper.getMainLooper());
		}
		return mainHandler;
	}

	/**
	 * 收到通过mainHandler发送的msg消息后做出的回调，默认无实现,需要重写时，可调用super进行消息过滤
	 *
	 * @param msg 消息体
	 * @see #getMainHandler()
	 */
	@CallSuper
	public void handleMainMessage(Message msg) {
	}

	/**
	 * Delivered on the main thread, with an empty default; subclasses override it to react to
	 * activity events.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(BaseBindingActivity.BaseBindingEvent event) {
	}
	// endregion
}
