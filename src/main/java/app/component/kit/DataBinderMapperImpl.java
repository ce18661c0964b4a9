/*
 * Serves as this module's data-binding mapper, but it declares no layouts: the layout tables are
 * empty, so binder lookups return null and tag lookups return 0. Binding-variable names and other
 * layouts come from the base-adapters mapper that collectDependencies hands to the data-binding
 * framework.
 */
package app.component.kit;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends androidx.databinding.DataBinderMapper {
    private static final SparseIntArray brLayouts = new SparseIntArray(0);
    @Override
    public ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent bindingComponent, View view, int layoutId) {
        // brLayouts has no entries, so get returns 0 for any id, the tag check is skipped and the
        // method returns null.
        int localizedLayoutId = brLayouts.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();

            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array returns null before views[0] is read, which would otherwise throw.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = brLayouts.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();

            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // A tag missing from the map gives null, which is turned into 0, the same result as a null
        // tag.
        Integer tmpVal = InnerLayoutIdLookup.layoutIdsByName.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int id) {
        // Only id 0 is present and maps to "_all"; SparseArray.get returns null for any other id.
        String tmpVal = InnerBrLookup.brNames.get(id);
        return tmpVal;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The single dependency lets the framework fall back to the base-adapters mapper for
        // bindings this class lacks.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    private static class InnerBrLookup {
        static final SparseArray<String> brNames = new SparseArray<String>(1);
        static {
            brNames.put(0, "_all");
        }
    }

    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> layoutIdsByName = new HashMap<String, Integer>(0);
    }
}
