/* Stand-in for the Baidu location SDK (com.baidu.lbsyun:BaiduMapSDK_Location), an outside
 * location service that is not served here: the request options of a LocationClient, kept as set.
 * The stand-in client reports the coordinate type and mode it was asked for in its log. */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    /**
     * Every setting is only stored, and the stub's result never depends on it. In the SDK these
     * options decide, for example, whether GPS is used and whether address fields are filled.
     */
    LocationMode locationMode;
    String coorType;
    int scanSpan;
    boolean needAddress;
    boolean needLocationDescribe;
    boolean needDeviceDirect;
    boolean locationNotify;
    boolean ignoreKillProcess;
    boolean needLocationPoiList;
    boolean ignoreCacheException;
    boolean openGps;
    boolean needAltitude;

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    /**
     * The coordinate system of the results, e.g. "bd09ll".
     */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /**
     * Interval of repeated fixes in ms; below 1000 means a single fix.
     */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        needAddress = isNeedAddress;
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
        needLocationDescribe = isNeedLocationDescribe;
    }

    public void setNeedDeviceDirect(boolean isNeedDeviceDirect) {
        needDeviceDirect = isNeedDeviceDirect;
    }

    public void setLocationNotify(boolean locationNotify) {
        this.locationNotify = locationNotify;
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
        this.ignoreKillProcess = ignoreKillProcess;
    }

    public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
        needLocationPoiList = isNeedLocationPoiList;
    }

    public void SetIgnoreCacheException(boolean ignoreCacheException) {
        this.ignoreCacheException = ignoreCacheException;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAltitude(boolean isNeedAltitude) {
        needAltitude = isNeedAltitude;
    }

    @Override
    public String toString() {
        return "mode=" + locationMode + " coorType=" + coorType + " scanSpan=" + scanSpan
                + " address=" + needAddress + " gps=" + openGps;
    }
}
