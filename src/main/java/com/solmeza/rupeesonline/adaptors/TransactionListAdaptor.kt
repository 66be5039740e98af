/*
 * Backs a list view with one row per Transaction, showing its campaign name, its dat text as
 * stored and its amount. performFiltering works on Campaign lists, not on this adapter's
 * transactions. It returns a new list and leaves the adapter's data unchanged.
 */
package com.solmeza.rupeesonline.adaptors

import android.app.ProgressDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.solmeza.rupeesonline.R
import com.solmeza.rupeesonline.model.Campaign
import com.solmeza.rupeesonline.model.Transaction

class TransactionListAdaptor(private val context: Context,
                             private val transactions: ArrayList<Transaction>) : BaseAdapter() {

    private var pd: ProgressDialog? = null

    override fun getCount(): Int {
        return transactions.size
    }

    override fun getItem(i: Int): Any? {
        return null
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getView(i: Int, convertView: View?, viewGroup: ViewGroup): View {

        val view = LayoutInflater.from(context).inflate(R.layout.item_transaction, null)
        var campaignName = view.findViewById<TextView>(R.id.campaign_name)
        campaignName.text = transactions[i].campaign_name

        var date = view.findViewById<TextView>(R.id.date)
        // Shown unformatted, unlike the upload_date in CampaignListAdaptor, which passes through
        // Utils.getDateTime.
        date.text = transactions[i].dat

        var amount = view.findViewById<TextView>(R.id.amount)
        // The amount's text follows "RS +", so an Int amount of 250 reads "RS +250".
        amount.text = "RS +" + transactions[i].amount.toString()

        return view
    }

    /**
     * Returns the campaigns whose names contain the constraint, ignoring case, in their original
     * order. An empty constraint returns all of them. A null campaign_name throws at the !!.
     */
    fun performFiltering(list: ArrayList<Campaign>, constraint: CharSequence): ArrayList<Campaign> {

        val filteredCampaigns = ArrayList<Campaign>()
        for (i in 0..list.size-1) {
            val campaignName = list[i].campaign_name!!.toLowerCase()
            if (campaignName.contains(constraint.toString().toLowerCase())) {
                filteredCampaigns.add(list[i])
            }
        }
        return filteredCampaigns
    }

}
