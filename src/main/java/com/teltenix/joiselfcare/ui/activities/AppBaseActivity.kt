package com.teltenix.joiselfcare.ui.activities

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.teltenix.joiselfcare.R
import com.teltenix.joiselfcare.framework.ui.activities.BaseActivity
import com.teltenix.joiselfcare.framework.utils.CommonUtils
import com.teltenix.joiselfcare.framework.utils.Constants
import com.teltenix.joiselfcare.framework.utils.SharedPrefUtils
import com.teltenix.joiselfcare.model.entities.NavItemModel
import com.teltenix.joiselfcare.mvp.presenters.BasePresenter
import com.teltenix.joiselfcare.mvp.views.BaseView
import com.teltenix.joiselfcare.ui.fragments.BaseDialogFragment
import com.teltenix.joiselfcare.ui.fragments.DialogForgetSuccess
import com.crashlytics.android.Crashlytics
import com.google.firebase.analytics.FirebaseAnalytics

import io.fabric.sdk.android.Fabric

/**
 * AppBaseActivity extend [BaseActivity]. In this class we will add common
 * methods which all the child activities can inherit.
 */

open class AppBaseActivity : BaseActivity(), BaseView, BaseDialogFragment.NoticeDialogListener {

    /*
    *Global Field Declarations
    * */
    private var mBasePresenter: BasePresenter? = null
    private var mDialog: Dialog? = null
    /**
     * Tag of the last fragment loaded, so a different next tag can detach it.
     */
    private var mPrevTag: String? = null
    var mFirebaseAnalytics: FirebaseAnalytics? = null

    /**
     * set the presenter instance in the activity.

     * @param aBasePresenter BasePresenter Presenter instance
     */
    protected fun setPresenter(aBasePresenter: BasePresenter) {
        // Must be set before onStart, or this presenter's bus is never registered.
        mBasePresenter = aBasePresenter
    }

    override fun onStart() {
        super.onStart()

        //Register the presenter's bus
        if (mBasePresenter != null) mBasePresenter!!.registerBus()

    }

    override fun showLoader() {

        // Needs mDialog from onCreate; an already showing loader is not shown again.
        if (!mDialog?.isShowing!!) {
            mDialog?.show()
        }
    }

    override fun hideLoader() {

        CommonUtils.dismissLoader(mDialog)
    }


    /**
    *Public Callback Methods(Activity Lifecycle)
    * */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Subclasses call setContentView again, replacing this layout.
        setContentView(R.layout.activity_app_base)

        mDialog = CommonUtils.showLoader(this)

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        Fabric.with(this, Crashlytics())
    }

    /**
     * this method is used to implement the fragment inside activity.
     * @param aNavItemModel NavItemModel
     * @param aView View
     */
    fun setFragment(aNavItemModel: NavItemModel, aView: View) {

        val aNavListFragmentTransaction = supportFragmentManager
                .beginTransaction()
        loadFragment(aNavItemModel, aNavListFragmentTransaction, aView)
        // Detach and replace queued by loadFragment apply in this one commit.
        aNavListFragmentTransaction.commit()
    }

    private fun loadFragment(aNavItemModel: NavItemModel, aFragmentTransaction: FragmentTransaction, aView: View) {

        // Reloading the same tag skips the detach.
        if (mPrevTag != null && !mPrevTag!!.equals(aNavItemModel.aTag, ignoreCase = false)) {

            var aFragment: Fragment? = supportFragmentManager.findFragmentByTag(mPrevTag)
            //detach the previously added fragment
            if (aFragment != null)
                aFragmentTransaction.detach(aFragment)
        }

        var fragment: Fragment? = supportFragmentManager.findFragmentByTag(aNavItemModel.aTag)

        // New instance when no fragment has this tag or it is detached; replace empties the
        // container first.
        if (fragment == null || fragment.isDetached) {

            fragment = Fragment.instantiate(this, aNavItemModel.aFragment!!.name, aNavItemModel.aBundle)
            aFragmentTransaction.replace(aView.id, fragment)
        }

        // Updated even when nothing was replaced.
        mPrevTag = aNavItemModel.aTag
    }

    /**
     * this class is show the custom dialog which extends the DialogFragment.
     *
     * @param aDialog Class
     * @param aBundle Bundle
     */
    fun showCustomDialog(aDialog: Class<*>, aBundle: Bundle?) {

        // aDialog must be a DialogFragment subclass or the cast throws; its simple name is the
        // tag.
        val fragment = Fragment.instantiate(this, aDialog.name, aBundle)

        (fragment as DialogFragment).show(supportFragmentManager, aDialog.simpleName)

    }

    /**
     * this method removes the custom dialog which extends the DialogFragment.
     *
     * @param aDialog DialogFragment
     */
    fun removeCustomDialog(aDialog: DialogFragment) {
        aDialog.dismiss()
    }

    /**
     * If the user clicks the positive button event, it will be passed into this method.
     *
     * @param aDialog DialogFragment
     * @param aBundle Bundle?
     */
    override fun onDialogPositiveClick(aDialog: DialogFragment, aBundle: Bundle?) {

        // A missing key reads as 0, so a null bundle or absent flag does nothing; 14 clears pin,
        // credentials and remember-me, then opens login.
        if (aBundle != null && aBundle.getInt(Constants.BundleKeys.MOVE_TO_LOGIN) == 14) {
            SharedPrefUtils.removePrefString(Constants.SharedPrefKeys.APP_PIN)
            SharedPrefUtils.removePrefString(Constants.SharedPrefKeys.LOGIN_CREDENTIALS)
            SharedPrefUtils.removePrefString(Constants.SharedPrefKeys.REMEMBER_ME)
            startActivity(Intent(this, LoginActivity::class.java))
        } else if (aBundle != null && aBundle.getInt("showSuccessForgot") == 15) {
            // 15 swaps this dialog for the forgot-password success dialog.
            aDialog.dismiss()
            showCustomDialog(DialogForgetSuccess::class.java, null)
        }
    }

    /**
     * this method takes the click interfaces.
     *
     * @param aDialog DialogFragment
     * @param aBundle Bundle
     */
    override fun onDialogNegativeClick(aDialog: DialogFragment, aBundle: Bundle?) {
        // Cancel, not dismiss, so the dialog's cancel listener runs.
        aDialog.dialog.cancel()
    }

    override fun onStop() {
        super.onStop()

        //Unregister the presenter's bus
        if (mBasePresenter != null) mBasePresenter!!.unRegisterBus()

    }

    override fun onDestroy() {
        // A loader still showing would leak this activity's window.
        CommonUtils.dismissLoader(mDialog)
        super.onDestroy()
    }
}
