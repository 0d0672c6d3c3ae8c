package com.teltenix.joiselfcare.model.entities.response

/**
 * One help video of the list: its title and its YouTube id.
 */
data class VideoModel(
    var aTitle: String?,
    var aVideoId: String?
)
