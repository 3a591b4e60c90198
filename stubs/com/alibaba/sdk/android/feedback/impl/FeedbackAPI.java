/* Stand-in for the Aliyun feedback SDK (com.aliyun.ams:alicloud-android-feedback), an outside
 * user-feedback service that is not served here: its feedback fragment takes a message in an
 * EditText and sends it, with the app's extra info, to the log instead of the service. */
package com.alibaba.sdk.android.feedback.impl;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.json.JSONObject;

import java.util.concurrent.Callable;

public class FeedbackAPI {

    private static final String TAG = "FeedbackAPI";

    /**
     * The activity that hosts the feedback fragment; the app sets it before asking for the fragment.
     */
    public static Activity activity;
    private static JSONObject appExtInfo;
    private static FeedbackFragment feedbackFragment;

    public static void setAppExtInfo(JSONObject extInfo) {
        appExtInfo = extInfo;
    }

    public static Fragment getFeedbackFragment() {
        if (feedbackFragment == null) {
            feedbackFragment = new FeedbackFragment();
        }
        return feedbackFragment;
    }

    /**
     * Prepares the feedback page and then calls success on the main thread, or failure when there
     * is no host activity. Either callable may be null.
     */
    public static void setFeedbackFragment(final Callable success, final Callable failure) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Callable callback = (activity != null && feedbackFragment != null) ? success : failure;
                if (callback == null) {
                    return;
                }
                try {
                    callback.call();
                } catch (Exception e) {
                    Log.e(TAG, "feedback callback failed", e);
                }
            }
        });
    }

    public static void cleanFeedbackFragment() {
        feedbackFragment = null;
    }

    public static void cleanActivity() {
        activity = null;
    }

    private static void send(String message) {
        Log.i(TAG, "feedback: " + message + " ext=" + appExtInfo);
    }

    public static class FeedbackFragment extends Fragment {

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            LinearLayout layout = new LinearLayout(inflater.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            final EditText input = new EditText(inflater.getContext());
            input.setHint("请输入您的意见或建议");
            input.setGravity(Gravity.TOP | Gravity.START);
            input.setMinLines(5);
            layout.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Button sendButton = new Button(inflater.getContext());
            sendButton.setText("发送");
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String message = input.getText().toString().trim();
                    if (TextUtils.isEmpty(message)) {
                        Toast.makeText(v.getContext(), "请输入反馈内容", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    send(message);
                    input.setText("");
                    Toast.makeText(v.getContext(), "反馈已发送，谢谢", Toast.LENGTH_SHORT).show();
                }
            });
            layout.addView(sendButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return layout;
        }
    }
}
