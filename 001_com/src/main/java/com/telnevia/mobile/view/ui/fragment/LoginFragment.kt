/*
 * Runs a login screen offering email/password and Facebook sign-in, and turns the tail of the
 * footer text into a link to the privacy policy. User input goes to AuthViewModel through login
 * and loginWithFacebook. The fragment observes its loginState, errorState and toastEvent to clear
 * the loading indicator, show toasts or navigate back. Facebook results arrive in
 * onActivityResult, which feeds callbackManager so the callback registered in onViewCreated fires.
 * The arguments read in onCreateView are passed to navigateBack both after a successful login and
 * on back press.
 */
package com.telnevia.mobile.view.ui.fragment

import base.BaseFragment
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import viewmodel.AuthViewModel
import com.telnevia.mobile.R
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton

class LoginFragment : BaseFragment() {

    private lateinit var viewModel: AuthViewModel
    /**
     * Created when the fragment is constructed, so it exists before any onActivityResult. The same
     * instance must be the one registered with LoginManager in onViewCreated.
     */
    private val callbackManager: CallbackManager = CallbackManager.Factory.create()
    private var backPressedCallback: OnBackPressedCallback? = null
    private var isComingFromLibrary: Boolean = false
    /**
     * Stays -1 only when there is no arguments bundle. If a bundle exists but lacks the key,
     * getInt yields 0.
     */
    private var parentId: Int = -1

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This forwarding is the only path by which the Facebook SDK result reaches the onSuccess,
        // onCancel and onError callbacks below.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_login, container, false).also {
        // Missing keys read as false and 0.
        arguments?.let {
            isComingFromLibrary = it.getBoolean("isComingFromLibrary")
            parentId = it.getInt("parentId")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removing the callback here stops a recreated view from adding a second back handler
        // while the fragment itself is still alive.
        backPressedCallback?.remove()
    }

    override fun onStart() {
        super<BaseFragment>.onStart()
        // Clears any loading indicator left over from an unfinished request.
        setLoading(false)
    }

    override fun onStop() {
        super<BaseFragment>.onStop()
        setLoading(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        SpannableStringBuilder(requireView().findViewById<TextView>(R.id.footer_terms_privacy).text).also { footerString ->
            val privacyPolicyClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    findNavController().navigate(R.id.action_login_to_privacy_policy)
                }
            }
            val privacyPolicyFormColor = ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.privacy_policy_year_color))
            // The span runs from character 23 to the end of the footer text. The text must
            // therefore be at least 23 characters long, or setSpan rejects the range.
            val privacyLinkStartIndex = 23
            val privacyLinkEndIndex = requireView().findViewById<TextView>(R.id.footer_terms_privacy).text.length
            footerString.setSpan(privacyPolicyFormColor, privacyLinkStartIndex, privacyLinkEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            footerString.setSpan(privacyPolicyClickableSpan, privacyLinkStartIndex, privacyLinkEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            requireView().findViewById<TextView>(R.id.footer_terms_privacy).text = footerString
            // Without LinkMovementMethod the ClickableSpan receives no taps.
            requireView().findViewById<TextView>(R.id.footer_terms_privacy).movementMethod = LinkMovementMethod.getInstance()
        }
        viewModel = ViewModelProvider(this).get(AuthViewModel::class.java)
        viewModel.loginState().observe(viewLifecycleOwner, Observer { loggedIn ->
            setLoading(false)
            // A null or false emission only hides loading; navigation happens only on true.
            if (loggedIn == true) {
                navigateBack(viewModel.pendingResult(), parentId, isComingFromLibrary)
            }
        })
        viewModel.errorState().observe(viewLifecycleOwner, Observer { message ->
            setLoading(false)
            Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
        })
        viewModel.toastEvent().observe(viewLifecycleOwner, Observer { message ->
            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
        })
        // Back press takes the same navigateBack route as a successful login, with the same
        // pending result and arguments, instead of a plain pop.
        backPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            navigateBack(viewModel.pendingResult(), parentId, isComingFromLibrary)
        }
        requireView().findViewById<FrameLayout>(R.id.fragment_login_facebook_login).setOnClickListener {
            viewModel.logEvent("log_in_attempted", false, Pair("extra", "Facebook"))
            // The visible frame logs the attempt, then clicks the SDK LoginButton, which starts
            // the Facebook flow whose answer comes back through onActivityResult.
            requireView().findViewById<LoginButton>(R.id.fragment_login_facebook_login_button).performClick()
        }
        requireView().findViewById<TextView>(R.id.fragment_login_create_account).setOnClickListener {
            findNavController().navigate(R.id.action_login_to_signup)
        }
        requireView().findViewById<FrameLayout>(R.id.fragment_login_enter).setOnClickListener {
            viewModel.logEvent("log_in_attempted", false, Pair("extra", "Email"))
            val emailNode = requireView().findViewById<EditText>(R.id.fragment_login_email_entry).text.toString()
            val passwordNode = requireView().findViewById<EditText>(R.id.fragment_login_password_entry).text.toString()
            // The fragment view is captured so its window token can be used to dismiss the
            // keyboard.
            val keyboardView = this@LoginFragment.view
            // The third argument is true only when the screen was not opened from the library.
            viewModel.login(emailNode, passwordNode, !isComingFromLibrary)
            // Hide the soft keyboard once the login request is sent
            keyboardView?.let { view ->
                val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult?) {
                // Loading stays on until the server's answer (a loginState or errorState emission),
                // onStart or onStop clears it.
                setLoading(true)
                // If the result or its access token is null, nothing is sent, so loading stays on
                // until onStop or onStart clears it.
                result?.accessToken?.let { viewModel.loginWithFacebook(it.token, it.userId) }
            }

            override fun onCancel() {
                setLoading(false)
            }

            override fun onError(error: FacebookException?) {
                setLoading(false)
                error?.let {
                    Toast.makeText(requireContext(), it.message, Toast.LENGTH_LONG).show()
                }
            }
        })
        // The SDK button requests these two permissions whenever the click above triggers it.
        requireView().findViewById<LoginButton>(R.id.fragment_login_facebook_login_button)
            .setPermissions(listOf("email", "public_profile"))
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
