/*
 * Lets the user pick a city and returns it to the calling screen as a result. On start it requests
 * the city list with an empty cityName, fills an alphabetical RecyclerView with letter headers and
 * a side bar of initials, and at the same time asks the LocationManager for a position. Each
 * position is sent to the Baidu reverse geocoder, and the city name it returns goes back into
 * requestHttp, which rebuilds the side bar, the list and the GPS header line from the new reply.
 * Tapping the GPS line or a list row puts id and cityName in an Intent, sets
 * CHOOSE_CITY_RESULT_CODE and finishes.
 */
package com.talveto.penzai.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.base.GlobalVariableBean;
import com.talveto.penzai.bean.AZItemEntity;
import com.talveto.penzai.bean.CityBean;
import com.talveto.penzai.httputils.GsonJsonUtil;
import com.talveto.penzai.httputils.HttpRequestFacade;
import com.talveto.penzai.httputils.IHttpProcess;
import com.talveto.penzai.tools.LanguageConvent;
import com.talveto.penzai.tools.LettersComparator;
import com.talveto.penzai.tools.PinyinUtils;
import com.talveto.penzai.ui.adapter.ItemAdapter;
import com.talveto.penzai.ui.adapter.OnListClickListener;
import com.talveto.penzai.view.AZTitleDecoration;
import com.talveto.penzai.view.AZWaveSideBarView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChooseCityActivity extends BaseActivity {
    /**
     * Passed to setResult on every city choice, so the caller can tell a chosen city (1001) from a
     * back press, which sets no result.
     */
    public static final int CHOOSE_CITY_RESULT_CODE = 1001;

    /**
     * Replaced by a new adapter on each successful city-list response; the side bar listener reads
     * it to find letter positions.
     */
    private ItemAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private AZWaveSideBarView mBarList;
    /**
     * Header line that shows the GPS city and, once a reply holds one, returns that city when
     * tapped.
     */
    private TextView chooseCity;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_city;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ((ImageView)findViewById(R.id.navBack)).setOnClickListener(this);
        chooseCity = (TextView) findViewById(R.id.choose_city_item_tv);
        mRecyclerView =  (RecyclerView) findViewById(R.id.recycler_list);
        // A LinearLayoutManager is what lets the side bar jump with scrollToPositionWithOffset
        // below.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        //设置字母标题装饰
        mRecyclerView.addItemDecoration(new AZTitleDecoration(new AZTitleDecoration.TitleAttributes(this)));

        mBarList = (AZWaveSideBarView) findViewById(R.id.bar_list);
        initEvent();

        // Loads the list with an empty cityName filter before any position is known; a later
        // geocoded city triggers a second request that replaces what this one built.
        requestHttp("");

        getLocation();
    }

    /**
     * init event
     */
    private void initEvent() {
        mBarList.setOnLetterChangeListener(new AZWaveSideBarView.OnLetterChangeListener() {
            @Override
            public void onLetterChange(String letter) {
                //该字母首次出现的位置
                int position = mAdapter.getSortLettersFirstPosition(letter);
                // -1 means no row carries that sort letter, so the list does not move.
                if (position != -1) {
                    //滑动到指定位置，置顶
                    if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        LinearLayoutManager mLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                        // Offset 0 puts the first row of that letter at the very top of the view,
                        // not just somewhere on screen.
                        mLayoutManager.scrollToPositionWithOffset(position, 0);
                    } else {
                        // Other layout managers only bring the row into view, with no control over
                        // where it lands.
                        mRecyclerView.getLayoutManager().scrollToPosition(position);
                    }
                }
            }
        });
    }

    /**
     * Called with "" from init and with the geocoded name from getCity, so it can run several
     * times; each successful reply rebuilds the header, side bar and list from scratch.
     */
    public void requestHttp(final String gpsCity) {
        HttpRequestFacade.requestHttp(this, new IHttpProcess() {
            @Override
            public String processUrl(int action) {
                return GlobalVariableBean.APIRoot + "/appcg/regist/getCity/";
            }

            @Override
            public void processParams(Map<String, Object> params, int action) {
                params.put("cityName", gpsCity);
            }

            @Override
            public boolean processResponseSucceed(String jsonData, int action) throws Exception {
                JsonElement json = GsonJsonUtil.parse(jsonData);
                // The same result object feeds both the CityBean parse and the raw gps array read
                // below.
                JsonObject result = GsonJsonUtil.optJsonObject(json).get("result").getAsJsonObject();
                Gson mGson = new GsonBuilder().create();
                final CityBean cityBean = mGson.fromJson(result, CityBean.class);
                // With an empty gps array the header keeps whatever text and click handler an
                // earlier reply gave it.
                if(result.get("gps").getAsJsonArray().size() > 0){
                    chooseCity.setText("GPS定位城市："
                            + GsonJsonUtil.optString(result.get("gps").getAsJsonArray().get(0)
                            .getAsJsonObject().get("cityName"), ""));
                    chooseCity.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            // The id and the name are both read from element 0 of "gps".
                            intent.putExtra("id", GsonJsonUtil.optString(result.get("gps")
                                    .getAsJsonArray().get(0).getAsJsonObject().get("id"), ""));
                           intent.putExtra("cityName",GsonJsonUtil.optString(result.get("gps")
                                   .getAsJsonArray().get(0).getAsJsonObject().get("cityName"), ""));
                            setResult(CHOOSE_CITY_RESULT_CODE,intent);
                            finish();
                        }
                    });
                }

                // One letter per city, in list order, also stored on each city as firstPinYin.
                List<String> listSortLetter = new ArrayList<>();
                for (int i = 0; i < cityBean.getCitys().size(); i++) {
                    String sortLetter = getFirstChar(cityBean.getCitys().get(i).getName());

                    cityBean.getCitys().get(i).setFirstPinYin(sortLetter);
                    listSortLetter.add(sortLetter);
                }
                //使用set去除重复的，简单排序一下
                List<String> indexList = new ArrayList<>(new HashSet<>(listSortLetter));
                // String order puts "#" before upper case letters and those before lower case
                // ones, e.g. {"S", "B", "#", "B"} becomes [#, B, S].
                Collections.sort(indexList);
                mBarList.initLetters(indexList);
                mBarList.invalidate();

                // Builds the sort keys for the list separately from the side bar letters; a
                // non-letter initial becomes "#" in both.
                List<AZItemEntity<CityBean.CitysEntity>> dateList = fillData(cityBean.getCitys());
//排序
                Collections.sort(dateList, new LettersComparator());

//RecyclerView设置适配器
                mAdapter = new ItemAdapter(dateList);
                // Setting a new adapter drops any list built by an earlier request.
                mRecyclerView.setAdapter(mAdapter);
                //点击回调
                mAdapter.setListClick(new OnListClickListener() {
                    @Override
                    public void onItemClick(final int position) {
                        super.onItemClick(position);
                        Intent intent = new Intent();
                        // position indexes dateList, the sorted list the adapter was built from.
                        intent.putExtra("id", dateList.get(position).getValue().getId());
                        intent.putExtra("cityName", dateList.get(position).getValue().getName());
                        setResult(CHOOSE_CITY_RESULT_CODE,intent);
                        finish();
                    }
                });
                return true;
            }

            @Override
            public boolean processResponseFailed(String jsonData, int action) throws Exception {
                return false;
            }
        }, 0, "GET", true);
    }

    /**
     * Wraps each city in an AZItemEntity keyed by the upper-cased first letter of its PinyinUtils
     * spelling, e.g. a spelling starting "sh" gives "S" and one starting with a digit gives "#";
     * input order is kept and sorting is left to the caller.
     */
    private List<AZItemEntity<CityBean.CitysEntity>> fillData(List<CityBean.CitysEntity> date) {
        List<AZItemEntity<CityBean.CitysEntity>> mSortList = new ArrayList<>();

        for (CityBean.CitysEntity value: date) {
            AZItemEntity<CityBean.CitysEntity> azItemEntity = new AZItemEntity<>();
            azItemEntity.setValue(value);

            String firstWord = PinyinUtils.getPingYin(value.getName()).substring(0, 1).toUpperCase();
            if (firstWord.matches("[A-Z]")) {
                azItemEntity.setSortLetters(firstWord.toUpperCase());
            } else {
                azItemEntity.setSortLetters("#");
            }

            mSortList.add(azItemEntity);
        }
        return mSortList;
    }


    /**
     * 获取位置 通过GPS或网络定位
     */
    public void getLocation() {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        String locationProvider;
        // GPS is preferred over network; with neither enabled a toast is shown and no listener is
        // registered.
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            locationProvider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else {
            Toast.makeText(this, "没有可用的位置提供器", Toast.LENGTH_SHORT).show();
            return;
        }

        // A cached fix starts the city lookup at once instead of waiting for the first update.
        Location location = locationManager.getLastKnownLocation(locationProvider);
        if (location != null) {
            showLocation(location);
        }
        // Asks for updates with a minimum interval of 300000 ms (5 × 60 × 1000, five minutes) and
        // a minimum distance of 1 metre; each update runs the geocode and the list request again.
        locationManager.requestLocationUpdates(locationProvider, 5 * 60 * 1000, 1f, locationListener);
    }

    /**
     * 显示经纬度
     */
    private void showLocation(Location location) {
        Log.d("Location", "纬度：" + location.getLatitude() + "经度：" + location.getLongitude());
        // Every fix, cached or fresh, reaches the geocoder through this call.
        getCity(location.getLatitude(), location.getLongitude());
    }

    /**
     * 位置变化监听
     */
    LocationListener locationListener = new LocationListener() {
        // Only onLocationChanged does work; the status and provider callbacks are left empty.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            //位置状态发生改变
        }

        @Override
        public void onProviderEnabled(String provider) {
            //位置提供器可用
        }

        @Override
        public void onProviderDisabled(String provider) {
            //位置提供器不可用
        }

        @Override
        public void onLocationChanged(Location location) {
            //位置发生改变
            showLocation(location);
        }
    };


    /**
     * 首字母规则
     */
    public static String getFirstChar(String str) {
        // Returns the first pinyin letter with its case kept, "#" (the list's sort letter) when
        // that character is not a Latin letter, and a single space for a null or empty name.
        if (str != null && str.length() > 0) {
            // LanguageConvent, not the PinyinUtils used in fillData, supplies the spelling here.
            String s = LanguageConvent.getPinYin(str);
            String first = s.charAt(0) + "";
            Pattern p = Pattern.compile("[a-zA-Z]");
            Matcher m = p.matcher(first);
            return m.matches() ? first + "" : "#";
        }
        return " ";
    }

    /**
     * 根据经纬度获取城市
     */
    public void getCity(double lat,double lng){
        // The callback parameter wraps the JSON reply in a function call, which onResponse cuts
        // away before parsing.
        String url = "http://api.map.baidu.com/geocoder/v2/?callback=renderReverse&location="
                + lat + "," + lng + "&output=json&pois=1&ak=YOUR_BAIDU_MAP_AK";
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            // A failed request is ignored, so the list stays as the earlier request left it.
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String s) {
                // Drops the first 29 characters and the last one, leaving the JSON object that
                // sits between them.
                String tmp = s.substring(29, s.length() - 1);
                JsonElement json = GsonJsonUtil.parse(tmp);
                JsonObject result = GsonJsonUtil.optJsonObject(json).get("result").getAsJsonObject();
                String city = result.getAsJsonObject("addressComponent").getAsJsonObject().get("city").getAsString();
                // Sends the city name without its last character as the cityName filter; a
                // position with no city leaves the list as it is.
                if (!city.isEmpty()) {
                    requestHttp(city.substring(0,city.length() - 1));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the location updates that getLocation asked for.
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int viewid = view.getId();
        if (viewid == R.id.navBack) {
            // Leaves without setResult, so the caller receives RESULT_CANCELED and no extras.
            finish();
        }
    }
}
