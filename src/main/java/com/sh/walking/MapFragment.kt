/*
 * Shows buildings as markers on a Baidu map, with a detail card for the tapped one. The markers
 * come either from the presenter, fetched by category id around the map centre, or from a list
 * passed in the arguments. onCreate picks the mode, and setupMap wires the listeners. The first
 * load starts once the map is loaded; after that, every finished camera move reloads around the
 * new centre. onSuccess swaps the list and redraws. Each marker's zIndex holds its index in
 * buildings, so the list and the markers must always be replaced together. A single location fix
 * sets the user position used for card distances.
 */
package com.sh.walking

import android.Manifest
import android.graphics.Point
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.InfoWindow
import com.baidu.mapapi.map.MapPoi
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.jeremy.imageloader.ImageLoader
import com.sh.walking.base.BaseFragment
import com.sh.walking.inerface.MapListView
import com.sh.walking.presenter.ListPresenter
import com.sh.walking.response.BuildingBean
import com.sh.walking.response.BuildingListResponse
import com.sh.walking.ui.activity.BuildingDetailActivity
import com.sh.walking.ui.location.LocationHelper
import com.sh.walking.util.ImageUrlUtils
import com.quadanix.permission.PermissionCallback
import com.quadanix.permission.PermissionRequester

import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.sin

/**
 * @Description: 地图
 */
