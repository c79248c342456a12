/*
 * Hands out one fragment per screen index, building it on the first request and reusing it after
 * that through a static cache of soft references. The cache is keyed by the index as a string.
 * getView looks in the cache and ignores an entry whose fragment's activity is finishing. It then
 * picks the fragment class by dividing the index by ten to get a group and matching the exact
 * index inside that group. A fragment built on this call is stored back in the cache, while a
 * reused one is not stored again; clearCacheViews empties the shared map so the next request for
 * each index builds a new fragment.
 */
package com.zalbera.meiyuguan.view;

import com.zalbera.meiyuguan.base.BaseFragment;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.fragment.AboutFragment;
import com.zalbera.meiyuguan.fragment.ArtistDetailFragment;
import com.zalbera.meiyuguan.fragment.ArtistFragment;
import com.zalbera.meiyuguan.fragment.FindPasswordFragment;
import com.zalbera.meiyuguan.fragment.HomePageFragment;
import com.zalbera.meiyuguan.fragment.ImageResourceDetailFragment;
import com.zalbera.meiyuguan.fragment.ImageResourceDetailMoreFragment;
import com.zalbera.meiyuguan.fragment.ImageResourceDetailPadFragment;
import com.zalbera.meiyuguan.fragment.ImageResourceListFragment;
import com.zalbera.meiyuguan.fragment.LoginFragment;
import com.zalbera.meiyuguan.fragment.ModifyNicknameFragment;
import com.zalbera.meiyuguan.fragment.MoreFragment;
import com.zalbera.meiyuguan.fragment.MyDownloadFragment;
import com.zalbera.meiyuguan.fragment.MyGalleryFragment;
import com.zalbera.meiyuguan.fragment.MyMarkFragment;
import com.zalbera.meiyuguan.fragment.PromotionDetailListFragment;
import com.zalbera.meiyuguan.fragment.PromotionFragmentV2;
import com.zalbera.meiyuguan.fragment.RegistFragment;
import com.zalbera.meiyuguan.fragment.ResetPasswordFragment;
import com.zalbera.meiyuguan.fragment.ResourceBrowseFragment;
import com.zalbera.meiyuguan.fragment.SearchFragment;
import com.zalbera.meiyuguan.fragment.SettingsFragment;
import com.zalbera.meiyuguan.fragment.StadiumAudioResourceListFragment;
import com.zalbera.meiyuguan.fragment.StadiumCatalogFragment;
import com.zalbera.meiyuguan.fragment.StadiumImageResourceListFragment;
import com.zalbera.meiyuguan.fragment.StadiumLibraryFragment;
import com.zalbera.meiyuguan.fragment.StadiumNavigationFragment;
import com.zalbera.meiyuguan.fragment.StadiumVideoResourceListFragment;
import com.zalbera.meiyuguan.fragment.TimelineFragment;
import com.zalbera.meiyuguan.fragment.TimelineSubFragment;
import com.zalbera.meiyuguan.fragment.TinyAudioFragment;
import com.zalbera.meiyuguan.fragment.TinyVideoFragment;
import com.zalbera.meiyuguan.fragment.UserSettingFragment;
import com.zalbera.meiyuguan.fragment.VRGalleryFragment;
import com.zalbera.meiyuguan.fragment.WebViewFragment;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Holds only static members; screens are named by the int constants below, grouped in tens so
 * getView can branch on index / 10 first.
 */
public class ViewIndex {

	/**
	 * Maps the decimal text of a screen index, such as "13" for VIEW_CATALOG_IMAGE, to a soft
	 * reference, so the garbage collector may clear a cached fragment under memory pressure and
	 * getView then builds it again. Shared by all callers for the life of the process.
	 */
	public static HashMap<String, SoftReference<BaseFragment>> viewMap = new HashMap<String, SoftReference<BaseFragment>>();

