/*
 * Subscription screen with three plan cards (top, middle, bottom) whose prices are filled in from
 * the SkuDetails list that a Billing object collects. onCreate binds the views, applies dark
 * colours if the stored night-mode flag is set, creates Billing and then starts a 50 ms poll that
 * waits for that list and writes a total price and a derived weekly price into each card. Tapping
 * a card stores its index 0, 1 or 2 in billing.selectedSku and restyles that card as selected
 * while clearing the other two. The purchase button starts the purchase flow only once real prices
 * have replaced the placeholders, and onDestroy ends Billing.
 */
package instagram.photo.video.downloader.repost.insta.iap;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.StaticLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.android.billingclient.api.SkuDetails;

import instagram.photo.video.downloader.repost.insta.FeedBackActivity;
import instagram.photo.video.downloader.repost.insta.R;
import instagram.photo.video.downloader.repost.insta.utils.GlobalFunctionsKt;
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil;

import java.util.Currency;
import java.util.Locale;

public class IapActivity extends AppCompatActivity {

    private static final String TAG = "Billing: IapActivity -> ";
    private ConstraintLayout topBox, midBox, botBox;
    private TextView monthly, halfYearly, yearly;
    private TextView perMonthTop, perMonthMid, perMonthBot;
    private TextView costWeeklyBot, costWeeklyMid, costWeeklyTop;
    private TextView perWeekTop, perWeekMid, perWeekBot;
    private View checkCircleTop, checkCircleMid, checkCircleBot;
    private ImageView closeButton;
    private TextView purchaseButton;
    /**
     * Created in onCreate and set to null in onDestroy; the price poll and the card listeners all
     * read it.
     */
    private Billing billing;
    private TextView featureTv, featureTv2, featureTv3;

