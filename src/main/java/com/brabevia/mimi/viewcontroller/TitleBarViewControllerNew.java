/*
 * Same pattern for a second title bar layout: the constructor binds the back button, city, title,
 * area, page link, three popup buttons, logo and sign-in icon from the root view, and a screen
 * hides them all before turning on the ones it uses.
 */
package com.brabevia.mimi.viewcontroller;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.R;

public class TitleBarViewControllerNew {
	public View view;
	@ViewInject(R.id.back)
	public ImageView back;
	@ViewInject(R.id.city)
	public TextView city;
	@ViewInject(R.id.title)
	public TextView title;
	@ViewInject(R.id.area)
	public TextView area;
	@ViewInject(R.id.to_page)
	public TextView to_page;
	@ViewInject(R.id.popup_btn1)
	public  ImageView popup_btn1;
	@ViewInject(R.id.popup_btn2)
	public  ImageView popup_btn2;
	@ViewInject(R.id.popup_btn3)
	public  ImageView popup_btn3;

	@ViewInject(R.id.home_logo)
	public  ImageView home_logo;

	@ViewInject(R.id.home_sign_in)
	public  ImageView home_sign_in;

	/**
	 * The fields are only set by this inject call, so the root view's layout has to contain every
	 * annotated id.
	 */
	public TitleBarViewControllerNew(View view) {
		this.view = view;
		ViewUtils.inject(this, view);
	}
	/**
	 * GONE removes each widget from layout rather than only hiding it, so the bar collapses until
	 * a screen makes some of them visible again.
	 */
	public void goneAllViews() {
		 back.setVisibility(View.GONE);
		 city.setVisibility(View.GONE);
		 title.setVisibility(View.GONE);
		 home_logo.setVisibility(View.GONE);
		 home_sign_in.setVisibility(View.GONE);
		 area.setVisibility(View.GONE);
		 popup_btn1.setVisibility(View.GONE);
		popup_btn2.setVisibility(View.GONE);
		popup_btn3.setVisibility(View.GONE);
		to_page.setVisibility(View.GONE);
	}

}
