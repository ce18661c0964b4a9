/*
 * Holder that inflates an item layout with the activity's LayoutInflater and attaches a data
 * binding to the root view. It keeps the activity in a public field for item code.
 */
package com.cyvarel.android.library.style.view.recycler;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * @param <Binding> ViewDataBinding 类型
 */
public class SimpleBindingViewHolder<Binding extends ViewDataBinding> extends RecyclerView.ViewHolder {
	public Activity activity;

	public SimpleBindingViewHolder(Activity activity, int layoutId,
			ViewGroup parent, boolean attachToParent) {
		super(LayoutInflater.from(activity).inflate(layoutId, parent, attachToParent));
		// The returned binding is not stored; item code can fetch it later from itemView through
		// DataBindingUtil.getBinding.
		DataBindingUtil.bind(itemView);
		this.activity = activity;
	}
}
