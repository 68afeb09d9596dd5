/*
 * Provides the sign-up screen, where a user can register with email and password or continue
 * through Facebook login. Arguments are read in onCreateView, and onViewCreated styles the terms
 * text and wires the buttons, the AuthViewModel observers and a back-press handler that carries
 * the entered email, parentId and isComingFromLibrary back. Facebook results come back through
 * onActivityResult into callbackManager, which delivers them to the CreateAccountLoginCallback
 * registered with LoginManager.
 */
package com.telnevia.mobile.view.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.telnevia.mobile.R
import com.facebook.CallbackManager
import com.facebook.login.LoginManager
import viewmodels.AuthViewModel
import fragments.BaseAuthFragment
import requests.Registration
import android.widget.EditText
import android.widget.TextView
import com.facebook.login.widget.LoginButton

class CreateAccountFragment : BaseAuthFragment() {

    companion object {
        const val DEFAULT_PARENT_ID = 0
    }

    private lateinit var viewModel: AuthViewModel
    private var isComingFromLibrary = false
    /**
     * Stays -1 only when there is no arguments bundle. With a bundle lacking the key, getInt
     * yields 0.
     */
    private var parentId = -1
    private var backPressCallback: OnBackPressedCallback? = null

    /**
     * Created with the fragment, so it exists before onViewCreated registers the login callback
     * with it.
     */
    private val callbackManager: CallbackManager = CallbackManager.Factory.create()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        arguments?.let {
            isComingFromLibrary = it.getBoolean("isComingFromLibrary")
            parentId = it.getInt("parentId")
        }

        return inflater.inflate(R.layout.fragment_create_account, container, false)
    }

    private fun submitRegistration(view: View) {
        val email = newUsernameText.text.toString()
        val password1 = passwordText.text.toString()
        // None of the three fields may be empty. The two passwords aren't compared here and are
        // passed to Registration in the order password, repeat, email.
        val password2 = repeatPasswordText.text

        if (email.isNotEmpty() && password1.isNotEmpty() && password2.isNotEmpty()) {

            val registrationDetails = Registration(
                password1, password2.toString(), email
            )

            viewModel.register(registrationDetails)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the Facebook login activity result so the SDK can deliver it to the callback
        // registered on callbackManager.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The callback is owned by the fragment's lifecycle, not the view's. Removing it here
        // stops a recreated view from stacking a second back handler.
        backPressCallback?.remove()
    }

    override fun onResume() {
        super.onResume()
        setFormEnabled(false)
    }

    override fun onStart() {
        super.onStart()
        setFormEnabled(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val spannableString = SpannableString(tos_privacy.text)
        val clickableSpan = TermsSpan(this)

        val textColor = ForegroundColorSpan(
            ContextCompat.getColor(
                this.requireContext(),
                R.color.telnevia_orange
            )
        )

        // Both spans run from this index to the end of the text. If the text is shorter than 25
        // characters, setSpan throws.
        val termsStartIndex = 25
        spannableString.setSpan(
            textColor,
            termsStartIndex,
            tos_privacy.text.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            clickableSpan,
            termsStartIndex,
            tos_privacy.text.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        tos_privacy.text = spannableString
        // Without LinkMovementMethod, taps on the clickable span are not dispatched.
        tos_privacy.movementMethod = LinkMovementMethod.getInstance()

        register_button.setOnClickListener { submitRegistration(it) }

        viewModel = ViewModelProvider(this).get(AuthViewModel::class.java)

        viewModel.playbackState().observe(viewLifecycleOwner, Observer { onPlaybackStateChanged(it) })
        viewModel.errorState().observe(viewLifecycleOwner, Observer { showError(it) })
        viewModel.errorMessage().observe(viewLifecycleOwner, Observer { showError(it) })

        // The custom button only forwards its click to the SDK LoginButton, which carries the
        // requested permissions.
        fb_button.setOnClickListener { fb_login_button.performClick() }
        fb_login_button.setPermissions(listOf("email", "public_profile"))

        LoginManager.getInstance().registerCallback(
            callbackManager,
            CreateAccountLoginCallback(this)
        )

        backPressCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            navigateBack(viewModel.getEmail(), parentId, isComingFromLibrary)
        }
    }

    // The layout's views, looked up where kotlinx.android.synthetic looked them up.
    private val passwordText get() = requireView().findViewById<EditText>(R.id.passwordText)
    private val newUsernameText get() = requireView().findViewById<EditText>(R.id.newUsernameText)
    private val repeatPasswordText get() = requireView().findViewById<EditText>(R.id.repeatPasswordText)
    private val tos_privacy get() = requireView().findViewById<TextView>(R.id.tos_privacy)
    private val register_button get() = requireView().findViewById<View>(R.id.register_button)
    private val fb_button get() = requireView().findViewById<View>(R.id.fb_button)
    private val fb_login_button get() = requireView().findViewById<LoginButton>(R.id.fb_login_button)
}
