package com.evrovio.pet.utils

import java.security.MessageDigest

object MD5Util {
    /** Lower-case hex MD5 of the UTF-8 bytes. */
    fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
