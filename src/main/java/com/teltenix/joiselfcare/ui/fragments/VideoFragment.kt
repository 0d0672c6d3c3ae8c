/*
 * Shows a list of videos fetched through a presenter. onActivityCreated creates a VideoPresenter
 * with this fragment as its view, registers it on a bus and asks for the videos. The outcome comes
 * back through the VideoView callbacks. Success rebuilds mVideoList from parallel title and URL
 * lists and sets a new adapter. Failure shows a server-down dialog through the host activity.
 */
package com.teltenix.joiselfcare.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.teltenix.joiselfcare.R
import com.teltenix.joiselfcare.model.entities.request.main.MainRequest
import com.teltenix.joiselfcare.model.entities.response.MessageEvent
import com.teltenix.joiselfcare.model.entities.response.VideoModel
import com.teltenix.joiselfcare.model.entities.response.video.VideoResponse
import com.teltenix.joiselfcare.mvp.presenters.VideoPresenter
import com.teltenix.joiselfcare.mvp.views.VideoView
import com.teltenix.joiselfcare.ui.activities.AppBaseActivity
import com.teltenix.joiselfcare.ui.adapters.VideoListAdapter

class VideoFragment : BaseFragment(), VideoView {

    /**
     * Assigned in onActivityCreated; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mVideoPresenter: VideoPresenter

    /**
     * Refilled from each successful response.
     */
    private val mVideoList: ArrayList<VideoModel> by lazy { arrayListOf<VideoModel>() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_video, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mVideoPresenter = VideoPresenter(this)
        mVideoPresenter.registerBus()

        getAllVideos()
    }

    override fun onDestroyView() {
        // Off the bus with its view, as onActivityCreated registers a new presenter for each view.
        mVideoPresenter.unRegisterBus()
        super.onDestroyView()
    }

    /**
     * Returns nothing useful; the result reaches this fragment only through onVideoResponseSuccess
     * or onVideoResponseFailure.
     */
    private fun getAllVideos() = mVideoPresenter.getVideos(MainRequest("com_acnapi", "getUrl"))

    private fun addItemsToAdapter(aVideoResponse: VideoResponse?) {
        val titles = aVideoResponse?.responseJSON?.title
        val videoUrl = aVideoResponse?.responseJSON?.url

        val videoIDArr = activity!!.resources.getStringArray(R.array.videoid_array)
        val videoNameArr = activity!!.resources.getStringArray(R.array.videoname_array)

        // Cleared first, so each response replaces the previous list instead of appending to it.
        mVideoList.clear()
        // The loop runs over the titles; a null title list gives no entries. A URL list shorter than
        // the titles makes get throw, and a null URL list gives null ids.
        for (index in 0 until (titles?.size ?: 0)) {
            mVideoList.add(
                VideoModel(titles?.get(index),
                videoUrl?.get(index)?.takeLast(11))
            )
        }

        setRecycleViewAdapter()
    }

    private fun setRecycleViewAdapter() {
        // A true resource value gives a two-column grid, and anything else gives a single vertical
        // list. With no activity, an explicit NullPointerException is thrown instead of choosing a
        // layout.
        when(activity?.resources?.getBoolean(R.bool.set_two_pane) ?: throw NullPointerException()) {

            true -> {
                with(view!!.findViewById<RecyclerView>(R.id.fVideo_recyclerView)) {
                    layoutManager = GridLayoutManager(activity!!, 2)
                    setHasFixedSize(true)
                    // Each call builds a fresh adapter over mVideoList rather than notifying an
                    // existing one.
                    adapter = VideoListAdapter(activity!!, mVideoList)
                }
            }

            else -> {
                with(view!!.findViewById<RecyclerView>(R.id.fVideo_recyclerView)) {
                    layoutManager = LinearLayoutManager(activity)
                    setHasFixedSize(true)
                    adapter = VideoListAdapter(activity!!, mVideoList)
                }
            }
        }
    }

    override fun onVideoResponseSuccess(aVideoResponse: VideoResponse?) {
        addItemsToAdapter(aVideoResponse)
    }

    /**
     * The MessageEvent is not read, and the cast throws if the host is not an AppBaseActivity.
     */
    override fun onVideoResponseFailure(aMessageEvent: MessageEvent) {
        (activity as AppBaseActivity).showCustomDialog(DialogServerDownError::class.java, null)
    }
}
