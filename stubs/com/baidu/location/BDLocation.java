/* Stand-in for the Baidu location SDK (com.baidu.lbsyun:BaiduMapSDK_Location), an outside
 * location service that is not served here: one location result, as LocationClient delivers it. */
package com.baidu.location;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final String province;
    private final String city;
    private final String cityCode;
    private final double latitude;
    private final double longitude;

    /**
     * Package-private in this stub, so only LocationClient creates results. The SDK's BDLocation
     * can also be built and filled through public setters.
     */
    BDLocation(int locType, String province, String city, String cityCode, double latitude, double longitude) {
        this.locType = locType;
        this.province = province;
        this.city = city;
        this.cityCode = cityCode;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * TypeGpsLocation or TypeNetWorkLocation for a fix; any other value means no location.
     */
    public int getLocType() {
        return locType;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
