/*
 * Web-based fragment that puts the string passed under the "title" argument into its tv_title
 * view, in addition to what WebBaseFragment provides.
 */
package com.lanvifen.wisdom.teacher.fragment;

import android.os.Bundle;
import android.widget.TextView;

import com.lanvifen.wisdom.teacher.R;
import com.lanvifen.wisdom.teacher.fragment.base.WebBaseFragment;

public class WisMainFragment extends WebBaseFragment
{
	private TextView titleView;
	private String title;

	@Override
	protected void initArguments(Bundle arguments) {
		super.initArguments(arguments);
		// The title is held until initEvents copies it into titleView, and a missing key leaves it
		// null, which the TextView shows as empty text.
		title = arguments.getString("title");
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.fragment_wis_main;
	}

	@Override
	public void initData() {
		super.initData();
		titleView = findView(R.id.tv_title);
	}

	@Override
	public void initEvents() {
		super.initEvents();
		titleView.setText(title);
	}
}
