package com.teltenix.joiselfcare.ui.fragments

import androidx.fragment.app.Fragment
import com.teltenix.joiselfcare.mvp.views.BaseFragmentView
import com.teltenix.joiselfcare.ui.activities.AppBaseActivity

/**
 * Base of the app's fragments; the loader belongs to the hosting activity.
 */
open class BaseFragment : Fragment(), BaseFragmentView {

    override fun showLoader() {
        (activity as? AppBaseActivity)?.showLoader()
    }

    override fun hideLoader() {
        (activity as? AppBaseActivity)?.hideLoader()
    }
}
