/*
 * Holds one campaign as Gson fills it from the inbox reply, and is Serializable so it can travel
 * in a fragment's arguments; a missing payout stays 0.0.
 */
package com.solmeza.rupeesonline.model

import java.io.Serializable

class Campaign : Serializable {
    var campaign_id: String? = null
    var campaign_name: String? = null
    var campaign_link: String? = null
    var campaign_details: String? = null
    var status: String? = null
    var upload_date: String? = null
    var payout: Double = 0.0

    override fun toString(): String {
        return "Campaign(campaign_id=$campaign_id, campaign_name=$campaign_name, campaign_link=$campaign_link, campaign_details=$campaign_details, status=$status, upload_date=$upload_date, payout=$payout)"
    }
}
