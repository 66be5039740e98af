/*
 * Holds one payment record; every field but amount is a nullable string, and amount stays 0.0
 * unless set.
 */
package com.solmeza.rupeesonline.model

class Transaction {

    var campaign_name: String? = null
    var amount: Double = 0.0
    var pay_type: String? = null
    var dat: String? = null
    var status: String? = null

    override fun toString(): String {
        return "Transaction(campaignName=$campaign_name, amount=$amount, payType=$pay_type, dat=$dat, status=$status)"
    }
}
