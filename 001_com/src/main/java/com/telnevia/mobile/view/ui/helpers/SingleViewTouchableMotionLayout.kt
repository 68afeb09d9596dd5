/*
 * A MotionLayout that reacts only to touches that land on one child view, looked up by id. While a
 * gesture is on that child, each event goes both to a GestureDetector, which runs the transition
 * to its end on a confirmed single tap, and to MotionLayout's own touch handling, so drags still
 * drive the animation. Transition callbacks arrive through one forwarding listener set on the base
 * class, which passes them to an internal list. The first entry in that list clears the touch flag
 * when a transition completes.
 */
package com.telnevia.mobile.view.ui.helpers

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.motion.widget.MotionLayout.TransitionListener

import com.telnevia.mobile.R

class SingleViewTouchableMotionLayout(context: Context, attrs: AttributeSet?) : MotionLayout(context, attrs) {

    /**
     * Resolved on the first touch that is not an up or cancel, not during construction.
     */
    private val targetView: View by lazy {
        findViewById<View>(
            R.id.sul_left_image_view
        )
    }
    private val hitRect: Rect = Rect()
    /**
     * Set once the current gesture is found on targetView, then kept until an up, a cancel or a
     * completed transition clears it.
     */
    private var touchInside: Boolean = false
    private val listeners: MutableList<TransitionListener> = mutableListOf<TransitionListener>()
    // Fed the gestures that start on targetView, so a tap there opens the layout.
    private lateinit var gestureDetector: GestureDetector

    init {
        val motionListener = object : TransitionListener {
            override fun onTransitionChange(
                motionLayout: MotionLayout?,
                startId: Int,
                endId: Int,
                progress: Float
            ) {
            }

            override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {}

            override fun onTransitionTrigger(motionLayout: MotionLayout?, id: Int, reverse: Boolean, progress: Float) {
            }

            override fun onTransitionCompleted(motionLayout: MotionLayout?, currentID: Int) {
                // Clears the flag so the next gesture is hit-tested again even if no up or cancel
                // arrives.
                touchInside = false
            }

        }

        // Added first, so this reset runs before any listener added later through
        // setTransitionListener.
        listeners.add(motionListener)

        // Single listener registered on the base class that forwards to every collected listener
        super.setTransitionListener(object : TransitionListener {
            override fun onTransitionChange(
                motionLayout: MotionLayout?,
                startId: Int,
                endId: Int,
                progress: Float
            ) {
                // Iterates over a copy so a listener that registers another listener through setTransitionListener
                // during a callback does not modify the list mid-loop.
                for (listener in listeners.toList()) {
                    listener.onTransitionChange(motionLayout, startId, endId, progress)
                }
            }

            override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {
                for (listener in listeners.toList()) {
                    listener.onTransitionStarted(motionLayout, startId, endId)
                }
            }

            override fun onTransitionTrigger(motionLayout: MotionLayout?, id: Int, reverse: Boolean, progress: Float) {
                for (listener in listeners.toList()) {
                    listener.onTransitionTrigger(motionLayout, id, reverse, progress)
                }
            }

            override fun onTransitionCompleted(motionLayout: MotionLayout?, currentID: Int) {
                for (listener in listeners.toList()) {
                    listener.onTransitionCompleted(motionLayout, currentID)
                }
            }

        })

        val single = object : GestureDetector.SimpleOnGestureListener() {
            // GestureDetector calls this only after ruling out a double tap, so the transition
            // starts after a short delay.
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                transitionToEnd()
                return false
            }
        }
        gestureDetector = GestureDetector(context, single)
    }

    // Collects listeners instead of replacing the forwarding one
    override fun setTransitionListener(listener: TransitionListener) {
        // Nothing removes listeners, so passing the same listener twice makes it fire twice.
        listeners.add(listener)
    }

    // Only gestures that start inside the target view are passed on to MotionLayout
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return when (event.actionMasked) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Only a gesture that started inside gets its up fed to the detector, and that up
                // completes a tap.
                if (touchInside) gestureDetector.onTouchEvent(event)
                touchInside = false
                // The up or cancel is always passed to MotionLayout, whether or not the gesture
                // was inside.
                super.onTouchEvent(event)
            }
            else -> {
                // The hit test runs on the down and on each move while the flag is false. A
                // gesture that starts outside is taken over once the finger moves onto the view,
                // and the flag stays true if the finger leaves.
                if (!touchInside) {
                    targetView.getHitRect(hitRect)
                    // getHitRect gives bounds in the parent's coordinates. With bounds
                    // (0,0)-(100,100), the point (50,50) is inside but (100,50) is not, because
                    // the right and bottom edges are excluded.
                    touchInside = hitRect.contains(event.x.toInt(), event.y.toInt())
                }
                if (touchInside) {
                    gestureDetector.onTouchEvent(event)
                    super.onTouchEvent(event)
                } else {
                    // Touches outside the view are not consumed here.
                    false
                }
            }
        }
    }
}
