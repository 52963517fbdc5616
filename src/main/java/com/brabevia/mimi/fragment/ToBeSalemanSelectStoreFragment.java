/*
 * Lets the user pick one store from a paged server list, filtered by a store type and a search
 * keyword, and hands the chosen store back to the calling activity. onLoadMore posts the request
 * for the page after the current one, or for page 1 when page is null. userDoInUI receives the
 * response; on page 1 it rebuilds typeList and clears storeList, and on every page it appends the
 * returned rows. Clicking a row sets selectedStore and redraws the radio buttons, and the title
 * bar's confirm action returns that store as a RESULT_OK extra. Changing the type or tapping
 * search resets page to null, so the next response starts a fresh list.
 */
package com.brabevia.mimi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.model.StoreModel;
import com.brabevia.mimi.model.StoreTypeModel;
import com.brabevia.mimi.util.DisplayUtil;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.XListView;
import com.brabevia.mimi.widget.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

public class ToBeSalemanSelectStoreFragment extends BaseListFragment
		implements IXListViewListener, OnClickListener {
	public static final String TAG_RESULT_SELECTED_STORE = "TAG_RESULT_SELECTED_STORE";
	/**
	 * Tag passed to loadData and matched in userDoInUI to route the store-list response.
	 */
	private static final int ASYNC_NUM_GET_SELECT = 1001;
	@ViewInject(R.id.title_bar)
	private View titleBarView;
	@ViewInject(R.id.tx_select)
	private TextView tx_select;
	@ViewInject(R.id.img_search)
	private ImageView img_search;
	@ViewInject(R.id.et_search)
	private EditText et_search;
	@ViewInject(android.R.id.list)
	private XListView listView;
	private PopupWindow mPopupWindowStoreType;
	private TitleBarViewControllerNew titleBarViewController;
	private List<StoreModel> storeList = new ArrayList<StoreModel>();
	private List<StoreTypeModel> typeList = new ArrayList<StoreTypeModel>();
	private MiMiApplication mMiMiApplication = MiMiApplication.getInstance();
	private LinearLayout layout;
	/**
	 * Last parsed response; null means the next onLoadMore asks for page 1.
	 */
	private PageModel page;
	/**
	 * Stays null until the first page 1 response picks the first type, or until the user picks one
	 * from the popup.
	 */
	private StoreTypeModel selectedType;
	/**
	 * Seeded from the intent's selectedStore extra so that a previous choice shows as checked.
	 */
	private StoreModel selectedStore;
	RequestParams params;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.tosaleman_select_store, null);
		ViewUtils.inject(this, view);
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setAdapter(adapter);
		initTitleBar();
		img_search.setOnClickListener(this);
		tx_select.setOnClickListener(this);
		listView.setXListViewListener(this);
		// Read before the first load so the adapter can mark the earlier choice as soon as rows
		// arrive.
		selectedStore = (StoreModel) getActivity().getIntent().getSerializableExtra("selectedStore");
		// page is still null here, so this fetches page 1 with an empty type filter.
		onLoadMore();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {
		switch (async_tag) {
			case ASYNC_NUM_GET_SELECT:
				boolean isOK = commonHandleHttpError(httpTask, commonRespInfo);
				if (isOK) {
					page = JSON.parseObject(commonRespInfo.data, PageModel.class);
					List<StoreModel> pageStores = JSON.parseArray(page.getStoreList(), StoreModel.class);
					// Page 1 means a new query (first load, type change or search), so the old
					// rows and the cached type popup are discarded; the popup is rebuilt from the
					// new typeList the next time it opens.
					if(page.getCurrentPage().intValue() == 1){
						typeList = JSON.parseArray(page.getStoreType(), StoreTypeModel.class);
						if (mPopupWindowStoreType != null) {
							mPopupWindowStoreType.dismiss();
							mPopupWindowStoreType = null;
						}
						if(selectedType == null){
							// Defaults to the first returned type, so the returned type list must
							// hold at least one entry.
							selectedType = typeList.get(0);
							tx_select.setText(selectedType.getTypeName());
						}
						storeList.clear();
					}
					storeList.addAll(pageStores);
					adapter.notifyDataSetChanged();
					// A positive nextPage means more rows exist; for example, nextPage 3 enables
					// pull-to-load, and the following onLoadMore sends page=3.
					if (page.getNextPage().intValue() > 0) {
						listView.setPullLoadEnable(true);
					} else {
						listView.setPullLoadEnable(false);
					}
				}
				break;
			default:
				break;
		}
	}

	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.select_store_item, null);
				ViewHolder holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			StoreModel store = storeList.get(position);
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.tv_store_detail.setText(store.getAddress());
			holder.rb_select_store.setText(store.getStoreName());
			// The radio button is neither focusable nor clickable, so taps reach onListItemClick
			// and its checked state follows selectedStore only.
			holder.rb_select_store.setFocusable(false);
			holder.rb_select_store.setId(position);
			holder.rb_select_store.setClickable(false);
			// Matches by id rather than by object identity, since selectedStore may come from the
			// intent and be a different instance from the listed one.
			if(selectedStore != null && TextUtils.equals(selectedStore.getId(), store.getId()))
				holder.rb_select_store.setChecked(true);
			else
				holder.rb_select_store.setChecked(false);
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return storeList == null ? 0 : storeList.size();
		}

		class ViewHolder {
			public View view;
			@ViewInject(R.id.tv_store_detail)
			public TextView tv_store_detail;
			@ViewInject(R.id.rb_select_store)
			public RadioButton rb_select_store;

			public ViewHolder(View view) {
				this.view = view;
				ViewUtils.inject(this, view);

			}
		}
	};

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// List positions are one ahead of storeList indexes, so position 1 selects
		// storeList.get(0).
		selectedStore = storeList.get(position - 1);
		adapter.notifyDataSetChanged();
	}

	public void initPopupWindowStoreType() {
		layout = new LinearLayout(getActivity());
		// Width is 70dp converted to pixels; height wraps the type rows.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.dip2px(getActivity(), 70), android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundResource(R.drawable.listbox);
		layout.setGravity(Gravity.CENTER);
		for (int i = 0; i < typeList.size(); i++) {
			TextView tx = new TextView(getActivity());
			tx.setText(typeList.get(i).getTypeName());
			tx.setTag(typeList.get(i).getId());
			tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			final int select = i;
			tx.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopupWindowStoreType.dismiss();
					selectedType = typeList.get(select);
					tx_select.setText(selectedType.getTypeName());
					// Clearing page makes onLoadMore request page 1 with the new type, and that
					// response replaces storeList.
					page = null;
					onLoadMore();
				}
			});
			tx.setGravity(Gravity.CENTER);
			tx.setBackgroundResource(R.drawable.btn_default);
			layout.addView(tx);
		}
		// The final argument makes the popup focusable.
		mPopupWindowStoreType = new PopupWindow(layout, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindowStoreType.setTouchable(true);
		mPopupWindowStoreType.setOutsideTouchable(false);
		mPopupWindowStoreType.setBackgroundDrawable(new BitmapDrawable());

	}
	/**
	 * 标题布局
	 */
	public void initTitleBar() {
		titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		titleBarViewController.title.setText("店铺选择");
		titleBarViewController.title.setVisibility(View.VISIBLE);
		titleBarViewController.to_page.setText("确定");
		titleBarViewController.to_page.setVisibility(View.VISIBLE);
		titleBarViewController.to_page.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm is refused with a toast until a store is picked.
				if (selectedStore == null) {
					showToast("请选择商铺");
				}else{
					Intent data = new Intent();
					// The caller reads the StoreModel back under TAG_RESULT_SELECTED_STORE.
					data.putExtra(TAG_RESULT_SELECTED_STORE, selectedStore);
					getActivity().setResult(Activity.RESULT_OK, data);
					getActivity().finish();
				}
			}
		});
	}



	/**
	 * Pull-to-refresh is disabled in onCreateView, so nothing is done here.
	 */
	@Override
	public void onRefresh() {


	}

	@Override
	public void onLoadMore() {
		// The loading dialog appears only when no rows are shown yet; a search or type change
		// keeps the old rows until the reply arrives, so it runs without a dialog.
		boolean showDialog = storeList.size() > 0 ? false : true;
		RequestParams storeRequestParams = new RequestParams();
		storeRequestParams.addBodyParameter("page", String.valueOf(page == null ? 1 : page.getNextPage()));
		// Keyword is the trimmed search text, empty when nothing was typed.
		storeRequestParams.addBodyParameter("kw", TextUtils.isEmpty(et_search.getEditableText().toString().trim()) ? "" : et_search.getEditableText().toString().trim());
		// An empty storeType is sent until a type with an id is selected.
		storeRequestParams.addBodyParameter("storeType", selectedType == null || TextUtils.isEmpty(selectedType.getId()) ? "" : selectedType.getId());
		loadData(ASYNC_NUM_GET_SELECT, HttpRequest.HttpMethod.POST, "http://demo.shop.example/mobile/default/selectStore", storeRequestParams, showDialog, true);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tx_select:
				// The popup is built from the current typeList and reused until the type list is reloaded.
				if (mPopupWindowStoreType == null) {
					initPopupWindowStoreType();
				}
				mPopupWindowStoreType.showAsDropDown(tx_select);
				break;
			case R.id.img_search:
				// Search restarts paging from page 1 with the current keyword and type.
				page = null;
				onLoadMore();
				break;

			default:
				break;
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// The popup is dropped as well as dismissed, so it is rebuilt on the next tx_select click.
		if (mPopupWindowStoreType != null && mPopupWindowStoreType.isShowing()) {
			mPopupWindowStoreType.dismiss();
			mPopupWindowStoreType = null;
		}
	}
}
