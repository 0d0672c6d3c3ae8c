/*
 * Drives LoginActivity through its own views against the test API server, and checks where each
 * login path ends. Success saves the credentials and opens MainActivity, each kind of failure
 * shows its own dialog, and the forgot-password flow runs through its two dialogs. Answers arrive
 * asynchronously and are posted to the main looper. For that reason the helpers shown and started
 * poll with idleUntil instead of asserting at once. Each test opens a fresh LoginActivity, and the
 * base class clears the statics before every test.
 */
package com.teltenix.joiselfcare

import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.teltenix.joiselfcare.framework.utils.Constants
import com.teltenix.joiselfcare.framework.utils.SharedPrefUtils
import com.teltenix.joiselfcare.ui.activities.LoginActivity
import com.teltenix.joiselfcare.ui.activities.MainActivity
import com.teltenix.joiselfcare.ui.fragments.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

class LoginJobsTest : AppTest() {

    /**
     * Runs create, start and resume with the given intent. The empty default suits a plain launch,
     * and passing the splash's intent keeps whatever extras the splash sends.
     */
    private fun open(i: Intent = Intent()) = Robolectric.buildActivity(LoginActivity::class.java, i).setup().get()

    private fun Activity.text(id: Int) = findViewById<EditText>(id)

    private fun LoginActivity.submit(user: String, pass: String) {
        text(R.id.aLogin_username).setText(user)
        text(R.id.aLogin_password).setText(pass)
        findViewById<View>(R.id.aLogin_login_button).performClick()
    }

    /**
     * Compares the resource id that the view's background was inflated from with the error style.
     * This marks a field as flagged without depending on how it is drawn.
     */
    private fun isError(v: View) = shadowOf(v.background).createdFromResId == R.drawable.edittext_error_style

    /**
     * Waits until a dialog tagged with the class's simple name is in the fragment manager, then
     * returns its view. requireView throws if the dialog has no view yet.
     */
    private fun shown(a: LoginActivity, type: Class<out DialogFragment>): View {
        idleUntil { dialog(a, type) != null }
        return dialog(a, type)!!.requireView()
    }

    /**
     * Robolectric's nextStartedActivity removes the intent it returns. So the intent is kept from
     * the very call that saw it, because a second call would return null or the next start.
     */
    private fun started(a: Activity): Intent {
        var i: Intent? = null
        idleUntil { nextStarted(a).also { i = it } != null }
        return i!!
    }

    private fun assertMainOpens(a: Activity) = assertEquals(MainActivity::class.java.name, started(a).component?.className)

    @Test
    fun emailLoginSavesUserOpensMainAndIsRememberedAtNextStart() {
        val a = open()
        a.findViewById<CheckBox>(R.id.aLogin_rememberMe).isChecked = true
        a.submit("ana@example.com", "ana-pass-1")
        assertMainOpens(a)
        // The stored JSON must be exactly the user record the server returned for this account.
        assertEquals("""{"id":"1001","username":"ana.demo","email":"ana@example.com"}""",
            SharedPrefUtils.getPrefString("login_credentials", ""))
        // The empty default comes back, so no password is stored even with remember-me on.
        assertEquals("", SharedPrefUtils.getPrefString("login_password", ""))
        // The intent the splash starts is handed to a fresh LoginActivity, which must show the
        // saved e-mail with remember-me still checked.
        val again = open(nextStarted(splashAfterItsTime())!!)
        assertEquals("ana@example.com", again.text(R.id.aLogin_username).text.toString())
        assertTrue(again.findViewById<CheckBox>(R.id.aLogin_rememberMe).isChecked)
    }

    @Test
    fun badInputOrNoNetworkStopsLoginWithItsDialog() {
        val a = open()
        // Each case submits, expects the validation dialog with the given message and the expected
        // pair of error flags (user, password), then closes the dialog with its button.
        fun check(user: String, pass: String, msg: Int, userErr: Boolean, passErr: Boolean) {
            a.submit(user, pass)
            val d = shown(a, DialogValidationError::class.java)
            assertEquals(a.getString(msg), d.findViewById<TextView>(R.id.aCustomDialogValidation_message).text.toString())
            assertEquals(listOf(userErr, passErr), listOf(isError(a.text(R.id.aLogin_username)), isError(a.text(R.id.aLogin_password))))
            d.findViewById<View>(R.id.fDialogValidation_btn_understood).performClick()
            // dialog() idles the looper first, so the dismissal has been processed before the
            // check.
            assertNull(dialog(a, DialogValidationError::class.java))
        }
        // A password made only of a space counts as missing here, so both fields are flagged.
        check("", " ", R.string.email_password_both_missing, true, true)
        check("", "ana-pass-1", R.string.email_password_one_missing, true, false)
        check("ana@example.com", "", R.string.email_password_one_missing, false, true)
        // An address without a dotted domain fails the e-mail check, and only the user field is
        // flagged.
        check("ana@example", "ana-pass-1", R.string.email_validation_error, true, false)
        // With every network disconnected, the no-internet dialog is expected after one pass of
        // the looper, without waiting for any answer.
        goOffline()
        a.submit("ana@example.com", "ana-pass-1")
        assertNotNull(dialog(a, DialogNoInternet::class.java))
    }

