package com.belvovo.mainbible

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.belvovo.mainbible.chapters.ChaptersActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Helpers that drive the app as its launcher and a user do. */

fun app(): android.app.Application = RuntimeEnvironment.getApplication()

/** Runs the main looper, with time moving, until [value] gives something (10 s at most). */
fun <T : Any> waitFor(value: () -> T?): T {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        value()?.let { return it }
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

fun waitUntil(condition: () -> Boolean) = waitFor { condition().takeIf { it } }

/** Runs [steps] and fails if the app crashed meanwhile on the main thread. */
fun assertNoCrash(steps: () -> Unit) {
    val main = Thread.currentThread()
    val handler = main.uncaughtExceptionHandler
    var crash: Throwable? = null
    main.setUncaughtExceptionHandler { _, e -> crash = e }
    try { steps() } finally { main.uncaughtExceptionHandler = handler }
    assertNull(crash)
}

fun nextStarted(): Intent? = shadowOf(app()).nextStartedActivity

/** The intent a chooser was started for. */
fun Intent.chosen(): Intent {
    assertEquals(Intent.ACTION_CHOOSER, action)
    return getParcelableExtra(Intent.EXTRA_INTENT)!!
}

/** Starts the activity that [intent] names, as the system would, and returns its controller. */
@Suppress("UNCHECKED_CAST")
fun <A : Activity> launched(intent: Intent): ActivityController<A> =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<A>, intent).setup()

fun <A : Activity> launch(intent: Intent): A = launched<A>(intent).get()

/** The intent that opens the reader on Genesis, as a tap on that book does. */
fun genesis(): Intent = Intent(app(), ChaptersActivity::class.java).putExtra("BookName", "Genesis")

/** Launches SplashActivity, waits until it has read the assets, and opens what it starts. */
fun startedApp(): ActivityController<MainActivity> {
    Robolectric.buildActivity(SplashActivity::class.java).setup()
    return launched(waitFor { nextStarted() })
}

fun startApp(): MainActivity = startedApp().get()

/** Taps a bottom-navigation tab and returns the fragment it shows. */
fun MainActivity.openTab(id: Int): Fragment {
    findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = id
    shadowOf(Looper.getMainLooper()).idle()
    return supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        .childFragmentManager.primaryNavigationFragment!!
}

/** The rows a list shows, each as the text of its view [id]. */
fun RecyclerView.rows(id: Int): List<View> = (0 until childCount).map { getChildAt(it).findViewById(id) }

fun RecyclerView.texts(id: Int) = rows(id).map { (it as TextView).text.toString() }

/** Scrolls a list to row [position], as a user does, and returns that row. */
fun RecyclerView.row(position: Int): View {
    scrollToPosition(position)
    waitUntil { findViewHolderForAdapterPosition(position) != null }
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** The page of chapter [index] in the reader, once the pager has made it. */
fun ChaptersActivity.page(index: Int): View = waitFor { supportFragmentManager.findFragmentByTag("f$index")?.view }

/** Checks that [intent] opens ChaptersActivity on [bookName] at the given zero-based indexes. */
fun assertOpensChapters(intent: Intent, bookName: String, vararg indexes: Int) {
    assertEquals(ChaptersActivity::class.java.name, intent.component!!.className)
    assertEquals(bookName, intent.getStringExtra("BookName"))
    val keys = listOf("BookIndex", "ChapterIndex", "VerseIndex").take(indexes.size)
    assertEquals(indexes.toList(), keys.map { intent.getIntExtra(it, -1) })
}
