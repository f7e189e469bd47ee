/*
 * Screen shown after a purchase: it applies dark colours if the stored night-mode flag is set and
 * offers done, close, contact and subscription-management actions. Done and close both restart the
 * app from SplashActivity, while the subscription action opens the store's subscription page in a
 * browser or store app.
 */
package instagram.photo.video.downloader.repost.insta.iap;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import instagram.photo.video.downloader.repost.insta.FeedBackActivity;
import instagram.photo.video.downloader.repost.insta.R;
import instagram.photo.video.downloader.repost.insta.SplashActivity;
import instagram.photo.video.downloader.repost.insta.utils.GlobalFunctionsKt;
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil;

public class SuccessActivity extends AppCompatActivity {

    private SharedPrefUtil sharedPrefUtil;
    private TextView successTv;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context returned by updateBaseContextLocale replaces the incoming one, so this
        // screen's strings follow the same locale handling as the rest of the app.
        newBase = GlobalFunctionsKt.updateBaseContextLocale(newBase);
        super.attachBaseContext(newBase);
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            getResources();
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);

        successTv = findViewById(R.id.purchaseSuccessTv);

        // With no SharedPrefUtil instance the screen keeps its light layout colours.
        sharedPrefUtil = SharedPrefUtil.Companion.getInstance();
        if (sharedPrefUtil != null) {
            if (sharedPrefUtil.getBoolean("IS_NIGHT_MODE",false)) {
                switchToDark();
            }
        }

        // Done and close take the same path, so both leave this screen and return to the start of
        // the app.
        findViewById(R.id.donePurchaseButton).setOnClickListener(v -> finishAndRestart());

        findViewById(R.id.billingSubs).setOnClickListener(v -> showSubsPage());

        findViewById(R.id.billingSuccessContactUs).setOnClickListener(view -> startActivity(new Intent(this, FeedBackActivity.class)));

        findViewById(R.id.closeButtonSuccess).setOnClickListener(view -> finishAndRestart());


    }

    private void finishAndRestart() {
        Intent intent = new Intent(this, SplashActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing SplashActivity in the task,
        // and finish removes this one as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void switchToDark() {
        findViewById(R.id.successPage).setBackgroundColor(ContextCompat.getColor(this, R.color.dark_mode_color));
        successTv.setTextColor(ContextCompat.getColor(this, R.color.white));
    }

    private void switchToLight() {
        findViewById(R.id.successPage).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        successTv.setTextColor(ContextCompat.getColor(this, R.color.black));
    }

    private void showSubsPage(){
        String url;
        // When SHOW_ADS is true, or unset, the general subscriptions page opens; otherwise the
        // link gets a package query with this app's package name.
        if (sharedPrefUtil.getBoolean("SHOW_ADS",true)){
            url = "https://play.google.com/store/account/subscriptions";
        }
        else {
            url = "https://play.google.com/store/account/subscriptions" + "?package=" + getPackageName();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

}
