/*
 * Hosts the main screen: a toolbar with a navigation drawer, a two-page pager of status tab
 * fragments, and native ads shown in the drawer and in a banner slot. onCreate builds the drawer
 * first, then runs setupContent either directly or only once the storage-write permission is
 * granted, and closes the screen if it is refused. Shared state lives in the view model obtained
 * lazily through mainActivityViewModelDelegate. setupDrawer and setupContent observe its drawer-ad
 * and banner-ad flags, loadNativeAd stores a loaded ad there, and onBackPressed and the column
 * toggle read from it. View lookups go through findViewCached, which memoizes findViewById results
 * by id.
 */
package com.pelvavex.whatsappstatussaver.save.download.view.acitivities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.material.navigation.NavigationView;
import com.pelvavex.whatsappstatussaver.save.download.R;
import com.pelvavex.whatsappstatussaver.save.download.Utills.ActionDialog;
import com.pelvavex.whatsappstatussaver.save.download.Utills.CustomViewPager;
import com.pelvavex.whatsappstatussaver.save.download.Utills.ExitBottomSheetFragment;
import com.pelvavex.whatsappstatussaver.save.download.Utills.PermissionChecker;
import com.pelvavex.whatsappstatussaver.save.download.Utills.PermissionRequester;
import com.pelvavex.whatsappstatussaver.save.download.ViewIds;
import com.pelvavex.whatsappstatussaver.save.download.helper.AppHelper;
import com.pelvavex.whatsappstatussaver.save.download.ui.adapters.MainPagerAdapter;
import com.pelvavex.whatsappstatussaver.save.download.fragments.status.StatusTabsFragment;
import com.pelvavex.whatsappstatussaver.save.download.viewmodels.MainActivityViewModel;

import de.hdodenhof.circleimageview.CircleImageView;

import org.jetbrains.anko.IntentsKt;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.HashMap;

public final class MainActivity extends AppCompatActivity {
    /**
     * Set in setupContent from the install check of the first package name; setupViewPager reads
     * it, so setupContent must assign it before calling setupViewPager.
     */
    private boolean whatsAppInstalled;
    /**
     * Id-to-view memo for findViewCached, created on first use rather than at construction.
     */
    private HashMap viewCache;
    /**
     * The view model is resolved on the first getMainActivityViewModel call, not when the activity
     * is constructed; NONE mode adds no synchronization around that first computation.
     */
    private final Lazy mainActivityViewModelDelegate = LazyKt.lazy(LazyThreadSafetyMode.NONE, new ViewModelLazyInitializer(this, null, null));

    /**
     * Loads the full native ad but never displays it here; on success it is only handed to the
     * view model, which is what switches onBackPressed from the exit dialog to the bottom sheet.
     */
    private final void loadNativeAd() {
        NativeAd nativeAd = new NativeAd(this, getString(R.string.fb_native_ad));
        nativeAd.loadAd(
                nativeAd.buildLoadAdConfig()
                        .withAdListener(new NativeAdListener() {
                            @Override
                            public void onMediaDownloaded(Ad ad) {
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // Failures are only logged, and nothing is stored from this load.
                                Log.e("error", String.valueOf(adError));
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                if (ad != null) {
                                    getMainActivityViewModel().setNativeAd(nativeAd);
                                }
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                            }
                        }).build());

    }

