package com.evrovio.pet.base

/**
 * Compile-time values shared across the app through the companion object.
 */
class Constants {

    companion object {
        const val wx_appid = "YOUR_WX_APP_ID"


        const val privacy = "https://petapp.example/privacy"
        const val agreement = "https://petapp.example/privacy_agreement"

        /** The system property "pet.server" (e.g. http://127.0.0.1:8080) replaces a server URL's scheme and host. */
        fun server(url: String): String =
            System.getProperty("pet.server")?.let { url.replaceFirst(Regex("^https?://[^/]+"), it) } ?: url
    }
}
