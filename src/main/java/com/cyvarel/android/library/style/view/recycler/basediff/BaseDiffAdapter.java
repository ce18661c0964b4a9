/*
 * Diff-aware adapter for IBaseDiff items, backed by its own diff list. The DiffUtil callback
 * matches items by getId() and compares them by getContent(). When the content differs, it hands
 * over the new item as the payload. Binding then splits in two: bindItem does a full bind when no
 * payload arrives, and bindPayload does a partial bind with the payload item otherwise.
 */
package com.cyvarel.android.library.style.view.recycler.basediff;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class BaseDiffAdapter<T extends IBaseDiff, V extends RecyclerView.ViewHolder> extends BaseAdapter<T,V>
{

  private List<T> diffList = new ArrayList<>();

  private class BaseDiffCallback extends DiffUtil.Callback {

    private List<T> oldList;
    private List<T> newList;

    @Override
    public int getOldListSize() {
      return oldList != null ? oldList.size() : 0;
    }

    @Override
    public int getNewListSize() {
      return newList != null ? newList.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
      // This is an identity check only. When it returns false, DiffUtil treats the pair as a
      // removal plus an insertion rather than as a move or a change.
      return oldList.get(oldItemPosition).getId().equals(newList.get(newItemPosition).getId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
      return oldList.get(oldItemPosition).getContent().equals(newList.get(newItemPosition).getContent());
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
      // The payload is the new item itself, which onBindViewHolder later casts back to T. Null
      // means the contents match and no partial rebind is requested.
      T newItem = newList.get(newItemPosition);
      boolean theSame = areContentsTheSame(oldItemPosition, newItemPosition);
      if (!theSame) {
        return newItem;
      }
      return null;

      // 复写 getChangePayload 会返回一个 Object，否则不会返回 payload 导致无法局部刷新
      // 前面两个方法会判断从而调用复写该方法
    }
  }

  @Override
  public int getItemCount(){
    return diffList.size();
  }


  /**
   * Ids come from the item's id string. For id "a", the hashed string is "aBaseDiffAdapter1". A
   * position with no item gets a fresh random value on each call.
   */
  @Override
  public final long getItemId(int position){
    T itemAt = getItemAt(position);
    if (itemAt == null) {
      Random random = new Random();
      return random.nextLong();
    } else {
      String id = itemAt.getId();
      return (id + "BaseDiffAdapter" + id.length()).hashCode();
    }
  }

  @Nullable
  public T getItemAt(int position) {
    T t = null;
    if (position >= 0 && position < diffList.size()) {
      t = diffList.get(position);
    }
    return t;
  }


  /**
   * Only the first payload is used, though RecyclerView may collect several payloads for one
   * position.
   */
  @Override
  public final void onBindViewHolder(@NonNull V holder, int position, @NonNull List<Object> payloads) {
    if (payloads.isEmpty()) {
      bindItem(holder, position, getItemAt(position));
    } else {
      bindPayload(holder, position, (T) payloads.get(0));
    }
  }


  /**
   * Left empty and final, so all binding goes through the payload overload above.
   */
  @Override
  public final void onBindViewHolder(V holder, int position) {

  }

  /*
   * 正常对item 进行操作
   */
  public abstract void bindItem(V holder, int position, T itemBean);


  /*
   * 特殊化item item局部更新 但是对于图片往往有异步操作, 此处应该注意 不进行异步操作
   * 仅用于使当前 ViewHolder 处于正确状态或者刷新 ViewHolder 某些特殊内容
   */
  public abstract void bindPayload(V holder, int position, T itemBean);


}
