/* Stand-in for the Baidu location SDK (com.baidu.lbsyun:BaiduMapSDK_Location), an outside
 * location service that is not served here: receives the results of a LocationClient. */
package com.baidu.location;

/**
 * Only Hight_Accuracy exists in this stub; the SDK's LocationMode also offers Battery_Saving and
 * Device_Sensors.
 */
public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
