/*
 * Entry page of the find channel: a title bar and four buttons, each opening FindPeopleFragment,
 * FindStoreFragment, FindActListFragmentNew or FindCircleFragment inside
 * FragmentContainerActivity. No requests are made here, so the response callback stays empty.
 */
package com.brabevia.mimi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

/**
 * 发现频道
 *
 */
public class FindFragment extends BaseFragment implements View.OnClickListener {
	
	@ViewInject(R.id.to_nearby_store)
	private Button to_nearby_store;
	
	@ViewInject(R.id.to_nearby_act)
	private Button to_nearby_act;	
	
	@ViewInject(R.id.to_nearby_people)
	private Button to_nearby_people;	//查找好友
	
	@ViewInject(R.id.to_nearby_group)
	private Button to_nearby_group;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.find_fragment, null);
		// Injection fills the buttons and titleBarView, so it must run before initTitleBar and
		// setListener, which dereference them.
		ViewUtils.inject(this, view);

		initTitleBar();
		setListener();
		return view;
	}
	
	private void setListener() {
		to_nearby_store.setOnClickListener(this);
		to_nearby_act.setOnClickListener(this);
		to_nearby_group.setOnClickListener(this);
		to_nearby_people.setOnClickListener(this);
	}

	/**
	 * Empty because this fragment never calls loadData.
	 */
	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
			CommonRespInfo commonRespInfo) {
		
	}
	
	/**
	 * Injected in onCreateView along with the buttons, even though it is declared down here.
	 */
	@ViewInject(R.id.title_bar) private View titleBarView;
	private TitleBarViewControllerNew titleBarViewController;
	
	public void initTitleBar(){
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		// Hides every title bar view first and then shows only the title, so this page has no back
		// button.
		titleBarViewController.goneAllViews();
		titleBarViewController.title.setText("发现");
		titleBarViewController.title.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		// Each case builds an intent with no extras; the opened fragments receive no arguments
		// from here.
		switch (view.getId()) {
		case R.id.to_nearby_people:
			Intent intentToNearbyPeople = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(),
					FindPeopleFragment.class);
			startActivity(intentToNearbyPeople);
			break;
		case R.id.to_nearby_store:
			Intent intentToNearbyStore = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(),
					FindStoreFragment.class);
			startActivity(intentToNearbyStore);
			break;
		case R.id.to_nearby_act:

			Intent intentToNearbyAct = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(),
					FindActListFragmentNew.class);
			startActivity(intentToNearbyAct);
			break;
		case R.id.to_nearby_group:
			Intent intentToNearbyGroup = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(),
					FindCircleFragment.class);
			startActivity(intentToNearbyGroup);
			break;
		// Clicks from any other view are ignored.
		default:
			break;
		}
	}

}
