/*
 * Shows one date's location on a Tencent map. It reads coordinates, title, address and place name
 * from the launching intent, centres the map at zoom 15 and drops a marker labelled with the
 * place. When no address was passed, it reverse-geocodes the coordinates and fills in the address
 * text once the lookup returns.
 */
package cn.pelderix.meetoftuhao.module.date.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;

import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapActivity;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import org.apache.http.Header;

public class DateMapActivity extends MapActivity {

	private LinearLayout backLayout;
	private MapView mapView;
	private TextView titleText;
	private TextView addressText;

	private String title;
	private String address;
	private String place;
	private Double longitude;
	private Double latitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_date_datemap);
		// A missing coordinate extra defaults to 0.
		longitude = getIntent().getDoubleExtra("addressLongitude", 0);
		latitude = getIntent().getDoubleExtra("addressLatitude", 0);
		title = getIntent().getStringExtra("title");
		address = getIntent().getStringExtra("address");
		place = getIntent().getStringExtra("place");
		initViews();
		showLocation();
	}
	
	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.date_datemap_back_ly);
		titleText = (TextView) findViewById(R.id.yh_map_prompt_top_tx);
		mapView = (MapView) findViewById(R.id.mapviewOverlay);
		addressText = (TextView) findViewById(R.id.yh_date_datemap_addr_tx);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void showLocation() {
		titleText.setText(title);
		// The address passed in is preferred; the geocoding lookup runs only when it is null or
		// empty.
		if (!TextUtils.isEmpty(address)) {
			addressText.setText(address);
		} else {
			loadAddress();
		}
		LatLng markerLatlng = new LatLng(latitude, longitude);
		mapView.getUiSettings().setZoomGesturesEnabled(true);
		TencentMap tencentMap = mapView.getMap();
		tencentMap.setCenter(markerLatlng);
		tencentMap.setZoom(15);
		// The marker's info window is opened straight away, so the place name is visible without
		// tapping.
		tencentMap.addMarker(new MarkerOptions().position(markerLatlng).title(place).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.defaultMarker())).showInfoWindow();
	}
	
	private void loadAddress(){
		if(latitude == null || longitude == null){
			return;
		}
		// Coordinates are narrowed to float before being passed to the search Location builder.
		float  la = latitude.floatValue();
		float  lo = longitude.floatValue();
		TencentSearch tencentSearch = new TencentSearch(this);
		Geo2AddressParam param = new Geo2AddressParam()
        .location(new Location().lat(la).lng(lo));
		tencentSearch.geo2address(param, new HttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, BaseObject object) {
				// The address label is updated only when the result object and its result are both
				// non-null. A failed lookup leaves the label as it was.
				if (object != null) {
					Geo2AddressResultObject obj = (Geo2AddressResultObject) object;
		            if (obj.result != null) {
		            	addressText.setText(obj.result.address);
		            }
		        }
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,	String responseString, Throwable throwable) {
			}
		});
	}	
}
