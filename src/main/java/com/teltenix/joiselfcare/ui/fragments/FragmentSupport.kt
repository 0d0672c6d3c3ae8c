/*
 * Shows a support page, either FAQ or chat, in a WebView inside a swipe-to-refresh layout, picked
 * by a page number that route puts in the argument bundle. onCreateView reads the arguments and
 * loads the saved login data from shared preferences. It then sets up refresh and the WebView, and
 * calls changePage, which records the page and builds its URL from Constants.baseUrl and the
 * persisted language, "en" by default. When no network is available, the hosting activity shows
 * DialogNoInternet instead of loading. The WebView client shows the activity's loader when a page
 * starts and hides it when the page finishes, ending the refresh spinner.
 */
package com.teltenix.joiselfcare.ui.fragments

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.teltenix.joiselfcare.R
import com.teltenix.joiselfcare.framework.utils.Constants
import com.teltenix.joiselfcare.framework.utils.LocaleHelper
import com.teltenix.joiselfcare.framework.utils.NetworkUtils
import com.teltenix.joiselfcare.framework.utils.SharedPrefUtils
import com.teltenix.joiselfcare.model.entities.response.login.ResponseJSON
import com.teltenix.joiselfcare.ui.activities.AppBaseActivity
import com.google.gson.Gson

class FragmentSupport : BaseFragment() {

    /**
     * Page identifier read from the arguments; it stays 0 when the fragment was created without
     * arguments.
     */
    private var mPage: Int = 0
    private val mGson: Gson by lazy { Gson() }
    private var mMainResponseJson: com.teltenix.joiselfcare.model.entities.response.main.ResponseJSON? = null
    private lateinit var mView: View
    private var mLoginResponseJson: ResponseJSON? = null

