/*
 * Signs a user in by one of three routes: the email and password form, a Google account, or a
 * Facebook account. Each route ends in a LoginRequest passed to LoginPresenter.createLogin.
 * onCreate wires the screen in a fixed order: presenter, remembered-email prefill, Google client,
 * Firebase auth, the forgot-password link, click listeners, text watchers and the Facebook
 * callback. Google and Facebook results both come back through onActivityResult. The LoginView
 * overrides then either cache the response and open MainActivity or show a dialog. Forgot-password
 * requests arrive from a dialog through notifyActivity, which keeps that dialog so
 * onForgotPasswordSuccess can remove it.
 */
package com.teltenix.joiselfcare.ui.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.teltenix.joiselfcare.R
import com.teltenix.joiselfcare.communication.FragmentToActivity
import com.teltenix.joiselfcare.framework.utils.Constants
import com.teltenix.joiselfcare.framework.utils.LocaleHelper
import com.teltenix.joiselfcare.framework.utils.NetworkUtils
import com.teltenix.joiselfcare.framework.utils.SharedPrefUtils
import com.teltenix.joiselfcare.framework.utils.StringUtils
import com.teltenix.joiselfcare.model.entities.request.forgotpassword.ForgetPasswordRequest
import com.teltenix.joiselfcare.model.entities.request.login.LoginRequest
import com.teltenix.joiselfcare.model.entities.response.MessageEvent
import com.teltenix.joiselfcare.model.entities.response.forgotpassword.ForgetPasswordResponse
import com.teltenix.joiselfcare.model.entities.response.login.LoginResponse
import com.teltenix.joiselfcare.model.entities.response.login.ResponseJSON
import com.teltenix.joiselfcare.mvp.presenters.LoginPresenter
import com.teltenix.joiselfcare.mvp.views.LoginView
import com.teltenix.joiselfcare.ui.fragments.BaseDialogFragment
import com.teltenix.joiselfcare.ui.fragments.DialogApiError
import com.teltenix.joiselfcare.ui.fragments.DialogForgetSuccess
import com.teltenix.joiselfcare.ui.fragments.DialogForgotPassword
import com.teltenix.joiselfcare.ui.fragments.DialogNoInternet
import com.teltenix.joiselfcare.ui.fragments.DialogNoSubscription
import com.teltenix.joiselfcare.ui.fragments.DialogServerDownError
import com.teltenix.joiselfcare.ui.fragments.DialogValidationError
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Arrays

import org.json.JSONException

/**
 * The activity is its own TextWatcher for both input fields, so any edit in either field runs
 * onTextChanged. It also serves as the dialog listener and the FragmentToActivity target for the
 * forgot-password dialog.
 */
class LoginActivity : AppBaseActivity(), LoginView, BaseDialogFragment.NoticeDialogListener, TextWatcher, FragmentToActivity {

    private val mTag = LoginActivity::class.java.simpleName
    private val PUBLIC_PROFILE = "public_profile"
    private val EMAIL = "email"
    /**
     * One lazily created instance is both registered in getFbApiResponse and fed every result in
     * onActivityResult. The Facebook callback only fires when those two calls share this same
     * object.
     */
    private val mCallbackManager : CallbackManager by lazy { CallbackManager.Factory.create() }
    /**
     * Created on first use with this activity as its view. onCreate touches it first through
     * setPresenter, before any login can start.
     */
    private val mLoginPresenter : LoginPresenter by lazy { LoginPresenter(this@LoginActivity) }
    private val mGson : Gson by lazy {Gson()}
    /**
     * Assigned in configureGoogleSignIn during onCreate. googleSignIn and googleSignOut read it,
     * so they must not run before onCreate has finished.
     */
    lateinit var mGoogleSignInClient: GoogleSignInClient; // Google Signin Client
    lateinit var mGoogleSignInOptions: GoogleSignInOptions; // Google signin options
    /**
     * Request code for the Google sign-in intent. onActivityResult compares against it to tell the
     * Google result apart from other results, such as Facebook's.
     */
    val RC_SIGN_IN:Int = 1
    /**
     * Holds the token from the last successful Facebook login. It is passed straight on to
     * getUserProfile.
     */
    private var mSuccessLoginToken: AccessToken? = null

