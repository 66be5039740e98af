/*
 * Holds a user's profile fields as nullable strings, with toString giving a one-line summary.
 */
package com.solmeza.rupeesonline.model

class User {
    var name: String? = null
    var email: String? = null
    var login_id: String? = null
    var mobile: String? = null
    /**
     * This is private with no accessor, so outside this class it shows up only in toString.
     */
    private var address: String? = null
    var status: String? = null
    var createdAt: String? = null
    var login_date: String? = null
    var affiliate_id: String? = null

    /**
     * status and affiliate_id are left out, and login_id is labeled id.
     */
    override fun toString(): String {
        return "User{" +
                "id=" + login_id +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", mobile='" + mobile + '\'' +
                ", created_at='" + createdAt + '\'' +
                ", login_date='" + login_date + '\'' +
                ", address='" + address + '\'' +
                '}'
    }
}
