package com.teltenix.joiselfcare

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import org.junit.Test
import org.robolectric.Robolectric

/**
 * Starts the app in its host, Robolectric, with the API stand-in on loopback: the manifest's
 * Application, then SplashActivity; after the splash's time it opens the screen the splash asks
 * for and prints that screen's visible views. Not a test (the test command leaves it out):
 * mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
class AppLauncher : AppTest() {

    @Test
    fun launch() {
        val next = nextStarted(splashAfterItsTime()) ?: error("The splash opened no screen")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(next.component!!.className) as Class<Activity>
        val screen = Robolectric.buildActivity(type, next).setup().get()
        println("Screen: ${type.simpleName}")
        printView(screen.findViewById(android.R.id.content), "  ")
    }

    private fun printView(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id > 0) " #" + view.resources.getResourceEntryName(view.id) else ""
        val state = listOfNotNull(
            (view as? TextView)?.let { "'${it.text}'" + if (it.text.isEmpty() && it.hint != null) " (hint '${it.hint}')" else "" },
            (view as? CompoundButton)?.let { if (it.isChecked) "checked" else "unchecked" },
            if (view.isEnabled) null else "disabled"
        )
        println("$indent${view.javaClass.simpleName}$id ${state.joinToString(" ")}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printView(view.getChildAt(i), "$indent  ")
    }
}
