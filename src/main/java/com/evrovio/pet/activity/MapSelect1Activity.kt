/*
 * Lets the user pick an address by tapping the map, by the device location or from a
 * province/city/area picker, and returns it to the caller as an activity result. initView builds a
 * Baidu MapView, starts location updates (asking for fine-location permission first if needed) and
 * wires the views. Map taps and the first location fix both go through mapGeocoding, whose
 * province, city and area names fill ed_city and are resolved by selectProvince, selectCity and
 * selectArea into the three id fields. The picker in showLocation resolves its chosen labels the
 * same way. A SelectAddressBean on the "mapSelect2" bus overwrites the city, street text and
 * coordinates, and tv_submit packs all of these into the result Intent.
 */
package com.evrovio.pet.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BaiduMapOptions
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapPoi
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.jeremyliao.liveeventbus.LiveEventBus
import com.evrovio.pet.R
import com.evrovio.pet.base.BaseActivity
import com.evrovio.pet.base.BaseLoadListener
import com.evrovio.pet.bean.SelectAddressBean
import com.evrovio.pet.utils.OptionTransUtil
import com.evrovio.pet.utils.ToastUtil
import com.xuexiang.xui.widget.textview.supertextview.SuperTextView
import kotlinx.android.synthetic.main.activity_map_select1.*

class MapSelect1Activity : BaseActivity() {

    private lateinit var mapview: MapView
    private lateinit var myLocationListener: MyLocationListener
    // Code passed to setResult on submit; initView replaces it with the caller's "resultCode"
    // extra, keeping 100 when the extra is absent.
    private var resultCode = 100
    // Coordinates returned on submit. Only the "mapSelect2" event writes them; map taps and
    // location fixes leave them unchanged, so they stay 0.0 until that event arrives.
    private var mLatitude = 0.0
    private var mLongtitude = 0.0
    private var mLocationClient: LocationClient? = null
    // Picker data as parallel nested lists: options2Items[p] holds the city names of province p,
    // and options3Items[p][c] holds the area names of city c in province p. showLocation fills
    // them once, and they are empty until then.
    var options1Items = arrayListOf<String>()
    var options2Items = arrayListOf<ArrayList<String>>()
    var options3Items = arrayListOf<ArrayList<ArrayList<String>>>()
    // Ids of the last resolved province, city and area. Each is 0 until a name matches, and it
    // keeps its previous value when a later lookup fails at that level.
    private var mSelectProvinceId = 0L
    private var mSelectCityId = 0L
    private var mSelectAreaId = 0L
    // Loads the region list with no callback, so picker data is usually ready before a tap. The
    // click handlers load again with a listener if mLocationListBean is still null.
    override fun onRequestData() {
        getLocationList(null)
    }

    override fun initView() {
        resultCode = intent.getIntExtra("resultCode", 100)
        val mapOptions = BaiduMapOptions()
        mapOptions.zoomControlsEnabled(false)
        // Created in code with zoom controls off, then added into rl_map below.
        mapview = MapView(this, mapOptions)
        val builder = MapStatus.Builder()
        builder.zoom(18.0f)
        // Starts at zoom 18 before any fix; the first fix animates to the same zoom at the device
        // position.
        mapview.map.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
        mapview.map.isMyLocationEnabled = true
        // mMapClickListener is a property initialised during construction, so it is already set
        // when initView runs.
        mapview.map.setOnMapClickListener(mMapClickListener)
        // Must exist before initLocation registers it with the location client.
        myLocationListener = MyLocationListener()

        val rlMap = findViewById<RelativeLayout>(R.id.rl_map)
        rlMap.addView(mapview)

        initLocation()

        LiveEventBus.get<Any>("mapSelect2").observe(this, Observer {
            if (it is SelectAddressBean) {
                // Skips view writes when the event arrives while the activity is closing.
                if (!isFinishing && !isDestroyed) {
                    ed_city.text = it.city
                    ed_address.setText(it.address)
                    // Puts the cursor at the end of the filled-in street text.
                    ed_address.setSelection(it.address.length)
                    mLatitude = it.latitude
                    mLongtitude = it.longtitude
                }
            }
        })

        stv_title.setLeftImageViewClickListener(object :
            SuperTextView.OnLeftImageViewClickListener {
            override fun onClick(imageView: ImageView?) {
                finish()
            }

        })
        tv_select_hint.setOnClickListener {
            startActivity(Intent(this, MapSelect2Activity::class.java))
        }
        iv_choose.setOnClickListener {
            // Disabled while the list loads so a second tap can't start a duplicate request; both
            // the success and failed paths enable it again.
            iv_choose.isEnabled = false
            if (mLocationListBean == null) {
                getLocationList(object :
                    BaseLoadListener {
                    override fun success() {
                        showLocation()
                        iv_choose.isEnabled = true
                    }

                    override fun failed() {
                        ToastUtil.showToast(this@MapSelect1Activity, "暂未获取到地区信息，请稍后再试")
                        iv_choose.isEnabled = true
                    }
                })
            } else {
                showLocation()
                iv_choose.isEnabled = true
            }
        }
        tv_submit.setOnClickListener {
            // City is checked before street text; either one empty shows a toast and keeps the
            // screen open.
            if (ed_city.text.isNullOrEmpty()) {
                ToastUtil.showToast(this@MapSelect1Activity, "请选择省市区信息")
                return@setOnClickListener
            }
            if (ed_address.text.isNullOrEmpty()) {
                ToastUtil.showToast(this@MapSelect1Activity, "请输入详细街道地址")
                return@setOnClickListener
            }
            val intent = Intent()
            intent.putExtra("city", ed_city.text.toString())
            intent.putExtra("address", ed_address.text.toString())
            // Ids may still be 0 when no name matched during lookup.
            intent.putExtra("province_id", mSelectProvinceId)
            intent.putExtra("city_id", mSelectCityId)
            intent.putExtra("area_id", mSelectAreaId)
            intent.putExtra("latitude", mLatitude)
            intent.putExtra("longtitude", mLongtitude)
            // Returns with the caller's code rather than a standard result constant.
            setResult(resultCode, intent)
            finish()
        }
        // Same load-then-pick flow as iv_choose, locking ed_city instead.
        ed_city.setOnClickListener {
            ed_city.isEnabled = false
            if (mLocationListBean == null) {
                getLocationList(object :
                    BaseLoadListener {
                    override fun success() {
                        showLocation()
                        ed_city.isEnabled = true
                    }

                    override fun failed() {
                        ToastUtil.showToast(this@MapSelect1Activity, "暂未获取到地区信息，请稍后再试")
                        ed_city.isEnabled = true
                    }
                })
            } else {
                showLocation()
                ed_city.isEnabled = true
            }
        }
    }

