/*
 * Shows the comment thread for one mixtape and lets the user post new comments or replies.
 * onViewCreated reads the required "mixtape" argument, fills the header, sets up the threaded list
 * and subscribes to CommentsViewModel streams before asking it to load that mixtape. Reply state
 * is held in replyToCommentId and isReplying: a reply click on a comment sets it, cancel clears
 * it, and postComment reads it. The view model's scrollBottom stream then picks the scroll target,
 * using the position saved before a reply was posted. onResume gives the root layout a bottom
 * margin only while MainActivity reports its player as shown.
 */
package com.telnevia.mobile.view.ui.fragment

import adapters.CommentsAdapter
import fragments.BaseFragment
import fragments.CommentsFragmentArgs
import models.Comment
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import viewmodels.CommentsViewModel
import com.bumptech.glide.Glide
import com.telnevia.mobile.R
import com.telnevia.mobile.data.model.Item
import com.telnevia.mobile.view.ui.activity.MainActivity
import com.bumptech.glide.load.engine.DiskCacheStrategy
import java.io.Serializable
import kotlin.math.roundToInt
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

class CommentsFragment : BaseFragment() {

    companion object {
        const val DEFAULT_POSITION = 0
    }

    private lateinit var viewModel: CommentsViewModel
    private lateinit var mixtape: Item
    private var savedScrollPosition = DEFAULT_POSITION
    /**
     * Zero together with isReplying false means a top-level comment.
     */
    private var replyToCommentId: Long = 0
    private var isReplying = false