	/**
	 * Indices 0 to 9 form group 0 in getView; VIEW_TEST1, VIEW_PROVINCE_CATALOG,
	 * VIEW_TEMPLATE_TOP_LEVEL and VIEW_TEMPLATE_SUB_LEVEL have no case there, so getView returns
	 * null for them.
	 */
	public static final int VIEW_TEST1 = 0;
	public static final int VIEW_HOME = 1;
	public static final int VIEW_PROVINCE_CATALOG = 2;
	public static final int VIEW_TEMPLATE_TOP_LEVEL = 3;
	public static final int VIEW_TEMPLATE_SUB_LEVEL = 4;
	public static final int VIEW_STADIUM_NAVIGATION = 5;
	public static final int VIEW_ARTIST = 6;
	public static final int VIEW_PROMOTION = 7;
	public static final int VIEW_MORE = 8;
	public static final int VIEW_SEARCH_RESULT = 9;
	public static final int VIEW_ARTIST_DETAIL = 10;
	public static final int VIEW_RESOURCE_DETAIL = 11;
	public static final int VIEW_STADIUM_HUIHUA = 12;
	public static final int VIEW_CATALOG_IMAGE = 13;
	public static final int VIEW_CATALOG_VIDEO = 14;
	public static final int VIEW_PROMOTION_DETAIL_LIST = 15;
	public static final int VIEW_MYDOWNLOAD = 16;
	public static final int VIEW_ABOUT = 17;
	public static final int VIEW_SETTINGS = 18;
	public static final int VIEW_STADIUM_LIBRARY = 19;
	public static final int VIEW_STADIUM_RESOURCE = 20;
	public static final int VIEW_STADIUM_LIST = 21;
	public static final int VIEW_RESOURCE_BROWSE = 22;
	public static final int VIEW_RESOURCE_BROWSE_TIMELINE = 23;
	public static final int VIEW_RESOURCE_BROWSE_TIMELINE_SUB = 24;
	/**
	 * VIEW_DOWNLOAD has no case in group 2 of getView, so requesting it returns null.
	 */
	public static final int VIEW_DOWNLOAD = 25;
	public static final int VIEW_WEBVIEW = 26;
	public static final int VIEW_RESOURCE_TINY_VIDEO = 27;
	public static final int VIEW_RESOURCE_TINY_AUDIO = 28;
	public static final int VIEW_RESOURCE_DETAIL_MORE = 29;
	/**
	 * The value 30 is not assigned; VIEW_MYMARK is the first constant of group 3.
	 */
	public static final int VIEW_MYMARK = 31;
	public static final int VIEW_USER_SETTING = 32;
	public static final int VIEW_LOGIN = 33;
	public static final int VIEW_REGIST = 34;
	public static final int VIEW_FIND_PWD = 35;
	public static final int VIEW_RESET_PWD = 36;
	/**
	 * No case in getView matches VIEW_CHANGE_PROFILES or, at 40, VIEW_SUBMIT, so both yield null.
	 */
	public static final int VIEW_CHANGE_PROFILES = 37;
	public static final int VIEW_CHANGE_NICKNAME = 38;
	public static final int VIEW_CHANGE_AVATOR = 39;
	public static final int VIEW_SUBMIT = 40;
	public static final int VIEW_CATALOG_AUDIO = 41;
	public static final int VIEW_MY_GALLERY = 42;
	public static final int VIEW_VR_GALLERY = 43;
	/**
	 * switchIndex定义
	 */
	public static final int SWITCHINDEX_0 = 0;
	/**
	 * Group numbers equal index / 10, so SWITCHINDEX_2 covers indices 20 to 29.
	 */
	public static final int SWITCHINDEX_1 = 1;
	public static final int SWITCHINDEX_2 = 2;
	public static final int SWITCHINDEX_3 = 3;
	public static final int SWITCHINDEX_4 = 4;

	/**
	 * Drops every cached fragment reference without touching the fragments themselves; each index
	 * gets a new instance on its next getView.
	 */
	public static void clearCacheViews() {
		viewMap.clear();
	}

