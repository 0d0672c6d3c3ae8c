/*
 * Shows one of two account pages inside a WebView and saves files those pages offer into the
 * public Downloads folder. onCreateView reads the page number and the serialized URL data from the
 * arguments. It then parses the stored login JSON, fills the name and email header, and configures
 * the WebView and swipe-to-refresh. Last, it loads a login URL that carries the user id and an
 * encoded return URL for the chosen page. A download link first passes a storage permission check;
 * downloadurl keeps the URL so the permission callback can start the same DownloadFile task after
 * a grant, and that task streams the file off the main thread, then reports the result with a
 * toast.
 */
package com.teltenix.joiselfcare.ui.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.DownloadListener
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.teltenix.joiselfcare.R
import com.teltenix.joiselfcare.framework.utils.Constants
import com.teltenix.joiselfcare.framework.utils.LocaleHelper
import com.teltenix.joiselfcare.framework.utils.NetworkUtils
import com.teltenix.joiselfcare.framework.utils.SharedPrefUtils
import com.teltenix.joiselfcare.model.entities.response.login.ResponseJSON
import com.teltenix.joiselfcare.ui.activities.AppBaseActivity
import com.google.gson.Gson

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.net.URLConnection
import java.net.URLEncoder

import javax.net.ssl.HttpsURLConnection

class FragmentAccInfo : BaseFragment() {

    private lateinit var mView: View
    /**
     * Defaults to 0 when the arguments lack a page; changePage loads something only for values
     * equal to PERSONAL_INFO or INVOICE.
     */
    private var mPage = 0
    private val mGson: Gson by lazy { Gson() }
    /**
     * Set by getUserIdFromSharedPref; setHeaderValues and changePage read it, so reading it before
     * that call throws because it is lateinit.
     */
    private lateinit var mLoginResponseJson: ResponseJSON
    /**
     * Supplies the page path appended to each return URL; if it or its selfcare part is null,
     * StringBuilder appends the text "null" as the path.
     */
    private var mMainResponseJson: com.teltenix.joiselfcare.model.entities.response.main.ResponseJSON? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mPage = arguments?.getInt(PAGE) ?: 0
        mMainResponseJson = (arguments?.getSerializable(RESPONSE_URL) as com.teltenix.joiselfcare.model.entities.response.main.ResponseJSON?)
        mView = inflater.inflate(R.layout.fragment_acc_info, container, false)

        // Must run before setHeaderValues and changePage, which both read mLoginResponseJson.
        getUserIdFromSharedPref()
        setHeaderValues()
        setWebViewProperties()
        setDownloadListener()
        setSwipeToRefresh()
        changePage(mPage)

