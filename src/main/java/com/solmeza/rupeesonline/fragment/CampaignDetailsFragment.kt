/*
 * Shows one campaign passed in the fragment arguments and records a click on it. The view shows
 * the name, the HTML details as plain text and a label with the payout. Tapping the label sends a
 * CampaignClickInsert request with the campaign and the stored affiliate. If the first row of the
 * reply has Status Success, its campaign_link opens through an ACTION_VIEW intent; other replies
 * show an error dialog, and a non-cancellable progress dialog spans each request.
 */
package com.solmeza.rupeesonline.fragment

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.app.Fragment
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.solmeza.rupeesonline.R
import com.solmeza.rupeesonline.model.Campaign
import com.solmeza.rupeesonline.utils.UserPrefs
import com.solmeza.rupeesonline.utils.Utils
import com.solmeza.rupeesonline.web.GetServices
import com.solmeza.rupeesonline.web.ServiceEvents
import kotlinx.android.synthetic.main.fragment_campaign_details.view.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CampaignDetailsFragment : Fragment(), ServiceEvents {
    companion object {
        private var TAG = CampaignDetailsFragment::class.java.simpleName
    }

    lateinit var campaign: Campaign
    var pd: ProgressDialog? = null

    @RequiresApi(Build.VERSION_CODES.N)
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater!!.inflate(R.layout.fragment_campaign_details, container, false)
        // Missing arguments or a missing "campaign" entry both throw here, since neither the !!
        // nor the cast accepts null.
        campaign = arguments!!.getSerializable("campaign") as Campaign
        view.campaign_name.text = campaign.campaign_name

        // Both branches turn the HTML into plain text. The replaces then only catch br tags still
        // present as literal text after decoding, such as ones escaped in the source.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val descriptionData = Html.fromHtml(campaign.campaign_details,
                    Html.FROM_HTML_MODE_COMPACT).toString().replace("<br/>","\n").replace("<br>","\n")
            view.campaign_details.text = descriptionData
        } else {
            val descriptionData = Html.fromHtml(campaign.campaign_details).toString().replace("<br/>","\n").replace("<br>","\n")
            view.campaign_details.text = descriptionData
        }
        view.review_point.text = "Click here And get Rs. ${campaign.payout}"

        view.review_point.setOnClickListener {
            insertCampaignClick()
        }

        return view
    }

    /**
     * Rebuilt on every click. A null campaign_id or unparseable user JSON throws here, and the
     * caller's catch only prints it, so no request is sent.
     */
    private fun campaignClickParams(): Map<*, *> {
        var param:MutableMap<String,String> = HashMap()
        param.put("cmapaign_id",campaign.campaign_id!!)
        val jsonObject = JSONObject(UserPrefs.getPrefs(context,"user"))
        param.put("affiliate_id",jsonObject.optString("affiliate_id"))
        param.put("pay_type","campaign")
        param.put("amount",campaign.payout.toString())
        param.put("status","unpaid")
        param.put("ip","987654321")
        return param
    }

    private fun insertCampaignClick() {
        if (Utils.isOnline(context)) {
            val services = GetServices(this, context)
            try {
                services.RestCallAsync("CampaignClickInsert", campaignClickParams())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            Utils.showDialog(context, "", "No Internet is Available...")
        }
    }

    override fun StartedRequest() {
        pd = ProgressDialog.show(context, "", getString(R.string.pls_wait))
        pd!!.setCancelable(false)
    }

    override fun Finished(methodName: String, Data: Any) {
        if (pd != null)
            pd!!.dismiss()

        var ResponseString = Data as String
        // Keep only the JSON array part of the response, from the first '[' to the last ']'
        val start = ResponseString.indexOf('[')
        val end = ResponseString.lastIndexOf(']') + 1
        // For x[{"Status":"Success"}] start is 1 and end is the length, so the whole array is
        // kept; without a usable bracket pair the string becomes empty and the dialog below is
        // shown.
        ResponseString = if (start in 0 until end) ResponseString.substring(start, end) else ""
        Log.e(TAG, "Response Detail $ResponseString")

        if (ResponseString.trim { it <= ' ' }.isEmpty()) {
            Utils.showDialog(context, "", "Response not getting from server")
            return
        }

        try {
            val jsonArray = JSONArray(ResponseString)
            if (jsonArray.length() > 0) {
                // Only the first row is read, and the comparison ignores case, so "success" also
                // counts.
                if (jsonArray.getJSONObject(0).optString("Status").equals("Success", true)) {
                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(jsonArray.getJSONObject(0).optString("campaign_link")))
                    startActivity(browserIntent)
                } else {
                    // Any other Status is reported as an earlier click by this user.
                    Utils.showDialog(context, "Error", "Already clicked by you this link")
                }
            } else {
                Utils.showDialog(context, "Error", "No Any campaign available.")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            Utils.showDialog(context, "", "Response not getting from server")
        }
    }

    /**
     * A failed call closes the dialog and shows the generic error, so no browser opens.
     */
    override fun FinishedWithException(ex: Exception) {
        if (pd != null)
            pd!!.dismiss()
        Utils.showDialog(context, "", "Response not getting from server")
    }

    /**
     * Each of the three ending callbacks dismisses the dialog, so whichever runs closes it.
     */
    override fun EndedRequest() {
        if (pd != null)
            pd!!.dismiss()
    }
}
