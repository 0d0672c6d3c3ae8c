/*
 * Shows one self-care portal section, picked by a page id from the fragment arguments, in a
 * WebView for the logged-in user and the chosen subscription number. onCreateView reads the page
 * id and a serialized ResponseJSON from the arguments, fills the header (name, status, number
 * spinner) from that response and the login JSON in shared preferences, then builds a portal login
 * URL whose returnURL points at the section. The selected subscription index is stored in shared
 * preferences under SELECTED_NUMBER and is used by the header, the spinner and URL building;
 * picking another number rewrites it and reloads the page. A WebViewClient shows and hides the
 * activity loader around loads and passes two portal return URLs back to MainActivity.
 */
package com.teltenix.joiselfcare.ui.fragments

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.teltenix.joiselfcare.R
import com.teltenix.joiselfcare.framework.utils.Constants
import com.teltenix.joiselfcare.framework.utils.LocaleHelper
import com.teltenix.joiselfcare.framework.utils.NetworkUtils
import com.teltenix.joiselfcare.framework.utils.SharedPrefUtils
import com.teltenix.joiselfcare.model.entities.response.login.ResponseJSON as LoginResponseJson
import com.teltenix.joiselfcare.model.entities.response.main.ResponseJSON
import com.teltenix.joiselfcare.ui.activities.AppBaseActivity
import com.teltenix.joiselfcare.ui.activities.MainActivity
import com.google.gson.Gson

import java.net.URLEncoder

/**
 * Each of these properties runs findViewById on every access, so no view is cached; they are only
 * read on mView, the inflated fragment layout.
 */
private val View.fContent_contact_spinner get() = findViewById<AppCompatSpinner>(R.id.fContent_contact_spinner)
private val View.fContent_selectothernumber_tv get() = findViewById<AppCompatTextView>(R.id.fContent_selectothernumber_tv)
private val View.aContent_webView get() = findViewById<WebView>(R.id.aContent_webView)
private val View.fContent_swipeToRefresh get() = findViewById<SwipeRefreshLayout>(R.id.fContent_swipeToRefresh)
private val View.fContent_name_tv get() = findViewById<AppCompatTextView>(R.id.fContent_name_tv)
private val View.fContent_email_tv get() = findViewById<AppCompatTextView>(R.id.fContent_email_tv)
private val View.fContent_divider get() = findViewById<View>(R.id.fContent_divider)

/**
 * Registers itself as the spinner listener in setSpinnerItems, so spinner changes reach
 * onItemSelected.
 */
class FragmentLineInfo : BaseFragment(), AdapterView.OnItemSelectedListener {

    // Set in onCreateView before any helper runs; every helper reaches its views through it.
    private lateinit var mView: View
    // Page id from the arguments, 0 when no arguments exist; changePage loads nothing for a value
    // matching none of its branches.
    private var mPage: Int = 0
    private var mMainResponseJson: ResponseJSON? = null
    // Filled by getUserIdFromSharedPref, which onCreateView calls before setHeaderValues and
    // changePage, the methods that read username and id.
    private lateinit var mLoginResponseJson: LoginResponseJson
    private val mGson by lazy { Gson() }
    // Holds the stored selection index as it was when the latest onItemSelected call began, before
    // the new position is written.
    private var mCurrentNumber = 0
    // The spinner reports a selection once after its adapter and selection are set; this flag lets
    // that first callback pass without reloading, since onCreateView already called changePage.
    private var mIsPageLoadingNotFirstTime = false

