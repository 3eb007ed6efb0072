/*
 * Turns Android layout resource ids and root views into generated binding objects for 24 layouts,
 * and answers reverse lookups from tag strings and variable ids. A static SparseIntArray maps each
 * R.layout id to a local constant from 1 to 24. getDataBinder switches on that constant, checks
 * the root view's tag against an expected "layout/<name>_0" string and builds the matching
 * BindingImpl. getLayoutId goes the other way, from tag string to R.layout id, through a nested
 * HashMap. Unknown layouts give null or 0 rather than an exception.
 */
package com.renbera.nyeh;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renbera.nyeh.databinding.ActivityAboutUsBindingImpl;
import com.renbera.nyeh.databinding.ActivityComicDetailBindingImpl;
import com.renbera.nyeh.databinding.ActivityContactBindingImpl;
import com.renbera.nyeh.databinding.ActivityFavoriteListBindingImpl;
import com.renbera.nyeh.databinding.ActivityHistoryListBindingImpl;
import com.renbera.nyeh.databinding.ActivityMainBindingImpl;
import com.renbera.nyeh.databinding.ActivityMarkEditBindingImpl;
import com.renbera.nyeh.databinding.ActivityReaderBindingImpl;
import com.renbera.nyeh.databinding.ActivitySplashAdBindingImpl;
import com.renbera.nyeh.databinding.ActivitySplashBindingImpl;
import com.renbera.nyeh.databinding.ActivityUpgradeBindingImpl;
import com.renbera.nyeh.databinding.ActivityVoteBindingImpl;
import com.renbera.nyeh.databinding.ActivityWebviewBindingImpl;
import com.renbera.nyeh.databinding.DialogReaderChaptersBindingImpl;
import com.renbera.nyeh.databinding.FragmentClassBindingImpl;
import com.renbera.nyeh.databinding.FragmentHomepageBindingImpl;
import com.renbera.nyeh.databinding.FragmentMarkBindingImpl;
import com.renbera.nyeh.databinding.FragmentMineBindingImpl;
import com.renbera.nyeh.databinding.FragmentTypeBindingImpl;
import com.renbera.nyeh.databinding.ItemClassBindingImpl;
import com.renbera.nyeh.databinding.ItemClassRecommendationBindingImpl;
import com.renbera.nyeh.databinding.ItemCollectBindingImpl;
import com.renbera.nyeh.databinding.ItemRecommendationBindingImpl;
import com.renbera.nyeh.databinding.LayoutEngineToolbarBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each layout needs four pieces that agree: a LAYOUT_ constant, an entry in
 * INTERNAL_LAYOUT_ID_LOOKUP, a switch case in getDataBinder and a tag entry in
 * InnerLayoutIdLookup. If the lookup entry is missing, getDataBinder returns null. If the lookup
 * entry exists but its case is missing, the switch falls through and also returns null.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because getDataBinder treats 0 as "not in the table". Every constant must
   * stay positive and distinct, since each one selects exactly one switch case.
   */
  private static final int LAYOUT_ACTIVITYABOUTUS = 1;

  private static final int LAYOUT_ACTIVITYCOMICDETAIL = 2;

  private static final int LAYOUT_ACTIVITYCONTACT = 3;

  private static final int LAYOUT_ACTIVITYFAVORITELIST = 4;

  private static final int LAYOUT_ACTIVITYHISTORYLIST = 5;

  private static final int LAYOUT_ACTIVITYMAIN = 6;

  private static final int LAYOUT_ACTIVITYMARKEDIT = 7;

  private static final int LAYOUT_ACTIVITYREADER = 8;

  private static final int LAYOUT_ACTIVITYSPLASH = 9;

  private static final int LAYOUT_ACTIVITYSPLASHAD = 10;

  private static final int LAYOUT_ACTIVITYUPGRADE = 11;

  private static final int LAYOUT_ACTIVITYVOTE = 12;

  private static final int LAYOUT_ACTIVITYWEBVIEW = 13;

  private static final int LAYOUT_DIALOGREADERCHAPTERS = 14;

  private static final int LAYOUT_FRAGMENTCLASS = 15;

  private static final int LAYOUT_FRAGMENTHOMEPAGE = 16;

  private static final int LAYOUT_FRAGMENTMARK = 17;

  private static final int LAYOUT_FRAGMENTMINE = 18;

  private static final int LAYOUT_FRAGMENTTYPE = 19;

  private static final int LAYOUT_ITEMCLASS = 20;

  private static final int LAYOUT_ITEMCLASSRECOMMENDATION = 21;

  private static final int LAYOUT_ITEMCOLLECT = 22;

  private static final int LAYOUT_ITEMRECOMMENDATION = 23;

  private static final int LAYOUT_LAYOUTENGINETOOLBAR = 24;

  /**
   * Keyed by R.layout resource id and valued by the LAYOUT_ constants. The initial capacity of 24
   * equals the number of entries put below. SparseIntArray.get returns 0 for a missing key, which
   * is why no constant may be 0.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(24);

  static {
    // Filled once, when the class is initialized, linking each resource id to its local number
    // from 1 to 24. The switch in getDataBinder can only reach a layout through this table.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_about_us, LAYOUT_ACTIVITYABOUTUS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_comic_detail, LAYOUT_ACTIVITYCOMICDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_contact, LAYOUT_ACTIVITYCONTACT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_favorite_list, LAYOUT_ACTIVITYFAVORITELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_history_list, LAYOUT_ACTIVITYHISTORYLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_mark_edit, LAYOUT_ACTIVITYMARKEDIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_reader, LAYOUT_ACTIVITYREADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_splash, LAYOUT_ACTIVITYSPLASH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_splash_ad, LAYOUT_ACTIVITYSPLASHAD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_upgrade, LAYOUT_ACTIVITYUPGRADE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_vote, LAYOUT_ACTIVITYVOTE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_webview, LAYOUT_ACTIVITYWEBVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_reader_chapters, LAYOUT_DIALOGREADERCHAPTERS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_class, LAYOUT_FRAGMENTCLASS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_homepage, LAYOUT_FRAGMENTHOMEPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_mark, LAYOUT_FRAGMENTMARK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_mine, LAYOUT_FRAGMENTMINE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_type, LAYOUT_FRAGMENTTYPE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_class, LAYOUT_ITEMCLASS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_class_recommendation, LAYOUT_ITEMCLASSRECOMMENDATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_collect, LAYOUT_ITEMCOLLECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_recommendation, LAYOUT_ITEMRECOMMENDATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_engine_toolbar, LAYOUT_LAYOUTENGINETOOLBAR);
  }

  /**
   * Builds the binding for a single root view. The resource id is mapped to a local constant, the
   * view's tag is required and compared exactly, and the matching BindingImpl is constructed with
   * the given component. Example: R.layout.activity_main maps to 6, and the tag
   * "layout/activity_main_0" matches, so an ActivityMainBindingImpl is returned. With the tag
   * "layout/activity_main_1" the same call throws IllegalArgumentException instead.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout id missing from the table reads as 0. That skips the tag check and the switch, and
    // the method returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only for known layouts, so views of layouts outside this table need no tag
      // at all.
      final Object tag = view.getTag();
      if(tag == null) {
        // A known layout whose root has no tag fails here, before any case is tried. The exception
        // is a plain RuntimeException, not the IllegalArgumentException used for a wrong tag.
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only one exact string ending in _0. Any other value throws
      // IllegalArgumentException naming the layout and echoing the received tag. That includes
      // another layout's tag or a non-String tag, since String.equals returns false for those.
      switch(localizedLayoutId) {
        // Cases are independent blocks that either return or throw, so control never falls from
        // one case into the next.
        case  LAYOUT_ACTIVITYABOUTUS: {
          if ("layout/activity_about_us_0".equals(tag)) {
            return new ActivityAboutUsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_about_us is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCOMICDETAIL: {
          if ("layout/activity_comic_detail_0".equals(tag)) {
            return new ActivityComicDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_comic_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCONTACT: {
          if ("layout/activity_contact_0".equals(tag)) {
            return new ActivityContactBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_contact is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFAVORITELIST: {
          if ("layout/activity_favorite_list_0".equals(tag)) {
            return new ActivityFavoriteListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_favorite_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHISTORYLIST: {
          if ("layout/activity_history_list_0".equals(tag)) {
            return new ActivityHistoryListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_history_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMARKEDIT: {
          if ("layout/activity_mark_edit_0".equals(tag)) {
            return new ActivityMarkEditBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_mark_edit is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYREADER: {
          if ("layout/activity_reader_0".equals(tag)) {
            return new ActivityReaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_reader is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSPLASH: {
          if ("layout/activity_splash_0".equals(tag)) {
            return new ActivitySplashBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_splash is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSPLASHAD: {
          if ("layout/activity_splash_ad_0".equals(tag)) {
            return new ActivitySplashAdBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_splash_ad is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYUPGRADE: {
          if ("layout/activity_upgrade_0".equals(tag)) {
            return new ActivityUpgradeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_upgrade is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVOTE: {
          if ("layout/activity_vote_0".equals(tag)) {
            return new ActivityVoteBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_vote is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYWEBVIEW: {
          if ("layout/activity_webview_0".equals(tag)) {
            return new ActivityWebviewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_webview is invalid. Received: " + tag);
        }
        // Dialog and fragment layouts follow the same tag rule as activities; only the layout name
        // in the expected string changes.
        case  LAYOUT_DIALOGREADERCHAPTERS: {
          if ("layout/dialog_reader_chapters_0".equals(tag)) {
            return new DialogReaderChaptersBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_reader_chapters is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCLASS: {
          if ("layout/fragment_class_0".equals(tag)) {
            return new FragmentClassBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_class is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHOMEPAGE: {
          if ("layout/fragment_homepage_0".equals(tag)) {
            return new FragmentHomepageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_homepage is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMARK: {
          if ("layout/fragment_mark_0".equals(tag)) {
            return new FragmentMarkBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_mark is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMINE: {
          if ("layout/fragment_mine_0".equals(tag)) {
            return new FragmentMineBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_mine is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTYPE: {
          if ("layout/fragment_type_0".equals(tag)) {
            return new FragmentTypeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_type is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCLASS: {
          if ("layout/item_class_0".equals(tag)) {
            return new ItemClassBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_class is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCLASSRECOMMENDATION: {
          if ("layout/item_class_recommendation_0".equals(tag)) {
            return new ItemClassRecommendationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_class_recommendation is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCOLLECT: {
          if ("layout/item_collect_0".equals(tag)) {
            return new ItemCollectBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_collect is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMRECOMMENDATION: {
          if ("layout/item_recommendation_0".equals(tag)) {
            return new ItemRecommendationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_recommendation is invalid. Received: " + tag);
        }
        // Last case. A local id present in the table but without a case here would leave the
        // switch and reach the final return null.
        case  LAYOUT_LAYOUTENGINETOOLBAR: {
          if ("layout/layout_engine_toolbar_0".equals(tag)) {
            return new LayoutEngineToolbarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_engine_toolbar is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids absent from the lookup table, or a table entry with no matching
    // case. Callers get null, not an exception.
    return null;
  }

  /**
   * Variant for layouts that have several root views. A null or empty array gives null. For a
   * known layout, the first view must carry a tag or a RuntimeException is thrown. No branch here
   * builds a binding, so every call that does not throw returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    // Uses the same lookup as the single-view method, where 0 means the layout is unknown.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only views[0] is inspected; the tags of the other views are never read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverse of the tag check in getDataBinder: maps a tag string such as "layout/item_collect_0"
   * to R.layout.item_collect, and returns 0 when there is no match.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag is answered with 0 before the map is touched, so HashMap.get never sees a null
    // key from here.
    if (tag == null) {
      return 0;
    }
    // Reading InnerLayoutIdLookup.sKeys is the first use of that nested class. Java therefore runs
    // its static block and builds the HashMap at this point rather than when the outer class
    // loads.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unknown tags give 0, including a known layout name with a suffix other than _0. A found
    // Integer is unboxed to its resource id.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Maps a binding variable id to its name. Ids other than 0 and 1 return null, because
   * SparseArray.get yields null for missing keys.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Builds a new one-element list on every call, holding a fresh instance of the library's base
   * adapters DataBinderMapperImpl. Neither the list nor the mapper is cached.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Names for the BR ids. The keys 0 and 1 must stay equal to BR._all and BR.m, or
   * convertBrIdToString will return the wrong name for an id.
   */
  private static class InnerBrLookup {
    /**
     * A capacity of 2 matches the two entries put in the static block.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      // The key-to-name pairs copy BR exactly, so BR._all resolves to "_all" and BR.m to "m".
      sKeys.put(0, "_all");
      sKeys.put(1, "m");
    }
  }

  /**
   * Holds the tag-to-resource map used by getLayoutId. Its strings must match the literals tested
   * in getDataBinder. If they drift apart, a tag that getDataBinder accepts may make getLayoutId
   * return 0.
   */
  private static class InnerLayoutIdLookup {
    /**
     * An initial capacity of 24 gives a 32-bucket table. At the default 0.75 load factor its
     * resize threshold is 24, so the 24 puts below never trigger a resize.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(24);

    static {
      // Keys follow the pattern layout/<layout name>_0, and each value is the same R.layout id
      // that INTERNAL_LAYOUT_ID_LOOKUP maps to a local constant.
      sKeys.put("layout/activity_about_us_0", com.renbera.nyeh.R.layout.activity_about_us);
      sKeys.put("layout/activity_comic_detail_0", com.renbera.nyeh.R.layout.activity_comic_detail);
      sKeys.put("layout/activity_contact_0", com.renbera.nyeh.R.layout.activity_contact);
      sKeys.put("layout/activity_favorite_list_0", com.renbera.nyeh.R.layout.activity_favorite_list);
      sKeys.put("layout/activity_history_list_0", com.renbera.nyeh.R.layout.activity_history_list);
      sKeys.put("layout/activity_main_0", com.renbera.nyeh.R.layout.activity_main);
      sKeys.put("layout/activity_mark_edit_0", com.renbera.nyeh.R.layout.activity_mark_edit);
      sKeys.put("layout/activity_reader_0", com.renbera.nyeh.R.layout.activity_reader);
      sKeys.put("layout/activity_splash_0", com.renbera.nyeh.R.layout.activity_splash);
      sKeys.put("layout/activity_splash_ad_0", com.renbera.nyeh.R.layout.activity_splash_ad);
      sKeys.put("layout/activity_upgrade_0", com.renbera.nyeh.R.layout.activity_upgrade);
      sKeys.put("layout/activity_vote_0", com.renbera.nyeh.R.layout.activity_vote);
      sKeys.put("layout/activity_webview_0", com.renbera.nyeh.R.layout.activity_webview);
      sKeys.put("layout/dialog_reader_chapters_0", com.renbera.nyeh.R.layout.dialog_reader_chapters);
      sKeys.put("layout/fragment_class_0", com.renbera.nyeh.R.layout.fragment_class);
      sKeys.put("layout/fragment_homepage_0", com.renbera.nyeh.R.layout.fragment_homepage);
      sKeys.put("layout/fragment_mark_0", com.renbera.nyeh.R.layout.fragment_mark);
      sKeys.put("layout/fragment_mine_0", com.renbera.nyeh.R.layout.fragment_mine);
      sKeys.put("layout/fragment_type_0", com.renbera.nyeh.R.layout.fragment_type);
      sKeys.put("layout/item_class_0", com.renbera.nyeh.R.layout.item_class);
      sKeys.put("layout/item_class_recommendation_0", com.renbera.nyeh.R.layout.item_class_recommendation);
      sKeys.put("layout/item_collect_0", com.renbera.nyeh.R.layout.item_collect);
      sKeys.put("layout/item_recommendation_0", com.renbera.nyeh.R.layout.item_recommendation);
      sKeys.put("layout/layout_engine_toolbar_0", com.renbera.nyeh.R.layout.layout_engine_toolbar);
    }
  }
}
