/*
 * Shows one book's chapters as swipeable ViewPager2 pages above a horizontal strip of numbered
 * chapter buttons, and keeps the two in sync. The intent supplies the book index, book name and an
 * optional chapter and verse to open at, with 999 meaning none. onCreate must resolve the index
 * colour and drawables before setUpViewPager, because building the buttons and selecting pages
 * read them. Unless ads are turned off in preferences, a banner is loaded. An interstitial may be
 * preloaded and then offered through a dialog when the user leaves.
 */
package com.belvovo.mainbible.chapters

import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.belvovo.mainbible.R
import com.belvovo.mainbible.SplashActivity
import com.belvovo.mainbible.core.DB
import com.belvovo.mainbible.core.DelayHandler
import com.belvovo.mainbible.core.SharedPrefHandler
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout

class ChaptersActivity : AppCompatActivity() {

    private lateinit var _bookName: String
    private var _bookIndex = 0
    private var _chapterIndex = 0
    private var _verseIndex = 0
    private var _textSize: Float = 0f

    private val _indexButton = ArrayList<TextView>()
    private var textColor = 0
    private lateinit var indexBgDrawableNormal: Drawable
    private lateinit var indexBgDrawableHighlighted: Drawable
    private var bannerAd: IronSourceBannerLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chapters)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The theme-aware resource overloads exist from API 23. Older versions use the theme-less
        // ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textColor = resources.getColor(R.color.indexTextColor, theme)
            indexBgDrawableNormal = resources.getDrawable(R.drawable.ic_index_background_normal, theme)
            indexBgDrawableHighlighted =
                resources.getDrawable(R.drawable.ic_index_background_highlighted, theme)
        } else {
            textColor = resources.getColor(R.color.indexTextColor)
            indexBgDrawableNormal = resources.getDrawable(R.drawable.ic_index_background_normal)
            indexBgDrawableHighlighted =
                resources.getDrawable(R.drawable.ic_index_background_highlighted)
        }
        _bookIndex = intent.getIntExtra("BookIndex", 0)
        // 999 is the default when no chapter is given. In that case setUpViewPager leaves the
        // pager on its first page.
        _chapterIndex = intent.getIntExtra("ChapterIndex", 999)
        _verseIndex = intent.getIntExtra("VerseIndex", 999)
        // The double-bang throws here if the launching intent carries no BookName.
        _bookName = intent.getStringExtra("BookName")!!

        _textSize = SharedPrefHandler.getTextSize(this)
        title = _bookName
        setUpViewPager()

        if (!SharedPrefHandler.isRemoveAdEnabled(this)) loadAds()


    }

    private fun loadAds() {

        // The banner is created and loaded, then added into the placeholder frame in the layout.
        bannerAd = IronSource.createBanner(this, ISBannerSize.BANNER)

        IronSource.loadBanner(bannerAd)
        findViewById<FrameLayout>(R.id.bannerAdLayout).addView(bannerAd)

        // The interstitial is only preloaded when DelayHandler allows it. onBackPressed later
        // checks whether one is ready.
        if (DelayHandler.canShowAd()) {
            IronSource.loadInterstitial()
        }

    }

    private fun setUpViewPager() {
        // If reading DB.bible throws UninitializedPropertyAccessException, the app is restarted
        // from the splash screen. restartApp ends the process, so the rest of this method never
        // runs in that case.
        try {
            findViewById<ViewPager2>(R.id.chaptersViewPager).adapter = ChaptersPagerAdapter(
                this,
                DB.bible.books[_bookIndex],
                _bookIndex,
                _chapterIndex,
                _verseIndex,
                _textSize
            )
        } catch (e: UninitializedPropertyAccessException) {
            restartApp()
        }

        findViewById<ViewPager2>(R.id.chaptersViewPager).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            // Every page change, by swipe or by button tap, scrolls the strip to the matching
            // button and re-highlights it.
            override fun onPageSelected(position: Int) {
                scrollIndexButton(position)
                selectIndex(position)
            }
        })

        if (SharedPrefHandler.isTransitionEnabled(this)) {
            findViewById<ViewPager2>(R.id.chaptersViewPager).setPageTransformer(ZoomOutPageTransformer())
        }
        // The buttons are built before currentItem is set below. Any onPageSelected that jump
        // triggers therefore finds its button in the strip and in _indexButton.
        generateChaptersIndicator()
        if (_chapterIndex != 999) {
            findViewById<ViewPager2>(R.id.chaptersViewPager).currentItem = _chapterIndex
        }

    }

    private fun generateChaptersIndicator() {

        // Converts 60dp to whole pixels for a square button: at a density of 2.0 this gives 120
        // px.
        val indexBtnSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            60f,
            resources.displayMetrics
        ).toInt()

        // Labels run from 1 to the chapter count, while pages are zero-based. So the button
        // labelled "3" moves the pager to page 2.
        for (i in 1..DB.bible.books[_bookIndex].chapters.size) {
            val btn = TextView(this)
            btn.text = i.toString()
            val param = ViewGroup.LayoutParams(indexBtnSize,indexBtnSize)
            btn.layoutParams = param
            btn.gravity = Gravity.CENTER
            btn.isClickable = true
            btn.isFocusable = true
            btn.textSize = 18f
            btn.setTextColor(textColor)
            btn.setTypeface(btn.typeface, Typeface.BOLD)
            findViewById<LinearLayout>(R.id.linearLayoutChaptersIndex).addView(btn)
            _indexButton.add(btn)
            btn.setOnClickListener {
                findViewById<ViewPager2>(R.id.chaptersViewPager).currentItem = i - 1
            }
        }
    }

    private fun selectIndex(index: Int) {
        // Exactly the button whose list position equals index gets the highlighted background. All
        // others are reset to normal, clearing the previous selection.
        for (btn in _indexButton) {
            if(_indexButton.indexOf(btn) == index) {
                btn.background = indexBgDrawableHighlighted
            } else {
                btn.background = indexBgDrawableNormal
            }
        }
    }

    //Smoothly scroll horizontal scroll view
    private fun scrollIndexButton(index: Int) {
            // Posting waits until the strip has been laid out, so the child's left offset is
            // measured. The scroll then brings that button's left edge to the start of the view.
            findViewById<HorizontalScrollView>(R.id.horizontalScrollView).post {
                findViewById<HorizontalScrollView>(R.id.horizontalScrollView).smoothScrollTo(
                findViewById<LinearLayout>(R.id.linearLayoutChaptersIndex).getChildAt(index).left,
                0
            ) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == android.R.id.home) {
            // The toolbar up arrow goes through the same back handling, so it may show the ad
            // dialog too.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showInterstitialAd() {

        val builder = MaterialAlertDialogBuilder(this)
        builder.setTitle(getString(R.string.ad_info_title))
        builder.setMessage(getString(R.string.ad_info_msg))
        builder.setCancelable(false)
        // The dialog cannot be dismissed. Its only button shows the interstitial, records the show
        // time for DelayHandler and then closes this screen.
        builder.setPositiveButton(getString(R.string.ad_info_btn)) { dialog, which ->
            IronSource.showInterstitial()
            DelayHandler.updateLastShownTimeStamp()
            finish()
        }
        builder.create()
        builder.show()



    }

    override fun onBackPressed() {
        // Leaving while an interstitial is ready shows the dialog instead of closing. Otherwise
        // back works normally.
        if (IronSource.isInterstitialReady()) {
            showInterstitialAd()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // The banner is released here, before the activity is torn down.
        IronSource.destroyBanner(bannerAd)
        super.onDestroy()
    }

    private fun restartApp() {
        // SplashActivity is started in a new task, then the runtime exits with status 0, so no
        // code after this call runs.
        val intent = Intent(this, SplashActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        Runtime.getRuntime().exit(0)
    }
}