	/**
	 * Returns the fragment for a screen index, or null when the index matches no case, which
	 * includes any negative index (Java division rounds it to group 0) and anything from 44 up.
	 * Repeated calls return the same instance while its soft reference survives.
	 */
	public static BaseFragment getView(int index) {
		SoftReference<BaseFragment> contentViewSoft = null;
		BaseFragment contentViewTemp = null;
		// Uses the same string key form that the put at the end of the method writes.
		contentViewSoft = viewMap.get(index + "");
		// A soft reference that the collector has already cleared leaves contentViewTemp null,
		// which sends every case below down its build branch.
		if (contentViewSoft != null && contentViewSoft.get() != null) {
			contentViewTemp = contentViewSoft.get();
		}
		// A cached fragment whose host activity is finishing is treated as absent, so a new
		// fragment is built and the later put overwrites the map entry for this index. A fragment
		// with no activity (getActivity null) is still reused.
		if (contentViewTemp != null && contentViewTemp.getActivity() != null && contentViewTemp.getActivity().isFinishing()) {
			contentViewTemp = null;
			viewMap.remove(contentViewSoft);
		}
		BaseFragment contentView = null;

		// Integer division picks the group: 27 / 10 = 2, so VIEW_RESOURCE_TINY_VIDEO is matched in
		// the SWITCHINDEX_2 block.
		int switchIndex = index / 10;

		try {
			switch (switchIndex) {
			case SWITCHINDEX_0:
				switch (index) {
				case VIEW_HOME:
					if (contentViewTemp == null) {
						contentView = new HomePageFragment();
					} else {
						contentView = contentViewTemp;
					}
					break;
				case VIEW_STADIUM_NAVIGATION:
					if (contentViewTemp == null) {
						contentView = new StadiumNavigationFragment();
					} else {
						contentView = contentViewTemp;
					}
					break;
				case VIEW_ARTIST:
					if (contentViewTemp == null) {
						contentView = new ArtistFragment();
					} else {
						contentView = contentViewTemp;
					}
					break;
				case VIEW_PROMOTION:
					if (contentViewTemp == null) {
						contentView = new PromotionFragmentV2();
					} else {
						contentView = contentViewTemp;
					}
					break;
				case VIEW_MORE:
					if (contentViewTemp == null) {
						contentView = new MoreFragment();
					} else {
						contentView = contentViewTemp;
					}
					break;
				case VIEW_SEARCH_RESULT:
					// The search screen is always built new, but the put below runs only when no
					// live cache entry was found. So the first cached SearchFragment stays in the
					// map, and later calls get new instances that are not stored.
					contentView = new SearchFragment();
					break;
				}
				break;
			case SWITCHINDEX_1:
				switch (index) {
				case VIEW_ARTIST_DETAIL:
					if (contentViewTemp == null) {
						contentView = new ArtistDetailFragment();
					} else {
						contentView = contentViewTemp;
					}
					break;
				case VIEW_RESOURCE_DETAIL:
					// The pad or phone detail class is chosen only when building; the cache key is
					// the index alone, so a cached instance is returned whatever Constants.IS_PAD
					// holds at the time of the call.
					if (Constants.IS_PAD) {
						if (contentViewTemp == null) {
							contentView = new ImageResourceDetailPadFragment();
						} else {
							contentView = contentViewTemp;
						}
					} else {
						if (contentViewTemp == null) {
							contentView = new ImageResourceDetailFragment();
						} else {
							contentView = contentViewTemp;
						}
					}
					break;
				// VIEW_STADIUM_HUIHUA and VIEW_STADIUM_LIST both build StadiumCatalogFragment but
				// are cached under different keys, "12" and "21", so they hold separate instances.
				case VIEW_STADIUM_HUIHUA:
					if (contentViewTemp == null) {
						contentView = new StadiumCatalogFragment();
					} else {
						contentView = contentViewTemp;
					}
					break;
				case VIEW_CATALOG_IMAGE:
					if (contentViewTemp == null) {
						contentView = new StadiumImageResourceListFragment();
					} else {
						contentView = contentViewTemp;
					}
					break;
				case VIEW_CATALOG_VIDEO:
					if (contentViewTemp == null) {
						contentView = new StadiumVideoResourceListFragment();
					} else {
						contentView = contentViewTemp;
					}
					break;
				case VIEW_PROMOTION_DETAIL_LIST:
					if (contentViewTemp == null) {
						contentView = new PromotionDetailListFragment();
					} else {
						contentView = contentViewTemp;
					}
					break;
				case VIEW_MYDOWNLOAD:
					if (contentViewTemp == null) {
						contentView = new MyDownloadFragment();
					} else {
						contentView = contentViewTemp;
					}
					break;
				case VIEW_ABOUT:
					if (contentViewTemp == null) {
						contentView = new AboutFragment();
					} else {
						contentView = contentViewTemp;
					}
					break;
				case VIEW_SETTINGS:
					if (contentViewTemp == null) {
						contentView = new SettingsFragment();
					} else {
						contentView = contentViewTemp;
					}
					break;
				case VIEW_STADIUM_LIBRARY:
					if (contentViewTemp == null) {
						contentView = new StadiumLibraryFragment();
					} else {
						contentView = contentViewTemp;
					}
					break;
				}
			case SWITCHINDEX_2: // switchIndex 2
				switch (index) {
				 
				case VIEW_STADIUM_RESOURCE:
					if (contentViewTemp == null) {
						contentView = new ImageResourceListFragment();
					} else {
						contentView = contentViewTemp;
					}
					break;
				case VIEW_STADIUM_LIST:
					if (contentViewTemp == null) {
						contentView = new StadiumCatalogFragment();
					} else {
						contentView = contentViewTemp;
					}
					break;
				case VIEW_RESOURCE_BROWSE:
					if (contentViewTemp == null) {
						contentView = new ResourceBrowseFragment();
					} else {
						contentView = contentViewTemp;
					}
					break;
				case VIEW_RESOURCE_BROWSE_TIMELINE:
					if (contentViewTemp == null) {
						contentView = new TimelineFragment();
					} else {
						contentView = contentViewTemp;
					}
					break;
				case VIEW_RESOURCE_BROWSE_TIMELINE_SUB:
					if (contentViewTemp == null) {
						contentView = new TimelineSubFragment();
					} else {
						contentView = contentViewTemp;
					}
					break;
				case VIEW_WEBVIEW:
					if (contentViewTemp == null) {
						contentView = new WebViewFragment();
					} else {
						contentView = contentViewTemp;
					}
					break;
				case VIEW_RESOURCE_TINY_VIDEO:
					if (contentViewTemp == null) {
						contentView = new TinyVideoFragment();
					} else {
						contentView = contentViewTemp;
					}
					break;
				case VIEW_RESOURCE_TINY_AUDIO:
					if (contentViewTemp == null) {
						contentView = new TinyAudioFragment();
					} else {
						contentView = contentViewTemp;
					}
					break;
				case VIEW_RESOURCE_DETAIL_MORE:
					if (contentViewTemp == null) {
						contentView = new ImageResourceDetailMoreFragment();
					} else {
						contentView = contentViewTemp;
					}
					break;
				}
			case SWITCHINDEX_3: // switchIndex 3
				switch (index) {
				 
				case VIEW_MYMARK:
					if (contentViewTemp == null) {
						contentView = new MyMarkFragment();
					} else {
						contentView = contentViewTemp;
					}
					break;
				case VIEW_USER_SETTING:
					if (contentViewTemp == null) {
						contentView = new UserSettingFragment();
					} else {
						contentView = contentViewTemp;
					}
					break;
				case VIEW_LOGIN:
					if (contentViewTemp == null) {
						contentView = new LoginFragment();
					} else {
						contentView = contentViewTemp;
					}
					break;
				case VIEW_REGIST:
					if (contentViewTemp == null) {
						contentView = new RegistFragment();
					} else {
						contentView = contentViewTemp;
					}
					break;
				case VIEW_FIND_PWD:
					if (contentViewTemp == null) {
						contentView = new FindPasswordFragment();
					} else {
						contentView = contentViewTemp;
					}
					break;
				case VIEW_RESET_PWD:
					if (contentViewTemp == null) {
						contentView = new ResetPasswordFragment();
					} else {
						contentView = contentViewTemp;
					}
					break;

				 
				case VIEW_CHANGE_NICKNAME:
					if (contentViewTemp == null) {
						contentView = new ModifyNicknameFragment();
					} else {
						contentView = contentViewTemp;
					}
					break;
				case VIEW_CHANGE_AVATOR:
					if (contentViewTemp == null) {
						contentView = new RegistFragment();
					} else {
						contentView = contentViewTemp;
					}
					break;
				}

			case SWITCHINDEX_4: // switchIndex 4
				switch (index) {
				 
				case VIEW_CATALOG_AUDIO:
					if (contentViewTemp == null) {
						contentView = new StadiumAudioResourceListFragment();
					} else {
						contentView = contentViewTemp;
					}
					break;
				case VIEW_MY_GALLERY:
					if (contentViewTemp == null) {
						contentView = new MyGalleryFragment();
					} else {
						contentView = contentViewTemp;
					}
					break;
				case VIEW_VR_GALLERY:
					if (contentViewTemp == null) {
						contentView = new VRGalleryFragment();
					} else {
						contentView = contentViewTemp;
					}
					break;
				}
			}
			// Only a fragment built on this call is cached. When the index matched no case,
			// contentView is null and a soft reference to null is stored, which the next lookup
			// treats as a miss.
			if (contentViewTemp == null) {
				contentViewSoft = new SoftReference<BaseFragment>(contentView);
				viewMap.put(index + "", contentViewSoft);
			}

		} catch (OutOfMemoryError e) {
			// On running out of memory the whole cache is dropped and collection is requested
			// three times. Then contentView is returned as it stands, which is null if the failing
			// allocation was the fragment itself, and nothing is cached for this call.
			e.printStackTrace();
			viewMap.clear();
			System.gc();
			System.gc();
			System.gc();

		} catch (Exception e) {
			// Any other exception is only printed; the caller still receives contentView, possibly
			// null.
			e.printStackTrace();
		}
		return contentView;
	}

}
