/*
 * Keeps two parallel records. holderTypes lists each distinct holder class once, and a class's
 * index in it is its view type. itemHolders holds one class per item, in item order. getItemType
 * maps a position to its class and then to that index. createItemViewHolder turns the index back
 * into a class and calls its ViewGroup constructor by reflection.
 */
package club.daltelio.baselibrary.widget.recyclerview;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A list whose rows each name their holder class: addItemWithHolder(SomeViewHolder.class, item)
 * shows the item in a SomeViewHolder, built through its (ViewGroup parent) constructor.
 */
public class MultiTypeAdapter extends RecyclerAdapter<Object> {

    private final List<Class<? extends BaseViewHolder>> holderTypes = new ArrayList<>();
    private final List<Class<? extends BaseViewHolder>> itemHolders = new ArrayList<>();

    public MultiTypeAdapter(Context context) {
        super(context);
    }

    public void addItemWithHolder(Class<? extends BaseViewHolder> holderClass, Object item) {
        if (!holderTypes.contains(holderClass)) {
            holderTypes.add(holderClass);
        }
        // itemHolders must grow in step with the data, so each item is appended on its own right
        // after its class. Example: adding A, B, A gives holderTypes [A, B] and itemHolders [A, B,
        // A], so positions 0 to 2 get types 0, 1, 0.
        itemHolders.add(holderClass);
        List<Object> items = new ArrayList<>();
        items.add(item);
        appendAll(items, true);
    }

    @Override
    public void clear() {
        // Cleared together with the data so that positions in both lists stay aligned.
        itemHolders.clear();
        super.clear();
    }

    @Override
    protected int getItemType(int position) {
        return holderTypes.indexOf(itemHolders.get(position));
    }

    @Override
    @SuppressWarnings("unchecked")
    public BaseViewHolder<Object> createItemViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        try {
            // A holder class without a public (ViewGroup) constructor fails here, and the error is
            // rethrown as IllegalStateException.
            return holderTypes.get(viewType).getConstructor(ViewGroup.class).newInstance(viewGroup);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + holderTypes.get(viewType), e);
        }
    }
}
