/*
 * Shows the logged-in user's campaigns in a list and opens a details screen for a tapped one.
 * onCreateView makes an empty campaigns list, starts the FetchCampaignByLogin request with this
 * fragment as the ServiceEvents listener, and binds the list to the adapter. Finished cuts the
 * JSON array out of the reply, turns each element into a Campaign, appends it and tells the
 * adapter to redraw. StartedRequest shows a blocking progress dialog, and the other three
 * callbacks each dismiss it if it exists.
 */
package com.solmeza.rupeesonline.fragment

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView

import com.solmeza.rupeesonline.R
import com.solmeza.rupeesonline.adaptors.CampaignListAdaptor
import com.solmeza.rupeesonline.model.Campaign
import com.solmeza.rupeesonline.utils.UserPrefs
import com.solmeza.rupeesonline.utils.Utils
import com.solmeza.rupeesonline.web.GetServices
import com.solmeza.rupeesonline.web.ServiceEvents
import com.google.gson.Gson

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class HomeFragment : Fragment(), ServiceEvents {

    /**
     * Set only in StartedRequest and null until then, so every dismissal checks it first.
     */
    internal var pd: ProgressDialog? = null
    lateinit var campaigns: ArrayList<Campaign>
    lateinit var  campaignListAdaptor: CampaignListAdaptor
    companion object {
        private var TAG = "HomeFragment"
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater!!.inflate(R.layout.fragment_main, container, false)
        // Created before the request so Finished has a list to append into; each new view starts
        // empty.
        campaigns = ArrayList()
        activity.setTitle("Inbox")
        getInboxList()
        campaignListAdaptor = CampaignListAdaptor(context, campaigns)
        val list = view.findViewById<ListView>(R.id.campaign__list)
        list.adapter = campaignListAdaptor

        list.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                val campaignDetailsFragment = CampaignDetailsFragment()
                val bundle = Bundle()
                // Campaign is Serializable, so the tapped item goes into the arguments under the
                // key campaign.
                bundle.putSerializable("campaign", campaigns[position])
                campaignDetailsFragment.arguments = bundle
                // addToBackStack lets the back button return to this list.
                fragmentManager.beginTransaction().replace(R.id.frag_container, campaignDetailsFragment).addToBackStack(null).commit()

            }

        }
        return view
    }


    override fun onResume() {
        super.onResume()

    }


    private fun getInboxRequest(): Map<*, *> {
        val param = HashMap<String, String>()
        // The stored user preference is parsed as JSON; a missing login_id gives an empty string,
        // and unparsable text throws a JSONException that the try in getInboxList catches.
        param["Login_id"] =  JSONObject(UserPrefs.getPrefs(context, "user")).optString("login_id")
        return param
    }


    private fun getInboxList() {
        // When offline, no request is made and only a dialog appears.
        if (Utils.isOnline(context)) {
            val services = GetServices(this, context)
            try {
                services.RestCallAsync("FetchCampaignByLogin", getInboxRequest())
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            Utils.showDialog(context, "", "No Internet is Available...")
        }
    }

    override fun StartedRequest() {
        pd = ProgressDialog.show(context,"" , getString(R.string.pls_wait))
        pd!!.setCancelable(false)
    }

    override fun Finished(methodName: String, Data: Any) {
        if (pd != null) {
            pd!!.dismiss()
        }
        var res = Data as String
        val gson = Gson()

        // This keeps the first '[' through the last ']', e.g. "ok[{...}]x" becomes "[{...}]".
        // A reply without them leaves nothing.
        val start = res.indexOf('[')
        val end = res.lastIndexOf(']') + 1
        // This is also empty when the last ']' comes before the first '[': in "a]b[" start is 3
        // and end is 2.
        res = if (start in 0 until end) res.substring(start, end) else ""
        Log.e(TAG, "Response Detail $res")

        // Whitespace-only text counts as empty.
        if (res.trim { it <= ' ' }.length > 0) {

            try {
                val jsonArray = JSONArray(res)
                if (jsonArray.length() > 0) {
                    val length = jsonArray.length()
                    for (i in 0 until length) {
                        // Gson fills the Campaign fields whose names match the JSON keys, and
                        // results are appended after earlier entries.
                        val cmp: Campaign = gson.fromJson<Campaign>(jsonArray.getJSONObject(i).toString(), Campaign::class.java)
                        campaigns.add(cmp)
                    }
                    Log.e(TAG, "Campaigns Detail " + campaigns.toString())
                    campaignListAdaptor.notifyDataSetChanged()
                } else {
                    Utils.showDialog(context, "Error", "No Any campaign available.")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                Utils.showDialog(context, "", "Response not getting from server")
            }

        } else {
            Utils.showDialog(context, "", "Response not getting from server")
        }
    }

    override fun FinishedWithException(ex: Exception) {
        if (pd != null) {
            pd!!.dismiss()
        }
        Utils.showDialog(context, "", "Response not getting from server")
    }

    override fun EndedRequest() {

        if (pd != null) {
            pd!!.dismiss()
        }
    }
}
