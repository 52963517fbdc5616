/*
 * Shows a paged list of nearby users fetched by POST with the device's location, and lets the user
 * narrow it by sex, last-appearance time and age from a full-screen filter popup. onCreateView
 * builds the list and popup and asks for the first page when no rows are held. onLoadMore and
 * onRefresh build parameters through getRequestParams and pass them to loadData, and the reply
 * comes back through userDoInUI under ASYNC_GET_NEARBY_PEOPLE_LIST. mPage keeps the last parsed
 * page and decides the next page number, while isClearData tells the reply handler to drop earlier
 * rows before appending. Tapping a row opens that person's detail, or the login screen when not
 * logged in.
 */
package com.brabevia.mimi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.adapters.PersonsAdapter;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class FindPeopleFragment extends BaseListFragment implements XListView.IXListViewListener {
	@ViewInject(R.id.title_bar)
	private View titleBarView;
	private TitleBarViewControllerNew titleBarViewController;
	@ViewInject(android.R.id.list)
	private XListView xListView;
	@ViewInject(R.id.loadfailed)
	private LinearLayout loadfailed;
	@ViewInject(R.id.loadfailed_msg)
	private TextView loadfailed_msg;
	/**
	 * Wraps mUsers, which is cleared and appended in place; each change is followed by
	 * notifyDataSetChanged so the list redraws.
	 */
	private BaseAdapter mAdapterPeople;
	/**
	 * Last page parsed from the server; null makes the next request ask for page "1", otherwise
	 * its getNextPage() supplies the number.
	 */
	private PageModel mPage;
	private List<UserModel> mUsers = new ArrayList<UserModel>();
	private MiMiApplication mMiMiApplication = MiMiApplication.getInstance();
	/**
	 * Overwritten by every onLoadMore and onRefresh with newly built parameters.
	 */
	RequestParams mParams = new RequestParams();
	private static final int ASYNC_GET_NEARBY_PEOPLE_LIST = 1001;
	/**
	 * Request code used when the login screen is started from onListItemClick.
	 */
	private static final int FROM_LOGIN_TAG = 0;
	private String lng;
	private String lat;
	/**
	 * Filter codes sent to the server; "-1" is both the starting value and the code for the "all"
	 * choices.
	 */
	private String appearTime = "-1";
	private String sex = "-1";
	private String age = "-1";
	private PopupWindow filterPopupWindow;
	private RadioGroup rg_people;
	private RadioGroup rg_login_time;
	private RadioGroup rg_age;
	private Button btn_submit_filter;
	private Button btn_cancle_filter;
	/**
	 * Set true when the filter popup opens and false once a page is parsed; onLoadMore recomputes
	 * it before each request.
	 */
	private Boolean isShowDialog = false;
	/**
	 * Set by onRefresh so the next successful reply replaces the rows instead of appending to
	 * them.
	 */
	private Boolean isClearData = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_list, null);
		ViewUtils.inject(this, view);
		initTitleBar();
		xListView.setPullRefreshEnable(true);
		// Loading more stays off until a reply reports another page.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);
		xListView.setOnScrollListener(new PauseOnScrollListener(MiMiApplication.getGlobalBitmapUtils(), false, true));
		mAdapterPeople = new PersonsAdapter(getActivity(), mUsers);
		setListAdapter(mAdapterPeople);
		initFilterPopupWindow(inflater);
		// Fetches only when no rows are held, so a recreated view that still has earlier results
		// does not request again.
		if (mUsers.size() <= 0) {
			onLoadMore();
		}
		return view;
	}

	private void initFilterPopupWindow(LayoutInflater inflater) {
		View popupView = inflater.inflate(R.layout.find_people_filter, null);
		rg_people = (RadioGroup) popupView.findViewById(R.id.rg_people);
		rg_login_time = (RadioGroup) popupView.findViewById(R.id.rg_login_time);
		rg_age = (RadioGroup) popupView.findViewById(R.id.rg_age);
		btn_submit_filter = (Button) popupView.findViewById(R.id.btn_submit_filter);
		btn_cancle_filter = (Button) popupView.findViewById(R.id.btn_cancle_filter);
		// 创建PopupWindow对象，指定宽度和高度
		filterPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, true);
		// 设置可触摸
		filterPopupWindow.setTouchable(true);
		// 设置弹窗外不可点击
		filterPopupWindow.setOutsideTouchable(false);
		filterPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white));
		btn_submit_filter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Each group's checked id is mapped to a server code; an unchecked group returns
				// -1 from getCheckedRadioButtonId and falls to the default "-1".
				filterPopupWindow.dismiss();
				int peopleType = rg_people.getCheckedRadioButtonId();
				switch (peopleType) {
				case R.id.rb_women: {
					sex = "0";
					break;
				}
				case R.id.rb_man: {
					sex = "1";
					break;
				}
				case R.id.rb_all_people: {
					sex = "-1";
					break;
				}
				default: {
					sex = "-1";
					break;
				}
				}
				int appearTimeType = rg_login_time.getCheckedRadioButtonId();
				switch (appearTimeType) {
				case R.id.rb_fifteen: {
					appearTime = "1";
					break;
				}
				case R.id.rb_thirty: {
					appearTime = "2";
					break;
				}
				case R.id.rb_one_day: {
					appearTime = "3";
					break;
				}
				case R.id.rb_all_time: {
					appearTime = "-1";
					break;
				}
				default: {
					appearTime = "-1";
					break;
				}
				}
				int ageType = rg_age.getCheckedRadioButtonId();
				switch (ageType) {
				case R.id.rb_all_age: {
					age = "-1";
					break;
				}
				case R.id.rb_under_eighteen: {
					age = "1";
					break;
				}
				case R.id.rb_eighteen_to_thirty: {
					age = "2";
					break;
				}
				case R.id.rb_above_thirty: {
					age = "3";
					break;
				}
				default: {
					age = "-1";
					break;
				}
				}
				// Starts over with the new filters: rows are emptied on screen at once, and mPage
				// is reset so onLoadMore asks for page "1"; with mUsers empty, onLoadMore also
				// shows the progress dialog.
				mUsers.clear();
				mAdapterPeople.notifyDataSetChanged();
				mPage = null;
				onLoadMore();
			}
		});
		btn_cancle_filter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				filterPopupWindow.dismiss();

			}
		});

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (!mMiMiApplication.isLogin()) {
			// 跳转登录页
			Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(),
					LoginFragment.class);
			intent.putExtra("fromLoginTag", "NearbyActivity");
			// The "fromLoginTag" extra tells the login screen which screen sent it; the result
			// comes back under FROM_LOGIN_TAG.
			startActivityForResult(intent, FROM_LOGIN_TAG);
		} else {
			Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(),
					PersonDetailFragment.class);
			// List positions are one ahead of mUsers, so position 1 reads index 0.
			intent.putExtra("friendId", mUsers.get(position - 1).getId());
			intent.putExtra("stateTag", "stranger");
			startActivity(intent);
		}
	}

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {
		if (async_tag == ASYNC_GET_NEARBY_PEOPLE_LIST) {
			// A true result leads to parsing; false leads to the failure message below.
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				try {
					isShowDialog = false;
					// mPage is replaced before the user list is parsed, so even if that parse
					// throws, the next onLoadMore moves on from this page.
					mPage = JSON.parseObject(commonRespInfo.data, PageModel.class);
					List<UserModel> pageUser = JSON.parseArray(mPage.getList(), UserModel.class);
					// Clearing only after both parses succeed keeps the old rows on screen when a
					// refresh reply cannot be read.
					if (isClearData) {
						mUsers.clear();
						isClearData = false;
					}
					mUsers.addAll(pageUser);
					mAdapterPeople.notifyDataSetChanged();
					if (mUsers.size() == 0) {
						xListView.setVisibility(View.GONE);
						loadfailed.setVisibility(View.VISIBLE);
						loadfailed_msg.setText(R.string.no_data);
						loadfailed_msg.setVisibility(View.VISIBLE);
					} else {
						xListView.setVisibility(View.VISIBLE);
						loadfailed.setVisibility(View.GONE);
						loadfailed_msg.setVisibility(View.GONE);
					}
					// onLoadMore turned pull-to-refresh off while its request ran, so it is
					// switched back on here; load-more is enabled only when the page reports a
					// next one.
					xListView.setPullRefreshEnable(true);
					if (mPage.hasNextPage()) {
						xListView.setPullLoadEnable(true);
					} else {
						xListView.setPullLoadEnable(false);
					}
					xListView.stopRefresh();
				} catch (Exception e) {
					// On a parse failure the list stays visible above the failure message, so rows
					// already loaded remain on screen.
					xListView.setVisibility(View.VISIBLE);
					loadfailed.setVisibility(View.VISIBLE);
					loadfailed_msg.setText(R.string.loadfailed);
					loadfailed_msg.setVisibility(View.VISIBLE);
					xListView.setPullRefreshEnable(true);
					xListView.stopRefresh();
				}
			} else {
				xListView.setVisibility(View.VISIBLE);
				loadfailed.setVisibility(View.VISIBLE);
				loadfailed_msg.setText(R.string.loadfailed);
				loadfailed_msg.setVisibility(View.VISIBLE);
				xListView.setPullRefreshEnable(true);
				xListView.stopRefresh();
			}
		}
	}

	public void initTitleBar() {
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		titleBarViewController.goneAllViews();
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		titleBarViewController.title.setText("附近的人");
		titleBarViewController.title.setVisibility(View.VISIBLE);
		titleBarViewController.popup_btn3.setVisibility(View.VISIBLE);
		titleBarViewController.popup_btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isShowDialog = true;
				// The popup opens directly under the title bar view.
				filterPopupWindow.showAsDropDown(titleBarViewController.view);
			}
		});

	}

	@Override
	public void onRefresh() {
		isClearData = true;
		// Refresh always asks for page "1" with the current filters, and isClearData makes the
		// reply replace the rows; load-more stays off until that reply decides.
		mParams = getRequestParams("1");
		loadData(ASYNC_GET_NEARBY_PEOPLE_LIST, HttpRequest.HttpMethod.POST,
				"http://demo.mimi.example/mobile/user/nearUserList", mParams, false, true);
		xListView.setPullLoadEnable(false);
	}

	@Override
	public void onLoadMore() {
		loadfailed.setVisibility(View.GONE);
		// Page number as text: "1" when mPage is null, otherwise, for example, a getNextPage() of
		// 3 gives "3".
		mParams = getRequestParams((mPage == null ? "1" : mPage.getNextPage() + ""));
		// The progress dialog is shown only when the list is empty, so appending later pages loads
		// without it.
		if (mUsers.size() > 0) {
			isShowDialog = false;
		} else {
			isShowDialog = true;
		}
		loadData(ASYNC_GET_NEARBY_PEOPLE_LIST, HttpRequest.HttpMethod.POST,
				"http://demo.mimi.example/mobile/user/nearUserList", mParams, isShowDialog, true);
		// Pull-to-refresh is off while a page loads, and userDoInUI turns it back on in every
		// branch.
		xListView.setPullRefreshEnable(false);
	}

	private RequestParams getRequestParams(String page) {
		RequestParams params = new RequestParams();
		// Coordinates are read again from the application on every request, so each page uses the
		// latest stored location.
		lat = mMiMiApplication.getLocalLat();
		lng = mMiMiApplication.getLocalLng();
		params.addBodyParameter("page", page);
		params.addBodyParameter("lng", lng);
		params.addBodyParameter("lat", lat);
		if (appearTime != "-1") {
			params.addBodyParameter("appearTime", appearTime);
		}
		if (age != "-1") {
			params.addBodyParameter("age", age);
		}
		if (sex != "-1") {
			params.addBodyParameter("sex", sex);
		}
		return params;
	}
}