    private lateinit var firebaseAuth: FirebaseAuth
    /**
     * Set only in notifyActivity. onForgotPasswordSuccess removes this dialog, so that callback
     * relies on notifyActivity having run first, or the lateinit access throws.
     */
    private lateinit var mForgetPasswordDialog: DialogForgotPassword

    /**
     * Each view is looked up lazily on first access. Every access therefore has to come after
     * setContentView in onCreate.
     */
    private val aLogin_username by lazy { findViewById<TextInputEditText>(R.id.aLogin_username) }
    private val aLogin_password by lazy { findViewById<TextInputEditText>(R.id.aLogin_password) }
    private val aLogin_rememberMe by lazy { findViewById<AppCompatCheckBox>(R.id.aLogin_rememberMe) }
    private val aLogin_forgotpassword by lazy { findViewById<AppCompatTextView>(R.id.aLogin_forgotpassword) }
    private val aLogin_login_button by lazy { findViewById<AppCompatButton>(R.id.aLogin_login_button) }
    private val aLogin_loginusing_google by lazy { findViewById<AppCompatButton>(R.id.aLogin_loginusing_google) }
    private val aLogin_loginusing_fb by lazy { findViewById<AppCompatButton>(R.id.aLogin_loginusing_fb) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        Log.e(LoginActivity::class.java.simpleName,getString(R.string.facebook_app_id))
        Log.e(LoginActivity::class.java.simpleName,getPackageName())

        // Set Presenter
        setPresenter(mLoginPresenter)

        // Check if user already logged in
        checkIfUserLoggedIn()

        //Setup google sign in
        configureGoogleSignIn()

        // Initialized during onCreate, before any Google sign-in result can reach this activity.
        firebaseAuth = FirebaseAuth.getInstance()

        // Runs after setContentView because it writes into the forgot-password text view.
        setSpannableString()

        // Click Events
        clickEvents()

        // Add Text Watcher
        addTextWathcer()

        // Get Fb API response
        getFbApiResponse()

    }

    private fun configureGoogleSignIn() {
         // Default sign-in plus requestEmail, so that account.email is filled in for the
         // LoginRequest built in handleSignInResult.
         mGoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
             .requestEmail()
             .build()
         mGoogleSignInClient = GoogleSignIn.getClient(this, mGoogleSignInOptions)
    }

    fun forceCrash() {
        throw RuntimeException("This is a crash")
    }

