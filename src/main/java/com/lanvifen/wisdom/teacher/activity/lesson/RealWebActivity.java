/*
 * Web page screen where the back icon, the back text and the hardware Back key step back through
 * the WebView history and finish the page once no history is left. The close icon finishes the
 * page at once. Every finish releases closeButton through StringUtils.release after the superclass
 * finish.
 */
package com.lanvifen.wisdom.teacher.activity.lesson;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.activity.base.BaseLanvifenWebViewAct;
import com.lanvifen.wisdom.teacher.utils.StringUtils;

/**
 * 带返回与关闭按钮的 web 页面 Activity
 */
public class RealWebActivity extends BaseLanvifenWebViewAct implements View.OnClickListener {
    private ImageView closeButton;

    @Override
    protected void setContentXML() {
        // Superclass setup runs first, then this layout replaces any content view it set.
        super.setContentXML();
        setContentView(R.layout.activity_real_web);
    }

    private void goBackOrFinish() {
        // webView comes from the superclass; if it is null, the page finishes directly.
        if (webView != null && webView.canGoBack()) {
            webView.back();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        // Runs on every finish path, including the close icon and goBackOrFinish with no history
        // left.
        super.finish();
        StringUtils.release(activity, closeButton);
    }

    @Override
    public void initViews() {
        super.initViews();
        ImageView backButton = findViewById(R.id.iv_back);
        TextView backText = findViewById(R.id.tv_back);
        closeButton = findViewById(R.id.iv_close);
        backButton.setOnClickListener(this);
        backText.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.tv_back:
                goBackOrFinish();
                break;
            case R.id.iv_close:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the default finish does not skip over the web history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackOrFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
