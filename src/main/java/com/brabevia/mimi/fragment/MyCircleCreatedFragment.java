/*
 * Shows a paged list of circles fetched from the iCreateGroupList endpoint through the inherited
 * loadData, with every response handled in userDoInUI and told apart by its async tag. onStart and
 * onRefresh fetch from the start, while onLoadMore asks for the page after pageModule;
 * mLoadingMore tells userDoInUI whether to replace or append to mCircles, which the adapter reads
 * directly. When the list comes back empty, a message and a select-store button appear. A store
 * picked there returns through onActivityResult and is posted to createGroup. Long-pressing a row
 * opens an edit screen, a tap opens the circle's chat, and the title bar's create button opens a
 * creation form.
 */
package com.brabevia.mimi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.adapters.GroupAdapterNew;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.CircleModel;
import com.brabevia.mimi.model.CityModel;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.model.StoreModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.ui.TitleBarAttention;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.XListView;
import com.brabevia.mimi.widget.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 我创建的圈子
 */
public class MyCircleCreatedFragment extends BaseListFragment implements IXListViewListener,TitleBarAttention{
	
	@ViewInject(android.R.id.list)
	private XListView mXListView;
	
	@ViewInject(R.id.no_create_circle)
	private TextView noCreateStore;
    @ViewInject(R.id.select_store)
	private Button selectStore;
	/**
	 * Wraps mCircles itself, so every change to mCircles must be followed by notifyDataSetChanged.
	 */
	private BaseAdapter mCircleAdapter;
	private ArrayList<CityModel> cities = new ArrayList<CityModel>();
	/**
	 * Cleared on a fresh load and appended to when mLoadingMore is true.
	 */
	private List<CircleModel> mCircles = new ArrayList<CircleModel>();
	/**
	 * Holds the id of the last long-pressed circle.
	 */
	private String circleId = null;
	
	@ViewInject(R.id.loadfailed)
	private LinearLayout loadfailed;
	@ViewInject(R.id.loadfailed_msg)
	private TextView loadfailed_msg;
	
	/**
	 * Last parsed page; stays null until a successful list response, and onLoadMore reads it to
	 * pick the next page.
	 */
	private PageModel pageModule;
	
