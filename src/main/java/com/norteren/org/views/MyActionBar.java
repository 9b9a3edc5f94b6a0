/*
 * Builds a title bar from an inflated layout with a back image, a title, right-hand text and a
 * right image area, and routes their clicks to optional listeners. Only the attribute constructor
 * reads the XML options; init then applies visibility, texts, background color and the right image
 * before adding the layout. All clicks pass through one shared one-second debounce, and a back tap
 * with no listener finishes the hosting activity. A loading image can be shown animating and
 * hidden again.
 */
package com.norteren.org.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norteren.org.R;

public class MyActionBar extends RelativeLayout implements View.OnClickListener {

	private boolean mShowImgBack;
	private String mTitle;
	private ImageView mImg_back;
	private TextView mTv_title;
	private TextView mTv_left;
	private TextView mTv_right;
	private View mView_right;
	private ImageView mImg_right;
	private long lastClick = 0;

	private MyActionBarListener mImgBackOnClickListener;
	private MyActionBarListener mRightTextOnClickListener;
	private MyActionBarListener mRightImgOnClickListener;
	private MyActionBarListener mTitleOnClickListener;

	/**
	 * Reads no attributes, so the back image, right image area and bottom line start hidden, the
	 * background color is 0, and no title or right image is set.
	 */
	public MyActionBar(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private final Context mContext;
	private String mRightText;
	private boolean mShowRightText;
	private Integer mRightImg;
	private boolean mShowRightImg;
	private boolean mShowBottomLine;
	private View mTitle_layout_line;
	private RelativeLayout rlTitle;
	private ImageView ivLoading;
	private View mTitleLayout;
	private int mBackgroundColorResource;

	public MyActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyActionBar);
		mTitle = typedArray.getString(R.styleable.MyActionBar_title);
		mShowImgBack = typedArray.getBoolean(R.styleable.MyActionBar_showImgBack, true);
		mRightText = typedArray.getString(R.styleable.MyActionBar_rightText);
		mShowRightText = typedArray.getBoolean(R.styleable.MyActionBar_showRightText, false);
		// -1000 marks that no right image was given, and init then skips setting the image.
		mRightImg = typedArray.getResourceId(R.styleable.MyActionBar_rightImg, -1000);
		mShowRightImg = typedArray.getBoolean(R.styleable.MyActionBar_showRightImg, true);
		mShowBottomLine = typedArray.getBoolean(R.styleable.MyActionBar_showBottomLine, true);
		mBackgroundColorResource = typedArray.getColor(R.styleable.MyActionBar_backgroundColor, Color.parseColor("#1b1b1b"));

