/*
 * Runs the login screen. signIn checks the email and password fields, then hands them to
 * GetServices.RestCallAsync as a "LoginJson" call. The result comes back through the ServiceEvents
 * callbacks on this activity. StartedRequest opens a progress dialog, and Finished,
 * FinishedWithException and EndedRequest each close it if it exists. Finished unwraps the reply.
 * On "Login Success" it saves the user JSON in UserPrefs and switches to MainActivity; otherwise
 * it shows a dialog.
 */
package com.solmeza.rupeesonline.activities

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.TextView
import com.solmeza.rupeesonline.R
import com.solmeza.rupeesonline.utils.UserPrefs
import com.solmeza.rupeesonline.utils.Utils
import com.solmeza.rupeesonline.web.GetServices
import com.solmeza.rupeesonline.web.ServiceEvents
import org.json.JSONException
import org.json.JSONObject

class LoginActivity: BaseActivity(), ServiceEvents{

    /**
     * Stays null until StartedRequest runs, so every callback that dismisses it checks for null
     * first.
     */
    internal var pd: ProgressDialog? = null
    companion object {
        private var TAG = "LoginActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.content_login)

        var signUp = findViewById<TextView>(R.id.bt_signUp)
        signUp.setOnClickListener { signUp() }

        var forget = findViewById<TextView>(R.id.tv_forget)
        forget.setOnClickListener { forgotPass() }

        var login = findViewById<Button>(R.id.bt_login)
        login.setOnClickListener { signIn() }
    }


    /**
     * Returns true when the input is unusable; the name does not say this. The checks run in order
     * and only the first failure shows a dialog. For example, an empty email gives "Enter Your
     * Email/UserId", and the password is not checked.
     */
    private fun isEmpty(): Boolean {
        var flag = false
        if (getTextViewText(R.id.et_email).toString().trim().isEmpty()) {
            Utils.showDialog(this, "", "Enter Your Email/UserId")
            flag = true
        } else if (!Utils.isValidEmail(getTextViewText(R.id.et_email).toString().trim())) {
            Utils.showDialog(this, "", "Enter Your valid Email/UserId")
            flag = true
        }
        else if (getTextViewText(R.id.et_password).toString().trim().isEmpty()) {
            Utils.showDialog(this, "", "Enter Your Password")
            flag = true
        }
        return flag
    }

    /**
     * Reads the fields afresh on each call. The result goes to the server under the keys "uname"
     * and "password".
     */
    private fun getLoginRequest(): Map<*, *> {
        val map = HashMap<String, Any>()
        map["uname"] = getTextViewText(R.id.et_email)
        map["password"] = getTextViewText(R.id.et_password)
        return map
    }

    fun signIn() {
        // A request is sent only when isEmpty reports no problem.
        if (!isEmpty()) {
            doLogin()
        }
    }

    fun signUp() {
        startActivity(Intent(this, SignUpActivity::class.java))
    }

    fun forgotPass() {
        startActivity(Intent(this, ForgotPasswordActivity::class.java))
    }

    private fun doLogin() {
        // the password is left out of the logged request
        Utils.LogMessage(TAG, "Login Request::> " + getLoginRequest().filterKeys { it != "password" } + "!!")
        // When offline, GetServices is never created, so none of the callbacks run and no progress
        // dialog appears.
        if (Utils.isOnline(this)) {
            val services = GetServices(this, this)
            try {
                services.RestCallAsync("LoginJson", getLoginRequest())

            } catch (e: Exception) {
                // An exception thrown here is only printed, and the user sees no dialog for it.
                e.printStackTrace()
            }
        } else {
            Utils.showDialog(this, "", "No Internet is Available...")
        }
    }

    override fun StartedRequest() {
        pd = ProgressDialog.show(this, "", getString(R.string.pls_wait))
        // Not cancelable, so the user cannot dismiss the dialog while the request is running.
        pd!!.setCancelable(false)
    }

    override fun Finished(methodName: String, Data: Any) {
        if (pd != null) pd!!.dismiss()
        // Data must be a String. The cast throws for any other type, and the JSONException catch
        // below does not handle that.
        var Response = Data as String
        // Keeps only the text between the first '[' and the last ']'. For example,
        // [{"LoginStatus":"Login Success"}] becomes {"LoginStatus":"Login Success"}. A reply with
        // no ']' leaves nothing, which shows the "Response not getting from server" dialog.
        Response = Response.substringAfter('[').substringBeforeLast(']', "")
        Log.e(TAG, "Response Detail " + Response)
        if (!Response.trim().isEmpty()) {
            try {
                var json = JSONObject(Response)

                // Only an exact "Login Success" counts as success. The whole object is stored
                // under the "user" pref. finish() removes this screen so that back does not return
                // to it.
                if (json.optString("LoginStatus") == "Login Success"){
                    UserPrefs.setPrefs(this, "user", json.toString())
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }
                else{
                    // If LoginStatus is absent, getString throws, and the catch below says so.
                    Utils.showDialog(this, "Error", json.getString("LoginStatus"))
                }

                // Runs after both branches, whenever parsing got this far.
                Log.e(TAG, "User Detail " + Response.toString())

            } catch (e: JSONException) {
                e.printStackTrace()
                Utils.showDialog(this, "", "Response not getting from server")
            }

        } else {
            Utils.showDialog(this, "", "Response not getting from server")
        }
    }

    override fun FinishedWithException(ex: Exception) {
        if (pd != null) pd!!.dismiss()
        // Every failure reaches the user as the same generic message.
        Utils.showDialog(this, "", "Response not getting from server")
    }

    override fun EndedRequest() {
        if (pd != null) pd!!.dismiss()
    }
}
