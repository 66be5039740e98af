/*
 * Shows an affiliate's unpaid balance and the unpaid transactions behind it. Creating the view
 * requests the unpaid total. When that response reaches Finished, the total is shown and a second
 * request for the transactions is sent, so the two calls run in that order. The transaction rows
 * are parsed with Gson into the list the adaptor displays, and the fragment, as ServiceEvents
 * listener for both calls, tells them apart by method name.
 */
package com.solmeza.rupeesonline.fragment

import android.app.ProgressDialog
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.solmeza.rupeesonline.R
import com.solmeza.rupeesonline.adaptors.TransactionListAdaptor
import com.solmeza.rupeesonline.model.Transaction
import com.solmeza.rupeesonline.utils.UserPrefs
import com.solmeza.rupeesonline.utils.Utils
import com.solmeza.rupeesonline.web.GetServices
import com.solmeza.rupeesonline.web.ServiceEvents
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_balance.view.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class BalanceFragment : Fragment(), ServiceEvents {
    companion object {
        private var TAG = "HomeFragment"
    }

    private var itemView: View? = null
    var pd: ProgressDialog? = null
    lateinit var transactions:ArrayList<Transaction>
    lateinit var transactionListAdaptor: TransactionListAdaptor
    @RequiresApi(Build.VERSION_CODES.N)
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        itemView =  inflater!!.inflate(R.layout.fragment_balance, container, false)
        itemView?.withdraw_amount!!.alpha = 0.5F
        transactions = ArrayList()
        fetchAffiliateUnpaidAmount()
        // Built after the first request is sent, but first used only by the transaction response,
        // which can come only after the first response has been handled.
        transactionListAdaptor = TransactionListAdaptor(context!!, transactions)
        itemView?.transaction_list!!.adapter = transactionListAdaptor
        return itemView
    }

    /**
     * Sends the stored user's affiliate_id as AffiliateID. If the stored value is not valid JSON
     * the constructor throws, and the callers' catch only prints it, so no request goes out.
     */
    private fun affiliateParams(): Map<*, *> {
        var param:MutableMap<String,String> = HashMap()
        val jsonObject = JSONObject(UserPrefs.getPrefs(context,"user"))
        param.put("AffiliateID",jsonObject.optString("affiliate_id"))
        return param
    }

    private fun fetchAffiliateUnpaidAmount() {
        if (Utils.isOnline(context)) {
            val services = GetServices(this, context)
            try {
                services.RestCallAsync("FetchAffiliateUnpaidAmount", affiliateParams())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            Utils.showDialog(context, "", "No Internet is Available...")
        }
    }

    private fun fetchUnpaidTransactionAffiliate() {
        if (Utils.isOnline(context)) {
            val services = GetServices(this, context)
            try {
                services.RestCallAsync("FetchUnpaidTransactionAffiliate", affiliateParams())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            Utils.showDialog(context, "", "No Internet is Available...")
        }
    }

    /**
     * The user cannot cancel the dialog; it stays until Finished, FinishedWithException or
     * EndedRequest dismisses it.
     */
    override fun StartedRequest() {
        pd = ProgressDialog.show(context, "", getString(R.string.pls_wait))
        pd!!.setCancelable(false)
    }

    override fun Finished(methodName: String, Data: Any) {
        if (pd != null)
            pd!!.dismiss()

        var ResponseString = Data as String
        val gson = Gson()
        // Keep only the JSON array part of the response, from the first '[' to the last ']'
        val start = ResponseString.indexOf('[')
        // For abc[{"total":"50"}]x, start is 3 and end is one past the last bracket, giving
        // [{"total":"50"}]. With no '[' start is -1, and a ']' before the first '[' makes end not
        // exceed start; both yield an empty string.
        val end = ResponseString.lastIndexOf(']') + 1
        ResponseString = if (start in 0 until end) ResponseString.substring(start, end) else ""
        Log.e(TAG, "Response Detail $ResponseString")

        if (ResponseString.trim { it <= ' ' }.isEmpty()) {
            Utils.showDialog(context, "", "Response not getting from server")
            return
        }

        try {
            val jsonArray = JSONArray(ResponseString)
            if (jsonArray.length() > 0) {
                // Only the first row's total is shown, and only after that is the transaction list
                // requested.
                if (methodName.equals("FetchAffiliateUnpaidAmount")) {
                    itemView?.total_amount!!.setText(jsonArray.getJSONObject(0).optString("total"))
                    fetchUnpaidTransactionAffiliate()
                } else if (methodName.equals("FetchUnpaidTransactionAffiliate")) {
                    // Each element is appended as one Transaction. An element that is not an
                    // object throws JSONException, caught below, leaving earlier items in the list
                    // but not refreshed on screen.
                    for (i in 0 until jsonArray.length()) {
                        val transaction: Transaction = gson.fromJson(jsonArray.getJSONObject(i).toString(), Transaction::class.java)
                        transactions.add(transaction)
                    }
                    Log.e(TAG, "transaction Detail ${transactions.toString()}")
                    transactionListAdaptor.notifyDataSetChanged()
                }
            } else {
                // An empty array shows this dialog; for the first call it also stops the chain
                // before transactions are fetched.
                Utils.showDialog(context, "Error", "")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            Utils.showDialog(context, "", "Response not getting from server")
        }
    }

    /**
     * A failed first call means the transaction request is never sent.
     */
    override fun FinishedWithException(ex: Exception) {
        if (pd != null)
            pd!!.dismiss()
        Utils.showDialog(context, "", "Response not getting from server")
    }

    override fun EndedRequest() {
        if (pd != null)
            pd!!.dismiss()
    }
}
