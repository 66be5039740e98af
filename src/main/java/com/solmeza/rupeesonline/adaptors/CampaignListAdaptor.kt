/*
 * Backs a list view with one row per Campaign, showing its name and its upload_date formatted by
 * Utils.getDateTime. performFiltering is a separate helper that returns a matching subset of the
 * list it is given. It does not touch the adapter's own campaigns list.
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
import com.solmeza.rupeesonline.utils.Utils

class CampaignListAdaptor(private val context: Context,
                          private val campaigns: ArrayList<Campaign>) : BaseAdapter() {

    private var pd: ProgressDialog? = null

    override fun getCount(): Int {
        return campaigns.size
    }

    override fun getItem(i: Int): Any? {
        return null
    }

    override fun getItemId(i: Int): Long {
        // Uses the row position as the id.
        return i.toLong()
    }

    override fun getView(i: Int, convertView: View?, viewGroup: ViewGroup): View {

        val view = LayoutInflater.from(context).inflate(R.layout.item_campaign, null)
        var campaignName = view.findViewById<TextView>(R.id.campaign_name)
        campaignName.text = campaigns[i].campaign_name

        var date = view.findViewById<TextView>(R.id.date)
        date.text = Utils.getDateTime(campaigns[i].upload_date)

        return view
    }

    /**
     * Matches names as case-insensitive substrings, keeping the original order. For example,
     * "SALE" matches "Summer sale". An empty constraint keeps every item. A campaign with a null
     * campaign_name throws at the !!.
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
