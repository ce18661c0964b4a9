/*
 * Deprecated holder built from a data binding, using the binding's root as the item view; the
 * binding object itself is not kept.
 */
package com.cyvarel.android.library.style.view.recycler;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

@Deprecated
public class SimpleViewModelViewHolder<Binding extends ViewDataBinding> extends RecyclerView.ViewHolder {
    public SimpleViewModelViewHolder(@NonNull Binding binding) {
        super(binding.getRoot());
    }
}
