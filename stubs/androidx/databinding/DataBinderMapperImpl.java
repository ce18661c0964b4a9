// Stand-in for the app-level mapper that the data binding compiler generates (no processor runs
// here): it merges the mapper of the one module that uses data binding, app.component.kit.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new app.component.kit.DataBinderMapperImpl());
    }
}
