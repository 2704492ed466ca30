/*
 * Resolves data binding layouts to their generated binding classes through three lookup tables,
 * each filled once in the static block and only read afterwards. The first maps a resource layout
 * id to a small local id, the second maps a root view tag to a layout id, and the third maps a
 * binding variable id to its name. getDataBinder turns the layout id into a local id, checks the
 * root view's tag and builds the matching binding. getLayoutId and convertBrIdToString answer the
 * reverse lookups from the other two tables.
 */
package androidx.databinding;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.cyvotec.naonpasslib.R;
import com.cyvotec.naonpasslib.databinding.ContentCompleteBindingImpl;
import com.cyvotec.naonpasslib.databinding.ContentLoadingBindingImpl;
import com.cyvotec.naonpasslib.databinding.ContentRegFpBindingImpl;
import com.cyvotec.naonpasslib.databinding.ContentRegPatternBindingImpl;
import com.cyvotec.naonpasslib.databinding.ContentRegPinBindingImpl;
import com.cyvotec.naonpasslib.databinding.ContentSelectBindingImpl;

import java.util.HashMap;

/**
 * The mapper that DataBindingUtil creates (new DataBinderMapperImpl()): maps each data binding layout of the
 * App Pass library to its binding class, by the layout id and by the root tag "layout/<name>_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 has to mean
   * "not one of these layouts".
   */
  private static final int LAYOUT_CONTENTCOMPLETE = 1;
  private static final int LAYOUT_CONTENTLOADING = 2;
  private static final int LAYOUT_CONTENTREGFP = 3;
  private static final int LAYOUT_CONTENTREGPATTERN = 4;
  private static final int LAYOUT_CONTENTREGPIN = 5;
  private static final int LAYOUT_CONTENTSELECT = 6;

  /**
   * Maps a resource layout id to its local id; the initial capacity of 6 matches the six entries
   * put below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);
  /**
   * Maps a root view tag to a resource layout id, the direction that getLayoutId needs.
   */
  private static final HashMap<String, Integer> LAYOUT_ID_BY_TAG = new HashMap<>(6);
  /**
   * Maps a binding variable id to its name, used by convertBrIdToString.
   */
  private static final SparseArray<String> BR_KEYS = new SparseArray<>(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.content_complete, LAYOUT_CONTENTCOMPLETE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.content_loading, LAYOUT_CONTENTLOADING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.content_reg_fp, LAYOUT_CONTENTREGFP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.content_reg_pattern, LAYOUT_CONTENTREGPATTERN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.content_reg_pin, LAYOUT_CONTENTREGPIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.content_select, LAYOUT_CONTENTSELECT);

    LAYOUT_ID_BY_TAG.put("layout/content_complete_0", R.layout.content_complete);
    LAYOUT_ID_BY_TAG.put("layout/content_loading_0", R.layout.content_loading);
    LAYOUT_ID_BY_TAG.put("layout/content_reg_fp_0", R.layout.content_reg_fp);
    LAYOUT_ID_BY_TAG.put("layout/content_reg_pattern_0", R.layout.content_reg_pattern);
    LAYOUT_ID_BY_TAG.put("layout/content_reg_pin_0", R.layout.content_reg_pin);
    LAYOUT_ID_BY_TAG.put("layout/content_select_0", R.layout.content_select);

    // Id 0 is the "_all" entry and ids 1 and 2 are the two variables, so any other id has no name.
    BR_KEYS.put(0, "_all");
    BR_KEYS.put(1, "fragment");
    BR_KEYS.put(2, "viewmodel");
  }

  DataBinderMapperImpl() {
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.content_reg_pin gives 5 and reaches the LAYOUT_CONTENTREGPIN case,
    // while a layout id not in the table gives 0, skips the switch and falls through to null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      // The tag shows that the view was inflated from a binding layout. A missing tag throws
      // RuntimeException, and a tag from another layout throws IllegalArgumentException in its
      // case below.
      final Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch (localizedLayoutId) {
        case LAYOUT_CONTENTCOMPLETE: {
          // The comparison is an exact string match, so a tag without the "_0" suffix, such as
          // "layout/content_complete", is rejected.
          if ("layout/content_complete_0".equals(tag)) {
            return new ContentCompleteBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for content_complete is invalid. Received: " + tag);
        }
        case LAYOUT_CONTENTLOADING: {
          if ("layout/content_loading_0".equals(tag)) {
            return new ContentLoadingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for content_loading is invalid. Received: " + tag);
        }
        case LAYOUT_CONTENTREGFP: {
          if ("layout/content_reg_fp_0".equals(tag)) {
            return new ContentRegFpBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for content_reg_fp is invalid. Received: " + tag);
        }
        case LAYOUT_CONTENTREGPATTERN: {
          if ("layout/content_reg_pattern_0".equals(tag)) {
            return new ContentRegPatternBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for content_reg_pattern is invalid. Received: " + tag);
        }
        case LAYOUT_CONTENTREGPIN: {
          if ("layout/content_reg_pin_0".equals(tag)) {
            return new ContentRegPinBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for content_reg_pin is invalid. Received: " + tag);
        }
        case LAYOUT_CONTENTSELECT: {
          if ("layout/content_select_0".equals(tag)) {
            return new ContentSelectBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for content_select is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids absent from INTERNAL_LAYOUT_ID_LOOKUP.
    return null;
  }

  /**
   * Every call returns null, whatever views and layoutId are passed.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // no merge-rooted binding layouts
    return null;
  }

  /**
   * Returns 0 both for a null tag and for a tag not in LAYOUT_ID_BY_TAG, so 0 tells the caller
   * that the tag is unknown.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer layoutId = LAYOUT_ID_BY_TAG.get(tag);
    return layoutId == null ? 0 : layoutId;
  }

  /**
   * SparseArray.get returns null for any id other than 0, 1 and 2.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return BR_KEYS.get(localId);
  }
}
