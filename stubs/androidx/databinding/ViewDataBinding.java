// Stand-in for androidx.databinding:databinding-runtime (not served): base of generated bindings,
// holding the bound root view.
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding extends BaseObservable {
    private final View mRoot;
    protected final DataBindingComponent mBindingComponent;

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        // localFieldCount is ignored; the library sizes its field observers with it.
        mBindingComponent = bindingComponent;
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }
}