    private fun generateFbKeyHash() {
        try {
            val info = packageManager.getPackageInfo(applicationContext.packageName, PackageManager.GET_SIGNATURES)
            for (signature in info.signatures) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT))
            }
        } catch (e: PackageManager.NameNotFoundException) {

        } catch (e: NoSuchAlgorithmException) {

        }
    }

    /**
     * Adding textWatcher on EditText for Validation Error Dialog
     */
    private fun addTextWathcer() {
        aLogin_username.addTextChangedListener(this)
        aLogin_password.addTextChangedListener(this)
    }

    /**
     * Checking if user logged in previously and pre-filling the username in case "Remember me" is checked
     */
    private fun checkIfUserLoggedIn() {
        // Prefilling needs both a non-empty cached response and REMEMBER_ME set to true. Within
        // that, the SENDER_ACTIVITY extra decides. When the activity is opened from MainActivity
        // or SplashActivity, the box is ticked and the email is filled in. Any other sender, or no
        // extras at all, leaves the form blank.
        if (!SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.LOGIN_CREDENTIALS, "").isNullOrEmpty() &&
                SharedPrefUtils.getPrefBoolean(Constants.SharedPrefKeys.REMEMBER_ME, false)) {
            // Pre-filling cached credentials
            if (getIntent()?.extras?.getString(Constants.BundleKeys.SENDER_ACTIVITY) == MainActivity::class.java.simpleName) {
                aLogin_rememberMe.isChecked = true
                // Parses the ResponseJSON that onUserLoginSuccess wrote with Gson. Only its email
                // field is used here.
                val mResponseJSON: ResponseJSON? =
                    mGson.fromJson(
                        SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.LOGIN_CREDENTIALS, ""),
                        ResponseJSON::class.java
                    )

                if (mResponseJSON != null) {
                    aLogin_username.setText(mResponseJSON.email)
                }

            } else if (getIntent()?.extras?.getString(Constants.BundleKeys.SENDER_ACTIVITY) == SplashActivity::class.java.simpleName &&
                SharedPrefUtils.getPrefBoolean(Constants.SharedPrefKeys.REMEMBER_ME, false)) {
                aLogin_rememberMe.isChecked = true
                val mResponseJSON: ResponseJSON? =
                    mGson.fromJson(SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.LOGIN_CREDENTIALS, ""), ResponseJSON::class.java)
                if (mResponseJSON != null) {
                    aLogin_username.setText(mResponseJSON.email)
                }
            }
        }
    }

    private fun registerGoogleClient() {
        mGoogleSignInClient = GoogleSignIn.getClient(this, mGoogleSignInOptions)
    }

    /**
     * Facebook response handler
     */
    private fun getFbApiResponse() {
        // Registered once, during onCreate. A success chains into getUserProfile to fetch the
        // email and id. Cancel and error are only logged, and the user sees no message for them.
        LoginManager.getInstance().registerCallback(mCallbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult?) {
                mSuccessLoginToken = result?.accessToken
                this@LoginActivity.getUserProfile(mSuccessLoginToken)
            }

            override fun onCancel() {
                Log.e(mTag, "Cancel is called")
            }

            override fun onError(error: FacebookException?) {
                Log.e(mTag, "Error is called $error")
            }
        })
    }

    /**
     * Login Success handler
     */
    override fun onUserLoginSuccess(aLoginResponse: LoginResponse) {
        // Both checks must pass: status 200 and a message exactly equal to "success" (the
        // comparison is case-sensitive). For example, status 200 with message "Success" falls
        // through to the final branch and shows DialogApiError with that text.
        if (aLoginResponse.statusCode ==  200 && aLoginResponse.message.equals("success")) {
            // Caching in shared preference
            SharedPrefUtils.setPrefString(Constants.SharedPrefKeys.LOGIN_CREDENTIALS, mGson.toJson(aLoginResponse.responseJSON))
            // Clears the logged-out flag at the same time as the credentials are cached, so the
            // two preferences agree after a successful login.
            SharedPrefUtils.setPrefBoolean(Constants.SharedPrefKeys.IS_USER_LOGGED_OUT, false)

            // The password is not stored; a copy that an earlier version cached is removed
            SharedPrefUtils.removePrefString(Constants.SharedPrefKeys.LOGIN_PASSWORD)

            // Firebase Analytics for login screen events
            val bundle = Bundle()
            // Only the username goes into the analytics bundle. mFirebaseAnalytics is nullable, so
            // the event and the user id are skipped when it is null.
            bundle.putString("UserName", aLoginResponse.responseJSON?.username)
            this@LoginActivity.mFirebaseAnalytics?.logEvent("userLogin", bundle)

            this@LoginActivity.mFirebaseAnalytics?.setUserId(aLoginResponse.responseJSON?.id)

            // moveToMainActivity also finishes this activity, so Back from MainActivity does not
            // return to the login form.
            moveToMainActivity()
        } else if(aLoginResponse.statusCode == 301) {
            // A 301 status is read as "no subscription". The positive button of that dialog is
            // handled in onDialogPositiveClick.
            showCustomDialog(DialogNoSubscription::class.java, null)
        } else {
            val mBundle = Bundle()
            mBundle.putString(Constants.BundleKeys.MESSAGE_ACTIVITY_FRAGMENT, aLoginResponse.message)
            showCustomDialog(DialogApiError::class.java, mBundle)
        }

    }

    /**
     * User login failed handler
     */
    override fun onUserLoginFailure(aMessageEvent: MessageEvent) {
        // Every failure event shows the same server-down dialog; the content of aMessageEvent is
        // not read.
        showCustomDialog(DialogServerDownError::class.java, null)
    }

    /**
     * User forgot password success handler.
     */
    override fun onForgotPasswordSuccess(aForgotPasswordResponse: ForgetPasswordResponse) {
        // Removes the input dialog kept by notifyActivity before showing the success dialog, so
        // the two are never on screen together.
        removeCustomDialog(mForgetPasswordDialog)
        showCustomDialog(DialogForgetSuccess::class.java, null)
    }

    /**
     * Getting Callback Result from Google Sign in or Facebook sign in
     */
    @SuppressLint("LogNotTimber")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // The Facebook callback manager sees every result first and dispatches to the callback
        // registered in getFbApiResponse. After that, only RC_SIGN_IN results go on to the Google
        // handling.
        mCallbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            try {
                handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data))
            } catch (exp: ApiException) {
                exp.printStackTrace()
                Toast.makeText(this, "Google sign in failed:(", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun firebaseAuthWithGoogle(acct: GoogleSignInAccount) {
        Log.d("ffirebase login", "firebaseAuthWithGoogle:" + acct.getId()!!)
        val credential = GoogleAuthProvider.getCredential(
            acct.getIdToken(),
            null
        )
        firebaseAuth.signInWithCredential(credential)
            .addOnCompleteListener(
                this
            ) { task ->
                if (task.isSuccessful) {
                    Log.d("login success", "signInWithCredential:success")
                    firebaseAuth.getCurrentUser()
                } else {
                    Log.d("login Fail", "signInWithCredential:failure", task.exception)
                }

            }
    }

    /**
     * Handling the Callback for Google Signin result
     */
    @SuppressLint("LogNotTimber")
    private fun handleSignInResult(aCompletedTask: Task<GoogleSignInAccount>?) {
        try {
            // getResult throws ApiException when the sign-in failed or was cancelled; the catch
            // below turns that into a toast. If the task is null, account is null and the request
            // is built with a null email and id.
            val account = aCompletedTask?.getResult(ApiException::class.java)

            Log.e("LoginActivity", account?.email.toString())
            Log.e("LoginActivity", account?.displayName.toString())
            Log.e("LoginActivity", account?.familyName.toString())
            Log.e("LoginActivity", account?.givenName.toString())
            Log.e("LoginActivity", account?.zab().toString())
            // Arguments: the Google email, an empty password, the same fixed third argument every
            // request in this class sends, the GOOGLE_LOGIN type, the Google account id and an
            // empty last field.
            val mLoginRequest =
                LoginRequest(account?.email, "", "QUNORVNKT0k="
                    , Constants.LoginTypeIdentifier.GOOGLE_LOGIN, account?.id, ""
                )
            mLoginPresenter.createLogin(mLoginRequest)
        } catch (exp: Exception) {
            Log.e("LoginActivity", exp.toString())
            Toast.makeText(this, "Google sign in failed:(", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Get Facebook account user specific details
     */
    private fun getUserProfile(mSuccessLoginToken: AccessToken?) {
        // newMeRequest asks the Graph API for the current user. The callback runs once
        // executeAsync completes. JSONObject.getString throws JSONException when a field is
        // absent, for example when the email permission was declined, and that case ends in the
        // toast below.
        val mRequest = GraphRequest.newMeRequest(mSuccessLoginToken, GraphRequest.GraphJSONObjectCallback { jObject, response ->
            try {
                Log.e(mTag, jObject?.getString("email"))
                Log.e(mTag, jObject?.getString("name"))

                // Same shape as the Google request, but with the Facebook email and id and the
                // FB_LOGIN type.
                val mLoginRequest = LoginRequest(jObject?.getString("email"), "", "QUNORVNKT0k=", Constants.LoginTypeIdentifier.FB_LOGIN, jObject?.getString("id"), "")
                mLoginPresenter.createLogin(mLoginRequest)
            } catch(exp: JSONException) {
                Log.e(mTag, exp.toString())
                Toast.makeText(this, "Facebook sign in failed:(", Toast.LENGTH_LONG).show()
            }
        })
        val mParameters = Bundle()
        // Limits the Graph response to these fields; only email, name and id are read in the
        // callback.
        mParameters.putString("fields", "id,name,email,gender")
        mRequest.parameters = mParameters
        mRequest.executeAsync()

    }


    /**
     * Making the "Forgot your password" text clickable to open the forgot password dialog
     */
    private fun setSpannableString() {
        val mSpannableString = SpannableString(getString(R.string.forgot_your_password))
        // The span covers the whole string, from 0 to its length, so a tap anywhere on the text
        // opens DialogForgotPassword.
        mSpannableString.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                this@LoginActivity.showCustomDialog(DialogForgotPassword::class.java, null)
            }

            override fun updateDrawState(ds: TextPaint) {
                // super applies the default link styling first; the color set on the next line
                // then replaces the link color.
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#E2E2E2")
            }

        }, 0, getString(R.string.forgot_your_password).length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        aLogin_forgotpassword.text = mSpannableString
        // Without LinkMovementMethod the TextView does not deliver taps to the ClickableSpan.
        aLogin_forgotpassword.movementMethod = LinkMovementMethod.getInstance()
    }


    /**
     * Common Click Listener.
     */
    private fun clickEvents() {

        // Login button click event.
        aLogin_login_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Order matters here: validate first, then check the network, and only then save
                // REMEMBER_ME. The checkbox state is stored only when a request is actually sent.
                if (isInputValidated()) {
                    if (NetworkUtils.isNetworkAvailable(this@LoginActivity)) {
                        // Caching Remember me checkbox
                        SharedPrefUtils.setPrefBoolean(Constants.SharedPrefKeys.REMEMBER_ME, aLogin_rememberMe.isChecked)

                        val mLoginRequest =
                            LoginRequest(aLogin_username.text.toString().trim(), aLogin_password.text.toString().trim(), "QUNORVNKT0k="
                                , Constants.LoginTypeIdentifier.SIMPLE_LOGIN, "", ""
                            )
                        mLoginPresenter.createLogin(mLoginRequest)
                    } else {
                        this@LoginActivity.showCustomDialog(DialogNoInternet::class.java, null)
                    }
                }
            }
        })

        // Google Sign In Click
        aLogin_loginusing_google.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (NetworkUtils.isNetworkAvailable(this@LoginActivity)) {
                    // Signs out first so Google shows the account chooser again. googleSignIn
                    // starts in the completion listener, which runs whether the sign-out succeeded
                    // or failed.
                    googleSignOut()
                } else {
                    this@LoginActivity.showCustomDialog(DialogNoInternet::class.java, null)
                }
            }
        })

        // Facebook Sign in Click
        aLogin_loginusing_fb.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (NetworkUtils.isNetworkAvailable(this@LoginActivity)) {
                    // Asks for the two read permissions that getUserProfile needs in order to read
                    // email and profile fields. The result returns through onActivityResult.
                    LoginManager.getInstance().logInWithReadPermissions(this@LoginActivity, Arrays.asList(
                        PUBLIC_PROFILE, EMAIL))
                } else {
                    this@LoginActivity.showCustomDialog(DialogNoInternet::class.java, null)
                }
            }
        })
    }

    fun googleSignIn() {
        val signInIntent = mGoogleSignInClient.getSignInIntent()
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    fun googleSignOut() {
        //clearing the previously google account loggin Instance for user to choose the account with which user want to log in again
        mGoogleSignInClient.signOut().addOnCompleteListener {
            googleSignIn()
        }
    }

    /**
     * Validating the input entered by user.
     */
    private fun isInputValidated(): Boolean {
        if (aLogin_username.text.toString().trim().isEmpty() && aLogin_password.text.toString().trim().isEmpty()) {
            val mBundle = Bundle()
            mBundle.putString(Constants.BundleKeys.VALIDATION_MESSAGE, this@LoginActivity.getString(R.string.email_password_both_missing))
            showCustomDialog(DialogValidationError::class.java, mBundle)
            // View.setBackground needs API level 16, hence the JELLY_BEAN guard around each
            // background change.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                aLogin_username.background = ContextCompat.getDrawable(this@LoginActivity, R.drawable.edittext_error_style)
                aLogin_password.background = ContextCompat.getDrawable(this@LoginActivity, R.drawable.edittext_error_style)
            }
            return false
        } else if (aLogin_username.text.toString().trim().isEmpty()) {
            val mBundle = Bundle()
            mBundle.putString(Constants.BundleKeys.VALIDATION_MESSAGE,this@LoginActivity.getString(R.string.email_password_one_missing))
            showCustomDialog(DialogValidationError::class.java, mBundle)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                aLogin_username.background = ContextCompat.getDrawable(this@LoginActivity, R.drawable.edittext_error_style)
            }
            return false
        } else if (aLogin_password.text.toString().trim().isEmpty()) {
            val mBundle = Bundle()
            mBundle.putString(Constants.BundleKeys.VALIDATION_MESSAGE, this@LoginActivity.getString(R.string.email_password_one_missing))
            showCustomDialog(DialogValidationError::class.java, mBundle)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                aLogin_password.background = ContextCompat.getDrawable(this@LoginActivity, R.drawable.edittext_error_style)
            }
            return false
        } else if (!StringUtils.isEmailValid(aLogin_username.text.toString().trim())) {
            val mBundle = Bundle()
            mBundle.putString(Constants.BundleKeys.VALIDATION_MESSAGE, this@LoginActivity.getString(R.string.email_validation_error))
            showCustomDialog(DialogValidationError::class.java, mBundle)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                aLogin_username.background = ContextCompat.getDrawable(this@LoginActivity, R.drawable.edittext_error_style)
            }
            return false
        }
        return true
    }

    private fun moveToMainActivity() {
        val mIntent = Intent(this@LoginActivity, MainActivity::class.java)
        startActivity(mIntent)
        finish()
    }

    override fun afterTextChanged(aEditable: Editable?) {
    }

    override fun beforeTextChanged(aCharSequence: CharSequence?, aInt: Int, aInt1: Int, aInt2: Int) {
    }

    /**
     * Any keystroke in either field restores the normal style on both fields. This clears the
     * error backgrounds that isInputValidated set, even on the field that was not edited.
     */
    override fun onTextChanged(aCharSequence: CharSequence?, aInt: Int, aInt1: Int, aInt2: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            aLogin_username.background = ContextCompat.getDrawable(this@LoginActivity, R.drawable.edittext_style)
            aLogin_password.background = ContextCompat.getDrawable(this@LoginActivity, R.drawable.edittext_style)
        }
    }

    override fun notifyActivity(aBundle: Bundle?, aDialogFragment: DialogFragment?) {
        // Casts without a check, so this callback must only be sent by a DialogForgotPassword, or
        // it throws ClassCastException.
        mForgetPasswordDialog = aDialogFragment as DialogForgotPassword
        // The email is null when the bundle is null or lacks FORGOT_PASSWORD_EMAIL, and it is
        // passed on as null.
        val mForgotPasswordRequest = ForgetPasswordRequest("QUNORVNKT0k=", aBundle?.getString(Constants.BundleKeys.FORGOT_PASSWORD_EMAIL))
        mLoginPresenter.userForgotPassword(mForgotPasswordRequest)
    }

    override fun onDialogPositiveClick(aDialog: DialogFragment, aBundle: Bundle?) {
        // Acts only when the bundle carries from_no_subscription_dialog equal to 1; positive
        // clicks from other dialogs do nothing here. The URL is baseUrl followed by the persisted
        // language, which defaults to "es". With "en" persisted, for example, it ends in "en".
        if (aBundle?.getInt("from_no_subscription_dialog", 0) == 1) {
            // open the website
            val mUri = Uri.parse(Constants.baseUrl + LocaleHelper.getPersistedData(this@LoginActivity, "es"))
            val mIntent = Intent(Intent.ACTION_VIEW, mUri)

            try {
                // If no app can handle the intent, startActivity throws before dismiss runs. The
                // dialog then stays open and a toast shows the URL instead.
                startActivity(mIntent)
                aDialog.dismiss()
            } catch (exp: Exception) {
                exp.printStackTrace()
                Toast.makeText(this, "Unable to open $mUri", Toast.LENGTH_LONG).show()
            }
        }
    }

}