    /**
     * Must be declared before commentsAdapter because property initializers run top to bottom; in
     * the other order the adapter would receive a null handler.
     */
    private val replyClickHandler: (Comment) -> Unit = this::onReplyComment
    private val commentsAdapter = CommentsAdapter(mutableListOf(), replyClickHandler)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_comments, container, false)

        setupToolbar(view, "")

        return view
    }

    override fun onPause() {
        hideKeyboard()
        super.onPause()
    }

    override fun onResume() {
        // If the fragment is detached, the margin is left unchanged.
        val activity = activity

        if (activity != null) {

            if ((activity as MainActivity).isPlayerShown()) {
                val constraintSet = ConstraintSet()
                val constraintLayout = constraint_layout_comment
                val params: ViewGroup.MarginLayoutParams =
                    constraintLayout.layoutParams as ViewGroup.MarginLayoutParams

                // The margin is only changed when it differs from the target, so repeated resumes
                // don't relayout. For example, at densityDpi 480 the margin is 480 / 160 * 50 =
                // 150 px.
                if (params.bottomMargin <= 0) {
                    // The constraints are cloned before the params change and applied after the
                    // layout params are reassigned, so the child constraints are restored on the
                    // updated layout.
                    constraintSet.clone(constraintLayout)
                    // 50dp converted to pixels
                    params.setMargins(
                        0, 0, 0,
                        (requireContext().resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT * 50f).roundToInt()
                    )
                    constraintLayout.layoutParams = params
                    constraintSet.applyTo(constraintLayout)
                }
            } else {
                val constraintSet = ConstraintSet()
                val constraintLayout = constraint_layout_comment
                val params: ViewGroup.MarginLayoutParams =
                    constraintLayout.layoutParams as ViewGroup.MarginLayoutParams
                if (params.bottomMargin > 0) {
                    constraintSet.clone(constraintLayout)
                    params.setMargins(0, 0, 0, 0)
                    constraintLayout.layoutParams = params
                    constraintSet.applyTo(constraintLayout)
                }
            }
        }
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Requires a bundle holding a non-null Item under "mixtape", or it throws. Without any
        // arguments bundle this block is skipped, mixtape stays uninitialized, and loadMixtape
        // below throws.
        arguments?.let {
            it.classLoader = CommentsFragmentArgs::class.java.classLoader
            if (!it.containsKey("mixtape")) {
                throw IllegalArgumentException("Required argument \"mixtape\" is missing and does not have an android:defaultValue")
            }
            if (!Parcelable::class.java.isAssignableFrom(Item::class.java) &&
                !Serializable::class.java.isAssignableFrom(Item::class.java)
            ) {
                throw UnsupportedOperationException(
                    Item::class.java.name + " must implement Parcelable or Serializable or must be an Enum."
                )
            }
            val item = it.get("mixtape") as Item?
                ?: throw IllegalArgumentException("Argument \"mixtape\" is marked as non-null but was passed a null value.")
            mixtape = CommentsFragmentArgs(item).mixtape

            val imageView: ImageView = mixtapeImage
            // Skips Glide's memory cache but caches both source and transformed images on disk.
            Glide.with(imageView.context)
                .load(mixtape.assets.imageUrl())
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView)

            tv_album_name.text = mixtape.title
            tv_artist_name.text = mixtape.artists
        }

        commentList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        commentsAdapter.setAdapterMode(CommentsAdapter.MODE_THREADED)
        commentList.adapter = commentsAdapter

        viewModel = ViewModelProvider(this).get(CommentsViewModel::class.java)

        // Observers are bound to viewLifecycleOwner so they stop when the view is destroyed and
        // aren't duplicated when it is recreated.
        viewModel.comments().observe(viewLifecycleOwner, Observer { updateComments(it) })
        viewModel.isLoading().observe(viewLifecycleOwner, Observer { showLoading(it) })
        viewModel.errorMessage().observe(viewLifecycleOwner, Observer { showError(it) })
        viewModel.scrollBottom().observe(viewLifecycleOwner, Observer { scrollBottom -> scrollAfterUpdate(scrollBottom) })
        viewModel.playbackState().observe(viewLifecycleOwner, Observer { onPlaybackStateChanged(it) })

        // Called after every observer is registered, so the values it produces reach the UI.
        viewModel.loadMixtape(mixtape)

        comment_post.setOnClickListener { postComment(it) }
        cancel_reply.setOnClickListener { cancelReply(it) }
    }

    private fun hideKeyboard() {
        // Returns quietly when there is no view, such as after onDestroyView.
        val rootView = view ?: return
        val inputMethodManager =
            requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(rootView.windowToken, 0)
    }

    private fun cancelReply(view: View) {
        replyToCommentId = 0
        isReplying = false
        setReplyVisible(false)
    }

    private fun updateComments(comments: List<Comment>) {
        commentsAdapter.submit(comments)
    }

    private fun postComment(view: View) {
        hideKeyboard()
        val comment = comment_box.text.toString()
        // Reply state is snapshotted here, so a later cancel or reply click can't change what this
        // submit sends.
        val replying = isReplying
        val replyTo = replyToCommentId

        // A blank or whitespace-only comment sends nothing and leaves the saved scroll position
        // unchanged.
        if (comment.isNotBlank()) {

            if (replying) {
                // Only replies save the first visible row, so after the update the list returns to
                // where the reply was written. A top-level post instead relies on scrollBottom
                // being true.
                val layoutManager = commentList.layoutManager
                if (layoutManager != null) {
                    val manager = layoutManager as LinearLayoutManager
                    savedScrollPosition = manager.findFirstVisibleItemPosition()
                }
            }

            viewModel.submitComment(mixtape.id, comment, replying, replyTo)
        }
    }

    private fun scrollAfterUpdate(scrollBottom: Boolean) {
        if (scrollBottom) {
            // Position 0 is requested only when the adapter holds items.
            if (commentsAdapter.itemCount > 0) {
                commentList.scrollToPosition(0)
            }
        } else {
            // Uses the position saved by the last reply post, or 0 if no reply was ever posted.
            commentList.scrollToPosition(savedScrollPosition)
        }
    }

    private fun onReplyComment(comment: Comment) {
        reply_text.text = "Replying to ${comment.author}"

        replyToCommentId = comment.id
        isReplying = true

        setReplyVisible(true)
    }

    private fun setReplyVisible(visible: Boolean) {
        if (visible) {
            reply_text.visibility = View.VISIBLE
            cancel_reply.visibility = View.VISIBLE
            return
        }

        reply_text.visibility = View.GONE
        cancel_reply.visibility = View.GONE
    }

    // The layout's views, looked up where kotlinx.android.synthetic looked them up.
    private val constraint_layout_comment get() = requireView().findViewById<ConstraintLayout>(R.id.constraint_layout_comment)
    private val mixtapeImage get() = requireView().findViewById<ImageView>(R.id.mixtapeImage)
    private val tv_album_name get() = requireView().findViewById<TextView>(R.id.tv_album_name)
    private val tv_artist_name get() = requireView().findViewById<TextView>(R.id.tv_artist_name)
    private val commentList get() = requireView().findViewById<RecyclerView>(R.id.commentList)
    private val comment_post get() = requireView().findViewById<View>(R.id.comment_post)
    private val cancel_reply get() = requireView().findViewById<View>(R.id.cancel_reply)
    private val comment_box get() = requireView().findViewById<EditText>(R.id.comment_box)
    private val reply_text get() = requireView().findViewById<TextView>(R.id.reply_text)
}
