/*
 * Builds and dismisses a modal loading dialog. showLoader returns an untitled, non-cancelable
 * dialog with a transparent background, whose Fresco image view plays an animated raw resource;
 * dismissLoader closes it.
 */
package com.teltenix.joiselfcare.framework.utils

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import com.teltenix.joiselfcare.framework.R
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequestBuilder

class CommonUtils {

    companion object {

        /**
         * Does not call show(); the caller must show the returned dialog and keep it to pass to
         * dismissLoader later.
         */
        fun showLoader(aContext: Context) : Dialog{

            val loader = Dialog(aContext)
            // Must come before setContentView, since Android rejects window feature requests once
            // content has been added.
            loader.requestWindowFeature(Window.FEATURE_NO_TITLE)
            loader.setCancelable(false)

            loader.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            loader.setContentView(R.layout.custom_loader)
            val imageView = loader.findViewById<SimpleDraweeView>(R.id.simple_custom_loader)
            imageView.visibility = View.VISIBLE
            // Fresco turns the raw resource id into a resource URI, which the controller loads;
            // autoplay starts the animation without needing a listener.
            val imageRequest = ImageRequestBuilder.newBuilderWithResourceId(R.raw.custom_loader)
                .build()

            val draweeController = Fresco.newDraweeControllerBuilder()
                .setUri(imageRequest.sourceUri)
                .setAutoPlayAnimations(true)
                .build()
            imageView.controller = draweeController
            return loader
        }

        /**
         * Null-safe, so calling it before any loader was created does nothing.
         */
        fun dismissLoader(aDialog: Dialog?) {
            aDialog?.dismiss()
        }

    }
}
