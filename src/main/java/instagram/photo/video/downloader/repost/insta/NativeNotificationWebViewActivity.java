/*
 * Displays a web page whose link and title arrive as intent extras, inside a WebView framed by a
 * toolbar, a bottom bar with share actions and two native ad slots. onCreate binds the views,
 * requests ads when the SHOW_ADS preference reads true, configures the WebView and starts the
 * load. A chrome client drives the progress bar, and the nested client routes link taps and
 * certificate errors. Back presses walk the WebView history first; only when none is left does the
 * screen try the AdMost interstitial and finish. The IS_NIGHT_MODE preference selects dark ad
 * layouts and forced-dark page rendering.
 */
package instagram.photo.video.downloader.repost.insta;

import admost.sdk.AdMostInterstitial;
import admost.sdk.AdMostView;
import admost.sdk.AdMostViewBinder;
import admost.sdk.listener.AdMostAdListener;
import admost.sdk.listener.AdMostViewListener;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.bottomappbar.BottomAppBar;

import instagram.photo.video.downloader.repost.insta.utils.AdConstants;
import instagram.photo.video.downloader.repost.insta.utils.AdMostStatics;
import instagram.photo.video.downloader.repost.insta.utils.GlobalFunctionsKt;
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil;

public class NativeNotificationWebViewActivity extends AppCompatActivity {

    /**
     * Filled from the "link" and "title" extras and reused by both share actions, so a missing
     * extra shows up as the text "null" through string concatenation.
     */
    String url;
    String titleName;
    private InterstitialAd mInterstitialAd;
    private SharedPrefUtil sharedPrefUtil;
    Toolbar toolbar;
    WebView webView;
    BottomAppBar bottomAppBar;
    LinearLayout linearLayout, topLinearLayout;
    /**
     * Holds the view from the latest getNativeBannerAdMost call, which is the top slot's view
     * after loadwebViewNativeAds; each slot keeps its own view in its tag.
     */
    private AdMostView ad;
    ProgressBar progressBar;



