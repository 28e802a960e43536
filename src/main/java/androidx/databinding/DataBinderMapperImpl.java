package androidx.databinding;

/**
 * What the data binding compiler generates for the app: DataBindingUtil finds the app's mapper
 * through this class.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    // Registers the app module's generated mapper, so DataBindingUtil can resolve the app's
    // layouts to their bindings.
    addMapper(new software.pelterel.kindersicherung.DataBinderMapperImpl());
  }
}