    private fun initLocation() {
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // Reuses an existing client when initLocation runs again after a permission grant.
            if (mLocationClient == null) {
                mLocationClient = LocationClient(this)
            }
            val option = LocationClientOption()
            option.isOpenGps = true
            // Baidu lat/lng coordinates with a fix requested every 1000 ms; these values feed both
            // the location dot and mapGeocoding.
            option.setCoorType("bd09ll")
            option.setScanSpan(1000)
            option.setIsNeedAddress(true)
            option.setIsNeedLocationDescribe(true)
            mLocationClient!!.setLocOption(option)
            mLocationClient!!.registerLocationListener(myLocationListener)
            mLocationClient!!.start()
        } else {
            // Request code 100 matches the check in onRequestPermissionsResult, which calls
            // initLocation again on a grant.
            requestPermissions(
                arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION), 100
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 100) {
            if (grantResults.isNotEmpty()) {
                // Only the first result is evaluated
                grantResults.forEachIndexed { index, result ->
                    if (index == 0) {
                        if (result == PackageManager.PERMISSION_GRANTED) {
                            // Permission is now granted, so this call takes the client-start
                            // branch.
                            initLocation()
                        } else {
                            ToastUtil.showToast(this@MapSelect1Activity, "未获取到定位权限，无法定位当前位置")
                        }
                    }
                }
            }
        }
    }

    // Requires mLocationListBean to be non-null because of the !! dereferences; both callers check
    // for null or call from the success callback. It flattens regions, then cities, then areas
    // into the three lists. For example, one region A with one city X that has areas a1 and a2
    // gives [A], [[X]] and [[[a1, a2]]].
    fun showLocation() {
        // The three lists are filled together, so checking only the first one stops a second build
        // from appending duplicates.
        if (options1Items.isEmpty()) {
            val provinceList = arrayListOf<String>()
            for (p in 0 until mLocationListBean!!.regions.size) {
                provinceList.add(mLocationListBean!!.regions[p].name)
                val cityEntityList = arrayListOf<String>()
                val areaEntityCityList = arrayListOf<ArrayList<String>>()
                for (c in 0 until mLocationListBean!!.regions[p].cities.size) {
                    cityEntityList.add(mLocationListBean!!.regions[p].cities[c].name)
                    val areaEntityList = arrayListOf<String>()
                    for (a in 0 until mLocationListBean!!.regions[p].cities[c].areas.size) {
                        areaEntityList.add(mLocationListBean!!.regions[p].cities[c].areas[a].name)
                    }
                    areaEntityCityList.add(areaEntityList)
                }
                options2Items.add(cityEntityList)
                options3Items.add(areaEntityCityList)
            }
            options1Items.addAll(provinceList)
        }
        OptionTransUtil.showLocationSelect(
            this,
            options1Items,
            options2Items,
            options3Items,
            object : OptionTransUtil.LocationSelectListener {
                override fun select(options1: Int, options2: Int, options3: Int) {
                    // Names are joined with no separator, province first.
                    ed_city.text =
                        options1Items[options1] + options2Items[options1][options2] + options3Items[options1][options2][options3]
                    // Maps the picked labels back to ids by name. Because matching uses contains
                    // and the first hit wins, the resolved entry can differ from the picked index
                    // when one name contains another.
                    val provinceIndex = selectProvince(options1Items[options1])
                    if (provinceIndex != -1) {
                        val cityIndex = selectCity(provinceIndex, options2Items[options1][options2])
                        if (cityIndex != -1) {
                            selectArea(provinceIndex, cityIndex, options3Items[options1][options2][options3])
                        }
                    }
                }
            })
    }

    // Stores the matching region's id in mSelectProvinceId and returns its list index. A region
    // matches when its name occurs anywhere inside provinceName, so a label with an extra suffix
    // still matches, and the first such region wins. Returns -1 when nothing matches or the list
    // is not loaded.
    private fun selectProvince(provinceName: String): Int {
        if (mLocationListBean != null) {
            for (p in 0 until mLocationListBean!!.regions.size) {
                if (provinceName.contains(mLocationListBean!!.regions[p].name)) {
                    mSelectProvinceId = mLocationListBean!!.regions[p].id
                    return p
                }
            }
        }
        return -1
    }

    // Same contract as selectProvince, searched within regions[provinceIndex]. provinceIndex must be
    // an index that selectProvince returned.
    private fun selectCity(provinceIndex: Int, cityName: String): Int {
        if (mLocationListBean != null) {
            for (c in 0 until mLocationListBean!!.regions[provinceIndex].cities.size) {
                if (cityName.contains(mLocationListBean!!.regions[provinceIndex].cities[c].name)) {
                    mSelectCityId = mLocationListBean!!.regions[provinceIndex].cities[c].id
                    return c
                }
            }
        }
        return -1
    }

    // Same contract as selectCity, searched within the areas of
    // regions[provinceIndex].cities[cityIndex]; it sets mSelectAreaId. Callers here ignore the
    // returned index.
    private fun selectArea(provinceIndex: Int, cityIndex: Int, areaName: String): Int {
        if (mLocationListBean != null) {
            for (a in 0 until mLocationListBean!!.regions[provinceIndex].cities[cityIndex].areas.size) {
                if (areaName.contains(mLocationListBean!!.regions[provinceIndex].cities[cityIndex].areas[a].name)) {
                    mSelectAreaId = mLocationListBean!!.regions[provinceIndex].cities[cityIndex].areas[a].id
                    return a
                }
            }
        }
        return -1
    }

    // Sends the coordinates as strings to the view model for reverse geocoding. Only a non-null
    // response with code 0 fills ed_city and resolves ids; anything else leaves the fields
    // unchanged. Each call adds another observer owned by this activity.
    private fun mapGeocoding(latitude: String, longitude: String) {
        evrovioPetViewModel.reverseGeocoding(latitude, longitude).observe(this, Observer {
            if (it != null) {
                if (it.code == 0) {
                    ed_city.text = it.province + it.city + it.area
                    val provinceIndex = selectProvince(it.province)
                    if (provinceIndex != -1) {
                        val cityIndex = selectCity(provinceIndex, it.city)
                        if (cityIndex != -1) {
                            selectArea(provinceIndex, cityIndex, it.area)
                        }
                    }
                }
            }
        })
    }

    private val mMapClickListener: BaiduMap.OnMapClickListener =
        object : BaiduMap.OnMapClickListener {
            override fun onMapClick(point: LatLng) {
                // Clearing removes the previous tap marker, so only the latest point is shown.
                mapview.map.clear()
                val latLng = LatLng(point.latitude, point.longitude)
                val markerA = BitmapDescriptorFactory.fromResource(R.mipmap.icon_marka3)
                val options = MarkerOptions()
                    .position(latLng)
                    .icon(markerA)
                mapview.map.addOverlay(options)
                mapGeocoding(latLng.latitude.toString(), latLng.longitude.toString())
            }

            override fun onMapPoiClick(poi: MapPoi) {

            }

        }

    // Only the first fix recentres the map and reverse-geocodes. Later fixes, arriving every
    // second, only move the location dot, so they don't overwrite ed_city.
    private var isFirstLoc = true;

    inner class MyLocationListener : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation) {
            val locData = MyLocationData.Builder()
                .accuracy(location.radius)
                .direction(location.direction)
                .latitude(location.latitude)
                .longitude(location.longitude)
                .build()
            // Runs on every fix to keep the location dot current.
            mapview.map.setMyLocationData(locData)

            if (isFirstLoc) {
                isFirstLoc = false
                val ll = LatLng(location.latitude, location.longitude)
                val builder = MapStatus.Builder()
                builder.target(ll).zoom(18.0f)
                mapview.map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
                mapGeocoding(location.latitude.toString(), location.longitude.toString())
            }
        }
    }

    override fun onResume() {
        // MapView has to receive the activity lifecycle calls itself.
        mapview.onResume()
        super.onResume()
    }

    override fun onPause() {
        mapview.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        // 退出时销毁定位
        if (mLocationClient != null) {
            mLocationClient!!.stop()
        }
        // Turns off the location layer before the map view is destroyed.
        mapview.map.isMyLocationEnabled = false
        mapview.onDestroy()
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_map_select1
    }

}
