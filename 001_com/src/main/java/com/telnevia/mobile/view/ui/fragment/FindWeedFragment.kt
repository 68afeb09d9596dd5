/*
 * Displays a web page inside a WebView with JavaScript enabled, keeping every link navigation
 * inside that same view, and records a "get_weed" analytics event each time the view is created.
 */
package com.telnevia.mobile.view.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.telnevia.mobile.R
import viewmodels.FindWeedViewModel

class FindWeedFragment : Fragment() {


    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The client is set after loadUrl is called but before the page loads.
        w_web_view.loadUrl("https://cannabis-locator.example/?utm_medium=display&utm_source=music-app&utm_campaign=2022_national_prospecting_button&utm_content=homepage_1x1_button_toolbar_findweed")
        w_web_view.webViewClient = WeedWebViewClient()
        w_web_view.settings.javaScriptEnabled = true

        ViewModelProvider(this).get(FindWeedViewModel::class.java).analytics.track("get_weed", false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_find_weed, container, false)
    }

    private val w_web_view get() = requireView().findViewById<WebView>(R.id.w_web_view)

    private inner class WeedWebViewClient : WebViewClient() {
        // Loading the URL here and returning true keeps navigation inside this WebView instead of
        // handing it to another app.
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }
    }
}
