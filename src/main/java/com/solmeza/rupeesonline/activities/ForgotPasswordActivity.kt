/*
 * Lets a user ask the server for a password reset by email. The submit button runs the local check
 * and, if it passes and the device is online, posts the email as the ForgotPassword method through
 * GetServices, with this activity receiving the callbacks. StartedRequest shows a blocking
 * progress dialog, the later callbacks dismiss it, and then the server's Status text or a fixed
 * error is shown in a dialog.
 */
package com.solmeza.rupeesonline.activities

import android.app.ProgressDialog
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import com.solmeza.rupeesonline.R
import com.solmeza.rupeesonline.utils.Utils
import com.solmeza.rupeesonline.web.GetServices
import com.solmeza.rupeesonline.web.ServiceEvents
import org.json.JSONException
import org.json.JSONObject

class ForgotPasswordActivity: BaseActivity(), ServiceEvents{

    /**
     * Set by StartedRequest, which GetServices calls before it sends, so the later callbacks of
     * that request find it set.
     */
    internal var pd: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)

        var back = findViewById<ImageView>(R.id.iv_back)
        back.setOnClickListener { onBackPressed() }

        var submit = findViewById<Button>(R.id.bt_submit)
        submit.setOnClickListener { if (!isEmpty()) doForgotPassword() }
    }

    /**
     * Returns true when a check fails, after showing that check's message, so true means do not
     * send; an empty field is reported before a malformed one.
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
        return flag
    }

    private fun doForgotPassword() {
        if (Utils.isOnline(this)) {
            try {
                // The email is sent as typed, untrimmed; only the checks above trim it.
                GetServices(this, this).RestCallAsync("ForgotPassword", hashMapOf("email" to getTextViewText(R.id.et_email)))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            Utils.showDialog(this, "", "No Internet is Available...")
        }
    }

    override fun StartedRequest() {
        pd = ProgressDialog.show(this, "", getString(R.string.pls_wait))
        pd!!.setCancelable(false)
    }

    override fun Finished(methodName: String, Data: Any) {
        if (pd != null) pd!!.dismiss()
        var Response = Data as String
        // Keeps what lies between the first '[' and the last ']', so [{"Status":"Reset link
        // sent"}] becomes the object alone; a body with no ']' becomes empty and falls to the
        // error dialog.
        Response = Response.substringAfter('[').substringBeforeLast(']', "")
        if (!Response.trim().isEmpty()) {
            try {
                Utils.showDialog(this, "", JSONObject(Response).getString("Status"))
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
        Utils.showDialog(this, "", "Response not getting from server")
    }

    override fun EndedRequest() {
        if (pd != null) pd!!.dismiss()
    }
}