    companion object {
        private const val PAGE: String = "page"
        /**
         * Despite its name, this key stores the whole serialized ResponseJSON in the arguments
         * bundle.
         */
        private var RESPONSE_URL: String = "all_url"

        /**
         * Builds the fragment with its arguments; onCreateView reads them back with the same two
         * keys, so ResponseJSON must be Serializable for putSerializable to accept it.
         */
        fun route(page: Int, aResponseJson: ResponseJSON?): FragmentLineInfo {
            val fLineInfo = FragmentLineInfo()
            val bundle = Bundle()
            bundle.putSerializable(RESPONSE_URL, aResponseJson)
            bundle.putInt(PAGE, page)
            fLineInfo.arguments = bundle
            return fLineInfo
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.e(FragmentLineInfo::class.java.simpleName, "onCreateViewCalled")
        // A missing arguments bundle yields page 0 through the elvis fallback.
        mPage = arguments?.getInt(PAGE) ?: 0
        mMainResponseJson = arguments?.getSerializable(RESPONSE_URL) as ResponseJSON?
        mView = inflater.inflate(R.layout.fragment_line_info, container, false)
        // getUserIdFromSharedPref must precede setHeaderValues and changePage;
        // hideSpinnerActivateSim runs after setHeaderVisibility, so its choice for the spinner and
        // select-other-number text is the one that stands.
        setHeaderVisibility()
        setSpinnerItems()
        getUserIdFromSharedPref()
        hideSpinnerActivateSim()
        setHeaderValues()
        changePage(mPage)
        setWebViewProperties()
        setSwipeToRefresh()
        clickEvents()
        return mView
    }

    // Only ACTIVATE_SIM hides the number spinner and its caption; every other page sets both
    // visible.
    private fun hideSpinnerActivateSim() {
        when (mPage) {
            Constants.PageIdentifier.ACTIVATE_SIM -> {
                mView.fContent_contact_spinner.visibility = View.GONE
                mView.fContent_selectothernumber_tv.visibility = View.GONE
            }
            else -> {
                mView.fContent_contact_spinner.visibility = View.VISIBLE
                mView.fContent_selectothernumber_tv.visibility = View.VISIBLE
            }
        }
    }

    private fun setWebViewProperties() {
        mView.aContent_webView.settings.javaScriptEnabled = true
        // Swipe-to-refresh is enabled only while the WebView sits at scrollY 0, so pulling down
        // inside a scrolled page scrolls it instead of refreshing.
        mView.aContent_webView.viewTreeObserver.addOnScrollChangedListener(object :
            ViewTreeObserver.OnScrollChangedListener {
            override fun onScrollChanged() {
                mView.fContent_swipeToRefresh.isEnabled = mView.aContent_webView.scrollY == 0
            }
        })

        mView.aContent_webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // The activity is null once the fragment is detached, so the loader call is
                // skipped then.
                if (activity != null) (activity as AppBaseActivity).showLoader()
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // Any certificate error cancels the request, so the page does not load rather than
                // proceeding past the error.
                handler?.cancel()
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // Only main-frame failures stop loading; a failed image or script leaves the rest
                // of the page running.
                if (request?.isForMainFrame == true) view?.stopLoading()
                // The framework's default for this overload forwards main-frame errors to the
                // older onReceivedError below, which blanks the page.
                super.onReceivedError(view, request, error)
            }

            // The portal signals finished flows through these return URLs
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                val url = request?.url?.toString()
                // Matching is by suffix, so a URL such as a portal path ending in
                // "&go_to_usage=1&tmpl=component" recreates MainActivity, and returning true keeps
                // the WebView from loading it.
                if (url?.endsWith("go_to_usage=1&tmpl=component")!!) {
                    if (activity != null) {
                        (activity as MainActivity).recreate()
                    }
                    return true
                } else if (request?.url.toString()
                        .endsWith("activation_sim_success=1&tmpl=component")
                ) {
                    if (activity != null) {
                        // MainActivity.notifyActivity gets a bundle with activate_sim_clicked set
                        // to true and a null second argument.
                        val bundle = Bundle()
                        bundle.putBoolean("activate_sim_clicked", true)
                        (activity as MainActivity).notifyActivity(bundle, null)
                    }
                    return true
                } else {
                    // Any other URL follows the default WebViewClient handling, so the WebView
                    // loads it itself.
                    return super.shouldOverrideUrlLoading(view, request)
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Ends the pull-to-refresh spinner started by setSwipeToRefresh, then hides the
                // activity loader shown in onPageStarted.
                mView.fContent_swipeToRefresh.isRefreshing = false
                if (activity != null) (activity as AppBaseActivity).hideLoader()
            }


            // Older callback form; besides older platforms it also receives main-frame errors
            // forwarded from the newer overload above.
            @Suppress("DEPRECATION")
            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                view?.stopLoading()
                // Loading about:blank replaces the WebView's built-in error page with an empty
                // one.
                view?.loadUrl("about:blank")
            }
        }
    }

    // The status shown is that of the stored subscription index; with SELECTED_NUMBER 1 it is
    // subscription[1].status, and with no subscriptions the status text is left unchanged.
    private fun setHeaderValues() {
        mView.fContent_name_tv.text = mLoginResponseJson.username
        if (mMainResponseJson?.subscription?.isNotEmpty() == true)
            mView.fContent_email_tv.text =
                mMainResponseJson!!.subscription!![SharedPrefUtils.getPrefInt(
                    Constants.SharedPrefKeys.SELECTED_NUMBER, 0
                )!!].status
    }

    // Spinner positions match subscription list indices, as built in setSpinnerItems, so a
    // position can be stored and used directly as a list index.
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        mCurrentNumber = SharedPrefUtils.getPrefInt(Constants.SharedPrefKeys.SELECTED_NUMBER, 0)!!
        if (mIsPageLoadingNotFirstTime) {
            // The position is stored before it is read back, so the status and changePage both use
            // the new number; choosing position 2 shows subscription[2].status and reloads with
            // subscription[2]'s section path.
            SharedPrefUtils.setPrefInt(Constants.SharedPrefKeys.SELECTED_NUMBER, position)
            mView.fContent_email_tv.text =
                mMainResponseJson!!.subscription!![SharedPrefUtils.getPrefInt(Constants.SharedPrefKeys.SELECTED_NUMBER, 0)!!].status
            changePage(mPage)
        }
        // Set after the check, so only the first callback is skipped.
        mIsPageLoadingNotFirstTime = true


    }

    // No action is needed when the selection is cleared.
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    // The spinner gets an adapter only when the response exists and lists at least one
    // subscription; otherwise it stays empty.
    private fun setSpinnerItems() {
        if (mMainResponseJson != null && mMainResponseJson?.subscription?.isNotEmpty()!!) {
            val listOfNumbers = ArrayList<String?>()
            mMainResponseJson!!.subscription!!.let {
                // One entry per subscription in list order; numbers may be null, hence
                // ArrayAdapter<String?>.
                for (i in 0 until it.size) {
                    listOfNumbers.add(it[i].number)
                }
            }

            val adapter: ArrayAdapter<String?> = ArrayAdapter(
                activity!!, R.layout.number_spinner_item,
                listOfNumbers
            )
            // The same item layout serves both the closed spinner and its dropdown rows.
            adapter.setDropDownViewResource(R.layout.number_spinner_item)
            mView.fContent_contact_spinner.adapter = adapter
            // The listener is attached before setSelection, so restoring the stored index still
            // produces the first onItemSelected callback that mIsPageLoadingNotFirstTime skips.
            mView.fContent_contact_spinner.onItemSelectedListener = this
            mView.fContent_contact_spinner.setSelection(
                SharedPrefUtils.getPrefInt(
                    Constants.SharedPrefKeys.SELECTED_NUMBER, 0
                )!!
            )
        }
    }

    // PERSONAL_INFO and INVOICE hide only the spinner and status, FAQ and CHAT hide the whole
    // header, and any other page keeps all of it.
    private fun setHeaderVisibility() {
        when (mPage) {
            Constants.PageIdentifier.PERSONAL_INFO -> hideHeaderPartial()
            Constants.PageIdentifier.INVOICE -> hideHeaderPartial()
            Constants.PageIdentifier.FAQ -> hideHeaderVisibility()
            Constants.PageIdentifier.CHAT -> hideHeaderVisibility()
        }
    }

    private fun hideHeaderPartial() {
        mView.fContent_contact_spinner.visibility = View.GONE
        mView.fContent_email_tv.visibility = View.GONE
    }

    private fun hideHeaderVisibility() {
        mView.fContent_name_tv.visibility = View.GONE
        mView.fContent_contact_spinner.visibility = View.GONE
        mView.fContent_email_tv.visibility = View.GONE
        mView.fContent_selectothernumber_tv.visibility = View.GONE
        mView.fContent_divider.visibility = View.GONE
    }

    // No click handlers are registered.
    private fun clickEvents() {
    }

    // Parses the login JSON stored under LOGIN_CREDENTIALS; its username and id feed the header
    // and the portal login URL.
    private fun getUserIdFromSharedPref() {
        mLoginResponseJson = mGson.fromJson(
            SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.LOGIN_CREDENTIALS, ""),
            LoginResponseJson::class.java
        )
    }

    // The chat page gets no refresh listener and has the gesture disabled; every other page
    // reloads its current URL on a pull.
    private fun setSwipeToRefresh() {
        if (mPage != Constants.PageIdentifier.CHAT) {
            mView.fContent_swipeToRefresh.setOnRefreshListener {
                // Passing true also removes disk-cached files, so the reload fetches the page
                // again instead of showing cached content.
                mView.aContent_webView.clearCache(true)
                mView.aContent_webView.reload()
            }
        } else {
            mView.fContent_swipeToRefresh.isEnabled = false
            mView.fContent_swipeToRefresh.isRefreshing = false
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun loadWebViewUrl(url: String) {
        // Loads only with a network connection; otherwise the no-internet dialog opens and the
        // WebView keeps its previous content.
        if (NetworkUtils.isNetworkAvailable(activity!!)) {
            showLoader()
            mView.aContent_webView.loadUrl(url)
        } else (activity as AppBaseActivity).showCustomDialog(
            DialogNoInternet::class.java,
            null
        )
    }

    // Each page logs in through the portal and returns to the page's section URL
    private fun changePage(aPage: Int) {
        // Example with language "fr" and user id 42: the load goes to baseUrl +
        // "fr/index.php?option=com_selfcare&task=login&userid=42&returnURL=" + the UTF-8
        // URL-encoded text of baseUrl + "fr/" + section path, so "/" and ":" in the return URL
        // become %2F and %3A; the language falls back to "en".
        when (aPage) {
            Constants.PageIdentifier.USAGE -> {
                // Records the page under CURRENT_LINE_INFO_PAGE before loading; ACTIVATE_SIM and
                // NO_PAGE do not record it.
                SharedPrefUtils.setPrefInt(Constants.SharedPrefKeys.CURRENT_LINE_INFO_PAGE, Constants.PageIdentifier.USAGE)
                if (NetworkUtils.isNetworkAvailable(activity!!))
                    try {
                        // With subscriptions, the section path comes from the selected
                        // subscription; with an empty list it comes from the account-level
                        // selfcare object. When mMainResponseJson is null, the !! here throws
                        // NullPointerException, which the catch below takes, so no URL is loaded.
                        if (mMainResponseJson?.subscription?.isNotEmpty()!!)
                            loadWebViewUrl(
                                "${Constants.baseUrl}${LocaleHelper.getPersistedData(
                                    activity!!,
                                    "en"
                                )}/index.php?option=com_selfcare&task=login&userid=${mLoginResponseJson.id}&returnURL=${URLEncoder.encode(
                                    Constants.baseUrl + LocaleHelper.getPersistedData(
                                        activity!!,
                                        "en"
                                    ) + "/" +
                                            mMainResponseJson!!.subscription!![SharedPrefUtils.getPrefInt(
                                                Constants.SharedPrefKeys.SELECTED_NUMBER, 0
                                            )!!]
                                        .usage, "utf-8"
                                )}"
                            )
                        else
                            loadWebViewUrl(
                                "${Constants.baseUrl}${LocaleHelper.getPersistedData(
                                    activity!!,
                                    "en"
                                )}/index.php?option=com_selfcare&task=login&userid=${mLoginResponseJson.id}&returnURL=${URLEncoder.encode(
                                    Constants.baseUrl + LocaleHelper.getPersistedData(
                                        activity!!,
                                        "en"
                                    ) + "/" +
                                            mMainResponseJson?.selfcare?.usage, "utf-8"
                                )}"
                            )
                    } catch (e: Exception) {
                    }
                else (activity as AppBaseActivity).showCustomDialog(
                    DialogNoInternet::class.java,
                    null
                )
            }
            // Same flow as USAGE, with the history section path.
            Constants.PageIdentifier.HISTORY -> {
                SharedPrefUtils.setPrefInt(Constants.SharedPrefKeys.CURRENT_LINE_INFO_PAGE, Constants.PageIdentifier.HISTORY)
                if (NetworkUtils.isNetworkAvailable(activity!!)) {
                    try {
                        if (mMainResponseJson?.subscription?.isNotEmpty()!!)
                            loadWebViewUrl(
                                "${Constants.baseUrl}${LocaleHelper.getPersistedData(
                                    activity!!,
                                    "en"
                                )}/index.php?option=com_selfcare&task=login&userid=${mLoginResponseJson.id}&returnURL=${URLEncoder.encode(
                                    Constants.baseUrl + LocaleHelper.getPersistedData(
                                        activity!!,
                                        "en"
                                    ) + "/" +
                                            mMainResponseJson!!.subscription!![SharedPrefUtils.getPrefInt(
                                                Constants.SharedPrefKeys.SELECTED_NUMBER, 0
                                            )!!]
                                        .history, "utf-8"
                                )}"
                            )
                        else
                            loadWebViewUrl(
                                "${Constants.baseUrl}${LocaleHelper.getPersistedData(
                                    activity!!,
                                    "en"
                                )}/index.php?option=com_selfcare&task=login&userid=${mLoginResponseJson.id}&returnURL=${URLEncoder.encode(
                                    Constants.baseUrl + LocaleHelper.getPersistedData(
                                        activity!!,
                                        "en"
                                    ) + "/" +
                                            mMainResponseJson?.selfcare?.history, "utf-8"
                                )}"
                            )
                    } catch (e: Exception) {

                    }
                } else (activity as AppBaseActivity).showCustomDialog(
                    DialogNoInternet::class.java,
                    null
                )
            }
            // Same flow as USAGE, with the service section path.
            Constants.PageIdentifier.SERVICE -> {
                SharedPrefUtils.setPrefInt(Constants.SharedPrefKeys.CURRENT_LINE_INFO_PAGE, Constants.PageIdentifier.SERVICE)
                if (NetworkUtils.isNetworkAvailable(activity!!)) {
                    try {
                        if (mMainResponseJson?.subscription?.isNotEmpty()!!)
                            loadWebViewUrl(
                                "${Constants.baseUrl}${LocaleHelper.getPersistedData(
                                    activity!!,
                                    "en"
                                )}/index.php?option=com_selfcare&task=login&userid=${mLoginResponseJson.id}&returnURL=${URLEncoder.encode(
                                    Constants.baseUrl + LocaleHelper.getPersistedData(
                                        activity!!,
                                        "en"
                                    ) + "/" +
                                            mMainResponseJson!!.subscription!![SharedPrefUtils.getPrefInt(
                                                Constants.SharedPrefKeys.SELECTED_NUMBER, 0
                                            )!!]
                                        .service, "utf-8"
                                )}"
                            )
                        else
                            loadWebViewUrl(
                                "${Constants.baseUrl}${LocaleHelper.getPersistedData(
                                    activity!!,
                                    "en"
                                )}/index.php?option=com_selfcare&task=login&userid=${mLoginResponseJson.id}&returnURL=${URLEncoder.encode(
                                    Constants.baseUrl + LocaleHelper.getPersistedData(
                                        activity!!,
                                        "en"
                                    ) + "/" +
                                            mMainResponseJson?.selfcare?.service, "utf-8"
                                )}"
                            )
                    } catch (e: Exception) {

                    }
                } else (activity as AppBaseActivity).showCustomDialog(
                    DialogNoInternet::class.java,
                    null
                )
            }
            // Always returns to the account-level activation path, whichever number is selected.
            Constants.PageIdentifier.ACTIVATE_SIM -> {
                if (NetworkUtils.isNetworkAvailable(activity!!)) {
                    try {
                        loadWebViewUrl(
                            "${Constants.baseUrl}${LocaleHelper.getPersistedData(
                                activity!!,
                                "en"
                            )}/index.php?option=com_selfcare&task=login&userid=${mLoginResponseJson.id}&returnURL=${URLEncoder.encode(
                                Constants.baseUrl + LocaleHelper.getPersistedData(
                                    activity!!,
                                    "en"
                                ) + "/" +
                                        mMainResponseJson?.selfcare?.activation, "utf-8"
                            )}"
                        )
                    } catch (e: Exception) {

                    }
                } else (activity as AppBaseActivity).showCustomDialog(
                    DialogNoInternet::class.java,
                    null
                )
            }
            // Goes through loadWebViewUrl like the other pages, so even the blank page needs a
            // network connection, or the no-internet dialog appears.
            Constants.PageIdentifier.NO_PAGE -> {
                loadWebViewUrl("about:blank")
            }
        }
    }
}