class MapFragment : BaseFragment(), MapListView {
    /**
     * Starting user position, kept until a location fix overwrites it; it is used only to work out
     * the card's distance text.
     */
    private var userLat = "31.24169"
    private var userLng = "121.49491"
    /**
     * Map centre sent to loadMap; it is rewritten after each finished camera move and on a
     * location fix.
     */
    private var centerLat = "31.24169"
    private var centerLng = "121.49491"
    /**
     * A non-empty cid selects server mode, while an empty or null cid selects the fixed-list mode;
     * "186" stays only when the fragment has no arguments.
     */
    private var cid: String? = "186"
    private var presenter: ListPresenter? = null
    /**
     * Positions in this list match the zIndex of the markers drawn from it.
     */
    private var buildings: ArrayList<BuildingBean> = ArrayList()
    private var baiduMap: BaiduMap? = null
    /**
     * Compared with == in the marker listener to spot a second tap on the same building.
     */
    private var selectedBuilding: BuildingBean? = null
    private var selectedMarker: Marker? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = ListPresenter(context, this)
        if (arguments != null) {
            // getString gives null when the key is absent, so a fragment made by newInstance(data)
            // falls into the list branch.
            cid = arguments!!.getString("cid")
            if (TextUtils.isEmpty(cid)) {
                this.buildings = arguments!!.getSerializable("data") as ArrayList<BuildingBean>
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_map, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupMap calls requireView, so it can only run once the view exists.
        setupMap()
    }

    private fun setupMap() {
        val mapView = requireView().findViewById<MapView>(R.id.mapView)
        baiduMap = mapView.map
        baiduMap?.setOnMapStatusChangeListener(object : BaiduMap.OnMapStatusChangeListener {
            override fun onMapStatusChangeStart(mapStatus: MapStatus) {}

            override fun onMapStatusChange(mapStatus: MapStatus) {}

            override fun onMapStatusChangeFinish(mapStatus: MapStatus) {
                // The point at the middle of the MapView, in the view's own coordinates as the
                // projection takes them, is turned back into a LatLng. For example, a view sized
                // 1080x1600 gives the point (540, 800) wherever it sits on the screen.
                val centerX = requireView().findViewById<MapView>(R.id.mapView).width / 2
                val centerY = requireView().findViewById<MapView>(R.id.mapView).height / 2
                val point = Point(centerX, centerY)
                val center = baiduMap?.projection?.fromScreenLocation(point)
                centerLat = center?.latitude.toString()
                centerLng = center?.longitude.toString()
                // The card belongs to a marker that the reload is about to clear, so it is hidden
                // first.
                hideCard()
                // Only server mode reloads; in list mode the markers drawn at load time stay as
                // they are.
                if (!TextUtils.isEmpty(cid)) {
                    //根据中心点，重新拉取数据
                    presenter?.loadMap(cid, centerLng, centerLat, "10")
                }
            }

            override fun onMapStatusChangeStart(mapStatus: MapStatus, i: Int) {}
        })
        mapView.showScaleControl(false)
        mapView.showZoomControls(false)
        mapView.removeViewAt(1)
        baiduMap?.uiSettings?.isOverlookingGesturesEnabled = false
        baiduMap?.uiSettings?.isRotateGesturesEnabled = false
        // Zoom is held between 13 and 19, and the level 15 used by moveMapTo falls inside that
        // range.
        baiduMap?.setMaxAndMinZoomLevel(19f, 13f)
        if (!TextUtils.isEmpty(centerLat) && !TextUtils.isEmpty(centerLng)) {
            // Jumps to the centre at once; moveMapTo just below then animates to the same target
            // and sets zoom 15.
            val u = MapStatusUpdateFactory.newLatLng(LatLng(centerLat.toDouble(), centerLng.toDouble()))
            baiduMap?.setMapStatus(u)
        }

        //将地图移动到中心点
        if (!TextUtils.isEmpty(centerLat) && !TextUtils.isEmpty(centerLng)) {
            moveMapTo(centerLat.toDouble(), centerLng.toDouble())
        } else {
            moveMapTo(31.249162, 121.487899)
        }
        baiduMap?.setOnMarkerClickListener(object : BaiduMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker): Boolean {
                // The zIndex set in addMarker is read back as the list index; markers whose index
                // is past the current list size are ignored.
                val index = marker.zIndex
                if (index < buildings.size) {
                    val bean = buildings[index]
                    // A second tap on the selected building while its card is showing returns
                    // early, without redrawing the window or the card.
                    if (selectedBuilding != null && selectedBuilding == bean) {
                        if (requireView().findViewById<RelativeLayout>(R.id.rl_card).visibility == View.VISIBLE) {
                            return false
                        }
                    }
                    selectedBuilding = bean
                    showInfoWindow(bean)
                    showBuildingCard(index)
                    selectedMarker = marker
                }
                // Returning false leaves the map's own handling of the marker click in place.
                return false
            }
        })
        baiduMap?.setOnMapClickListener(object : BaiduMap.OnMapClickListener {
            override fun onMapClick(latLng: LatLng) {
                baiduMap?.hideInfoWindow()
                hideCard()
            }

            override fun onMapPoiClick(mapPoi: MapPoi): Boolean {
                return false
            }
        })
        // The first fetch or draw waits for this callback, so markers are only added to a loaded
        // map.
        baiduMap?.setOnMapLoadedCallback(object : BaiduMap.OnMapLoadedCallback {
            override fun onMapLoaded() {
                if (!TextUtils.isEmpty(cid)) {
                    presenter?.loadMap(cid, centerLng, centerLat, "10")
                } else {
                    // List mode draws its markers once here, with the jump animation.
                    drawMarkers(true)
                }
            }
        })
        // Location is requested after all listeners are in place.
        requestLocation()
    }

    private fun moveMapTo(lat: Double, lng: Double) {
        val builder = MapStatus.Builder()
        builder.target(LatLng(lat, lng)).zoom(15f)
        baiduMap?.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
    }

    private fun requestLocation() {
        // Only coarse location is checked and requested.
        if (PermissionRequester.hasPermissions(context, *arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION))) {
            LocationHelper.getInstance().start(context, locationListener)
        } else {
            PermissionRequester.request(context, object : PermissionCallback {
                public override fun onPermissionsGranted(permissionID: Array<String>) {
                    LocationHelper.getInstance().start(context, locationListener)
                }

                // On denial nothing starts, and the default user and centre coordinates stay in
                // use.
                public override fun onPermissionsDenied(permissionID: Array<String>) {
                }
            }, Manifest.permission.ACCESS_COARSE_LOCATION)
        }
    }

    /**
     * 百度定位
     */
    private val locationListener: BDAbstractLocationListener = object : BDAbstractLocationListener() {
        // Runs only while the fragment has a view, and stops the listener after any non-null
        // location, even a rejected one, so each start yields at most one fix.
        override fun onReceiveLocation(location: BDLocation?) {
            val listener = this
            view?.run {
                val mapView = findViewById<MapView>(R.id.mapView)
                if (mapView == null)
                    return
                if (location != null) {
                    // A fix whose latitude or longitude is 0 or below is ignored; for example
                    // (0.0, 0.0) changes nothing.
                    if (location.latitude > 0 && location.longitude > 0) {
                        if (!TextUtils.isEmpty(location.city)) {
                            if (location.city != null) {
                                this@MapFragment.userLat = location.latitude.toString()
                                this@MapFragment.userLng = location.longitude.toString()

                                this@MapFragment.centerLat = location.latitude.toString()
                                this@MapFragment.centerLng = location.longitude.toString()

                                updateMyLocation(location)

                                // In server mode the map moves to the user, and that camera move
                                // ends in onMapStatusChangeFinish, which reloads around the new
                                // centre. In list mode the map moves to the first building
                                // instead.
                                if (!TextUtils.isEmpty(cid)) {
                                    moveMapTo(centerLat.toDouble(), centerLng.toDouble())
                                } else if (buildings.isNotEmpty()) {
                                    moveMapTo(buildings[0].lat.toDouble(), buildings[0].lng.toDouble())
                                }
                            }
                        }
                    }
                    LocationHelper.getInstance().stop(listener)
                }
            }
        }
    }

    private fun updateMyLocation(location: BDLocation) {
        baiduMap?.isMyLocationEnabled = true
        // Accuracy is fixed at 0 rather than taken from the fix, and direction comes from the fix.
        val locData = MyLocationData.Builder().accuracy(0f).direction(location.direction).latitude(location.latitude).longitude(location.longitude).build()
        baiduMap?.setMyLocationData(locData)
    }

    /**
     * 请求回调
     *
     * @param response
     */
    override fun onSuccess(response: BuildingListResponse?) {
        // The whole list is replaced before redrawing, so the marker indices line up with the new
        // items.
        buildings = response?.items as ArrayList<BuildingBean>
        drawMarkers(true)
    }

    override fun onFailed() {}

    private fun drawMarkers(showAnim: Boolean) {
        // Clears the earlier overlays so that only markers for the current list remain.
        baiduMap?.clear()
        val size = buildings.size
        for (i in 0 until size) {
            val bean = buildings[i]
            addMarker(i, bean, showAnim)
        }
    }

    private fun addMarker(index: Int, bean: BuildingBean, showAnim: Boolean) {
        // Each marker icon is rendered afresh from the item_marker layout, and recycled once the
        // overlay has been added.
        val bitmap = BitmapDescriptorFactory.fromView(LayoutInflater.from(context).inflate(R.layout.item_marker, null))
        val latLng = LatLng(bean.lat.toDouble(), bean.lng.toDouble())
        // The zIndex carries the list index that onMarkerClick reads back.
        val option = MarkerOptions().position(latLng).icon(bitmap).zIndex(index)
        if (showAnim) {
            option.animateType(MarkerOptions.MarkerAnimateType.jump)
            // The jump animation lasts 300 ms.
            option.period(300)
        }
        baiduMap?.addOverlay(option)
        bitmap.recycle()
    }

    private fun showInfoWindow(bean: BuildingBean) {
        val bitmap = BitmapDescriptorFactory.fromView(LayoutInflater.from(context).inflate(R.layout.item_marker_click, null))
        val latLng = LatLng(bean.lat.toDouble(), bean.lng.toDouble())
        // The window sits at the building's position with no vertical offset and no click
        // listener.
        val window = InfoWindow(bitmap!!, latLng, 0, null)
        baiduMap?.showInfoWindow(window)
        bitmap.recycle()
    }

    private fun showBuildingCard(index: Int) {
        val bean = buildings[index]
        requireView().findViewById<RelativeLayout>(R.id.rl_card).visibility = View.VISIBLE
        ImageLoader.getInstance().loadImage(context, ImageUrlUtils.parseFirstFullUrl(bean.thumb, "file"),
                R.mipmap.default_img_map, requireView().findViewById<ImageView>(R.id.iv_logo))
        requireView().findViewById<TextView>(R.id.tv_name).text = bean.title
        requireView().findViewById<TextView>(R.id.tv_number).text = bean.number
        requireView().findViewById<TextView>(R.id.tv_address).text = bean.address
        requireView().findViewById<RatingBar>(R.id.ratingBar).rating = bean.score
        // Measured from the user position, which keeps its default values until a location fix
        // arrives.
        val distance = formatDistance(LatLng(userLat.toDouble(), userLng.toDouble()), LatLng(bean.lat.toDouble(), bean.lng.toDouble()))
        requireView().findViewById<TextView>(R.id.tv_distance).text = distance
        // The listener is replaced on every show, so a tap on the card opens the building shown
        // most recently.
        requireView().findViewById<RelativeLayout>(R.id.rl_card).setOnClickListener { BuildingDetailActivity.Launcher.start(_mActivity, bean.id) }
    }

    private fun hideCard() {
        // Does nothing if the card is already hidden.
        if (requireView().findViewById<RelativeLayout>(R.id.rl_card).visibility == View.VISIBLE) {
            requireView().findViewById<RelativeLayout>(R.id.rl_card).visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        view?.findViewById<MapView>(R.id.mapView)?.onResume()
    }

    override fun onPause() {
        super.onPause()
        view?.findViewById<MapView>(R.id.mapView)?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        LocationHelper.getInstance().stop(locationListener)
        baiduMap?.isMyLocationEnabled = false
        // A static switch on MapView, which turns off custom map styling.
        MapView.setMapCustomEnable(false)
    }

    override fun onDestroyView() {
        // The MapView goes with the view, which no longer exists by onDestroy.
        view?.findViewById<MapView>(R.id.mapView)?.onDestroy()
        super.onDestroyView()
    }

    companion object {
        /**
         * Server mode: the cid drives loadMap on map load and after each camera move.
         */
        fun newInstance(cid: String): MapFragment {
            val bundle = Bundle()
            bundle.putString("cid", cid)
            val fragment = MapFragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * List mode: no cid is stored, so onCreate reads this list and the markers are drawn once.
         */
        fun newInstance(data: ArrayList<BuildingBean>): MapFragment {
            val bundle = Bundle()
            bundle.putSerializable("data", data)
            val fragment = MapFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Great-circle distance by the spherical law of cosines with an earth radius of 6371 km. Below
     * 1 km it is truncated to whole metres, so 0.9996 km gives "999m"; otherwise it keeps two
     * decimals, so 2.345 km gives "2.35km". Any exception gives "10km".
     */
    private fun formatDistance(start: LatLng, end: LatLng): String {
        var distance: Double
        try {
            val x1 = start.latitude * (Math.PI / 180)
            val x2 = end.latitude * (Math.PI / 180)
            val y1 = start.longitude * (Math.PI / 180)
            val y2 = end.longitude * (Math.PI / 180)
            distance = acos(sin(x1) * sin(x2) + cos(x1) * cos(x2) * cos(y2 - y1)) * 6371
            if (distance < 1) {
                return (1000 * distance).toInt().toString() + "m"
            }
            return String.format("%.2f", distance) + "km"
        } catch (e: Exception) {
            return "10km"
        }
    }
}
