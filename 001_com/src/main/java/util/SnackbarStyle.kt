/*
 * Tints a snackbar's view and returns an anchor view's id. Three function names lead to the same
 * code.
 */
package util

import android.content.res.ColorStateList
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar

/** Colours a snackbar; the screens anchor it to the given view when its id is the snackbar placeholder's. */
object SnackbarStyle {
    /** Tints the snackbar's view with the colour resource and returns the anchor's id. */
    fun applyBackground(snackbar: Snackbar, colorRes: Int, snackView: View, anchor: View): Int {
        // The tint is set on whichever view is passed as snackView, and the colour resource is
        // resolved against that view's context.
        snackView.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(snackView.context, colorRes))
        // Only the id is returned; anchoring itself is left to the caller.
        return anchor.id
    }

    /**
     * Identical to applyBackground, kept under a second name for the callers that use it.
     */
    fun styleSnackbar(snackbar: Snackbar, colorRes: Int, snackView: View, anchor: View): Int =
        applyBackground(snackbar, colorRes, snackView, anchor)

    /**
     * Same again, under a third name.
     */
    fun tintAndGetAnchorId(snackbar: Snackbar, colorRes: Int, snackView: View, anchor: View): Int =
        applyBackground(snackbar, colorRes, snackView, anchor)
}

/** The same helper under the name SearchFragment uses. */
typealias SnackbarStyler = SnackbarStyle