    @Test
    fun noSubscriptionOffersWebsiteOtherStatusShowsServerMessageAndNoAnswerServerDown() {
        val a = open()
        a.submit("ben@example.com", "ben-pass-2")
        shown(a, DialogNoSubscription::class.java).findViewById<View>(R.id.dNoSubscription_btn).performClick()
        val web = nextStarted(a)!!
        // Pairs the action with the data URI, so one assertion checks both the view intent and the
        // website address.
        assertEquals(Intent.ACTION_VIEW to Constants.baseUrl + "es", web.action to web.dataString)
        a.submit("ana@example.com", "wrong-pass")
        val d = shown(a, DialogApiError::class.java)
        assertEquals("Wrong e-mail or password", d.findViewById<TextView>(R.id.aCustomDialogApiError_message).text.toString())
        // A rejected login must leave no credentials behind.
        assertEquals("", SharedPrefUtils.getPrefString("login_credentials", ""))
        // whileApiDown closes the server and only restarts it on the same port afterwards, so this
        // submit gets a connection failure rather than an answer.
        whileApiDown {
            a.submit("ana@example.com", "ana-pass-1")
            shown(a, DialogServerDownError::class.java)
        }
    }

    @Test
    fun googleAccountIsSentAsLoginOfType2() {
        val a = open()
        // The click starts a sign-in intent, and the result is then delivered by hand with an
        // account id and e-mail, as the sign-in screen would return it.
        a.findViewById<View>(R.id.aLogin_loginusing_google).performClick()
        val signIn = started(a)
        assertEquals("com.google.android.gms.stub.SIGN_IN", signIn.action)
        shadowOf(a).receiveResult(signIn, Activity.RESULT_OK, Intent().putExtra("id", "g-200001").putExtra("email", "ana@example.com"))
        assertMainOpens(a)
    }

    @Test
    fun facebookProfileIsSentAsLoginOfType1() {
        val a = open()
        a.findViewById<View>(R.id.aLogin_loginusing_fb).performClick()
        // The Facebook result carries a token, id, name and e-mail. The activity is expected to
        // log in with them and open MainActivity.
        shadowOf(a).receiveResult(started(a), Activity.RESULT_OK, Intent().putExtra("access_token", "t")
            .putExtra("id", "fb-100001").putExtra("name", "Ana").putExtra("email", "ana@example.com"))
        assertMainOpens(a)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // measures the dialog's texts as a device does
    fun forgotPasswordMarksBadEmailThenSendsAndConfirms() {
        val a = open()
        val link = a.findViewById<TextView>(R.id.aLogin_forgotpassword)
        (link.text as Spanned).getSpans(0, link.text.length, ClickableSpan::class.java)[0].onClick(link)
        val v = shown(a, DialogForgotPassword::class.java)
        val email = v.findViewById<EditText>(R.id.aCustomDialog_forget_email)
        // The e-mail field must fill more than half of the screen width, which holds only with
        // real text measuring.
        assertTrue(email.width > app.resources.displayMetrics.widthPixels / 2)
        val parent = v.findViewById<ViewGroup>(R.id.aForget_parent_constraint)
        val children = parent.childCount
        email.setText("ana@")
        v.findViewById<View>(R.id.fForget_btn_sendEmail).performClick()
        // An invalid address adds exactly one child to the dialog's layout and flags the field.
        assertEquals(children + 1, parent.childCount)
        assertTrue(isError(email))
        // Surrounding spaces do not make the address fail. The request is sent, the success dialog
        // appears and the forgot-password dialog is gone.
        email.setText(" ana@example.com ")
        v.findViewById<View>(R.id.fForget_btn_sendEmail).performClick()
        shown(a, DialogForgetSuccess::class.java)
        assertNull(dialog(a, DialogForgotPassword::class.java))
    }
}
