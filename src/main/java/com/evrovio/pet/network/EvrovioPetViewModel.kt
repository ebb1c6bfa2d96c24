/*
 * Passes each screen's request straight through to one service interface obtained when the model
 * is created. It holds no other state and caches nothing. Each call hands back the service's
 * LiveData for that request, and the caller observes it to get the body.
 */
package com.evrovio.pet.network

import androidx.lifecycle.ViewModel
import com.evrovio.pet.bean.AcceptPricePost
import com.evrovio.pet.bean.DevicePost
import com.evrovio.pet.bean.GetVerifyCodePost
import com.evrovio.pet.bean.OrderIdPost
import com.evrovio.pet.bean.PublishCommentPost
import com.evrovio.pet.bean.PublishOrderPost
import com.evrovio.pet.bean.SmsLoginPost

/**
 * One call per ServiceApi method; each returns the LiveData that the request's body (or null on
 * failure) is posted to.
 */
class EvrovioPetViewModel : ViewModel() {
    /**
     * Looked up once per view model instance and reused by every method below.
     */
    private val api = RetrofitClient.retrofitClient.getServiceApi(false)

    fun banners() = api.banners()
    fun smsLogin(smsLoginPost: SmsLoginPost) = api.smsLogin(smsLoginPost)
    fun getVerify(getVerifyCodePost: GetVerifyCodePost) = api.getVerify(getVerifyCodePost)
    /**
     * Coordinates go through as strings, unchanged, so any formatting is the caller's job.
     */
    fun reverseGeocoding(latitude: String, longitude: String) = api.reverseGeocoding(latitude, longitude)
    fun getLocationList() = api.getLocationList()
    fun getPetTypeList() = api.getPetTypeList()
    fun getTransportList() = api.getTransportList()
    fun getServicesList() = api.getServicesList()
    fun publishOrder(publishOrderPost: PublishOrderPost) = api.publishOrder(publishOrderPost)
    /**
     * Status and page are passed as given; ConsignTest asks for status 0, page 1 to find a newly
     * published order.
     */
    fun getMyOrderList(status: Int, page: Int) = api.getMyOrderList(status, page)
    fun lobbyList(mobile: String, page: Int) = api.lobbyList(mobile, page)
    fun orderDetail(id: Long) = api.orderDetail(id)
    fun getPriceDetail(offer_id: Long) = api.getPriceDetail(offer_id)
    fun acceptPrice(acceptPricePost: AcceptPricePost) = api.acceptPrice(acceptPricePost)
    fun publishComment(publishCommentPost: PublishCommentPost) = api.publishComment(publishCommentPost)
    fun getMyNotice(mobile: String?) = api.getMyNotice(mobile)
    fun startLottery() = api.startLottery()
    fun myLottery() = api.myLottery()
    fun checkLotteryStatus() = api.checkLotteryStatus()
    fun getLotteryList() = api.getLotteryList()
    fun getAliPay(orderIdPost: OrderIdPost) = api.getAliPay(orderIdPost)
    fun getWechatPay(orderIdPost: OrderIdPost) = api.getWechatPay(orderIdPost)
    fun devices(devicePost: DevicePost) = api.devices(devicePost)
}
