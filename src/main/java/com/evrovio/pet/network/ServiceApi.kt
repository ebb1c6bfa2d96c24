/*
 * Declares the backend endpoints as a Retrofit interface whose proxies are built in
 * RetrofitClient. Each path is relative and is resolved against the base URL set there. GET
 * methods send their inputs as @Query parameters, while most POST methods send a bean as a @Body
 * that the Gson converter serializes to JSON. Every method returns LiveData, a return type that
 * the LiveDataCallAdapterFactory registered on both proxies has to serve.
 */
package com.evrovio.pet.network

import androidx.lifecycle.LiveData
import com.evrovio.pet.bean.AcceptPriceBean
import com.evrovio.pet.bean.AcceptPricePost
import com.evrovio.pet.bean.AliPayBean
import com.evrovio.pet.bean.BannerBean
import com.evrovio.pet.bean.CodeBean
import com.evrovio.pet.bean.DevicePost
import com.evrovio.pet.bean.GeocodingBean
import com.evrovio.pet.bean.GetVerifyCodeBean
import com.evrovio.pet.bean.GetVerifyCodePost
import com.evrovio.pet.bean.LobbyListBean
import com.evrovio.pet.bean.LocationListBean
import com.evrovio.pet.bean.LotteryListBean
import com.evrovio.pet.bean.LotteryStatusBean
import com.evrovio.pet.bean.MyLotteryBean
import com.evrovio.pet.bean.MyOrderListBean
import com.evrovio.pet.bean.NoticeBean
import com.evrovio.pet.bean.OrderConfirmBean
import com.evrovio.pet.bean.OrderDetailBean
import com.evrovio.pet.bean.OrderIdPost
import com.evrovio.pet.bean.PetTypeBean
import com.evrovio.pet.bean.PublishCommentPost
import com.evrovio.pet.bean.PublishOrderBean
import com.evrovio.pet.bean.PublishOrderPost
import com.evrovio.pet.bean.ServicesBean
import com.evrovio.pet.bean.SmsLoginPost
import com.evrovio.pet.bean.StartLotteryBean
import com.evrovio.pet.bean.TransportBean
import com.evrovio.pet.bean.UserInfoBean
import com.evrovio.pet.bean.WxPayBean
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ServiceApi {

    //首页banners
    @GET("banners")
    fun banners(): LiveData<BannerBean>

    //短信登录
    @POST("account/captcha")
    fun smsLogin(@Body smsLoginPost: SmsLoginPost): LiveData<UserInfoBean>

    //短信验证
    @POST("account/send_sms")
    fun getVerify(@Body getVerifyCodePost: GetVerifyCodePost): LiveData<GetVerifyCodeBean>

    //模糊定位逆向查询
    @GET("common/reverse_geocoding")
    fun reverseGeocoding(
        @Query("latitude") latitude: String,
        @Query("longitude") longitude: String
    ): LiveData<GeocodingBean>

    //模糊定位地址清单
    @GET("cache/regions")
    fun getLocationList(): LiveData<LocationListBean>

    //宠物类型清单
    @GET("cache/pet_types")
    fun getPetTypeList(): LiveData<PetTypeBean>

    //运输方式清单
    @GET("cache/transport_ways")
    fun getTransportList(): LiveData<TransportBean>

    //服务类型清单
    @GET("cache/services")
    fun getServicesList(): LiveData<ServicesBean>

    //发布订单
    @POST("orders")
    fun publishOrder(@Body publishOrderPost: PublishOrderPost): LiveData<PublishOrderBean>

    //我的订单清单
    @GET("orders")
    fun getMyOrderList(@Query("status") status: Int, @Query("page") page: Int): LiveData<MyOrderListBean>

    //捡单大厅
    @GET("home/orders")
    fun lobbyList(@Query("mobile") mobile: String, @Query("page") page: Int): LiveData<LobbyListBean>

    //查看订单详情
    @POST("orders/detail")
    fun orderDetail(@Query("id") id: Long): LiveData<OrderDetailBean>

    //查看报价详情
    @GET("orders/info")
    fun getPriceDetail(@Query("offer_id") offer_id: Long): LiveData<OrderConfirmBean>

    //确认报价
    @POST("orders/accept")
    fun acceptPrice(@Body acceptPricePost: AcceptPricePost): LiveData<AcceptPriceBean>

    //订单评价
    @POST("orders/valuation")
    fun publishComment(@Body publishCommentPost: PublishCommentPost): LiveData<CodeBean>

    //获取角标
    @GET("home/base")
    fun getMyNotice(@Query("mobile") mobile: String?): LiveData<NoticeBean>

    //开始抽奖
    @POST("home/draw")
    fun startLottery(): LiveData<StartLotteryBean>

    //我的中奖记录
    @GET("home/my_prize")
    fun myLottery(): LiveData<MyLotteryBean>

    //查询抽奖首页状态
    @GET("home/index")
    fun checkLotteryStatus(): LiveData<LotteryStatusBean>

    //抽奖列表
    @GET("home/prizes")
    fun getLotteryList(): LiveData<LotteryListBean>

    //获取支付宝预支付信息
    @POST("payment/app_alipay")
    fun getAliPay(@Body orderIdPost: OrderIdPost): LiveData<AliPayBean>

    //获取微信App预支付信息
    @POST("payment/app_wechat")
    fun getWechatPay(@Body orderIdPost: OrderIdPost): LiveData<WxPayBean>

    //上报设备信息
    @POST("devices")
    fun devices(@Body devicePost: DevicePost): LiveData<Any>
}