		init();
	}

	/**
	 * Like the one-argument constructor, this ignores attrs for the bar's own options, so the same
	 * hidden defaults apply.
	 */
	public MyActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		init();
	}


	private void init() {
		// Inflated without a parent, so the XML root's layout attributes are not applied; addView
		// below gives it this layout's default params.
		mTitleLayout = LayoutInflater.from(mContext).inflate(R.layout.view_custom_title_layout, null);
		mImg_back = mTitleLayout.findViewById(R.id.img_back);
		mTv_title = mTitleLayout.findViewById(R.id.tv_title);
		mTv_left = mTitleLayout.findViewById(R.id.tv_left);
		mTv_right = mTitleLayout.findViewById(R.id.tv_right);
		mView_right = mTitleLayout.findViewById(R.id.view_right);
		mImg_right = mTitleLayout.findViewById(R.id.img_right);
		mTitle_layout_line = mTitleLayout.findViewById(R.id.title_layout_line);
		rlTitle = mTitleLayout.findViewById(R.id.rl_title);
		ivLoading = mTitleLayout.findViewById(R.id.iv_loading);


		mImg_back.setVisibility(mShowImgBack ? VISIBLE : GONE);
		mTv_right.setVisibility(mShowRightText ? VISIBLE : GONE);
		mView_right.setVisibility(mShowRightImg ? VISIBLE : GONE);
		mTitle_layout_line.setVisibility(mShowBottomLine ? VISIBLE : GONE);

		mTv_title.setText(mTitle);
		mTv_right.setText(mRightText);
		rlTitle.setBackgroundColor(mBackgroundColorResource);
		// mRightImg is null when a constructor did not read attributes, so in both the null and
		// the -1000 case the layout keeps its own image.
		if (mRightImg != null && mRightImg != -1000) {
			mImg_right.setImageResource(mRightImg);
		}

		mImg_back.setOnClickListener(this);
		mTv_right.setOnClickListener(this);
		mImg_right.setOnClickListener(this);
		// Both the right image and its surrounding view are wired, and onClick sends either one to
		// the right-image listener.
		mView_right.setOnClickListener(this);
		mTv_title.setOnClickListener(this);


		addView(mTitleLayout);
	}

	public void setTitle(String str) {
		mTv_title.setText(str);
	}

	public String getTitleStt() {
		// Returns the title text with surrounding whitespace removed.
		return mTv_title.getText().toString().trim();
	}

	public void showTextRight() {
		mTv_right.setVisibility(VISIBLE);
	}

	public void hideTextRight() {
		mTv_right.setVisibility(GONE);
	}

	public void showImgRight() {
		mView_right.setVisibility(VISIBLE);
	}

	public void hideImgRight() {
		mView_right.setVisibility(GONE);
	}

	public void setRightText(String str) {
		mTv_right.setText(str);
	}

	public TextView getRightText() {
		return mTv_right;
	}

	public void setRightImg(int imgRsId) {
		mImg_right.setImageResource(imgRsId);
	}

	public ImageView getRightImg() {
		return mImg_right;
	}

	public void setImgBackClickListener(MyActionBarListener mImgBackOnClickListener) {
		this.mImgBackOnClickListener = mImgBackOnClickListener;
	}

	public void setRightTextClickListener(MyActionBarListener mRightTextOnClickListener) {
		this.mRightTextOnClickListener = mRightTextOnClickListener;
	}

	public void setRightImgClickListener(MyActionBarListener mRightImgOnClickListener) {
		this.mRightImgOnClickListener = mRightImgOnClickListener;
	}

	public void setTitleOnClickListener(MyActionBarListener mTitleOnClickListener) {
		this.mTitleOnClickListener = mTitleOnClickListener;
	}

	public void startLoadingAnim() {
		startAnimation(ivLoading, R.anim.round_rotate);
	}

	public void stopLoadingAnim() {
		stopAnimation(ivLoading);
	}

	/**
	 * Makes the image visible before starting the loaded animation; stopAnimation clears the
	 * animation and hides the image with GONE.
	 */
	public void startAnimation(ImageView iv, int anim) {
		Animation loadAnimation = AnimationUtils.loadAnimation(mContext, anim);
		loadAnimation.setRepeatMode(Animation.INFINITE);
		iv.setVisibility(VISIBLE);
		iv.startAnimation(loadAnimation);
	}

	public void stopAnimation(ImageView iv) {
		iv.clearAnimation();
		iv.setVisibility(GONE);
	}

	@Override
	public void onClick(View v) {
		// The debounce is shared by every element, so a title tap within a second of a back tap is
		// also dropped.
		if(!fastClick()){
			return;
		}

		if (v.getId() == R.id.img_back) {
			if (mImgBackOnClickListener != null) {
				mImgBackOnClickListener.click();
			} else {
				// With no back listener, the context is cast to Activity and finished, so the bar
				// must then sit in an Activity context.
				if (mContext != null) {
					((Activity) mContext).finish();
				}
			}
		} else if (v.getId() == R.id.tv_right) {
			if (mRightTextOnClickListener != null) {
				mRightTextOnClickListener.click();
			}
		} else if (v.getId() == R.id.view_right || v.getId() == R.id.img_right) {
			if (mRightImgOnClickListener != null) {
				mRightImgOnClickListener.click();
			}
		} else if (v.getId() == R.id.tv_title) {
			if (mTitleOnClickListener != null) {
				mTitleOnClickListener.click();
			}
		}
	}

	// 1秒内的重复点击忽略
	private boolean fastClick() {
		long time = System.currentTimeMillis();
		// lastClick starts at 0, so the first tap passes. A dropped tap does not move lastClick,
		// so after a tap at 5000 ms, one at 5800 is ignored and one at 6001 passes.
		if (time - lastClick <= 1000) {
			return false;
		}
		lastClick = time;
		return true;
	}

	public interface MyActionBarListener {
		void click();
	}
}
