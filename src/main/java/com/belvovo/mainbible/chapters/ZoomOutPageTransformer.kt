/*
 * Scales each page down to no less than 85% and fades it to no less than half opacity as it leaves
 * the centre, and hides it fully once it is more than one page away.
 */
package com.belvovo.mainbible.chapters

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs
import kotlin.math.max

/**
 * Pages shrink and fade as they move away from the centre (position 0).
 */
class ZoomOutPageTransformer : ViewPager2.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        // At position 0.1 the scale is 0.9, so alpha is 0.5 + 0.05 / 0.15 × 0.5 ≈ 0.67.
        val scale = max(MIN_SCALE, 1 - abs(position))
        page.scaleX = scale
        page.scaleY = scale
        page.alpha = if (abs(position) > 1) 0f
        else MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA)
    }

    companion object {
        private const val MIN_SCALE = 0.85f
        private const val MIN_ALPHA = 0.5f
    }
}
