/*
 * Immutable user record holding name, gender and zodiac, plus nullable avatar, token and device
 * id.
 */
package com.mivelor.zodiac.model

import unnamed.Gender
import unnamed.Zodiac

data class User(val name: String,
                val avatar: String?,
                val gender: Gender,
                val zodiac: Zodiac,
                val firebase_token: String?,
                val device_id: String?)