    /**
     * Created lazily in getAdMostInterstitial, so it stays null when ads are off; showInterstitial
     * checks for that.
     */
    private AdMostInterstitial interstitialAdMost;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(GlobalFunctionsKt.updateBaseContextLocale(newBase));
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // On API levels 21 through 24, resources are fetched before the override configuration is
        // passed on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                && Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP){
            getResources();
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_notification_web_view);

        // Taken before anything else because ad loading and the night-mode checks below read it.
        sharedPrefUtil = SharedPrefUtil.Companion.getInstance();
        toolbar = findViewById(R.id.nativeWebViewToolbar);
        webView = findViewById(R.id.nativeWebView);
        bottomAppBar = findViewById(R.id.nativeBottomBar);
        linearLayout = findViewById(R.id.nativeWebAd);
        topLinearLayout = findViewById(R.id.nativeWebTopAd);
        // The bottom bar serves as the support action bar, so onCreateOptionsMenu inflates its
        // menu into that bar.
        setSupportActionBar(bottomAppBar);

        Intent intent = getIntent();
        url = intent.getStringExtra("link");
        Log.d("TAG", "onCreate: "+url);
        titleName = intent.getStringExtra("title");
        intent.getBooleanExtra("notification",false);
        toolbar.setTitle(titleName);
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        setUpBottomAppBar();
        // Must come after the slot layouts are found, since getNativeBannerAdMost reads and writes
        // their tags.
        loadwebViewNativeAds();



        //setting intersti native notification activity
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(AdConstants.Companion.getAdId(AdConstants.ADS.PUSH_EXIT_I));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        // Both interstitials are requested only when SHOW_ADS reads true, with true passed as the
        // second argument to getBoolean.
        if (sharedPrefUtil != null && sharedPrefUtil.getBoolean("SHOW_ADS", true)){
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            getAdMostInterstitial();
        }

        // Starts visible at 24 of 100 so something shows before the first onProgressChanged call
        // overwrites the value.
        progressBar = findViewById(story.reels.video.downloader.R.id.progressBar);
        progressBar.setVisibility(ProgressBar.VISIBLE);
        progressBar.setMax(100);
        progressBar.setProgress(24);


        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are on. With the cache mode set to no cache, pages are
        // fetched again, and file access is off.
        settings.setJavaScriptEnabled(true);
        // Set before loadUrl so links tapped on the first page already go through MyWebViewClient.
        webView.setWebViewClient(new MyWebViewClient());
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setLoadWithOverviewMode(true);

        webView.loadUrl(url);

        // Forced dark is touched only when the WebView reports FORCE_DARK support. The else-if
        // re-reads the same flag, so exactly one mode is set. Any exception is printed and the
        // page keeps loading.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)){
            try {
                if (sharedPrefUtil.getBoolean("IS_NIGHT_MODE", false)){
                    WebSettingsCompat.setForceDark(settings, WebSettingsCompat.FORCE_DARK_ON);
                }else if (!sharedPrefUtil.getBoolean("IS_NIGHT_MODE", false)){
                    WebSettingsCompat.setForceDark(settings, WebSettingsCompat.FORCE_DARK_OFF);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Shows the bar again when a new load starts after an earlier one finished; for
                // example 100 hides it, and the next page reporting 10 makes it visible at 10.
                if (newProgress < 100 && progressBar.getVisibility() == ProgressBar.GONE){
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                }
                progressBar.setProgress(newProgress);
                if (newProgress == 100){
                    progressBar.setVisibility(ProgressBar.GONE);
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.native_bottom_menu, menu);
        // Returning true is what makes the inflated menu appear in the bottom bar.
        return true;
    }

    //get admost interstitial ad native
    private void getAdMostInterstitial() {
        // The instance and its empty listener are built once and reused; every call, including the
        // first, asks it to refreshAd.
        if (interstitialAdMost == null) {
            AdMostAdListener adMostAdListener = new AdMostAdListener() {
                @Override
                public void onReady(String network, int ecpm) {
                }

                @Override
                public void onFail(int reason) {
                }

                @Override
                public void onShown(String network) {

                }

                @Override
                public void onClicked(String network) {
                }

                @Override
                public void onStatusChanged(int statusCode) {
                }

                @Override
                public void onDismiss(String network) {
                }

                @Override
                public void onComplete(String network) {
                }
            };
            interstitialAdMost = new AdMostInterstitial(this, AdMostStatics.Companion.getAdId(
                    AdMostStatics.ADZONES.INTERSTITIAL), adMostAdListener);
        }
        interstitialAdMost.refreshAd(false);
    }


    private void setUpBottomAppBar(){
        bottomAppBar.setOnMenuItemClickListener(new BottomAppBar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the share and whatsApp item ids are handled, and false is returned for
                // every item.
                switch (item.getItemId()){
                    case R.id.nativeShare:
                        shareIconClicked();
                        break;
                    case R.id.whatsApp:
                        shareWithWhatsApp();
                        break;
                }
                return false;
            }
        });
    }

    private void shareIconClicked() {
        String shareWebPageLink=titleName + " \n " +url;
        String shareAppLink = shareWebPageLink + getString(R.string.share_text_2) + getPackageName();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareAppLink);
        // Wrapped in a chooser so the user picks the receiving app each time.
        startActivity(Intent.createChooser(intent, getString(R.string.share_app_link)));
    }
    private void shareWithWhatsApp(){
        String shareWebPageLink=titleName + " \n " +url;
        String shareAppLink = shareWebPageLink + getString(R.string.share_text_2) + getPackageName();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // setPackage limits resolution to that one app. If it is absent, startActivity throws
        // ActivityNotFoundException, and the catch turns that into a toast instead of a crash.
        intent.setPackage("com.whatsapp");
        intent.putExtra(Intent.EXTRA_TEXT, shareAppLink);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, getString(R.string.whatsapp_not_installed), Toast.LENGTH_SHORT).show();
        }

    }




    private void loadwebViewNativeAds(){
        // With ads off both slots stay empty and their tags stay null, which onDestroy tolerates.
        if (!sharedPrefUtil.getBoolean("SHOW_ADS", true)){
            return;
        }
        //getting ad most ads
        getNativeBannerAdMost(  250, linearLayout);
        // Both slots ask for height 250, so both get the large layout that includes a main image.
        getNativeBannerAdMost(250,topLinearLayout);
    }

    //get admost ad native
    private void getNativeBannerAdMost( int adHeight, LinearLayout linearLayout) {
        // Destroys the view from an earlier call for this same slot, kept in the slot's tag, before
        // a new one replaces it.
        if (linearLayout.getTag() != null) {
            ((AdMostView) linearLayout.getTag()).destroy();
        }
        int layoutId;
        // Two flags pick the layout: night mode chooses dark or light, and only a height of
        // exactly 250 picks the large variant, while any other height uses the 50 variant.
        if (sharedPrefUtil.getBoolean("IS_NIGHT_MODE", false)){
            if (adHeight == 250) {//max ad
                layoutId = R.layout.ad_native_250_dark;
            } else { //min ad
                layoutId = R.layout.ad_native_50_dark;
            }
        }else {
            if (adHeight == 250) {//max ad
                layoutId = R.layout.ad_native_250;
            } else { //min ad
                layoutId = R.layout.ad_native_50;
            }
        }
        AdMostViewBinder binder;
        // The large binder also maps mainImageId; the small one leaves it out, matching layouts
        // without an image view.
        if (adHeight == 250) {//max ad
            binder = new AdMostViewBinder.Builder(layoutId)
                    .iconImageId(R.id.ad_app_icon)
                    .titleId(story.reels.video.downloader.R.id.ad_headline)
                    .callToActionId(story.reels.video.downloader.R.id.ad_call_to_action)
                    .textId(story.reels.video.downloader.R.id.ad_body)
                    .attributionId(R.id.ad_attribution)
                    .mainImageId(R.id.ad_image)
                    .isRoundedMode(true).build();
        } else {
            binder = new AdMostViewBinder.Builder(layoutId)
                    .iconImageId(R.id.ad_app_icon)
                    .titleId(story.reels.video.downloader.R.id.ad_headline)
                    .callToActionId(story.reels.video.downloader.R.id.ad_call_to_action)
                    .textId(story.reels.video.downloader.R.id.ad_body)
                    .attributionId(R.id.ad_attribution)
                    .isRoundedMode(true).build();
        }
        AdMostViewListener adMostNativeListener = new AdMostViewListener() {
            @Override
            public void onReady(String network, int ecpm, View view) {
                // On success the slot's content is replaced by the ad view. onFail does nothing,
                // so a slot keeps whatever it held, which is nothing on the first load.
                linearLayout.removeAllViews();
                linearLayout.addView(view);
            }

            @Override
            public void onClick(String network) {

            }

            @Override
            public void onFail(int errorCode) {

            }
        };
        ad = new AdMostView(this, AdMostStatics.Companion.getAdId(AdMostStatics.ADZONES.BANNER), adMostNativeListener, binder);
        // Tagging the slot with its view lets a later call for the same slot, or onDestroy, find
        // and destroy it.
        linearLayout.setTag(ad);
        ad.load("N_NativeNotificationWebView");
    }

    private void loadNativeBigNativeAd(LinearLayout linearLayout){
        // Builds a Google native ad loader on the HOME_PAGE_N unit. A loaded ad is inflated from
        // native_big_ad and populated, and only then replaces the slot's content.
        AdLoader adLoader = new AdLoader.Builder(this, AdConstants.Companion.getAdId(AdConstants.ADS.HOME_PAGE_N))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        if (unifiedNativeAd != null) {
                            // Inflated with no parent because it is added to the slot only after
                            // population.
                            UnifiedNativeAdView unifiedNativeAdView =(UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_big_ad, null);
                            populateNativeUnifiedNativeAdView(unifiedNativeAd, unifiedNativeAdView);
                            linearLayout.removeAllViews();
                            linearLayout.addView(unifiedNativeAdView);
                        }
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                    }
                }).
                withNativeAdOptions(
                        new NativeAdOptions.Builder().build()
                )
                .build();
        // This uses the one-argument getBoolean, so the request goes out only when that call
        // returns true for SHOW_ADS.
        if (sharedPrefUtil.getBoolean("SHOW_ADS")){
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }


    private void populateNativeUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView unifiedNativeAdView) {
        // Each asset view is registered on the ad view with a setXView call so the SDK can map its
        // clicks and impressions.
        MediaView mediaView = unifiedNativeAdView.findViewById(R.id.native_media_view);
        unifiedNativeAdView
                .setMediaView(mediaView);
        unifiedNativeAdView.setIconView(unifiedNativeAdView.findViewById(R.id.native_ad_icon));
        TextView headlineView = unifiedNativeAdView.findViewById(R.id.native_ad_headline);
        headlineView.setText(nativeAd.getHeadline());
        unifiedNativeAdView.setHeadlineView(headlineView);
        TextView bodyView = unifiedNativeAdView.findViewById(R.id.native_ad_advertiser);
        bodyView.setText(nativeAd.getBody());
        unifiedNativeAdView.setBodyView(bodyView);
        ImageView iconView = unifiedNativeAdView.findViewById(R.id.native_ad_icon);
        // The icon view was registered from the same id earlier, so this sets its drawable. When
        // the ad has no icon, the view keeps the visibility from the layout.
        if (nativeAd.getIcon() != null) {
            ((ImageView) unifiedNativeAdView.getIconView()).
                    setImageDrawable(nativeAd.getIcon().getDrawable());
            unifiedNativeAdView.getIconView().setVisibility(View.VISIBLE);
        }
        unifiedNativeAdView.setIconView(iconView);
        RatingBar ratingBar = unifiedNativeAdView.findViewById
                (R.id.native_ad_stars);
        // A null star rating hides the bar; otherwise the double is narrowed to float, so 4.5
        // becomes 4.5f.
        if (nativeAd.getStarRating() == null) {
            ratingBar.setVisibility(View.GONE);
        }else {
            ratingBar.setRating(convertToFloat(nativeAd.getStarRating()));
            ratingBar.setVisibility(View.VISIBLE);
        }
        unifiedNativeAdView.setStarRatingView(ratingBar);
        Button button = unifiedNativeAdView.findViewById(R.id.native_add_cal_to_action);
        button.setText(nativeAd.getCallToAction());

        unifiedNativeAdView.setCallToActionView(button);
        TextView textView = unifiedNativeAdView.findViewById(R.id.ad_attribution);
        // The attribution label's visibility follows the star rating: it is shown only when a
        // rating exists.
        if (nativeAd.getStarRating() != null) {
            textView.setVisibility(View.VISIBLE);
        }else {
            textView.setVisibility(View.GONE);
        }
        // Called last, after every asset view has been registered and filled.
        unifiedNativeAdView.setNativeAd(nativeAd);
    }




    @Override
    public void onBackPressed() {
        // Back steps through page history first; the activity finishes only when the WebView has
        // no earlier page.
        if (webView.canGoBack()){
            webView.goBack();
        }else{
            // The interstitial is attempted before finishing, and the WebView is destroyed only
            // after super.onBackPressed has run.
            showInterstitial();
            super.onBackPressed();
            webView.destroy();
        }
    }

    @Override
    protected void onDestroy() {
        // Both slots' ad views are released with the screen.
        for (LinearLayout slot : new LinearLayout[]{linearLayout, topLinearLayout}) {
            // A slot's tag is null when ads were off or no view was ever created, so only existing
            // views are destroyed.
            if (slot.getTag() != null) {
                ((AdMostView) slot.getTag()).destroy();
            }
        }
        super.onDestroy();
    }

    private void showInterstitial(){
        // the interstitial is only created when ads are enabled
        if (interstitialAdMost != null && interstitialAdMost.isLoaded()){
            interstitialAdMost.show("I_NativeNotificationWeb");
        }else {
            Log.i("Ads","not");
        }
    }

    public static Float convertToFloat(double doubleValue) {
        // Unboxes nothing; the double is narrowed to float and then boxed as a Float.
        return (float)doubleValue;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports connected; with no active network,
        // for example in airplane mode, it is false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }

    /**
     * The dialog cannot be cancelled, so the user must choose. Retry reloads when the network is
     * back and otherwise opens a fresh copy of the same dialog. The negative button goes through
     * onBackPressed, so it may step back in history rather than close.
     */
    public void showNoNetworkMsg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(NativeNotificationWebViewActivity.this);
        builder.setMessage(R.string.no_internet_warning);
        builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isNetworkAvailable(NativeNotificationWebViewActivity.this))
                    webView.reload();
                else
                    showNoNetworkMsg();
            }
        });
        builder.setNegativeButton(R.string.no_need, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    private class MyWebViewClient extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Offline, every navigation is stopped and the dialog is shown; true is returned in
            // both branches, so the WebView never handles a URL itself.
            if (isNetworkAvailable(NativeNotificationWebViewActivity.this)) {
                // Links with custom URL schemes are handed to other apps
                if (!url.contains("http:")
                        && !url.contains("https:")){

                    // Launch the specific application

                    try {
                        // ACTION_VIEW lets the system pick an app for the scheme; a failure to
                        // resolve one is printed and the tap is still consumed.
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;

                } else if (url.contains("googleads")){

                    // URLs containing "googleads" are opened outside the WebView through
                    // ACTION_VIEW.
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                // All other URLs are loaded into this same WebView explicitly, since the method
                // returns true.
                view.loadUrl(url);
            } else {
                showNoNetworkMsg();
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // The page load waits on the handler until the user picks proceed or cancel in this
            // dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(NativeNotificationWebViewActivity.this);
            builder.setMessage(R.string.ssl_cert_warning);
            builder.setPositiveButton(R.string.proceed, (dialog, which) -> {
                handler.proceed();
            });
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                handler.cancel();
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
}
