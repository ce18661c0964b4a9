/*
 * Adapter base whose holders inflate the layout from getLayoutId() through the Activity that hosts
 * the RecyclerView. Subclasses supply the layout and bind items; this class only builds holders.
 */
package com.cyvarel.android.library.style.view.recycler;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.cyvarel.android.library.style.view.recycler.basediff.BaseAdapter;

/**
 * @param <Binding> ViewDataBinding 类型
 */
public abstract class SimpleBindingAdapter<T, Binding extends ViewDataBinding> extends BaseAdapter<T, SimpleBindingViewHolder<Binding>> {
	@NonNull
	@Override
	public final SimpleBindingViewHolder<Binding> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// The Activity is resolved again from the parent's context for each new holder and kept in
		// the activity field.
		activity = findActivity(parent.getContext());
		return new SimpleBindingViewHolder<>(activity, getLayoutId(), parent, false);
	}

	private static Activity findActivity(Context context) {
		// Unwraps ContextWrapper layers until it reaches an Activity or a context that is not a
		// wrapper. For example, a ContextThemeWrapper around an Activity yields that Activity
		// after one step.
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return (Activity) context;
	}

	private Activity activity;

	public abstract int getLayoutId();
}
