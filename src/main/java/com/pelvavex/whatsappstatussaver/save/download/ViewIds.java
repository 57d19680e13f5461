/*
 * Java and Kotlin code can read these ids through one class without naming R. The class holds only
 * static constants and does nothing.
 */
package com.pelvavex.whatsappstatussaver.save.download;

/**
 * View ids looked up by the screens, each equal to its R.id value.
 */
public final class ViewIds {
    /**
     * Each value is read from R.id when the class loads, so it follows the resource build. Compare
     * against the field, never against a stored number.
     */
    public static final int aviLoader = R.id.aviLoader;
    /**
     * These ad ids come in plain, Drawer and Fb forms. They are not the ids that NativeAdRows.bind
     * reads from native_ad_row; bind uses its own R.id names directly.
     */
    public static final int btnAdCallToAction = R.id.btnAdCallToAction;
    public static final int btnDelete = R.id.btnDelete;
    public static final int btnDrawerAdCallToAction = R.id.btnDrawerAdCallToAction;
    public static final int btnFbAdCallToAction = R.id.btnFbAdCallToAction;
    public static final int btnSave = R.id.btnSave;
    public static final int btnShare = R.id.btnShare;
    public static final int detail_imageViews = R.id.detail_imageViews;
    public static final int drawer_layout = R.id.drawer_layout;
    public static final int fbNativeAdview = R.id.fbNativeAdview;
    public static final int fb_drawer_ad_media = R.id.fb_drawer_ad_media;
    public static final int ivAdIcon = R.id.ivAdIcon;
    public static final int ivDrawerAdIcon = R.id.ivDrawerAdIcon;
    public static final int ivFbAdIcon = R.id.ivFbAdIcon;
    public static final int llAdChoiceContainer = R.id.llAdChoiceContainer;
    public static final int llDrawerAdChoiceContainer = R.id.llDrawerAdChoiceContainer;
    public static final int nativeAdview = R.id.nativeAdview;
    public static final int nativeFbAdview = R.id.nativeFbAdview;
    public static final int nav_view = R.id.nav_view;
    public static final int rlDrawerIcon = R.id.rlDrawerIcon;
    public static final int toolbar = R.id.toolbar;
    public static final int tvAdBody = R.id.tvAdBody;
    public static final int tvAdTitle = R.id.tvAdTitle;
    public static final int tvDrawerAdBody = R.id.tvDrawerAdBody;
    public static final int tvDrawerAdTitle = R.id.tvDrawerAdTitle;
    public static final int tvFbAdBody = R.id.tvFbAdBody;
    public static final int tvFbAdTitle = R.id.tvFbAdTitle;
    public static final int tvNoDataFound = R.id.tvNoDataFound;
    public static final int viewPagerMain = R.id.viewPagerMain;
    /**
     * viewPagerMain and viewpager are distinct ids. StatusTabsFragment's pager uses
     * R.id.statusPager, which is neither of them.
     */
    public static final int viewpager = R.id.viewpager;
}
