/*
 * Gives WisOnLineFragment a NetWorkAct host for Robolectric tests, and implements the fragment's
 * download listener so a test can count the downloads the fragment reports.
 */
package com.lanvifen.wisdom.teacher.fragment;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.activity.base.NetWorkAct;

/** Hosts the online tab as MainActivity does: its first root fragment, in fl_main_container. */
public class OnlineHostActivity extends NetWorkAct implements WisOnLineFragment.OnPkgDownloadListener {
    int downloadsFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The id must be set before loadMultipleRootFragment, which places the fragment into the
        // view that carries it.
        container.setId(R.id.fl_main_container);
        setContentView(container);
        loadMultipleRootFragment(R.id.fl_main_container, 0, WisOnLineFragment.newInstance());
    }

    @Override
    public void onPkgDownloadRequested() {
        // WisOnLineFragmentTest reads this directly and expects 1 after one package download.
        downloadsFinished++;
    }
}
