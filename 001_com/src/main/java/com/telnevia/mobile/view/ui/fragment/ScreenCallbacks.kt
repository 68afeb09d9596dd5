/*
 * Small listener and transformation classes that screens hand to the framework: a link span, a
 * Facebook login callback, a bottom-sheet callback, a playlist-choice relay and a Glide bitmap
 * transformation. Each one only forwards to the fragment or activity it was given, except
 * BlurTransformation, which works on the bitmap alone.
 */
package com.telnevia.mobile.view.ui.fragment

import android.content.Context
import android.graphics.Bitmap
import android.text.style.ClickableSpan
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.telnevia.mobile.R
import com.telnevia.mobile.data.model.LocalFavorite
import com.telnevia.mobile.data.model.Playlist
import com.telnevia.mobile.view.ui.activity.MainActivity
import viewmodel.MixtapeViewModel
import java.security.MessageDigest

/** A mixtape the user keeps (My music's MIXTAPES tab). */
typealias Preset = LocalFavorite

/** The terms and privacy link of the sign-up form. */
class TermsSpan(private val fragment: Fragment) : ClickableSpan() {
    override fun onClick(widget: View) {
        fragment.findNavController().navigate(R.id.privacyPolicy)
    }
}

/** A Facebook sign-in from the sign-up form. */
class CreateAccountLoginCallback(private val fragment: CreateAccountFragment) : FacebookCallback<LoginResult> {
    override fun onSuccess(result: LoginResult) = fragment.onFacebookLogin(result)

    override fun onCancel() = fragment.setFormEnabled(false)

    /**
     * An error without a message is shown by its toString instead.
     */
    override fun onError(error: FacebookException) = fragment.showError(error.message ?: error.toString())
}

/** A bottom sheet that covers the player bar while it is open. */
class TrackSheetCallback(private val fragment: Fragment) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(view: View, newState: Int) {
        // A fragment that is no longer attached, or one hosted by another activity, leaves the
        // player bar as it is.
        val activity = fragment.activity as? MainActivity ?: return
        // Only the fully expanded and fully collapsed states change the bar; dragging, settling
        // and every other state keep it as it was.
        when (newState) {
            BottomSheetBehavior.STATE_EXPANDED -> activity.setPlayerContainerVisible(false)
            BottomSheetBehavior.STATE_COLLAPSED -> activity.setPlayerContainerVisible(true)
        }
    }

    override fun onSlide(view: View, slideOffset: Float) {}
}

typealias PlaylistSheetCallback = TrackSheetCallback

/** Hands the playlist the user chose to the playlist screen's view model. */
class PlaylistChooserCallback(private val fragment: PlaylistFragment) {
    fun onChosen(playlist: Playlist, viewModel: MixtapeViewModel) {
        // A choice that arrives after the fragment was removed is dropped.
        if (fragment.isAdded) viewModel.choosePlaylist(playlist)
    }
}

/** Blurs a cover for the mixtape screen's background: scaled down to a sixteenth and back up. */
class BlurTransformation(context: Context) : BitmapTransformation() {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // maxOf keeps each side at least one pixel: a 40 by 10 cover becomes 2 by 1 before it is
        // scaled back up to outWidth by outHeight.
        val small = Bitmap.createScaledBitmap(toTransform, maxOf(1, toTransform.width / 16), maxOf(1, toTransform.height / 16), true)
        return Bitmap.createScaledBitmap(small, outWidth, outHeight, true)
    }

    /**
     * Every instance writes the same ID, so Glide's disk cache treats all blurs of a cover as one
     * entry; equals and hashCode keep the memory cache consistent with that.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) = messageDigest.update(ID.toByteArray())

    override fun equals(other: Any?) = other is BlurTransformation

    override fun hashCode() = ID.hashCode()

    private companion object {
        const val ID = "com.telnevia.mobile.BlurTransformation"
    }
}
