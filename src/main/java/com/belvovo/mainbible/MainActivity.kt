/*
 * Hosts the bottom-navigation screens and the action bar, starts the IronSource and Firebase SDKs,
 * and handles the remove-ads purchase. The navigation controller is wired to both the action bar
 * and the bottom view, with all four tab destinations treated as top level. A purchase connector
 * is built at start-up only while the stored remove-ads flag is off; otherwise removeAdsPurchase
 * builds it when first needed. A completed or restored purchase sets that flag, so later runs of
 * onCreate skip the connector. The options menu opens the saved bookmark in ChaptersActivity.
 */
package com.belvovo.mainbible

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.belvovo.mainbible.chapters.ChaptersActivity
import com.belvovo.mainbible.core.SharedPrefHandler
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.ktx.Firebase
import com.google.firebase.ktx.initialize
import com.ironsource.mediationsdk.IronSource
import com.limerse.iap.DataWrappers
import com.limerse.iap.IapConnector
import com.limerse.iap.PurchaseServiceListener

class MainActivity : AppCompatActivity() {

  /**
   * Null until initIap runs, and stays null when ads were already removed at start-up, which is
   * why removeAdsPurchase checks it before purchasing.
   */
  private var iapConnector: IapConnector? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_main)

    val navView: BottomNavigationView = findViewById(R.id.nav_view)

    val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    val navController = navHostFragment.navController

    // Passing each menu ID as a set of Ids because each
    // menu should be considered as top level destinations.
    val appBarConfiguration = AppBarConfiguration.Builder(
      setOf(
        R.id.navigation_bible, R.id.navigation_favourites,
        R.id.navigation_search, R.id.navigation_more
      )
    ).setOpenableLayout(null).setFallbackOnNavigateUpListener {
      // Returning false leaves an up press with no earlier destination unhandled; no drawer is
      // attached because the openable layout is null.
      false
    }.build()
    setupActionBarWithNavController(navController, appBarConfiguration)
    navView.setupWithNavController(navController)

    IronSource.init(this, getString(R.string.ironsource_app_key))
    Firebase.initialize(this)

    // Users who already removed ads get no connector here, so billing is not set up on every
    // launch.
    if (!SharedPrefHandler.isRemoveAdEnabled(this)) {
      initIap()
    }
  }

  private fun initIap() {
    // The remove-ads id is the only entry in the first product list; the other two lists are left
    // empty.
    iapConnector = IapConnector(
      this,
      listOf(getString(R.string.remove_ads_product_id)),
      emptyList(),
      emptyList(),
      getString(R.string.licensing_key),
      true
    )
    // Listeners are attached right after construction so this connector's results reach
    // onPurchaseComplete.
    addPurchaseListeners()
  }

  fun removeAdsPurchase() {
    // The connector can be absent when the flag was already set at start-up, so it is built here
    // before purchasing.
    if (iapConnector == null)
      initIap()
    iapConnector?.purchase(this, getString(R.string.remove_ads_product_id))
  }

  private fun addPurchaseListeners() {
    iapConnector?.addPurchaseListener(object : PurchaseServiceListener {
      // No product id check is made here; with only the remove-ads id registered, any purchase
      // event is handled as that product.
      override fun onProductPurchased(purchaseInfo: DataWrappers.PurchaseInfo) {
        onPurchaseComplete()
      }

      override fun onProductRestored(purchaseInfo: DataWrappers.PurchaseInfo) {
        // Restores of other ids are ignored; a matching restore sets the flag silently, without
        // the success dialog.
        if (purchaseInfo.sku.equals(getString(R.string.remove_ads_product_id))) {
          Log.d("onProductRestored", "Product Restored Successfully!")
          onPurchaseComplete(false)
        }
      }

      override fun onPricesUpdated(iapKeyPrices: Map<String, String>) {
      }
    })
  }

  private fun onPurchaseComplete(showMessage: Boolean = true) {
    // The flag is saved before the early return, so it is stored whether or not the dialog is
    // shown or answered.
    SharedPrefHandler.setRemoveAdEnabled(this, true)
    if (!showMessage)
      return

    val builder = MaterialAlertDialogBuilder(this)
    builder.setTitle(getString(R.string.purchase_success_title))
    builder.setMessage(getString(R.string.purchase_success_msg))
    // recreate reruns onCreate, which now reads the flag and skips initIap; the dialog cannot be
    // cancelled, so the user must leave it through this button.
    builder.setPositiveButton(getString(R.string.continue_txt)) { _, _ ->
      recreate()
    }
      .setCancelable(false)
      .create()
      .show()
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.main_menu, menu)
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      R.id.item_bookmark -> {
        openBookmarked()
        true
      }
      else -> false
    }
  }

  private fun openBookmarked() {
    val fav = SharedPrefHandler.getBookmark(this)
    if (fav != null) {
      // The saved book name and the book, chapter and verse indexes are passed as intent extras.
      val intent = Intent(this, ChaptersActivity::class.java)
      intent.putExtra("BookName", fav.bookName)
      intent.putExtra("BookIndex", fav.bookIndex)
      intent.putExtra("ChapterIndex", fav.chapterIndex)
      intent.putExtra("VerseIndex", fav.verseIndex)
      startActivity(intent)
    } else {
      // With no stored bookmark, a short toast near the top of the screen, 200 pixels down,
      // reports it.
      val toast = Toast.makeText(this, getString(R.string.no_bookmarks), Toast.LENGTH_SHORT)
      toast.setGravity(Gravity.TOP, 0, 200)
      toast.show()
    }
  }

  internal fun restartApp() {
    // Starts SplashActivity in a new task and then ends the whole process, so the new launch
    // reloads the Bible data and applies the stored theme from scratch.
    val intent = Intent(this@MainActivity, SplashActivity::class.java)
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    startActivity(intent)
    Runtime.getRuntime().exit(0)
  }

}
