/*
 * A full-screen dialog with two linked wheels: one of cities and one of the areas of the chosen
 * city. The constructor inflates the layout, binds the views, and fills the area wheel for the
 * first city. It then listens to the city wheel so the area list follows it. Confirm reports the
 * selected city and area, with their indices, to the callback; Cancel reports a cancel.
 */
package com.brabevia.mimi.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.R;
import com.brabevia.mimi.model.AreaModel;
import com.brabevia.mimi.model.CityModel;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class CitySelectDialog extends Dialog implements android.view.View.OnClickListener{

	public interface CitySelectDialogCallback {
		public void onCancel();

		public void onSelected(int cityIndex, CityModel city, int areaIndex, AreaModel area);
	}

	private Context context;
	private View view;
	private CitySelectDialogCallback dialogCallback;
	
	
	@ViewInject(value=R.id.city)
	private WheelView mWheelViewCity;
	@ViewInject(value=R.id.area)
	private WheelView mWheelViewArea;
	@ViewInject(value=R.id.btn_cancel)
	private Button btnCancel;
	@ViewInject(value=R.id.btn_confirm)
	private Button btnConfirm;
	/**
	 * True while the city wheel is dragged or flung. While it is set, per-item changes do not
	 * rebuild the area wheel, and the final item is handled once when scrolling finishes.
	 */
	private boolean scrolling = false;
	private ArrayList<CityModel> cities;

	public CitySelectDialog(Context context, ArrayList<CityModel> cities) {
		super(context, R.style.Dialog_Fullscreen);
		this.context = context;
		this.cities = cities;

		// Inflated without a parent and then added with explicit MATCH_PARENT params, so the
		// layout fills the dialog window.
		view = LayoutInflater.from(context).inflate(R.layout.select_city_layout, null);
		ViewGroup.LayoutParams lp =new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);  
		addContentView(view, lp);
		getWindow().setBackgroundDrawableResource(R.color.dialog_translucence);
		// Binds the @ViewInject fields from the inflated view rather than from a content view set
		// on the dialog.
		ViewUtils.inject(this, view);
		// A non-null list must hold at least one city, since index 0 is read. A null list leaves
		// both wheels empty.
		if(cities != null){
			CityModel city = this.cities.get(0);
			updateAreas(city.getArea());
		}
		mWheelViewCity.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Changes outside a scroll update the areas at once; changes during a scroll wait
				// for onScrollingFinished.
				if (!scrolling) {
					CityModel city = cities.get(newValue);
					updateAreas(city.getArea());
				}
			}
		});

		mWheelViewCity.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				int index = wheel.getCurrentItem();
				CityModel city = cities.get(index);
				updateAreas(city.getArea());
			}
		});
		CityAdapter cityAdapter = new CityAdapter(context, cities);
		mWheelViewCity.setViewAdapter(cityAdapter);
		
		btnCancel.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
	}
	
	/**
	 * A new adapter replaces the old one and the wheel resets to item 0, so an index from a
	 * previous, possibly longer area list is never kept.
	 */
	public void updateAreas(List<AreaModel> areas) {
		AreaAdapter areaAdapter = new AreaAdapter(context, areas);
		mWheelViewArea.setViewAdapter(areaAdapter);
		mWheelViewArea.setCurrentItem(0);
	}

	// Cities Adapter

	private class CityAdapter extends AbstractWheelTextAdapter {
		List<CityModel> cities = new ArrayList<CityModel>();

		public CityAdapter(Context context,List<CityModel> cities) {
			super(context);
			this.cities = cities;
		}

		@Override
		public CharSequence getItemText(int index) {
			CityModel city = cities.get(index);
			return city.getCityName();
		}

		@Override
		public int getItemsCount() {
			// A null list counts as zero items, so the wheel shows nothing instead of failing.
			return cities == null ? 0 : cities.size();
		}
	}

	// Areas Adapter

	private class AreaAdapter extends AbstractWheelTextAdapter {
		List<AreaModel> areas = new ArrayList<AreaModel>();
		

		public AreaAdapter(Context context,List<AreaModel> areas) {
			super(context);
			this.areas = areas;
		}

		@Override
		public CharSequence getItemText(int index) {
			AreaModel area = areas.get(index);
			return area.getAreaName();
		}

		@Override
		public int getItemsCount() {
			return areas == null ? 0 : areas.size();
		}
	}

	public CitySelectDialogCallback getDialogCallback() {
		return dialogCallback;
	}

	public void setDialogCallback(CitySelectDialogCallback dialogCallback) {
		this.dialogCallback = dialogCallback;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			// The dialog is dismissed before either callback runs.
			dismiss();
			if(dialogCallback != null){
				this.dialogCallback.onCancel();
			}
			break;
		case R.id.btn_confirm:
			dismiss();
			if(dialogCallback == null) {
				// With no callback set, Confirm only cancels the dialog.
				cancel();
			} else {
				int cityIndex = mWheelViewCity.getCurrentItem();
				CityModel city = cities.get(cityIndex);
				int areaIndex = mWheelViewArea.getCurrentItem();
				// The area index is applied to the selected city's own area list, which must not
				// be empty. Example: with the city wheel at 2 and the area wheel at 1, the
				// callback gets (2, cities.get(2), 1, cities.get(2).getArea().get(1)).
				AreaModel area = city.getArea().get(areaIndex);
				this.dialogCallback.onSelected(cityIndex, city, areaIndex, area);
			}
			break;

		default:
			break;
		}
	}
}
