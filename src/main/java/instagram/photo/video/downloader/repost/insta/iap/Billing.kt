/*
 * Sells the subscription plans and mirrors what is owned into the SHOW_ADS pref. Construction
 * opens a billing connection and fills skuDetailsList asynchronously. launchPurchaseFlow then buys
 * the entry whose row matches selectedSku. onPurchasesUpdated acknowledges the purchase, turns ads
 * off and opens SuccessActivity. checkPurchase reconnects and recomputes SHOW_ADS from the owned
 * subscriptions. With a null activity no client exists, and every call does nothing.
 */
package instagram.photo.video.downloader.repost.insta.iap

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import instagram.photo.video.downloader.repost.insta.utils.Constant
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil

/**
 * The subscriptions: loads the plans' details, buys the plan that [selectedSku] names (0 the "month" plan,
 * 1 the "half" year plan, 2 the other one, as IapActivity shows them) and keeps pref SHOW_ADS in step with
 * what is owned.
 */
class Billing(private val activity: Activity?) : PurchasesUpdatedListener {

    /**
     * Filled once by the query in init. It stays empty until that reply arrives, and for good if
     * setup or the query fails.
     */
    @JvmField
    val skuDetailsList: MutableList<SkuDetails> = ArrayList()

    @JvmField
    var selectedSku = 0

    /**
     * Null when activity is null. Every client call is null-safe, so a Billing without an activity
     * acts on nothing.
     */
    private val client: BillingClient? = activity?.let {
        BillingClient.newBuilder(it).setListener(this).enablePendingPurchases().build()
    }

    init {
        connect {
            val params = SkuDetailsParams.newBuilder().setSkusList(SKUS).setType(BillingClient.SkuType.SUBS).build()
            client?.querySkuDetailsAsync(params) { result, details ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK && details != null) {
                    skuDetailsList.addAll(details)
                }
            }
        }
    }

    /**
     * Each call starts a new connection. onReady runs only when setup reports OK, and a disconnect
     * is only logged, never retried.
     */
    private fun connect(onReady: () -> Unit) {
        client?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode == BillingClient.BillingResponseCode.OK) onReady()
            }

            override fun onBillingServiceDisconnected() {
                Log.d(TAG, "billing service disconnected")
            }
        })
    }

    fun launchPurchaseFlow() {
        // Until skuDetailsList is filled, or when no plan maps to selectedSku, this returns
        // without showing anything. activity!! holds here because client exists only for a
        // non-null activity.
        val details = skuDetailsList.firstOrNull { row(it.sku) == selectedSku } ?: return
        client?.launchBillingFlow(activity!!, BillingFlowParams.newBuilder().setSkuDetails(details).build())
    }

    /** Reads the owned subscriptions: ads show only while none is bought. */
    fun checkPurchase() {
        connect {
            val owned = client?.queryPurchases(BillingClient.SkuType.SUBS)?.purchasesList.orEmpty()
            // An empty or missing purchases list counts as nothing owned, so SHOW_ADS becomes
            // true.
            saveShowAds(owned.none { it.purchaseState == Purchase.PurchaseState.PURCHASED })
        }
    }

    fun end() {
        client?.endConnection()
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        val bought = purchases.orEmpty().filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        // A cancel, an error or a purchase still pending returns here and leaves SHOW_ADS as it
        // was.
        if (result.responseCode != BillingClient.BillingResponseCode.OK || bought.isEmpty()) {
            Log.d(TAG, "purchase not made: ${result.responseCode}")
            return
        }
        // Only purchases not yet acknowledged are acknowledged, and the callback does not look at
        // the result.
        bought.filter { !it.isAcknowledged }.forEach {
            client?.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(it.purchaseToken).build()) {}
        }
        saveShowAds(false)
        activity?.startActivity(Intent(activity, SuccessActivity::class.java))
    }

    private fun saveShowAds(show: Boolean) {
        SharedPrefUtil.getInstance()!!.saveBoolean(Constant.SHOW_ADS, show)
    }

    companion object {
        private const val TAG = "Billing"
        private val SKUS = listOf("premium_month", "premium_half_year", "premium_year")

        /** The row IapActivity shows a plan in: "month" first, then "half", else the bottom one. */
        private fun row(sku: String) = when {
            sku.contains("month") -> 0
            sku.contains("half") -> 1
            else -> 2
        }
    }
}