    companion object {
        private const val PAGE = "page"
        /**
         * Bundle key under which route stores the main response; onCreateView reads it back with
         * the same key.
         */
        private var RESPONSE_URL = "all_url"

        /**
         * Passes values through the arguments bundle rather than a constructor, so they are still
         * there when the system recreates the fragment.
         */
        fun route(page: Int, aResponseJson: com.teltenix.joiselfcare.model.entities.response.main.ResponseJSON?): FragmentSupport {
            val supportFragment = FragmentSupport()
            val bundle = Bundle()
            bundle.putSerializable(RESPONSE_URL, aResponseJson)
            bundle.putInt(PAGE, page)
            supportFragment.arguments = bundle
            return supportFragment
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Both reads fall back when arguments is null, so a fragment built without route gets page
        // 0 and a null response.
        mPage = if (arguments != null) requireArguments().getInt(PAGE) else 0
        mMainResponseJson = if (arguments != null) requireArguments().getSerializable(RESPONSE_URL) as com.teltenix.joiselfcare.model.entities.response.main.ResponseJSON? else null
        mView = inflater.inflate(R.layout.fragment_support, container, false)
        // Order matters: setSwipeToRefresh reads mPage set above, and the WebView client must be
        // set before changePage starts the first load so its loader hooks apply.
        getUserIdFromSharedPref()
        setSwipeToRefresh()
        setWebViewProperties()
        changePage(mPage)
        return mView
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setWebViewProperties() {
        mView.findViewById<WebView>(R.id.aContent_webView_three).settings.javaScriptEnabled = true
        // Pull-to-refresh is enabled only while the WebView is scrolled to the top (scrollY == 0),
        // so pulling down inside a scrolled page scrolls it instead.
        mView.findViewById<WebView>(R.id.aContent_webView_three).viewTreeObserver.addOnScrollChangedListener(object : ViewTreeObserver.OnScrollChangedListener {
            override fun onScrollChanged() {
                mView.findViewById<SwipeRefreshLayout>(R.id.fContent_swipeToRefresh_three).isEnabled = mView.findViewById<WebView>(R.id.aContent_webView_three).scrollY == 0
            }
        })
        mView.findViewById<WebView>(R.id.aContent_webView_three).webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // The cast needs the host to be an AppBaseActivity; the let skips it once the
                // fragment is detached.
                activity?.let { (activity as AppBaseActivity).showLoader() }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Stops the spinner a pull started, whether or not the load succeeded.
                mView.findViewById<SwipeRefreshLayout>(R.id.fContent_swipeToRefresh_three).isRefreshing = false
                activity?.let { (activity as AppBaseActivity).hideLoader() }
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // Cancelling aborts the load instead of continuing past the certificate error.
                handler?.cancel() // Refuse pages with invalid SSL certificates
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // A failed image or script leaves the rest of the page loading.
                if (request?.isForMainFrame == true) view?.stopLoading()
                super.onReceivedError(view, request, error)
            }

            // This overload reports the error with only a code and URL; the handler stops the load
            // and swaps in a blank page in place of the failed one.
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                view?.stopLoading()
                view?.loadUrl("about:blank")
            }
        }
    }

    private fun setSwipeToRefresh() {
        when (mPage) {
            Constants.PageIdentifier.CHAT -> {
                // The chat page turns pull-to-refresh off at creation; the FAQ page leaves it to
                // the layout and the scroll listener.
                mView.findViewById<SwipeRefreshLayout>(R.id.fContent_swipeToRefresh_three).isEnabled = false
                mView.findViewById<SwipeRefreshLayout>(R.id.fContent_swipeToRefresh_three).isRefreshing = false
            }
        }
    }


    private fun getUserIdFromSharedPref() {
        // An empty string is the default when no login is stored, and Gson returns null for empty
        // input, so mLoginResponseJson stays null.
        val loginJson = SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.LOGIN_CREDENTIALS, "")
        mLoginResponseJson = mGson.fromJson(loginJson, ResponseJSON::class.java)
    }

    private fun changePage(aPage: Int) {
        when (aPage) {
            Constants.PageIdentifier.FAQ -> {
                // The page is recorded before the network check, so it is stored even when
                // offline.
                SharedPrefUtils.setPrefInt(Constants.SharedPrefKeys.CURRENT_SUPPORT_PAGE, Constants.PageIdentifier.FAQ)
                if (activity?.let { it1 -> NetworkUtils.isNetworkAvailable(it1) }!!) {
                    try {
                        // The language becomes a path segment: with "en" the URL is baseUrl +
                        // "en/index.php?option=com_acnfaq...".
                        loadWebViewUrl(Constants.baseUrl + activity?.let { LocaleHelper.getPersistedData(it, "en") } + "/index.php?option=com_acnfaq&view=acnfaq&tmpl=component")
                    } catch (e: Exception) {
                    }
                } else {
                    activity?.let { (activity as AppBaseActivity).showCustomDialog(DialogNoInternet::class.java, null) }
                }
            }
            Constants.PageIdentifier.CHAT -> {
                SharedPrefUtils.setPrefInt(Constants.SharedPrefKeys.CURRENT_SUPPORT_PAGE, Constants.PageIdentifier.CHAT)
                if (activity?.let { it1 -> NetworkUtils.isNetworkAvailable(it1) }!!) {
                    try {
                        // Chat passes the language as a query value instead, for example baseUrl +
                        // "App-chat.php?lang=en".
                        loadWebViewUrl(Constants.baseUrl + "App-chat.php?lang=" + activity?.let { LocaleHelper.getPersistedData(it, "en") })
                    } catch (e: Exception) {
                    }
                } else {
                    activity?.let { (activity as AppBaseActivity).showCustomDialog(DialogNoInternet::class.java, null) }
                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun loadWebViewUrl(url: String) {
        // Checks the network again just before loading; when offline, the no-internet dialog is
        // shown and nothing loads.
        if (activity?.let { NetworkUtils.isNetworkAvailable(it) }!!) {
            // The loader shows only for a page that loads; onPageFinished hides it.
            showLoader()
            mView.findViewById<WebView>(R.id.aContent_webView_three).loadUrl(url)
        } else {
            activity?.let { (activity as AppBaseActivity).showCustomDialog(DialogNoInternet::class.java, null) }
        }
    }


}