    /**
     * Gradient end colours for the selected card's text; loaded in init, which runs before any
     * card can be tapped.
     */
    private int colorPrimary;
    private int colorPrimaryDark;
    private SharedPrefUtil sharedPrefUtil;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context returned by updateBaseContextLocale replaces the incoming one before
        // attaching, so every resource and string lookup in this activity goes through it.
        newBase = GlobalFunctionsKt.updateBaseContextLocale(newBase);
        super.attachBaseContext(newBase);
    }
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Only on API 21 through 25 are resources fetched before the override configuration is
        // passed on; every other level goes straight to the superclass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            getResources();
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billing != null) {
            // Nulling the field after end() makes a still-pending price poll stop at its null
            // check instead of rescheduling.
            billing.end();
            billing = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iap);
        // Views must be bound before switchToDarkMode and init, since both use the fields
        // initViews fills.
        initViews();

        sharedPrefUtil = SharedPrefUtil.Companion.getInstance();
        if (sharedPrefUtil != null) {
            if (sharedPrefUtil.getBoolean("IS_NIGHT_MODE", false)) {
                switchToDarkMode();
            }
        }

        // Billing must exist before init, whose poll reads its SKU list and whose listeners write
        // selectedSku.
        billing = new Billing(this);
        init();
    }

    private void init() {
        colorPrimary = ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null);
        colorPrimaryDark = ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null);

        // These placeholders are what the purchase button checks for, so they must match the text
        // tested in its listener.
        perMonthBot.setText(". . .");
        perMonthMid.setText(". . .");
        perMonthTop.setText(". . .");
        costWeeklyTop.setText(". . .");
        costWeeklyBot.setText(". . .");
        costWeeklyMid.setText(". . .");

        setClickListeners();

        // The Handler is created on the main thread in onCreate, so the poll and its text updates
        // run on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if(billing == null) return;

                if (billing.skuDetailsList.isEmpty()) {
                    // Reschedules the same runnable every 50 ms until Billing reports at least one
                    // SkuDetails, with no limit on retries.
                    new Handler().postDelayed(this, 50);
                } else {
                    for (SkuDetails item : billing.skuDetailsList) {
                        String price = item.getPrice();
                        // Only the symbol is taken from the currency code; the weekly figure is
                        // formatted separately with the device locale.
                        String currency = Currency.getInstance(item.getPriceCurrencyCode()).getSymbol();
                        // The first match wins: an ID containing "month" fills the top card, else
                        // one containing "half" fills the middle card, and any other ID fills the
                        // bottom card.
                        if (item.getSku().contains("month")) {
                            perMonthTop.setText(price + getString(R.string.total));
                            // Price micros divided by 4,000,000 is the price over four weeks; a
                            // price of 4.00 is 4,000,000 micros, giving 1.00 per week.
                            Float costWeekly = item.getPriceAmountMicros() / 4000000f;
                            String weeklyCostStr = currency + String.format(Locale.getDefault(), "%.2f", costWeekly);
                            costWeeklyTop.setText(weeklyCostStr);
                        } else if (item.getSku().contains("half")) {
                            perMonthMid.setText(price + getString(R.string.total));
                            // Divides by six months of four weeks; a price of 12.00 (12,000,000
                            // micros) gives 0.50 per week.
                            Float costWeekly = item.getPriceAmountMicros() / 24000000f;
                            String weeklyCostStr = currency + String.format(Locale.getDefault(), "%.2f", costWeekly);
                            costWeeklyMid.setText(weeklyCostStr);
                        } else {
                            perMonthBot.setText(price + getString(R.string.total));
                            // Divides by twelve months of four weeks; a price of 24.00 (24,000,000
                            // micros) gives 0.50 per week.
                            Float costWeekly = item.getPriceAmountMicros() / 48000000f;
                            String weeklyCostStr = currency + String.format(Locale.getDefault(), "%.2f", costWeekly);
                            costWeeklyBot.setText(weeklyCostStr);
                        }
                    }
                }
            }
        }, 50);

    }

    /**
     * Only recolours and swaps backgrounds; the card drawables used are the dark selector versions
     * so the activated state set on selection still shows.
     */
    private void switchToDarkMode(){
        findViewById(R.id.iap_parent).setBackgroundColor(ContextCompat.getColor(this, R.color.dark_mode_color));
        featureTv.setTextColor(ContextCompat.getColor(this, R.color.white));
        featureTv2.setTextColor(ContextCompat.getColor(this, R.color.white));
        featureTv3.setTextColor(ContextCompat.getColor(this, R.color.white));
        monthly.setTextColor(ContextCompat.getColor(this, R.color.white));
        halfYearly.setTextColor(ContextCompat.getColor(this, R.color.white));
        yearly.setTextColor(ContextCompat.getColor(this, R.color.white));

        ImageView check1 = findViewById(R.id.check);
        ImageView check2 = findViewById(R.id.check2);
        ImageView check3 = findViewById(R.id.check3);

        check1.setColorFilter(getResources().getColor(R.color.white));
        check2.setColorFilter(getResources().getColor(R.color.white));
        check3.setColorFilter(getResources().getColor(R.color.white));

        topBox.setBackground(ContextCompat.getDrawable(this, R.drawable.box_bg_selector_dark));
        midBox.setBackground(ContextCompat.getDrawable(this, R.drawable.box_bg_selector_dark));
        botBox.setBackground(ContextCompat.getDrawable(this, R.drawable.box_bg_selector_dark));
    }

    private void initViews() {
        topBox = findViewById(R.id.topCard);
        midBox = findViewById(R.id.middleCard);
        botBox = findViewById(R.id.bottomCard);

        monthly = findViewById(R.id.monthly);
        halfYearly = findViewById(R.id.halfYearly);
        yearly = findViewById(R.id.yearly);

        perMonthTop = findViewById(R.id.perMonthTop);
        perMonthMid = findViewById(R.id.perMonthMid);
        perMonthBot = findViewById(R.id.perMonthBot);

        costWeeklyTop = findViewById(R.id.costWeeklyTop);
        costWeeklyMid = findViewById(R.id.costWeeklyMid);
        costWeeklyBot = findViewById(R.id.costWeeklyBottom);

        perWeekTop = findViewById(R.id.perWeekTop);
        perWeekMid = findViewById(R.id.perWeekMid);
        perWeekBot = findViewById(R.id.perWeekBot);

        checkCircleTop = findViewById(R.id.checkCircleTop);
        checkCircleMid = findViewById(R.id.checkCircleMid);
        checkCircleBot = findViewById(R.id.checkCircleBot);

        closeButton = findViewById(story.reels.video.downloader.R.id.closeButton);

        purchaseButton = findViewById(R.id.purchaseButton);

        featureTv = findViewById(R.id.feature_tv);
        featureTv2 = findViewById(R.id.feature_tv2);
        featureTv3 = findViewById(R.id.feature_tv3);

    }

    private void setClickListeners() {

        // Each listener stores its card's index in billing.selectedSku: top is 0, middle is 1,
        // bottom is 2.
        topBox.setOnClickListener(view -> selectTop());

        midBox.setOnClickListener(view -> selectMid());

        botBox.setOnClickListener(view -> selectBottom());

        closeButton.setOnClickListener(view -> finish());

        purchaseButton.setOnClickListener(view -> {
            // Only purchase once the prices have replaced the loading placeholder
            if (!perMonthTop.getText().toString().contains(". . ."))
                billing.launchPurchaseFlow();
        });

        findViewById(R.id.billingContactUs).setOnClickListener(view -> startActivity(new Intent(this, FeedBackActivity.class)));
    }

    private void selectBottom() {
        billing.selectedSku = 2;
        // The gradient runs from x 0 to the text's measured width at the moment of selection, and
        // clamps beyond it, so the label shades from colorPrimary to colorPrimaryDark across its
        // own width.
        Shader textShader = new LinearGradient(0, 0, StaticLayout.getDesiredWidth(yearly.getText(), yearly.getPaint()), 0, new int[]{colorPrimary, colorPrimaryDark}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        yearly.getPaint().setShader(textShader);

        Shader textShader2 = new LinearGradient(0, 0, StaticLayout.getDesiredWidth(perMonthBot.getText(), perMonthBot.getPaint()), 0, new int[]{colorPrimary, colorPrimaryDark}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        perMonthBot.getPaint().setShader(textShader2);

        Shader textShader3 = new LinearGradient(0, 0, StaticLayout.getDesiredWidth(costWeeklyBot.getText(), costWeeklyBot.getPaint()), 0, new int[]{colorPrimary, colorPrimaryDark}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        costWeeklyBot.getPaint().setShader(textShader3);

        Shader textShader4 = new LinearGradient(0, 0, StaticLayout.getDesiredWidth(perWeekBot.getText(), perWeekBot.getPaint()), 0, new int[]{colorPrimary, colorPrimaryDark}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        perWeekBot.getPaint().setShader(textShader4);

        // setActivated drives the activated state of the card and check circle backgrounds, which
        // is how the selected look is shown.
        checkCircleBot.setActivated(true);
        botBox.setActivated(true);

        // Clearing the other two cards keeps exactly one card styled as selected after any tap.
        unSelectTop();
        unSelectMid();
    }

    private void selectMid() {
        // Index 1 selects the middle card's plan in Billing.
        billing.selectedSku = 1;

        Shader textShader = new LinearGradient(0, 0, StaticLayout.getDesiredWidth(halfYearly.getText(), halfYearly.getPaint()), 0, new int[]{colorPrimary, colorPrimaryDark}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        halfYearly.getPaint().setShader(textShader);

        Shader textShader2 = new LinearGradient(0, 0, StaticLayout.getDesiredWidth(perMonthMid.getText(), perMonthMid.getPaint()), 0, new int[]{colorPrimary, colorPrimaryDark}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        perMonthMid.getPaint().setShader(textShader2);

        Shader textShader3 = new LinearGradient(0, 0, StaticLayout.getDesiredWidth(costWeeklyMid.getText(), costWeeklyMid.getPaint()), 0, new int[]{colorPrimary, colorPrimaryDark}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        costWeeklyMid.getPaint().setShader(textShader3);

        Shader textShader4 = new LinearGradient(0, 0, StaticLayout.getDesiredWidth(perWeekMid.getText(), perWeekMid.getPaint()), 0, new int[]{colorPrimary, colorPrimaryDark}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        perWeekMid.getPaint().setShader(textShader4);

        checkCircleMid.setActivated(true);
        midBox.setActivated(true);

        unSelectBot();
        unSelectTop();
    }

    private void selectTop() {

        // Index 0 selects the top card's plan in Billing.
        billing.selectedSku = 0;

        Shader textShader = new LinearGradient(0, 0, StaticLayout.getDesiredWidth(monthly.getText(), monthly.getPaint()), 0, new int[]{colorPrimary, colorPrimaryDark}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        monthly.getPaint().setShader(textShader);

        Shader textShader2 = new LinearGradient(0, 0, StaticLayout.getDesiredWidth(perMonthTop.getText(), perMonthTop.getPaint()), 0, new int[]{colorPrimary, colorPrimaryDark}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        perMonthTop.getPaint().setShader(textShader2);

        Shader textShader3 = new LinearGradient(0, 0, StaticLayout.getDesiredWidth(costWeeklyTop.getText(), costWeeklyTop.getPaint()), 0, new int[]{colorPrimary, colorPrimaryDark}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        costWeeklyTop.getPaint().setShader(textShader3);

        Shader textShader4 = new LinearGradient(0, 0, StaticLayout.getDesiredWidth(perWeekTop.getText(), perWeekTop.getPaint()), 0, new int[]{colorPrimary, colorPrimaryDark}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        perWeekTop.getPaint().setShader(textShader4);

        checkCircleTop.setActivated(true);
        topBox.setActivated(true);

        unSelectBot();
        unSelectMid();
    }

    /**
     * Reverses a select call: deactivates the card and circle and removes the gradient so the text
     * falls back to its plain colour.
     */
    private void unSelectTop() {
        checkCircleTop.setActivated(false);
        topBox.setActivated(false);
        monthly.getPaint().setShader(null);
        perMonthTop.getPaint().setShader(null);
        costWeeklyTop.getPaint().setShader(null);
        perWeekTop.getPaint().setShader(null);
    }

    private void unSelectMid() {
        checkCircleMid.setActivated(false);
        midBox.setActivated(false);
        halfYearly.getPaint().setShader(null);
        perMonthMid.getPaint().setShader(null);
        costWeeklyMid.getPaint().setShader(null);
        perWeekMid.getPaint().setShader(null);
    }

    private void unSelectBot() {
        checkCircleBot.setActivated(false);
        botBox.setActivated(false);
        yearly.getPaint().setShader(null);
        perMonthBot.getPaint().setShader(null);
        costWeeklyBot.getPaint().setShader(null);
        perWeekBot.getPaint().setShader(null);
    }



}
