package androidx.databinding;

/**
 * The mapper DataBindingUtil creates: it joins the app's own layout mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.torsavio.hse28_2.DataBinderMapperImpl());
    }
}
