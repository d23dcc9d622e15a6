/*
 * Builds the settings screen from a preference XML resource and attaches click handlers to its
 * entries. The remove-ads entry is hidden when SharedPrefHandler reports remove-ads as enabled.
 * Otherwise a click on it hands the purchase to the hosting MainActivity. Toggling the theme
 * relaunches the app through SplashActivity and finishes the current activity. The rate, more-apps
 * and share entries each build an intent and open it through a system chooser.
 */
package com.belvovo.mainbible.ui.more

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.belvovo.mainbible.MainActivity
import com.belvovo.mainbible.R
import com.belvovo.mainbible.SplashActivity
import com.belvovo.mainbible.core.SharedPrefHandler

class MoreFragment : PreferenceFragmentCompat() {

    /**
     * The default value is replaced in onCreatePreferences by the product id from resources.
     */
    private var removeAds = "remove_ads"
    private var skuList = mutableListOf("remove_ads")
    private lateinit var removeAdsBtn: Preference

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.root_preferences, rootKey)
        Log.d(TAG, "onCreatePreferences: Settings Opened")
        // The product id is read from a string resource, and skuList is rebuilt to hold only that
        // id.
        removeAds = getString(R.string.remove_ads_product_id)
        skuList = mutableListOf(removeAds)
        val darkTheme = findPreference<SwitchPreferenceCompat>("dark_theme")
        val rateUs = findPreference<Preference>("rate_us")
        val shareApp = findPreference<Preference>("share_app")
        val moreApps = findPreference<Preference>("more_apps")
        // The `!!` throws if the preference XML has no "remove_ads" key. The other lookups use
        // safe calls, so a missing entry there simply gets no listener.
        val removeAdsBtn1 = findPreference<Preference>("remove_ads")!!
        removeAdsBtn = removeAdsBtn1

        if (SharedPrefHandler.isRemoveAdEnabled(requireContext())) {
            Log.d(TAG, "onCreatePreferences: Prime user...")
            removeAdsBtn1.isVisible = false
        } else {
            Log.d(TAG, "onCreatePreferences: Not a prime user...")
            // The click handler casts the host activity to MainActivity. It throws if the fragment
            // is hosted anywhere else.
            removeAdsBtn1.setOnPreferenceClickListener {
                (activity as MainActivity).removeAdsPurchase()
                true
            }
        }

        // Restart through the splash screen so the new theme is applied
        darkTheme?.setOnPreferenceClickListener {
            Log.d(TAG, "onCreatePreferences: Theme Changed")
            startActivity(Intent(context, SplashActivity::class.java))
            // Finishing the current activity keeps the back button from returning to the screen
            // drawn with the old theme.
            activity?.finish()
            true
        }
        rateUs?.setOnPreferenceClickListener {
            rateUs()
            true
        }
        moreApps?.setOnPreferenceClickListener {
            openMoreApps()
            true
        }
        shareApp?.setOnPreferenceClickListener {
            shareApp()
            true
        }
    }

    private fun rateUs() {
        // The store link is built from this app's package name. For example, package "a.b" gives
        // "...details?id=a.b".
        val urlToApp = "https://play.google.com/store/apps/details?id=" + context?.applicationContext?.packageName
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(urlToApp)
        // The chooser lets the user pick which app opens the link, and its title reuses the
        // share_title string.
        startActivity(
            Intent.createChooser(
                intent,
                getString(R.string.share_title)
            )
        )
    }

    private fun openMoreApps() {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data =
            Uri.parse(MORE_APPS)
        startActivity(
            Intent.createChooser(
                intent,
                getString(R.string.share_title)
            )
        )
    }
    private fun shareApp() {
        // The message resource and the store link are joined with no separator, so any spacing has
        // to be in the resource text.
        val shareMessage = getString(R.string.share_app_message)+"https://play.google.com/store/apps/details?id="+context?.applicationContext?.packageName
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type="text/plain"
        // apply attaches the subject and body extras to the same ACTION_SEND intent that was typed
        // as plain text above.
        sendIntent.apply {
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_app_subject))
            putExtra(Intent.EXTRA_TEXT, shareMessage)
        }
        startActivity(
            Intent.createChooser(
                sendIntent,
                getString(R.string.share_title)
            )
        )
    }

    companion object {
        private const val TAG = "BIBLE => "
        private const val MORE_APPS = "https://play.google.com/store/apps/dev?id=DEVELOPER_ID_PLACEHOLDER"
    }
}
