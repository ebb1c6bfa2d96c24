/*
 * Lets the user pick a place on a Baidu map and sends it back through LiveEventBus. Location fixes
 * go to MyLocationListener, which keeps mCity and mLatLng current and, on the first fix only,
 * centres the map and runs a 1000 m nearby search. Map taps and an emptied search box run the same
 * nearby search around mLatLng, while typed text runs a city-wide keyword search in mCity. Search
 * results go to mMapPoiSearchListener, which refills the list. A tapped row fills the return
 * fields, and submit posts them as a SelectAddressBean on the "mapSelect2" channel before closing.
 */
package com.evrovio.pet.activity

import android.Manifest
import android.content.pm.PackageManager
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapPoi
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener
import com.baidu.mapapi.search.poi.PoiCitySearchOption
import com.baidu.mapapi.search.poi.PoiDetailResult
import com.baidu.mapapi.search.poi.PoiDetailSearchResult
import com.baidu.mapapi.search.poi.PoiIndoorResult
import com.baidu.mapapi.search.poi.PoiNearbySearchOption
import com.baidu.mapapi.search.poi.PoiResult
import com.baidu.mapapi.search.poi.PoiSearch
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gyf.barlibrary.ImmersionBar
import com.hyb.library.PreventKeyboardBlockUtil
import com.jeremyliao.liveeventbus.LiveEventBus
import com.evrovio.pet.R
import com.evrovio.pet.adapter.LocationListAdapter
import com.evrovio.pet.base.BaseActivity
import com.evrovio.pet.bean.SelectAddressBean
import com.evrovio.pet.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_map_select2.*

class MapSelect2Activity: BaseActivity() {

    // Makes only the first location fix move the camera and start a search; later fixes, about
    // every 1000 ms, only update the location dot, mCity and mLatLng.
    private var isFirstLoc = true //是否首次定位
    // Holds the coordinates of the tapped row for submit; 0.0 means no row is currently chosen.
    private var mLatitude: Double = 0.0
    private var mLongtitude: Double = 0.0
    private lateinit var myLocationListener: MyLocationListener
    private var mLocationClient: LocationClient? = null
    // Used as the city for keyword searches until a location fix reports a city.
    var mCity: String = "深圳"
    // Centre for every nearby search; a fixed point set in initView, then replaced by each
    // location fix or map tap.
    var mLatLng: LatLng? = null
    var mReturnCity: String = ""
    var mReturnAddress: String = ""
    lateinit var mPoiSearch: PoiSearch
    lateinit var mAdapter: LocationListAdapter
    // Created on the thread that builds the activity, so the delayed city searches run on that
    // same thread.
    private val mHandler = Handler()

    override fun getLayoutId(): Int {
        return R.layout.activity_map_select2
    }

