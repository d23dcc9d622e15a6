/*
 * Robolectric tests of the More tab's preferences, the remove-ads purchase path and the reader's
 * ads. Preference rows are tapped through their adapter positions, and the tests check the chooser
 * intents that start, the values that SharedPrefHandler and the default preferences store, and the
 * effect those values have elsewhere in the app. Purchases are simulated by calling the
 * connector's registered listener directly. The ad test relies on the interstitial being ready
 * right after loading, and on DelayHandler blocking a second offer.
 */
package com.belvovo.mainbible

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.belvovo.mainbible.chapters.ChaptersActivity
import com.belvovo.mainbible.core.DelayHandler
import com.belvovo.mainbible.core.SharedPrefHandler
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.limerse.iap.DataWrappers.PurchaseInfo
import com.limerse.iap.IapConnector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MoreTest {
    private val storePage = "https://play.google.com/store/apps/details?id=com.belvovo.mainbible"

    /** Taps the preference row with [key] and returns the intent it starts. */
    private fun PreferenceFragmentCompat.tap(key: String): Intent? {
        // The adapter maps a preference key to its row position. row() then scrolls that row on
        // screen so the row has a view to click.
        val position = (listView.adapter as PreferenceGroup.PreferencePositionCallback).getPreferenceAdapterPosition(key)
        listView.row(position).performClick()
        waitUntil { true }
        // This returns null when the tap opens a dialog instead of an activity, as text_size does.
        return nextStarted()
    }

    private fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog?

    @Test
    fun settingsAreStoredAndTakeEffect() {
        val main = startApp()
        val more = main.openTab(R.id.navigation_more) as PreferenceFragmentCompat
        // Both store links are ACTION_VIEW intents wrapped in a chooser.
        val rate = more.tap("rate_us")!!.chosen()
        assertEquals(Intent.ACTION_VIEW, rate.action)
        assertEquals(storePage, rate.dataString)
        assertTrue(more.tap("more_apps")!!.chosen().dataString!!.startsWith("https://play.google.com/store/apps/dev?id="))
        val share = more.tap("share_app")!!.chosen()
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("Read the Bible with this app: $storePage", share.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("Bible app", share.getStringExtra(Intent.EXTRA_SUBJECT))

        more.tap("text_size")
        // List item 2 in the size dialog stores 20, and the book rows then use 20 sp.
        latestAlert()!!.listView.performItemClick(null, 2, 2)
        waitUntil { SharedPrefHandler.getTextSize(main) == 20f }
        val books = main.openTab(R.id.navigation_bible).requireView().findViewById<RecyclerView>(R.id.booksRecyclerView)
        assertEquals(20f * main.resources.displayMetrics.scaledDensity, (books.rows(R.id.textViewBook)[0] as TextView).textSize)

        val settings = main.openTab(R.id.navigation_more) as PreferenceFragmentCompat
        // Transitions are on by default, so one tap turns them off.
        settings.tap("transition_effects")
        assertFalse(SharedPrefHandler.isTransitionEnabled(main))
        val reader = launch<ChaptersActivity>(genesis())
        val pager = reader.findViewById<ViewPager2>(R.id.chaptersViewPager)
        val page = reader.page(0).parent as View
        pager.beginFakeDrag()
        pager.fakeDragBy(-100f)
        // Without the transformer, a drag leaves the page at full scale.
        assertEquals(1f, page.scaleX)
        pager.endFakeDrag()

        // Turning the dark theme off finishes MainActivity and starts the splash screen, which
        // then applies MODE_NIGHT_NO.
        val splash = settings.tap("dark_theme")!!
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("dark_theme", true))
        assertTrue(main.isFinishing)
        assertEquals(SplashActivity::class.java.name, splash.component!!.className)
        launch<SplashActivity>(splash)
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun removeAdsTakesOnlyADeliveredPurchaseOrRestore() {
        val main = startApp()
        val more = main.openTab(R.id.navigation_more) as PreferenceFragmentCompat
        more.tap("remove_ads")
        assertFalse(SharedPrefHandler.isRemoveAdEnabled(main))

        // The connector is read by reflection. single() also checks that exactly one listener was
        // registered.
        val field = MainActivity::class.java.getDeclaredField("iapConnector").apply { isAccessible = true }
        val store = (field.get(main) as IapConnector).purchaseListeners.single()
        // A restore of a different product leaves ads on. A remove_ads restore turns them off with
        // no dialog.
        store.onProductRestored(PurchaseInfo("another_product"))
        assertFalse(SharedPrefHandler.isRemoveAdEnabled(main))
        store.onProductRestored(PurchaseInfo("remove_ads"))
        assertTrue(SharedPrefHandler.isRemoveAdEnabled(main))
        assertNull(latestAlert())

        // The flag is reset first, so the purchase callback alone has to set it again and show the
        // thanks dialog.
        SharedPrefHandler.setRemoveAdEnabled(main, false)
        store.onProductPurchased(PurchaseInfo("remove_ads"))
        assertTrue(SharedPrefHandler.isRemoveAdEnabled(main))
        val dialog = latestAlert()!!
        assertEquals("Thank you", dialog.findViewById<TextView>(R.id.alertTitle)!!.text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { !dialog.isShowing }

        // With ads removed, a new MainActivity creates no connector and hides the remove_ads row,
        // and the reader adds no banner.
        val prime = startApp()
        assertNull(field.get(prime))
        val settings = prime.openTab(R.id.navigation_more) as PreferenceFragmentCompat
        assertFalse(settings.findPreference<androidx.preference.Preference>("remove_ads")!!.isVisible)
        assertEquals(0, launch<ChaptersActivity>(genesis()).findViewById<FrameLayout>(R.id.bannerAdLayout).childCount)
    }

    @Test
    fun backOffersTheReadyInterstitialAtMostOnceInTwoMinutes() {
        startApp()
        val controller = launched<ChaptersActivity>(genesis())
        val reader = controller.get()
        val banner = reader.findViewById<FrameLayout>(R.id.bannerAdLayout)
        // Without remove_ads, the reader places an ad banner as the first child of its banner
        // frame.
        assertTrue(banner.getChildAt(0) is IronSourceBannerLayout)

        // Home, with an interstitial ready, shows a confirmation alert, and the reader only
        // finishes after the positive button.
        shadowOf(reader).clickMenuItem(android.R.id.home)
        val dialog = latestAlert()!!
        assertEquals("Advertisement", dialog.findViewById<TextView>(R.id.alertTitle)!!.text)
        assertFalse(reader.isFinishing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { reader.isFinishing }
        // Showing the ad starts DelayHandler's wait, so another ad is refused for now.
        assertFalse(DelayHandler.canShowAd())
        controller.pause().stop().destroy()
        // Destroying the reader removes the banner from its frame.
        assertEquals(0, banner.childCount)

        val again = launch<ChaptersActivity>(genesis())
        again.onBackPressed()
        assertTrue(again.isFinishing)
        // During the wait, back finishes the reader at once, and no new alert is created.
        assertSame(dialog, latestAlert())
    }
}
