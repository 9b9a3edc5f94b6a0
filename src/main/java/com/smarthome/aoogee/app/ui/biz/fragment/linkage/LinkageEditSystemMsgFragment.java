/*
 * Lets the user write the message of a linkage child's system alarm and sends the updated child
 * back to the calling fragment. initParams reads the child from the arguments, initView fills the
 * edit box from its current message, and the action bar's right text checks the input, stores it
 * and returns the child as a RESULT_OK result. initParams must run before initView, which reads
 * the child.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.linkage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.norteren.org.testbean.LinkageAlarmBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.biz.fragment.linkage.adapter.LinkageSelectChild;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

/**
 * 编辑系统消息
 */

public class LinkageEditSystemMsgFragment extends BaseSupportBackFragment {

	/**
	 * The same key carries the child in the arguments and back in the result bundle.
	 */
	public static final String KEY_LINKAGESELECTCHILD_MSG = "key_linkageselectchild_msg";

	private EditText mEditText;
	private LinkageSelectChild mLinkageSelectChild_msg;

	@Override
	protected void initParams(Bundle arguments) {
		super.initParams(arguments);
		// The arguments must hold a LinkageSelectChild under this key, because initView reads it
		// without a null check.
		mLinkageSelectChild_msg = (LinkageSelectChild) arguments.getSerializable
				(KEY_LINKAGESELECTCHILD_MSG);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_linkage_edit_system_msg;
	}

	@Override
	public void viewClickEvent(View v) {

	}

	@Override
	public void initView(View view) {
		MyActionBar myActionBar = findView(R.id.myActionBar);
		myActionBar.setRightTextClickListener((MyActionBar.MyActionBarListener) () -> {
			// Trimming makes input that is only spaces count as empty, so it is refused with a
			// prompt.
			String trim = mEditText.getText().toString().trim();
			if (StringUtils.isEmpty(trim)) {
				BdToastUtil.show("请输入消息内容");
			} else {
				// The alarm is created on demand so a child that has none can still take a
				// message; the passed-in child is changed in place and is also the object sent
				// back.
				if (mLinkageSelectChild_msg.getSysAlarm() == null) {
					mLinkageSelectChild_msg.setSysAlarm(new LinkageAlarmBean());
				}
				mLinkageSelectChild_msg.getSysAlarm().setMsg(trim);

				Bundle bundle = new Bundle();
				bundle.putSerializable(KEY_LINKAGESELECTCHILD_MSG, mLinkageSelectChild_msg);
				setFragmentResult(Activity.RESULT_OK, bundle);
				// The result is set before popping, so the previous fragment receives it when this
				// one closes.
				pop();
			}
		});

		// Assigned after the listener is registered; this works because the listener only runs on
		// a tap, after initView has returned.
		mEditText = findView(R.id.editText);

		LinkageAlarmBean sysAlarm = mLinkageSelectChild_msg.getSysAlarm();
		if(sysAlarm!=null){
			String msg = sysAlarm.getMsg();
			// An empty stored message leaves the box blank instead of writing an empty string into
			// it.
			if(!StringUtils.isEmpty(msg)){
				mEditText.setText(msg);
			}
		}

	}

	@Override
	public void initData() {

	}
}
