/*
 * Presents the signed-in user's saved stores as a paged list; a long press offers to delete one,
 * and a tap opens the store's detail along with its coordinates. onCreate builds the adapter over
 * the stores list, and onCreateView hooks up the list and loads the first page through onLoadMore
 * when that list is empty. The fetch and delete replies both land in userDoInUI, which branches on
 * the async tag. Paging state lives in the page field between fetches, and willDeletedPosition
 * holds the chosen row from confirm to delete reply.
 */
package com.brabevia.mimi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.SweetAlert.SweetAlertDialog;
import com.brabevia.mimi.adapters.StoreAdapter;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.model.StoreModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.ui.TitleBarAttention;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏 店铺
 */
public class MyCollectionStoreFragment extends BaseListFragment implements XListView.IXListViewListener,TitleBarAttention{

	/**
	 * Set by ViewUtils.inject in onCreateView and null until then.
	 */
	@ViewInject(android.R.id.list)
	private XListView mXListView;
	/**
	 * Shown in place of the list when no stores are saved.
	 */
	@ViewInject(R.id.loadfailed)
	private LinearLayout loadfailed;
	@ViewInject(R.id.loadfailed_msg)
	private TextView loadfailed_msg;
	
	/**
	 * Async tags for loadData; userDoInUI compares against them, so they must stay distinct.
	 */
	private static final int ASYNC_NUM_GET_STORE_LIST_ADS = 0;
	private static final int ASYNC_MY_COLLECTION_DEL = 1;
	
	private RequestParams mParams;

	/**
	 * Wraps the stores list directly, so list changes show after notifyDataSetChanged.
	 */
	private BaseAdapter adapterStoreList;
	
	/**
	 * Extended by each page reply and reduced by each confirmed delete.
	 */
	private List<StoreModel> stores = new ArrayList<StoreModel>();

	private MiMiApplication mimiApplication;

	/**
	 * Holds the latest page reply; its next page number drives the following request.
	 */
	private PageModel page = new PageModel();

	/**
	 * Stored on confirm and read when the delete reply arrives, so it holds the index from the
	 * latest confirm.
	 */
	private int willDeletedPosition;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.old_fragment_list, null);
		ViewUtils.inject(this, view);
		mimiApplication = (MiMiApplication)getActivity().getApplication();
		// Pull gestures are off until a reply reports another page, which turns load-more on.
		mXListView.setPullLoadEnable(false);
		mXListView.setPullRefreshEnable(false);
        mXListView.setXListViewListener(this);
        mXListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
            	new SweetAlertDialog(MyCollectionStoreFragment.this.getActivity(), SweetAlertDialog.WARNING_TYPE).setTitleText("删除这个收藏吗？").setConfirmText("是的").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {		
						// Row positions run one ahead of the stores index here, so position 1 is
						// stores.get(0).
						willDeletedPosition = position - 1;
						RequestParams requestParams = new RequestParams();
						// The collection id identifies the saved entry to delete; getId is only
						// used for the detail screen.
						requestParams.addBodyParameter("collectId", MyCollectionStoreFragment.this.stores.get(willDeletedPosition).getCollectionId());
						MyCollectionStoreFragment.this.loadData(ASYNC_MY_COLLECTION_DEL, HttpRequest.HttpMethod.POST, "http://api.demo.example/mobile/collect/DeleteCollect", requestParams, false,false);
						sweetAlertDialog.dismiss();
					}
				}).setCancelText("不删").showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
					}
				}).show();
                // Returning true consumes the long press so it is not also handled as a click.
                return true;
            }
        });
		// Loads only when empty, so a rebuilt view keeps already fetched stores.
		if (stores.size() <= 0) {
			onLoadMore();
		}
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before onCreateView can start a fetch, so replies always find an adapter.
		adapterStoreList = new StoreAdapter(getActivity(), stores);

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Any exception here, such as a position with no matching store, is swallowed and the tap
		// does nothing.
		try{
			Intent intent = new Intent(getActivity(),FragmentContainerActivity.class);
			intent.putExtra("FRAGMENT_CLASS_NAME", StoreDetailFragmentNew.class.getName());
			intent.putExtra("id", stores.get(position - 1).getId());
			// Longitude and latitude are passed alongside the id for the detail screen.
			intent.putExtra("lng", stores.get(position - 1).getLng());
			intent.putExtra("lat", stores.get(position - 1).getLat());
			startActivity(intent);
		}catch(Exception e){
				
		}
	}
	

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
			CommonRespInfo commonRespInfo) {
		if (async_tag == ASYNC_NUM_GET_STORE_LIST_ADS) {
			if(commonHandleHttpError(httpTask, commonRespInfo)){
				
				// The reply's list field is JSON text, parsed again into StoreModel objects.
				page = JSON.parseObject(commonRespInfo.data, PageModel.class);
				List<StoreModel> stores_tmp = JSON.parseArray(page.getList(), StoreModel.class);
				// Appends to earlier pages: 10 stores then 4 more give 14 rows.
				stores.addAll(stores_tmp);

				// The empty message appears only when the total after appending is zero.
				if (stores.size() == 0) {
					mXListView.setVisibility(View.GONE);
					loadfailed.setVisibility(View.VISIBLE);
					loadfailed_msg.setVisibility(View.VISIBLE);
					loadfailed_msg.setText("暂时还没有收藏的店铺哦~");
				} else {
					mXListView.setVisibility(View.VISIBLE);
					loadfailed.setVisibility(View.GONE);
					loadfailed_msg.setVisibility(View.GONE);
				}
				
				// The same adapter is attached each time and then notified so new rows appear.
				setListAdapter(adapterStoreList);
				
				adapterStoreList.notifyDataSetChanged();
				
				// Load-more is offered only while the server says another page exists.
				if(page.hasNextPage()){
					//允许加载更多
					mXListView.setPullLoadEnable(true);
				}else{
					//不允许加载更多
					mXListView.setPullLoadEnable(false);
				}
					
			}
		}else if(async_tag == ASYNC_MY_COLLECTION_DEL){
			if(commonHandleHttpError(httpTask, commonRespInfo)){
				new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE).setTitleText("删除成功！").show();
				// Removal happens only after the server confirms, so a failed delete keeps the
				// row.
				stores.remove(willDeletedPosition);
				adapterStoreList.notifyDataSetChanged();
			}else if (commonRespInfo != null) {
				showToast(commonRespInfo.respMsg);
			}
		
		}
	}

	@Override
	public void initTitleBar(TitleBarViewControllerNew titleBarViewController) {
		// Resets the shared title bar, then shows just the back button and title.
		titleBarViewController.goneAllViews();
		titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back finishes the hosting activity.
				MyCollectionStoreFragment.this.getActivity().finish();
			}
		});
		titleBarViewController.title.setText("我的收藏");
		titleBarViewController.title.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// New parameters each call, so the page number tracks the latest reply.
		mParams = getRequestParams();
		loadData(ASYNC_NUM_GET_STORE_LIST_ADS, HttpRequest.HttpMethod.POST, "http://api.demo.example/mobile/collect/collectList", mParams, stores.size() > 0 ? false : false, true);
	}
	
	/**
	 * Builds the list request body from the user's token, the item type and the page to load.
	 */
	private RequestParams getRequestParams(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", mimiApplication.getToken());
		params.addBodyParameter("tp", "1");//1：代表店铺，2:代表套餐，3：代表产品
		// Initially getNextPage is null and "1" is sent; once a reply names 2 as next, "2" goes
		// out.
		params.addBodyParameter("page", page.getNextPage() == null ? "1" : ""+page.getNextPage());//要加载的页码
		return params;
	}

}
