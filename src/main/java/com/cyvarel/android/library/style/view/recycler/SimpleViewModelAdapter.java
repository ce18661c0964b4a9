/*
 * Deprecated adapter base that inflates getLayoutId() as a data-binding layout for each new holder
 * and leaves item binding to subclasses.
 */
package com.cyvarel.android.library.style.view.recycler;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cyvarel.android.library.style.view.recycler.basediff.BaseAdapter;

/**
 * @param <Binding> ViewDataBinding 类型
 */
@Deprecated
public abstract class SimpleViewModelAdapter<T, Binding extends ViewDataBinding> extends BaseAdapter<T, SimpleViewModelViewHolder<Binding>> {

	@NonNull
	@Override
	public final SimpleViewModelViewHolder<Binding> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// The parent supplies layout params, while false leaves attaching the view to
		// RecyclerView.
		Binding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), getLayoutId(), parent, false);
		return new SimpleViewModelViewHolder<>(binding);
	}

	private Activity activity;

	public abstract int getLayoutId();


	/**
	 * Declared abstract again so every concrete subclass must bind its own items.
	 */
	@Override
	public abstract void onBindViewHolder(@NonNull SimpleViewModelViewHolder<Binding> holder, int position);
}
