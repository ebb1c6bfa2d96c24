package com.evrovio.pet.base

/**
 * Compile-time values shared across the app through the companion object.
 */
class Constants {

    companion object {
        const val wx_appid = "YOUR_WX_APP_ID"


        const val privacy = "https://petapp.example/privacy"
        const val agreement = "https://petapp.example/privacy_agreement"
    }
}
