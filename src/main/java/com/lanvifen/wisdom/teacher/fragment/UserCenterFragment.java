/*
 * Shows the current user's profile (portrait, name, school, bean and flower counts, phone and
 * account) and offers a customer-service call dialog and a feedback screen. The profile is fetched
 * as JSON through the host activity's requestJson under request id 3000. The reply comes back
 * through onSuccess2, which reacts only to that id and hands the text to showUserInfo. The fetch
 * runs with a progress indicator from initEvents, and silently each time the fragment is shown
 * again after being hidden. The views are looked up in initData, so initData must have run before
 * initListener or a response touches them. Returning from the feedback screen under request code
 * 1000 closes a soft keyboard that is still open.
 */
package com.lanvifen.wisdom.teacher.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.lib.core.base.manager.ResourceManager;

import com.bugtags.library.Bugtags;
import com.lanvifen.dataparser.json.JsonHelper;
import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.activity.base.NetWorkAct;
import com.lanvifen.wisdom.teacher.activity.usercenter.FeedbackActivity;
import com.lanvifen.wisdom.teacher.manager.LoginSession;
import com.lanvifen.wisdom.teacher.entity.UserInfoEntity;
import com.lanvifen.wisdom.teacher.fragment.base.BaseFragment;
import com.lanvifen.wisdom.teacher.listener.OnDialogActionListener;
import com.lanvifen.wisdom.teacher.utils.ImageLoader;
import com.lanvifen.wisdom.teacher.utils.StringUtils;
import com.lanvifen.wisdom.teacher.view.dialog.CommonHintDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

/**
 * Serves as the click listener for the service and feedback rows and as the result listener for
 * its own profile request.
 */
public class UserCenterFragment extends BaseFragment implements View.OnClickListener, NetWorkAct.ResultListener {

	private FrameLayout serviceLayout, feedbackLayout;
	private TextView phoneText, accountText;
	private CommonHintDialog serviceDialog;
	private SimpleDraweeView iconView;
	private TextView userNameText, schoolNameText;
	private TextView flowerNumText, beanNumText;

	public static UserCenterFragment newInstance() {
		return new UserCenterFragment();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_user_center;
	}

	@Override
	public void initListener() {
		super.initListener();
		// Throws a NullPointerException unless initData has already assigned both layouts.
		serviceLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1000 is the request code that onClick uses to launch the feedback screen, so only a
		// return from that screen hides the keyboard.
		if (requestCode == 1000) {
			hideSoftInput();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fl_service:
				MobclickAgent.onEvent(activity, "wis_1_29");
				showServiceDialog();
				break;
			case R.id.fl_feedback:
				MobclickAgent.onEvent(activity, "wis_2_23");
				startActivityForResult(new Intent(activity, FeedbackActivity.class), 1000);
				break;
		}
	}

	private void showServiceDialog() {
		// The dialog is built once and cached in the field, so later taps reuse the same instance
		// and its listener.
		if (serviceDialog == null) {
			CommonHintDialog.Builder builder = new CommonHintDialog.Builder(activity);
			builder.setTitle(getResources().getString(R.string.service_phone));
			builder.setContent("致电客服反馈问题");
			builder.setConfirmText("拨打电话");
			serviceDialog = builder.build(new OnDialogActionListener() {
				@Override
				public void onConfirm(View view, Dialog dialog) {
					MobclickAgent.onEvent(activity, "wis_1_30");
					LoginSession.callServicePhone(activity);
				}

				@Override
				public void onCancel(View view, Dialog dialog) {

				}
			});
		}
		// Covers the case where build returned null, so nothing is shown and no exception follows.
		if (serviceDialog != null) {
			serviceDialog.show();
		}
	}

	@Override
	public void onDestroy() {
		ResourceManager.getInstance().release();
		super.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean flag) {
		super.onHiddenChanged(flag);
		// A false flag means the fragment has become visible again, and the refresh passes false
		// so no progress indicator appears.
		if (!flag) {
			requestUserInfo(false);
		}
	}

