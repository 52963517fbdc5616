/*
 * Holds the title bar's child views, which xUtils binds from the given root view through the
 * ViewInject ids, and lets a screen hide them all before it shows only the ones it needs. The
 * fields are public, so callers set text, visibility and listeners on them directly.
 */
package com.brabevia.mimi.viewcontroller;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.R;

public class TitleBarViewController {
	public View view;
	@ViewInject(R.id.iv_back)
	public  ImageView ivBack;
	@ViewInject(R.id.iv_logo)
	public  ImageView ivLogo;
	@ViewInject(R.id.btn_right_1)
	public  Button btnRight1;
	@ViewInject(R.id.btn_right_2)
	public  Button btnRight2;
	@ViewInject(R.id.btn_right_3)
	public  Button btnRight3;
	@ViewInject(R.id.btn_right_4)
    public TextView btnRight4;
	@ViewInject(R.id.tv_city)
    public TextView tvCity;
    @ViewInject(R.id.tv_title)
    public TextView tvTitle;
    @ViewInject(R.id.ll_topbar_set_bg)
    public LinearLayout ll_topbar_set_bg;


	/**
	 * Private, so outside this class it can only be hidden through goneAllViews.
	 */
	@ViewInject(R.id.tv_right_select_area)
	private TextView tv_right_select_area ;



	public TitleBarViewController(View view) {
		this.view = view;
		// Looks each annotated id up inside view, so that layout must contain all of these ids
		// before any field is used.
		ViewUtils.inject(this, view);
	}

	/**
	 * ll_topbar_set_bg stays visible; only the bar's child widgets are set to GONE.
	 */
	public void goneAllViews() {
		ivLogo.setVisibility(View.GONE);
		ivBack.setVisibility(View.GONE);
		tvTitle.setVisibility(View.GONE);
		tvCity.setVisibility(View.GONE);
		btnRight1.setVisibility(View.GONE);
		btnRight2.setVisibility(View.GONE);
		btnRight3.setVisibility(View.GONE);
		btnRight4.setVisibility(View.GONE);
		tv_right_select_area.setVisibility(View.GONE);
	}
}