    override fun initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this)
        mImmersionBar.statusBarDarkFont(true, 0.2f).fullScreen(false).init()
    }

    override fun initView() {

        mAdapter = LocationListAdapter(R.layout.adapter_location_list)
        rv_location.layoutManager = LinearLayoutManager(this)
        rv_location.adapter = mAdapter
        mAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                // The cast relies on the adapter holding only PoiInfo items, which holds here
                // because the list is filled only from poiResult.allPoi.
                var returnPoi = adapter!!.getItem(position) as PoiInfo
                mReturnCity = returnPoi.province + returnPoi.city + returnPoi.area
                // Removes every occurrence of province, city and area from the address and appends
                // the place name; for province "广东省", city "深圳市", area "南山区" and address
                // "广东省深圳市南山区科技园", mReturnCity becomes "广东省深圳市南山区" and mReturnAddress becomes "科技园"
                // followed by the name.
                mReturnAddress = returnPoi.address.replace(returnPoi.province, "").replace(returnPoi.city, "").replace(returnPoi.area, "") + returnPoi.name
                mLatitude = returnPoi.location.latitude
                mLongtitude = returnPoi.location.longitude
                mAdapter.setSelectIndex(position)
                // Redraws all rows so the old highlight is removed and the new one shown.
                mAdapter.notifyDataSetChanged()
            }
        }

        // Starting centre for an empty-box search made before any location fix arrives.
        mLatLng = LatLng(39.916527,116.397128)
        //设置地图缩放级别
        val builder = MapStatus.Builder()
        builder.zoom(18f)
        // Zoom 18 is applied before the location is known; the first fix animates to the device
        // position at the same zoom.
        mapview.map.mapStatus = MapStatusUpdateFactory.newMapStatus(builder.build())
        // Turns on the location layer that setMyLocationData in MyLocationListener draws on; it is
        // turned off again in onDestroy.
        mapview.map.isMyLocationEnabled = true;
        mapview.map.setOnMapClickListener(mMapClickListener)

        //实例化PoiSearch对象
        myLocationListener = MyLocationListener()
        mPoiSearch = PoiSearch.newInstance()
        // Set before any search runs, so every result reaches mMapPoiSearchListener.
        mPoiSearch.setOnGetPoiSearchResultListener(mMapPoiSearchListener)
        // Called after myLocationListener and mPoiSearch exist, because it registers the listener
        // and the first fix calls mPoiSearch.
        initLocation();

        ed_search.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Clears the chosen city, address, coordinates and highlighted row on every edit,
                // so submit cannot send a pick made for an earlier query.
                mReturnCity = ""
                mReturnAddress = ""
                mLatitude = 0.0
                mLongtitude = 0.0
                mAdapter.setSelectIndex(-1)
                if(s!=null && s.isNotEmpty()) {
                    iv_clear.visibility = View.VISIBLE
                    // Earlier posts are cancelled only when the screen is destroyed, so typing
                    // three characters starts three city searches, each 500 ms after its own
                    // keystroke. Whichever result arrives last fills the list.
                    mHandler.postDelayed({
                        mPoiSearch.searchInCity(
                            PoiCitySearchOption()
                                .city(mCity)
                                .keyword(s.toString())
                        )
                    }, 500)
                }else {
                    iv_clear.visibility = View.GONE
                    // The nearby search runs at once, but city searches already posted for earlier
                    // text still fire afterwards and can replace this list.
                    mPoiSearch.searchNearby(PoiNearbySearchOption().location(mLatLng).radius(1000).keyword(ToastUtil.getSearchType()))
                }
            }
        })
        iv_clear.setOnClickListener {
            // setText triggers onTextChanged with empty text, so clearing resets the selection and
            // reloads nearby places.
            ed_search.setText("")
        }
        tv_cancel.setOnClickListener { finish() }
        tv_submit.setOnClickListener {
            // Sends the last selected values. The city and address are empty strings, and the
            // coordinates 0, if no row was chosen or the text changed after choosing.
            val bean = SelectAddressBean(mReturnCity, mReturnAddress, mLatitude, mLongtitude)
            LiveEventBus.get<Any>("mapSelect2").post(bean)
            finish()
        }
    }

    private fun initLocation() {
        // Without permission the request is made and setup stops; on a grant,
        // onRequestPermissionsResult calls this method again, linked by request code 100.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 100)
            return
        }
        // Reuses an existing client, so a second call does not create another one.
        if(mLocationClient == null) {
            mLocationClient = LocationClient(this)
        }
        //声明LocationClient类实例并配置定位参数
        val mLocationClientOption = LocationClientOption()
        mLocationClientOption.openGps = true //打开 GPS
        // Makes fixes use the coordinate type the map and searches here work in.
        mLocationClientOption.setCoorType("bd09ll"); //设置坐标类型
        // Non-zero interval gives repeated fixes, each handled by MyLocationListener.
        mLocationClientOption.scanSpan = 1000
        //设置发起定位请求的间隔，单位 ms
        mLocationClientOption.setIsNeedAddress(true) //设置需要地址信息
        mLocationClientOption.setIsNeedLocationDescribe(true) //设置需要地址描述
        mLocationClient!!.locOption = mLocationClientOption
        mLocationClient!!.registerLocationListener(myLocationListener)
        //注册位置回调
        mLocationClient!!.start(); //开始定位
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if(requestCode == 100) {
            // An empty result array, as when the request is interrupted, does nothing; only the
            // first entry is checked because one permission was requested.
            if(grantResults.isNotEmpty()) {
                for((index, value) in grantResults.withIndex()) {
                    if(index == 0) {
                        if(value == PackageManager.PERMISSION_GRANTED) {
                            initLocation()
                        } else {
                            ToastUtil.showToast(this, "未获取到定位权限，无法定位当前位置")
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        mapview.onResume()
        super.onResume()
        // Registered on every resume and unregistered in onPause, so each registration is paired.
        PreventKeyboardBlockUtil.getInstance(this).setBtnView(rv_location).register()
    }

    override fun onPause() {
        mapview.onPause()
        super.onPause()
        //在 onPause 时调用以释放资源
        PreventKeyboardBlockUtil.getInstance(this).unRegister()

    }

    override fun onDestroy() {
        // Stays null when permission was never granted, so there is nothing to stop.
        if(mLocationClient != null) {
            mLocationClient!!.stop()
        }
        //释放 POI 检索对象
        mHandler.removeCallbacksAndMessages(null)
        // Runs after pending delayed searches are removed, so none can reach the destroyed search
        // object.
        mPoiSearch.destroy();
        mapview.map.isMyLocationEnabled = false
        mapview.onDestroy();
        super.onDestroy()
    }

    private val mMapPoiSearchListener = object : OnGetPoiSearchResultListener {
        override fun onGetPoiResult(poiResult: PoiResult) {//获取POI检索结果
            Log.e("xiaolitest", "onGetPoiResult")
            // When allPoi is null the previous list stays on screen.
            if (poiResult.allPoi != null) {
                // Positions from the old list no longer apply, so only the highlight resets; the
                // return fields keep the last tapped row until the text changes.
                mAdapter.setSelectIndex(-1)
                mAdapter.replaceData(poiResult.allPoi)
            }
        }
        override fun onGetPoiDetailResult(detailResult: PoiDetailResult?) {//获取Place详情页检索结果
            Log.e("xiaolitest", "onGetPoiDetailResult")
        }

        override fun onGetPoiDetailResult(detailSearchResult: PoiDetailSearchResult) {

        }

        override fun onGetPoiIndoorResult(indoorResult: PoiIndoorResult?) {//获取室内检索结果
            Log.e("xiaolitest", "onGetPoiIndoorResult")
        }
    }

    private val mMapClickListener= object : BaiduMap.OnMapClickListener {
        override fun onMapPoiClick(poi: MapPoi) {

        }

        override fun onMapClick(point: LatLng) {
            // Removes the previous marker and other overlays, so only one marker is shown.
            mapview.map.clear()
            val latLng = LatLng(point.latitude,point.longitude)
            val bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.icon_marka)

            val option = MarkerOptions().position(latLng).icon(bitmap)
            mapview.map.addOverlay(option)
            mLatLng = latLng
            // Passes the new centre to the adapter and redraws the list.
            mAdapter.setLatLng(latLng)
            mAdapter.notifyDataSetChanged()
            //根据点击位置搜索周边
            mPoiSearch.searchNearby(PoiNearbySearchOption().location(latLng).radius(1000).keyword(ToastUtil.getSearchType()))
        }

    }
    /**
     * 实现自定义定位监听
     */
    inner class MyLocationListener : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation) {
            // The map view can be null once the layout is gone, and a late fix is then ignored.
            if(mapview == null) {
                return
            }
            val locData = MyLocationData.Builder().accuracy(location.radius)
                // 设置定位数据的方向信息
                .direction(location.direction).latitude(location.latitude)
                .longitude(location.longitude)
                .build();
            // A failed fix carries no city; the last known one is kept for city searches then.
            mCity = location.city ?: mCity

            // Each fix replaces mLatLng, so a point set by a map tap lasts only until the next
            // fix, about a second later.
            mLatLng =  LatLng(location.latitude,location.longitude)

            mapview.map.setMyLocationData(locData);
            if(isFirstLoc) {
                isFirstLoc = false
                val point = LatLng(location.latitude,location.longitude)
                // Non-null here, since mLatLng was assigned just above.
                mAdapter.setLatLng(mLatLng!!)
                mAdapter.notifyDataSetChanged()
                val builder = MapStatus.Builder()
                builder.target(point).zoom(18f)
                mapview.map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
                mPoiSearch.searchNearby(PoiNearbySearchOption().location(point).radius(1000).keyword(ToastUtil.getSearchType()))
            }
        }

    }




}