        return mView
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setWebViewProperties() {
        mView.findViewById<WebView>(R.id.aContent_webView_two).settings.javaScriptEnabled = true

        // Pull-to-refresh is enabled only while the page is scrolled to the very top, so a
        // downward drag lower in the page scrolls the content instead of reloading.
        mView.findViewById<WebView>(R.id.aContent_webView_two).viewTreeObserver.addOnScrollChangedListener(object : ViewTreeObserver.OnScrollChangedListener {
            override fun onScrollChanged() {
                mView.findViewById<SwipeRefreshLayout>(R.id.fContent_swipeToRefresh_two).isEnabled = mView.findViewById<WebView>(R.id.aContent_webView_two).scrollY == 0
            }
        })

        mView.findViewById<WebView>(R.id.aContent_webView_two).webChromeClient = WebChromeClient()
        mView.findViewById<WebView>(R.id.aContent_webView_two).webViewClient = object : WebViewClient() {

            // The activity check is there because WebView callbacks can arrive after the fragment
            // has been detached.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                if (activity != null)
                    (activity as AppBaseActivity).showLoader()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Stops the spinner started by a swipe refresh once the reload completes.
                mView.findViewById<SwipeRefreshLayout>(R.id.fContent_swipeToRefresh_two).isRefreshing = false

                if (activity != null)
                    (activity as AppBaseActivity).hideLoader()
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // Every certificate error cancels the request, so such a page never loads.
                handler?.cancel()
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // Only a main-frame failure stops loading; failed images or scripts leave the rest
                // of the page running.
                if (request?.isForMainFrame == true) view?.stopLoading()
                super.onReceivedError(view, request, error)
            }

            // This older callback form also replaces the page with about:blank after stopping it.
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                view?.stopLoading()
                view?.loadUrl("about:blank")
            }
        }
    }

    /**
     * Holds the most recent download URL so onRequestPermissionsResult can retry it after a grant;
     * each new download overwrites it.
     */
    var downloadurl: String? = null

    private fun setDownloadListener() {
        mView.findViewById<WebView>(R.id.aContent_webView_two).setDownloadListener(DownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->

            downloadurl = url
            // context!! throws if the fragment is no longer attached when the download starts.
            if (ActivityCompat.checkSelfPermission(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSION_STORAGE)
            } else {
                Log.e("Storage", "PERMISSION GRANTED")
                // The file name is guessed from the URL alone because the disposition and MIME
                // type are passed as null, e.g. a URL ending in /bill.pdf gives bill.pdf.
                DownloadFile(url).execute(url, URLUtil.guessFileName(url, null, null))
            }


        })
    }

    /**
     * Request code that links the permission prompt to the result handled below.
     */
    private val PERMISSION_STORAGE = 141
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            PERMISSION_STORAGE -> {

                // Only the first entry is checked since exactly one permission is requested; on
                // denial nothing happens and the download is dropped.
                if (grantResults.isNotEmpty() && permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DownloadFile(downloadurl).execute(downloadurl, URLUtil.guessFileName(downloadurl, null, null))
                }

            }
        }
    }

    private fun setSwipeToRefresh() {
        mView.findViewById<SwipeRefreshLayout>(R.id.fContent_swipeToRefresh_two).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Clearing the cache, disk files included, before reload makes the refresh fetch
                // the page again rather than show cached content.
                mView.findViewById<WebView>(R.id.aContent_webView_two).clearCache(true)
                mView.findViewById<WebView>(R.id.aContent_webView_two).reload()
            }
        })
    }

    private fun setHeaderValues() {
        mView.findViewById<AppCompatTextView>(R.id.fContent_name_tv_two).text = mLoginResponseJson.username
        mView.findViewById<AppCompatTextView>(R.id.fContent_email_tv_two).text = mLoginResponseJson.email
    }

    private fun getUserIdFromSharedPref() {
        mLoginResponseJson = mGson.fromJson<ResponseJSON>(SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.LOGIN_CREDENTIALS, ""), ResponseJSON::class.java)
    }

    /**
     * Each branch saves the page to preferences before the network check, so the stored page
     * changes even when offline. The URL is baseUrl plus the persisted locale ("en" by default),
     * the login query with the user id, and returnURL set to baseUrl/locale/path. URL-encoding
     * turns characters such as "/" into "%2F" so the inner URL stays one query value. Any
     * exception is swallowed and no page loads.
     */
    private fun changePage(aPage: Int) {
        when (aPage) {
            Constants.PageIdentifier.PERSONAL_INFO -> {
                SharedPrefUtils.setPrefInt(Constants.SharedPrefKeys.CURRENT_ACC_INFO_PAGE, Constants.PageIdentifier.PERSONAL_INFO)

                if (NetworkUtils.isNetworkAvailable(activity!!)) {
                    try {
                        val aUrl = StringBuilder().append(Constants.baseUrl).append(LocaleHelper.getPersistedData(activity!!, "en"))
                            .append("/index.php?option=com_selfcare&task=login&userid=")
                        aUrl.append(mLoginResponseJson.id)
                        aUrl.append("&returnURL=")
                            .append(URLEncoder.encode(StringBuilder().append(Constants.baseUrl)
                                .append(LocaleHelper.getPersistedData(activity!!, "en"))
                                .append("/")
                                .append(mMainResponseJson?.selfcare?.personalinfo).toString(), "utf-8"))
                        loadWebViewUrl(aUrl.toString())
                    } catch (e: Exception) {
                    }
                } else {
                    (activity as AppBaseActivity).showCustomDialog(DialogNoInternet::class.java, null)
                }
            }

            Constants.PageIdentifier.INVOICE -> {
                SharedPrefUtils.setPrefInt(Constants.SharedPrefKeys.CURRENT_ACC_INFO_PAGE, Constants.PageIdentifier.INVOICE)
                if (NetworkUtils.isNetworkAvailable(activity!!)) {
                    try {
                        val aUrl = StringBuilder().append(Constants.baseUrl).append(LocaleHelper.getPersistedData(activity!!, "en"))
                            .append("/index.php?option=com_selfcare&task=login&userid=")
                        aUrl.append(mLoginResponseJson.id)
                        aUrl.append("&returnURL=")
                            .append(URLEncoder.encode(StringBuilder().append(Constants.baseUrl)
                                .append(LocaleHelper.getPersistedData(activity!!, "en"))
                                .append("/")
                                .append(mMainResponseJson?.selfcare?.invoice).toString(), "utf-8"))
                        loadWebViewUrl(aUrl.toString())
                    } catch (e: Exception) {
                    }
                } else {
                    (activity as AppBaseActivity).showCustomDialog(DialogNoInternet::class.java, null)
                }
            }

        }
    }

    private fun loadWebViewUrl(url: String?) {
        // The network is checked again here because this helper can be called on its own.
        if (NetworkUtils.isNetworkAvailable(activity!!)) {
            showLoader()
            mView.findViewById<WebView>(R.id.aContent_webView_two).loadUrl(url)
        } else {
            (activity as AppBaseActivity).showCustomDialog(DialogNoInternet::class.java, null)
        }
    }

    /**
     * Inner so it can reach activity and mView; the argument strings carry the URL and file name,
     * while aUrl only names the file in toasts.
     */
    @SuppressLint("StaticFieldLeak")
    inner class DownloadFile(private val aUrl: String?) : AsyncTask<String, Void, Unit>() {
        /**
         * Number of bytes returned by the latest read; -1 marks end of stream.
         */
        private var count = 0
        private var mUrl: URL? = null

        private var isSuccess = false

        private var mFileName: String? = null

        /**
         * Runs on the main thread before the background work; activity!! throws if the fragment
         * was detached.
         */
        override fun onPreExecute() {
            if (activity != null)
                (activity as AppBaseActivity).showLoader()
            Toast.makeText(activity!!, "Downloading..." + URLUtil.guessFileName(aUrl, null, null), Toast.LENGTH_LONG).show()
        }

        override fun doInBackground(vararg strings: String?) {
            try {
                mUrl = URL(strings[0])
                val lConnection: URLConnection = mUrl!!.openConnection()
                (lConnection as HttpsURLConnection).connect()
                val aIS = BufferedInputStream(mUrl!!.openStream(), 8192)
                mFileName = strings[1]

                val aFile = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), mFileName)
                // If the file already exists this returns false, and the FileOutputStream below
                // then overwrites its content.
                aFile.createNewFile()
                val output = FileOutputStream(aFile)

                val data = ByteArray(1024)

                // Each pass writes only the bytes actually read, e.g. a final read of 300 bytes
                // writes 300 of the 1024-byte buffer.
                count = aIS.read(data)
                while (count != -1) {
                    output.write(data, 0, count)
                    count = aIS.read(data)
                }
                output.flush()
                output.close()
                isSuccess = true
            } catch (e: Exception) {
                // Any failure while connecting, reading or writing ends here and selects the
                // failure toast.
                isSuccess = false
            }
        }

        /**
         * Runs on the main thread; the toasts use mView's application context because activity may
         * be null by now.
         */
        override fun onPostExecute(result: Unit?) {
            if (activity != null)
                (activity as AppBaseActivity).hideLoader()
            if (isSuccess) {
                Toast.makeText(mView.context.applicationContext, "${URLUtil.guessFileName(aUrl, null, null)} successfully downloaded in Downloads", Toast.LENGTH_LONG).show()
                // logs for invoice download

                logDownloadEventToFirebase(mFileName)

            } else {
                Toast.makeText(mView.context.applicationContext, "failure downloading ${URLUtil.guessFileName(aUrl, null, null)} ", Toast.LENGTH_LONG).show()
            }
        }
    }


    /**
     * Sends a fixed set of category, action and label values together with the saved file name, as
     * one analytics event.
     */
    private fun logDownloadEventToFirebase(aFileName: String?) {
        val aBundle = Bundle()
        aBundle.putString("Category", "Click.Invoice")
        aBundle.putString("Action", "Download")
        aBundle.putString("PdfName", aFileName)
        aBundle.putString("Label", "Invoice")
        // The download may end after the user has left this page, when activity is null.
        (mView.context as AppBaseActivity).mFirebaseAnalytics?.logEvent("Download_Invoice", aBundle)
    }

    companion object {
        private const val PAGE = "page"
        /**
         * Bundle key under which route stores the serializable URL data read in onCreateView.
         */
        private var RESPONSE_URL = "all_url"

        /**
         * Creates the fragment with its page and URL data in the arguments, so both are there
         * again when the system recreates it; aResponseJson may be null.
         */
        fun route(aPage: Int, aResponseJson: com.teltenix.joiselfcare.model.entities.response.main.ResponseJSON?): FragmentAccInfo {
            val aFragment = FragmentAccInfo()

            val aArguments = Bundle()
            aArguments.putSerializable(RESPONSE_URL, aResponseJson)
            aArguments.putInt(PAGE, aPage)
            aFragment.arguments = aArguments
            return aFragment
        }
    }

    var isFileDownloadInProcess: Boolean = true
}