    /**
     * Must run after setContentView, since every lookup here goes through findViewCached and
     * findViewById. onCreate calls it before any permission check, so the drawer is usable while
     * the storage permission is still pending.
     */
    private final void setupDrawer() {
        Toolbar toolbar = (Toolbar) findViewCached(ViewIds.toolbar);
        toolbar.setTitle(getResources().getString(R.string.whatsapp_stauses));
        setSupportActionBar(toolbar);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                this, (DrawerLayout) findViewCached(ViewIds.drawer_layout),
                toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        ((DrawerLayout) findViewCached(ViewIds.drawer_layout)).addDrawerListener(drawerToggle);
        // syncState aligns the toggle's indicator with the drawer's current open or closed state,
        // so the icon is correct before the drawer first moves.
        drawerToggle.syncState();
        // Each true emission creates and loads a fresh NativeAd, while false emissions do nothing.
        // A failed load leaves the drawer unchanged, since onError is empty.
        getMainActivityViewModel().getShowDrawerAd().observe(this, new Observer<Boolean>() {
            public final void onChanged(Boolean bool) {
                if (bool.booleanValue()) {
                    final NativeAd nativeAd = new NativeAd(MainActivity.this, MainActivity.this.getString(R.string.fb_native_ad));
                    nativeAd.loadAd(nativeAd.buildLoadAdConfig()
                            .withAdListener(new NativeAdListener() {
                                public void onMediaDownloaded(Ad ad) {
                                }

                                public void onError(Ad ad, AdError adError) {
                                }

                                public void onLoggingImpression(Ad ad) {
                                }

                                public void onAdClicked(Ad ad) {
                                }

                                public void onAdLoaded(Ad ad) {
                                    MainActivity.this.populateDrawerAd(nativeAd);
                                }
                            }).build());
                }
            }
        });
        // The null check guards only this listener setup; the toolbar and drawer lookups above are
        // used without checks.
        NavigationView navigationView = (NavigationView) findViewCached(ViewIds.nav_view);
        if (navigationView != null) {
            navigationView.setItemIconTintList(null);
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                public final boolean onNavigationItemSelected(MenuItem menuItem) {
                    // Menu ids lead to browsing a store page, switching pager pages (business to
                    // page 1, simple to page 0), opening the how-to or backgrounds screens, or
                    // sharing. Unknown ids fall through and only close the drawer.
                    switch (menuItem.getItemId()) {
                        case R.id.action_moreapps:
                            IntentsKt.browse(MainActivity.this, "https://play.google.com/store/apps/dev?id=" + AppHelper.getDeveloperId(), false);
                            break;
                        case R.id.nav_business:
                            ViewPager customViewPager = (CustomViewPager) MainActivity.this.findViewCached(ViewIds.viewPagerMain);
                            customViewPager.setCurrentItem(1);
                            break;
                        case R.id.nav_privacy_policy:
                            IntentsKt.browse(MainActivity.this, "https://status-app-studio.example/2020/06/privacy-policy.html", false);
                            break;
                        case R.id.nav_rate:
                            IntentsKt.browse(MainActivity.this, "https://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName(), false);
                            break;
                        case R.id.nav_send:
                            MainActivity.this.startActivity(new Intent(MainActivity.this, HowToUseActivity.class));
                            break;
                        case R.id.nav_share:
                            MainActivity.this.shareApp();
                            break;
                        case R.id.nav_simple:
                            ViewPager customViewPager2 = (CustomViewPager) MainActivity.this.findViewCached(ViewIds.viewPagerMain);
                            customViewPager2.setCurrentItem(0);
                            break;
                        case R.id.nav_wallpapers:
                            MainActivity.this.startActivity(new Intent(MainActivity.this, BackgroundsListActivity.class));
                            break;
                        default:
                            break;
                    }
                    ((DrawerLayout) MainActivity.this.findViewCached(ViewIds.drawer_layout)).closeDrawer(GravityCompat.START);
                    return true;
                }
            });
        }
    }

    /**
     * Page order matters: index 0 holds the fragment built with false and index 1 the one built
     * with true, matching the drawer's simple (0) and business (1) items. When the first package
     * is not installed, the pager opens on page 1 instead of 0.
     */
    private final void setupViewPager(ViewPager viewPager) {
        MainPagerAdapter mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        mainPagerAdapter.addFragment(new StatusTabsFragment().newInstance(false), "");
        mainPagerAdapter.addFragment(new StatusTabsFragment().newInstance(true), "");
        viewPager.setAdapter(mainPagerAdapter);
        if (this.whatsAppInstalled) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * unregisterView comes first, so views from an earlier registration of this ad are released
     * before rebinding. The options container is cleared before inserting, so repeated loads never
     * stack options views.
     */
    private final void populateDrawerAd(NativeAd nativeAd) {
        nativeAd.unregisterView();
        DrawerLayout drawerLayout = (DrawerLayout) findViewCached(ViewIds.drawer_layout);
        // These views are looked up under the navigation view rather than through findViewCached,
        // because the ad layout sits inside the drawer panel.
        NavigationView navigationView = (NavigationView) drawerLayout.findViewById(ViewIds.nav_view);
        NativeAdLayout nativeAdLayout = (NativeAdLayout) navigationView.findViewById(ViewIds.nativeFbAdview);
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeAd, nativeAdLayout);
        LinearLayout linearLayout = (LinearLayout) navigationView.findViewById(ViewIds.llDrawerAdChoiceContainer);
        linearLayout.removeAllViews();
        linearLayout.addView(adOptionsView, 0);
        TextView textView = (TextView) navigationView.findViewById(ViewIds.tvDrawerAdTitle);
        textView.setText(nativeAd.getAdvertiserName());
        textView = (TextView) navigationView.findViewById(ViewIds.tvDrawerAdBody);
        textView.setText(nativeAd.getAdBodyText());
        Button button = (Button) navigationView.findViewById(ViewIds.btnDrawerAdCallToAction);
        // The call-to-action button is hidden when the ad has none, but its text is set either
        // way.
        if (nativeAd.hasCallToAction()) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
        button.setText(nativeAd.getAdCallToAction());
        // Only the title and button are registered as clickable views; the body text is bound but
        // not passed in.
        ArrayList<View> arrayList = new ArrayList<>();
        arrayList.add(navigationView.findViewById(ViewIds.tvDrawerAdTitle));
        arrayList.add(button);
        MediaView mediaView = (MediaView) navigationView.findViewById(ViewIds.fb_drawer_ad_media);
        nativeAd.registerViewForInteraction(
                nativeAdLayout,
                mediaView,
                (CircleImageView) navigationView.findViewById(ViewIds.ivDrawerAdIcon),
                arrayList);

        // Once the ad is bound, the ad layout is made visible and rlDrawerIcon hidden, so the two
        // take the drawer space in turn.
        nativeAdLayout.setVisibility(View.VISIBLE);
        RelativeLayout relativeLayout = (RelativeLayout) navigationView.findViewById(ViewIds.rlDrawerIcon);
        relativeLayout.setVisibility(View.GONE);
    }

    /**
     * Binds a loaded banner ad into the activity-level fbNativeAdview slot in the same steps as
     * populateDrawerAd: unregister, reset the options container, fill text, register the title and
     * button as clickable, then reveal the layout. A null ad leaves the slot untouched.
     */
    private final void populateBannerAd(NativeBannerAd nativeBannerAd) {
        if (nativeBannerAd != null) {
            nativeBannerAd.unregisterView();
            NativeAdLayout nativeAdLayout = (NativeAdLayout) findViewCached(ViewIds.fbNativeAdview);
            AdOptionsView adOptionsView = new AdOptionsView(this, nativeBannerAd, nativeAdLayout);
            LinearLayout linearLayout = (LinearLayout) nativeAdLayout.findViewById(ViewIds.llAdChoiceContainer);
            linearLayout.removeAllViews();
            linearLayout.addView(adOptionsView, 0);
            TextView textView = (TextView) nativeAdLayout.findViewById(ViewIds.tvFbAdTitle);
            textView.setText(nativeBannerAd.getAdvertiserName());
            textView = (TextView) nativeAdLayout.findViewById(ViewIds.tvFbAdBody);
            textView.setText(nativeBannerAd.getAdBodyText());
            Button button = (Button) nativeAdLayout.findViewById(ViewIds.btnFbAdCallToAction);
            if (nativeBannerAd.hasCallToAction()) {
                button.setVisibility(View.VISIBLE);
            } else {
                button.setVisibility(View.GONE);
            }
            button.setText(nativeBannerAd.getAdCallToAction());
            ArrayList<View> arrayList = new ArrayList<>();
            arrayList.add(nativeAdLayout.findViewById(ViewIds.tvFbAdTitle));
            arrayList.add(button);
            // Unlike the drawer ad, no media view is registered, only the icon image view.
            nativeBannerAd.registerViewForInteraction(
                    nativeAdLayout,
                    (ImageView) nativeAdLayout.findViewById(ViewIds.ivFbAdIcon),
                    arrayList);

            nativeAdLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs only once the storage permission is known to be held. whatsAppInstalled must be set
     * before setupViewPager reads it to choose the start page.
     */
    private final void setupContent() {
        this.whatsAppInstalled = AppHelper.isAppInstalled("com.whatsapp", this);
        AppHelper.isAppInstalled("com.whatsapp.w4b", this);
        ViewPager customViewPager = (CustomViewPager) findViewCached(ViewIds.viewPagerMain);
        setupViewPager(customViewPager);
        loadNativeAd();
        // As with the drawer flag, each true emission loads a new banner ad, which is drawn only
        // if onAdLoaded receives a non-null ad.
        getMainActivityViewModel().getShowBannerAd().observe(this, new Observer<Boolean>() {
            public final void onChanged(Boolean bool) {
                if (bool.booleanValue()) {
                    final NativeBannerAd nativeBannerAd = new NativeBannerAd(MainActivity.this, MainActivity.this.getString(R.string.fb_native_banner_ad));
                    nativeBannerAd.loadAd(
                            nativeBannerAd.buildLoadAdConfig().withAdListener(new NativeAdListener() {
                                public void onMediaDownloaded(Ad ad) {
                                }

                                public void onError(Ad ad, AdError adError) {
                                    Log.e("error", String.valueOf(adError));
                                }

                                public void onLoggingImpression(Ad ad) {
                                }

                                public void onAdClicked(Ad ad) {
                                }

                                public void onAdLoaded(Ad ad) {
                                    if (ad != null) {
                                        MainActivity.this.populateBannerAd(nativeBannerAd);
                                    }
                                }
                            }).build());
                }
            }
        });
    }

    /**
     * Memoizes lookups per id: a miss calls findViewById and stores the result. A stored null is
     * read back as a miss, so a failed lookup is retried on the next call rather than fixed. For
     * example, the first call for drawer_layout runs findViewById, and later calls return the
     * stored view. Nothing in this class clears the cache.
     */
    public View findViewCached(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }

    public void onBackPressed() {
        // Order: close an open drawer, else with no loaded native ad show the exit dialog, else
        // show the bottom sheet.
        if (((DrawerLayout) findViewCached(ViewIds.drawer_layout)).isDrawerOpen(GravityCompat.START)) {
            ((DrawerLayout) findViewCached(ViewIds.drawer_layout)).closeDrawer(GravityCompat.START);
        } else if (getMainActivityViewModel().getNativeAd() == null) {
            // Inflated with a null parent because the layout is handed to ActionDialog rather than
            // attached to the activity's hierarchy.
            View inflate = getLayoutInflater().inflate(R.layout.exit_dialog_layout, null);
            inflate.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    ActionDialog dialog = ActionDialog.Companion.getInstance(MainActivity.this);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            // Exit dismisses the dialog first, then runs the superclass back handling, which
            // Cancel never reaches.
            inflate.findViewById(R.id.btnExit).setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    ActionDialog dialog = ActionDialog.Companion.getInstance(MainActivity.this);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    MainActivity.super.onBackPressed();
                }
            });
            // The dialog is shown only if both getInstance and withView return non-null; otherwise
            // this back press has no visible effect.
            ActionDialog dialog = ActionDialog.Companion.getInstance(this);
            if (dialog != null) {
                ActionDialog dialogWithView = dialog.withView(inflate, true);
                if (dialogWithView != null) {
                    dialogWithView.show();
                }
            }
        } else {
            // With an ad stored, whether the app closes is left to the bottom sheet.
            ExitBottomSheetFragment.Companion.newInstance().show(getSupportFragmentManager(), "bottom_sheet");
        }
    }

    /**
     * The permission check decides whether setupContent runs now or from the grant callback. On
     * refusal the activity finishes, so content setup never runs without the permission.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        setupDrawer();
        if (!PermissionChecker.Companion.hasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            // Called with the granted permission; continues the screen setup.
            final class OnStoragePermissionGranted extends Lambda implements Function1 {
                OnStoragePermissionGranted() {
                    super(1);
                }

                @Override
                public Object invoke(Object permission) {
                    onGranted((String) permission);
                    return Unit.INSTANCE;
                }

                public final void onGranted(String permission) {
                    MainActivity.this.setupContent();
                }
            }
            // Called when the permission is refused; closes the screen.
            final class OnStoragePermissionDenied extends Lambda implements Function0 {
                OnStoragePermissionDenied() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    onDenied();
                    return Unit.INSTANCE;
                }

                public final void onDenied() {
                    MainActivity.this.finish();
                }
            }
            // Both callbacks are Kotlin function objects because PermissionRequester takes Kotlin
            // function types; each returns Unit to fit those signatures.
            PermissionRequester.requestPermissions(this, this, new OnStoragePermissionGranted(), new OnStoragePermissionDenied(), "android.permission.WRITE_EXTERNAL_STORAGE");
        } else {
            setupContent();
        }
    }

    /**
     * The options menu reuses the drawer menu resource, so the same ids reach both this menu and
     * the drawer listener, each of which handles them separately.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.drawer, menu);
        return true;
    }

    /**
     * Ids are checked with independent ifs rather than else-if, and every path falls through to
     * the superclass. The list-type toggle turns a stored count of 3 into 2, and 2 or null into 3,
     * so the grid alternates between three and two columns.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_settings) {
            shareApp();
        }
        if (itemId == R.id.action_wallpapers) {
            startActivity(new Intent(this, BackgroundsListActivity.class));
        }
        if (itemId == R.id.action_list_type) {
            Integer currentColumnCount = getMainActivityViewModel().getColumnCount();
            int columnCount = 3;
            if (currentColumnCount != null && currentColumnCount.intValue() == 3) {
                columnCount = 2;
            }
            getMainActivityViewModel().setColumnCount(columnCount);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Forces the lazy delegate: the first call resolves the view model through
     * ViewModelLazyInitializer, and later calls return that same instance.
     */
    public final MainActivityViewModel getMainActivityViewModel() {
        return (MainActivityViewModel) mainActivityViewModelDelegate.getValue();
    }

    /**
     * The app name string is passed as the share subject.
     */
    public final void shareApp() {
        // The message is the share text, two spaces, then the package name, e.g. "<share text>
        // com.pelvavex.whatsappstatussaver.save.download".
        IntentsKt.share(this, getString(R.string.id_share_app_msg) + "  " + getPackageName(), getString(R.string.app_name));
    }
}
