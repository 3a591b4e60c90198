/* Stand-in for the Tencent LiteAV SDK (com.tencent.liteavsdk), an outside live-streaming service
 * that is not served here: the events of a TXLivePusher. The Bundle of onPushEvent carries the
 * event text under "EVT_MSG". */
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePushListener {

    void onPushEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
