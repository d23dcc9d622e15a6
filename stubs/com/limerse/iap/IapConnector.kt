/*
 * Stand-in for the in-app billing library, which no package registry here serves. There is no
 * store: it answers unpaid, so purchase() reports nothing. It keeps the listeners it is given, and
 * only a test's own call on them can deliver a purchase or a restore.
 */
package com.limerse.iap

import android.app.Activity
import android.content.Context

object DataWrappers {
    data class PurchaseInfo(val sku: String)
}

interface PurchaseServiceListener {
    fun onProductPurchased(purchaseInfo: DataWrappers.PurchaseInfo)
    fun onProductRestored(purchaseInfo: DataWrappers.PurchaseInfo)
    fun onPricesUpdated(iapKeyPrices: Map<String, String>)
}

class IapConnector(
    context: Context,
    nonConsumableKeys: List<String>,
    consumableKeys: List<String>,
    subscriptionKeys: List<String>,
    key: String?,
    enableLogging: Boolean
) {
    val purchaseListeners = mutableListOf<PurchaseServiceListener>()

    fun addPurchaseListener(listener: PurchaseServiceListener) {
        purchaseListeners.add(listener)
    }

    fun purchase(activity: Activity, sku: String) {}
}
