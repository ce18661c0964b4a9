/*
 * Base RecyclerView adapter over an internal item list. The item count is the list size, and
 * stable ids are switched on with each position serving as its own id.
 */
package com.cyvarel.android.library.style.view.recycler.basediff;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T,V extends RecyclerView.ViewHolder>extends RecyclerView.Adapter<V>
    implements IBaseDataOperate<T> {

  private List<T> dataList = new ArrayList<>();

  public interface OnItemClickListener<T> {
  }

  public BaseAdapter(){
    setHasStableIds(true);
  }


  @Override
  public int getItemCount(){
    return dataList.size();
  }

  @Override
  public long getItemId(int position){
    return position;
  }
}