	@Override
	public void initData() {
		super.initData();
		RelativeLayout bar = findView(R.id.rl_header);
		setTitleBar(activity, bar);
		iconView = findView(R.id.iv_icon);
		userNameText = findView(R.id.tv_user_name);
		schoolNameText = findView(R.id.tv_school_name);
		View flowers = findView(R.id.include_flowers);
		View beans = findView(R.id.include_bean);
		// Both counters reuse one included layout, and only the flower copy gets a new hint label,
		// so the bean copy keeps the layout's default text.
		TextView flowerHint = flowers.findViewById(R.id.tv_bean_hint);
		flowerHint.setText("鲜花");
		flowerNumText = flowers.findViewById(R.id.tv_bean_num);
		beanNumText = beans.findViewById(R.id.tv_bean_num);
		serviceLayout = findView(R.id.fl_service);
		feedbackLayout = findView(R.id.fl_feedback);
		phoneText = findView(R.id.tv_phone);
		accountText = findView(R.id.tv_ek_account);
	}

	@Override
	public void initEvents() {
		super.initEvents();
		requestUserInfo(true);
	}

	public void hideSoftInput() {
		if (activity != null && !activity.isFinishing()) {
			InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// With a 1920-pixel window whose visible frame ends at 1000, the keyboard height is
			// 920, which is above 480, so the keyboard is toggled shut. If the frame ends at 1900,
			// the 20-pixel gap is ignored.
			int screenHeight = activity.getWindow().getDecorView().getHeight();
			Rect r = new Rect();
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
			int keyboardHeight = screenHeight - r.bottom;
			// the keyboard counts as open when it covers more than a quarter of the window
			if (keyboardHeight > (screenHeight / 4) && manager != null) {
				manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	private void requestUserInfo(boolean isShowProgress) {
		// Request id 3000 must match the check in onSuccess2, and passing this as the listener
		// routes the reply back to this fragment.
		activity.requestJson("https://api.teacher.example/wise/user/getuserinfo", null, tag, 3000, this, isShowProgress);
	}

	@Override
	public void onSuccess2(String result, int requestId) {
		if (requestId == 3000) {
			showUserInfo(result);
		}
	}

	private void showUserInfo(String result)
	{
		UserInfoEntity userInfo = JsonHelper.parse(result, UserInfoEntity.class);
		// A response that cannot be parsed returns here and leaves every view unchanged.
		if (userInfo == null)
		{
			return;
		}
		String subject = userInfo.getSubjectStr();
		// The subject goes to the WisOnLineFragment only when findFragment locates one, and is
		// dropped otherwise.
		WisOnLineFragment homeFragment = findFragment(WisOnLineFragment.class);
		if (homeFragment != null)
		{
			homeFragment.setSubject(subject);
		}
		Bugtags.setUserData(userInfo.getUid(), result);

		ImageLoader.loadImage(iconView, userInfo.getPortraitUrl(), false);
		userNameText.setText(userInfo.getRealName());
		schoolNameText.setText(userInfo.getSchool());
		int beans = userInfo.getCreditNum();
		// Negative counts keep whatever text the view already shows.
		if (beans >= 0) {
			beanNumText.setText(String.valueOf(beans));
		}
		int flowers = userInfo.getFlowerNum();
		if (flowers >= 0) {
			flowerNumText.setText(String.valueOf(flowers));
		}
		final String phone = userInfo.getPhone();
		// An empty phone keeps the previous text, while the account line below is overwritten even
		// when its value is empty.
		if (StringUtils.isNotEmpty(phone)) {
			phoneText.setText(phone);
		}
		accountText.setText(userInfo.getUserAccount());
	}

	@Override
	public void onFailure2(int errorCode, String errorMsg, int requestId) {

	}
}
