package com.evrovio.pet.utils

/** Alipay's payV2 answer: resultStatus ("9000" is paid), result and memo. */
class PayResult(rawResult: Map<String?, String?>) {
    private val resultStatus = rawResult["resultStatus"] ?: ""
    private val result = rawResult["result"] ?: ""

    fun getResultStatus(): String = resultStatus

    fun getResult(): String = result
}
