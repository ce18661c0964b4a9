package com.cyvarel.android.library.style.view.recycler;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvarel.android.library.style.viewmodel.IBaseViewModel;

/** use {@link com.cyvarel.android.library.style.view.recycler.basediff.BaseAdapter}
 *
 * @param <Binding>  ViewBinding 其实就是activity 和fragment 使用DataBindingUtil 那个
 * @param <ViewModel>
 * @param <T>
 */
@Deprecated
public abstract class BaseBindingViewHolder<Binding extends ViewDataBinding, ViewModel extends IBaseViewModel<T>, T> extends RecyclerView.ViewHolder {
	/**
	 * Deprecated in favour of BaseAdapter. This holder adds no binding logic of its own.
	 */
	protected BaseBindingViewHolder(View itemView){
		super(itemView);
	}

}
