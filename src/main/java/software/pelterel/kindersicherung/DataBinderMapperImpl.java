/*
 * Resolves the app's data-binding layouts to their generated binding classes. getLayoutId turns a
 * root view's tag string into a layout resource id. getDataBinder maps that id to a dense case
 * number from 1 to 18, then checks the view's tag again before it constructs the matching binding.
 * Layouts not listed here yield 0 or null, and collectDependencies supplies a second mapper for
 * the library's own layouts. The two tables and the switch must list the same eighteen layouts,
 * because a number with no case falls to the default and gets no binding.
 */
package software.pelterel.kindersicherung;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import software.pelterel.kindersicherung.binding.BlockedTimeAreasViewBindingImpl;
import software.pelterel.kindersicherung.binding.CategoryFragmentAppsPageBindingImpl;
import software.pelterel.kindersicherung.binding.CheckCardImplBinding;
import software.pelterel.kindersicherung.binding.CheckableListBindingImpl;
import software.pelterel.kindersicherung.binding.CaptionImplBinding;
import software.pelterel.kindersicherung.binding.DetailCardBindingImpl;
import software.pelterel.kindersicherung.binding.FlipperBinding;
import software.pelterel.kindersicherung.binding.ImageRowBindingImpl;
import software.pelterel.kindersicherung.binding.ItemCardBindingImpl;
import software.pelterel.kindersicherung.binding.ListPanelImplBinding;
import software.pelterel.kindersicherung.binding.ManageItemImplBinding;
import software.pelterel.kindersicherung.binding.ProgressRowBindingImpl;
import software.pelterel.kindersicherung.binding.RecyclerScreenImplBinding;
import software.pelterel.kindersicherung.binding.SectionImplBinding;
import software.pelterel.kindersicherung.binding.TextItemImplBinding;
import software.pelterel.kindersicherung.binding.TextLabelBinding;
import software.pelterel.kindersicherung.binding.TimePickerFragmentBindingImpl;
import software.pelterel.kindersicherung.binding.TimeViewBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Maps a layout resource id to its case number in getDataBinder; the capacity of 18 matches
     * the entry count. A lookup for an id that was never stored returns 0, which getDataBinder
     * treats as unknown, so case numbers start at 1.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(18);

    static {
        // Each number here must equal the switch case that builds that layout's binding.
        // Renumbering one without the other would construct the wrong class or fail the tag check.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.blocked_time_areas_view, 1);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.category_fragment_apps_page, 2);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.category_fragment_time_page, 3);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.category_view, 4);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.copy_blocked_time_areas_dialog_fragment, 5);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_blocked_time_areas_minute_tile, 6);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_disable, 7);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_parent_code, 8);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.generic_big_list_header, 9);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.generic_list_header, 10);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.recycler_dialog, 11);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.statistic_fragment, 12);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.time_area_view, 13);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.time_picker_fragment, 14);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.time_view, 15);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_app, 16);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_child_device, 17);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_child_device_category_item, 18);
    }

    /**
     * Reverse table for getLayoutId: the exact tag string that a layout's root view carries,
     * mapped to that layout's resource id.
     */
    private static final HashMap<String, Integer> TAG_TO_LAYOUT_ID = new HashMap<>(18);

    static {
        // Keys must match the literals compared in getDataBinder character for character,
        // including the _0 suffix.
        TAG_TO_LAYOUT_ID.put("layout/blocked_time_areas_view_0", R.layout.blocked_time_areas_view);
        TAG_TO_LAYOUT_ID.put("layout/category_fragment_apps_page_0", R.layout.category_fragment_apps_page);
        TAG_TO_LAYOUT_ID.put("layout/category_fragment_time_page_0", R.layout.category_fragment_time_page);
        TAG_TO_LAYOUT_ID.put("layout/category_view_0", R.layout.category_view);
        TAG_TO_LAYOUT_ID.put("layout/copy_blocked_time_areas_dialog_fragment_0", R.layout.copy_blocked_time_areas_dialog_fragment);
        TAG_TO_LAYOUT_ID.put("layout/fragment_blocked_time_areas_minute_tile_0", R.layout.fragment_blocked_time_areas_minute_tile);
        TAG_TO_LAYOUT_ID.put("layout/fragment_disable_0", R.layout.fragment_disable);
        TAG_TO_LAYOUT_ID.put("layout/fragment_parent_code_0", R.layout.fragment_parent_code);
        TAG_TO_LAYOUT_ID.put("layout/generic_big_list_header_0", R.layout.generic_big_list_header);
        TAG_TO_LAYOUT_ID.put("layout/generic_list_header_0", R.layout.generic_list_header);
        TAG_TO_LAYOUT_ID.put("layout/recycler_dialog_0", R.layout.recycler_dialog);
        TAG_TO_LAYOUT_ID.put("layout/statistic_fragment_0", R.layout.statistic_fragment);
        TAG_TO_LAYOUT_ID.put("layout/time_area_view_0", R.layout.time_area_view);
        TAG_TO_LAYOUT_ID.put("layout/time_picker_fragment_0", R.layout.time_picker_fragment);
        TAG_TO_LAYOUT_ID.put("layout/time_view_0", R.layout.time_view);
        TAG_TO_LAYOUT_ID.put("layout/view_app_0", R.layout.view_app);
        TAG_TO_LAYOUT_ID.put("layout/view_child_device_0", R.layout.view_child_device);
        TAG_TO_LAYOUT_ID.put("layout/view_child_device_category_item_0", R.layout.view_child_device_category_item);
    }

    @Override
    public int getLayoutId(String tag) {
        // A null or unknown tag yields 0. For example, getLayoutId("layout/time_view_0") returns
        // R.layout.time_view, while getLayoutId("layout/time_view") returns 0.
        Integer layoutId = tag == null ? null : TAG_TO_LAYOUT_ID.get(tag);
        return layoutId == null ? 0 : layoutId;
    }

    /**
     * The app keeps no names for its binding variables, so there is none to give.
     */
    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }

    /**
     * Builds the binding for a single root view. It returns null for layouts this mapper does not
     * know and throws RuntimeException if the view has no tag. It throws IllegalArgumentException
     * when the tag names a different layout than layoutId, so a view inflated from one layout is
     * never bound with another layout's class.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // An unknown layoutId reads as 0 from the sparse array, so the method returns null before
        // the tag is examined.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId <= 0) {
            return null;
        }
        // Each case compares the tag with String.equals, so a tag that is not a String never
        // passes the check.
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        // Binding class names do not follow the layout names; category_view, for example, is bound
        // by ProgressRowBindingImpl, so the pairing has to be read from this switch.
        switch (localizedLayoutId) {
            case 1:
                if ("layout/blocked_time_areas_view_0".equals(tag)) {
                    return new BlockedTimeAreasViewBindingImpl(component, view);
                }
                // The layout number is known but the tag belongs elsewhere; the message names the
                // expected layout and echoes the tag it received.
                throw new IllegalArgumentException("The tag for blocked_time_areas_view is invalid. Received: " + tag);
            case 2:
                if ("layout/category_fragment_apps_page_0".equals(tag)) {
                    return new CategoryFragmentAppsPageBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for category_fragment_apps_page is invalid. Received: " + tag);
            case 3:
                if ("layout/category_fragment_time_page_0".equals(tag)) {
                    return new CheckableListBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for category_fragment_time_page is invalid. Received: " + tag);
            case 4:
                if ("layout/category_view_0".equals(tag)) {
                    return new ProgressRowBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for category_view is invalid. Received: " + tag);
            case 5:
                if ("layout/copy_blocked_time_areas_dialog_fragment_0".equals(tag)) {
                    return new FlipperBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for copy_blocked_time_areas_dialog_fragment is invalid. Received: " + tag);
            case 6:
                if ("layout/fragment_blocked_time_areas_minute_tile_0".equals(tag)) {
                    return new ManageItemImplBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_blocked_time_areas_minute_tile is invalid. Received: " + tag);
            case 7:
                if ("layout/fragment_disable_0".equals(tag)) {
                    return new SectionImplBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_disable is invalid. Received: " + tag);
            case 8:
                if ("layout/fragment_parent_code_0".equals(tag)) {
                    return new CheckCardImplBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for fragment_parent_code is invalid. Received: " + tag);
            case 9:
                if ("layout/generic_big_list_header_0".equals(tag)) {
                    return new TextItemImplBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for generic_big_list_header is invalid. Received: " + tag);
            case 10:
                if ("layout/generic_list_header_0".equals(tag)) {
                    return new CaptionImplBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for generic_list_header is invalid. Received: " + tag);
            case 11:
                if ("layout/recycler_dialog_0".equals(tag)) {
                    return new RecyclerScreenImplBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for recycler_dialog is invalid. Received: " + tag);
            case 12:
                if ("layout/statistic_fragment_0".equals(tag)) {
                    return new ListPanelImplBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for statistic_fragment is invalid. Received: " + tag);
            case 13:
                if ("layout/time_area_view_0".equals(tag)) {
                    return new ItemCardBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for time_area_view is invalid. Received: " + tag);
            case 14:
                if ("layout/time_picker_fragment_0".equals(tag)) {
                    return new TimePickerFragmentBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for time_picker_fragment is invalid. Received: " + tag);
            case 15:
                if ("layout/time_view_0".equals(tag)) {
                    return new TimeViewBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for time_view is invalid. Received: " + tag);
            case 16:
                if ("layout/view_app_0".equals(tag)) {
                    return new ImageRowBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for view_app is invalid. Received: " + tag);
            case 17:
                if ("layout/view_child_device_0".equals(tag)) {
                    return new DetailCardBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for view_child_device is invalid. Received: " + tag);
            case 18:
                if ("layout/view_child_device_category_item_0".equals(tag)) {
                    return new TextLabelBinding(component, view);
                }
                throw new IllegalArgumentException("The tag for view_child_device_category_item is invalid. Received: " + tag);
            // Reached only if the lookup table holds a number that has no case here.
            default:
                return null;
        }
    }

    /**
     * Handles layouts whose root is made of several views, and it never builds a binding. It
     * returns null for a null or empty array, for an unknown layout, or when the first view has a
     * tag. It throws only when a known layout's first view has no tag.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        if (views == null || views.length == 0 || INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    /**
     * Adds the base adapters library's mapper so that library's bindings resolve alongside the
     * app's own; a new list is built on every call.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> arrayList = new ArrayList<>(1);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return arrayList;
    }
}
