/*
 * Stand-in for the IronSource ad SDK, which no package registry here serves. No ad network is
 * reached: a banner is an empty view, and an interstitial is ready once loaded until it is shown.
 */
package com.ironsource.mediationsdk

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout

class ISBannerSize private constructor() {
    companion object {
        val BANNER = ISBannerSize()
    }
}

class IronSourceBannerLayout(activity: Activity) : FrameLayout(activity)

object IronSource {
    private var interstitialReady = false

    fun init(activity: Activity, appKey: String) {}

    fun createBanner(activity: Activity, size: ISBannerSize) = IronSourceBannerLayout(activity)

    fun loadBanner(banner: IronSourceBannerLayout?) {}

    /** Takes the banner out of the screen it was added to. */
    fun destroyBanner(banner: IronSourceBannerLayout?) {
        (banner?.parent as? ViewGroup)?.removeView(banner)
    }

    fun loadInterstitial() {
        interstitialReady = true
    }

    fun isInterstitialReady() = interstitialReady

    fun showInterstitial() {
        interstitialReady = false
    }
}
