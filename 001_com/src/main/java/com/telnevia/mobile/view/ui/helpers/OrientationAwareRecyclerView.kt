/*
 * Intercepts touches like a normal RecyclerView, except during a drag whose sideways distance from
 * the touch-down point exceeds its vertical distance; then it declines, so the touched child keeps
 * the events.
 */
package com.telnevia.mobile.view.ui.helpers

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/** A vertical list of horizontal lists: a drag more sideways than up or down is left to the inner list. */
class OrientationAwareRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    private var startX = 0f
    private var startY = 0f

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startX = e.x
                startY = e.y
            }
            // Both distances are measured from ACTION_DOWN: down at (100, 100) and a move to (130,
            // 110) give 30 against 10, so the child keeps the drag; a tie goes to super.
            MotionEvent.ACTION_MOVE -> if (abs(e.x - startX) > abs(e.y - startY)) return false
        }
        return super.onInterceptTouchEvent(e)
    }
}