	/**
	 * Response tags: userDoInUI branches on these to tell a create-circle reply from a list page.
	 */
	private static final int ASYNC_CREATE_CIRCLE = 101;
	private static final int ASYNC_NUM_I_CREATE_GROUP_LIST = 1005;
	private String isMyJoin;
	/**
	 * Set true by onLoadMore and back to false only by onStart and onRefresh; userDoInUI appends
	 * while it is true.
	 */
	private boolean mLoadingMore = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.old_my_circle_list, null);
		// Binds the @ViewInject fields from the inflated view, so it must run before any of them
		// is used.
		ViewUtils.inject(this,view);
		
		// Read from the host activity's intent and passed on to the chat screen on a tap.
		isMyJoin = this.getActivity().getIntent().getStringExtra("isMyJoin");
		
		mXListView.setPullRefreshEnable(true);
        // Load-more stays off until a response reports hasNextPage.
        mXListView.setPullLoadEnable(false);//加载更多
        mXListView.setXListViewListener(this);
        SelectStoreAddListener();
        
		mXListView.setOnItemLongClickListener(new OnItemLongClickListener() {


			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long arg3) {
				Intent intentToAlterCircle = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(),CircleAlertFragment.class);
				
				// Reading through the parent resolves the row's item, so it matches what the
				// adapter shows.
				CircleModel cm = (CircleModel) parent.getItemAtPosition(position);
				circleId = cm.getId();
				String groupName = cm.getGroupName();
				String groupDesc = cm.getGroupDesc();
				String storeName = cm.getStoreName();
				String storeId = cm.getStoreId();
				String verify = cm.getVerify();
				
				intentToAlterCircle.putExtra("circleId", circleId);
				intentToAlterCircle.putExtra("groupName", groupName);
				intentToAlterCircle.putExtra("groupDesc", groupDesc);
				intentToAlterCircle.putExtra("storeName", storeName);
				intentToAlterCircle.putExtra("storeId", storeId);
				intentToAlterCircle.putExtra("verify", verify);
				startActivity(intentToAlterCircle);
				
				// Returning true consumes the long press, so onListItemClick does not also fire
				// and open the chat.
				return true;
			}
		});
		return view;
	}

	
    /**
     * 没有创建圈子的时候，点击选择店铺去创建圈子
     *
     */
    private void SelectStoreAddListener() {		
		selectStore.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), ToBeSalemanSelectStoreFragment.class);
				// The picker's answer comes back in onActivityResult under this request code.
				startActivityForResult(intent,REQUEST_SELECT_CIRCLE_STORE);
			}
		});
	}
    
  protected static final int REQUEST_SELECT_CIRCLE_STORE = 100;  
  @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Any other request code, a cancelled result, or an intent without a store extra is
    	// ignored without feedback.
    	if(requestCode == REQUEST_SELECT_CIRCLE_STORE && resultCode == Activity.RESULT_OK && data != null && data.getSerializableExtra("TAG_RESULT_SELECTED_STORE") != null){
    		StoreModel selectedStore = (StoreModel) data.getSerializableExtra("TAG_RESULT_SELECTED_STORE");
    		String storeId = selectedStore.getId();
    		Log.i("ID", "storeId===>"+storeId);
    		RequestParams requestParams = new RequestParams();
    		requestParams.addBodyParameter("token", MiMiApplication.getInstance().getToken());
    		requestParams.addBodyParameter("storeId", storeId);
    		// The reply lands in userDoInUI under ASYNC_CREATE_CIRCLE, which only shows a message
    		// and does not reload the list.
    		this.loadData(ASYNC_CREATE_CIRCLE, HttpMethod.POST, "http://demo.app.example/mobile/group/createGroup", requestParams, false,true);
    	}
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Application singleton, taken when the fragment is constructed; the create button reads store
	 * types and cities from it.
	 */
	private MiMiApplication mMiMiApplication = MiMiApplication.getInstance();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The adapter is attached in onCreate, before the view exists, and holds the same mCircles
		// list that userDoInUI fills.
		mCircleAdapter = new GroupAdapterNew(getActivity(),mCircles);
		setListAdapter(mCircleAdapter);		
	}
	
	@Override
	public void onStart() {
        mLoadingMore = false;
        // Each start reloads the list; no params are sent, so no page number goes out, and
        // mLoadingMore false makes the reply replace the list.
        this.loadData(ASYNC_NUM_I_CREATE_GROUP_LIST, HttpMethod.POST, "http://demo.app.example/mobile/group/iCreateGroupList", null, true,true);
		super.onStart();
	}
	
	@Override
	public void onListItemClick(ListView l,View v, int position, long id) {
		
		Intent intent = new Intent(getActivity(),FragmentContainerActivity.class);
		intent.putExtra("FRAGMENT_CLASS_NAME", CircleChatFragment.class.getName());
		
		Bundle args = new Bundle();
		// The row position is shifted by one to index mCircles, so position 1 reads
		// mCircles.get(0).
		CircleModel circle = mCircles.get(position-1);
		args.putSerializable("currentCircle", circle);
		args.putString("isMyJoin", isMyJoin);
		
		intent.putExtra("FRAGMENT_ARGUMENTS", args);
		
		startActivity(intent);
	}

    
    @Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo){
    	if (async_tag == ASYNC_NUM_I_CREATE_GROUP_LIST){
	    	// When the shared error handler returns false, nothing below runs and the list and
	    	// visibility stay as they were.
	    	if(!commonHandleHttpError(httpTask, commonRespInfo)){
				return;
			}
			if("1".equals(commonRespInfo.respCode)){
				// The page's list field is itself JSON text, parsed a second time into CircleModel
				// objects.
				pageModule = JSON.parseObject(commonRespInfo.data, PageModel.class);
				
				List<CircleModel> pageCircles = JSON.parseArray(pageModule.getList(),CircleModel.class);
				// A fresh load replaces the contents; a load-more page is appended after them.
				if(!mLoadingMore){
					mCircles.clear();
				}
				mCircles.addAll(pageCircles);
				mCircleAdapter.notifyDataSetChanged(); // 刷新圈子列表
				
				
				// The load-more footer is enabled only while the server reports a further page.
				if(pageModule.hasNextPage()){
					mXListView.setPullLoadEnable(true);
				}else{
					mXListView.setPullLoadEnable(false);
				}
				
				// An empty result swaps the list for the no-circle message and the select-store
				// button; a non-empty one also hides the load-failed views.
				if(mCircles.isEmpty()){
					noCreateStore.setVisibility(View.VISIBLE);
					selectStore.setVisibility(View.VISIBLE);
					mXListView.setVisibility(View.GONE);					
				}else{
					noCreateStore.setVisibility(View.GONE);
					selectStore.setVisibility(View.GONE);
					mXListView.setVisibility(View.VISIBLE);
					loadfailed.setVisibility(View.GONE);
					loadfailed_msg.setVisibility(View.GONE);
				}
			}else{
				showToast(commonRespInfo.respMsg);
			}    	
    	} else if (async_tag == ASYNC_CREATE_CIRCLE){
    		// The handler's result is ignored here; any non-null response shows its message,
    		// success or not.
    		commonHandleHttpError(httpTask, commonRespInfo);
    		if (commonRespInfo != null) {
    			showToast(commonRespInfo.respMsg);
    		}
    	} 	
    }
    
	@Override
	public void onRefresh(){	
		mLoadingMore = false;
		// The list is emptied at once, before the reply arrives, and page "1" is requested
		// explicitly.
		this.mCircles.clear();
		this.mCircleAdapter.notifyDataSetChanged();
		
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("page", "1");
		this.loadData(ASYNC_NUM_I_CREATE_GROUP_LIST,HttpMethod.POST,"http://demo.app.example/mobile/group/iCreateGroupList", requestParams, false, true);
		
	}
	
	@Override
    public void onResume() {
        super.onResume();
        //当创建圈子解散后，自动刷新数据
		SharedPreferences sp = this.getActivity().getSharedPreferences("circle_dismiss", 0);
		// A true isDismiss flag triggers one refresh and is then removed, so later resumes do not
		// reload again; commit writes it synchronously.
		if(sp.getBoolean("isDismiss", false)){
			this.onRefresh();
			Editor editor = sp.edit();
    		editor.remove("isDismiss");
    		editor.commit();
		}
		

    }

	@Override
	public void onLoadMore() {
        mLoadingMore = true;
        RequestParams requestParams = new RequestParams();
        // Requests pageModule's next page, or "0" when no page has been parsed yet.
        requestParams.addBodyParameter("page",String.valueOf((pageModule == null ? 0 : pageModule.getNextPage())));
        this.loadData(ASYNC_NUM_I_CREATE_GROUP_LIST,HttpMethod.POST,"http://demo.app.example/mobile/group/iCreateGroupList", requestParams, false, true);
	}
	
	@Override
	public void initTitleBar(
			TitleBarViewControllerNew titleBarViewControllerNew) {
		titleBarViewControllerNew.goneAllViews();
		titleBarViewControllerNew.title.setText("我的圈子");
		titleBarViewControllerNew.title.setVisibility(View.VISIBLE);
		titleBarViewControllerNew.to_page.setText("创建");
		titleBarViewControllerNew.to_page.setVisibility(View.VISIBLE);

		titleBarViewControllerNew.to_page.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				boolean necessaryArgsIsNull = false;
				// Creation is blocked with a message when store types are missing or empty; cities
				// are passed on without a check.
				if (mMiMiApplication.getStoreTypes()== null || mMiMiApplication.getStoreTypes().size() == 0) {
					showToast("获取店铺类型信息出错，请稍后重试");
					necessaryArgsIsNull = true;
				}
				if (!necessaryArgsIsNull){
					Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), CircleCreateFragment.class);
					Bundle arguments = new Bundle();
					arguments.putSerializable("TAG_ARG_CITIES",mMiMiApplication.getCities());
					// The raw cast requires getStoreTypes to return an ArrayList, or a
					// ClassCastException is thrown.
					arguments.putSerializable("TAG_ARG_STORE_TYPES",(ArrayList)mMiMiApplication.getStoreTypes());
					intent.putExtra("FRAGMENT_ARGUMENTS", arguments);
					startActivity(intent);
				}
			}
        });
		
		titleBarViewControllerNew.back.setVisibility(View.VISIBLE);
		titleBarViewControllerNew.back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Back closes the whole host activity, not only this fragment.
				getActivity().finish();
			}
        });
	}
}
