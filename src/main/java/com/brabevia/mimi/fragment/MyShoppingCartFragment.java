/*
 * Shopping cart screen that fetches the cart's items, shows them through ShoppingCartAdapter
 * together with total price and count labels, and deletes the items the user has checked.
 * onCreateView injects the views, sets up the title bar with a delete button, registers the buy
 * button and requests the list through onLoadMore. userDoInUI dispatches on the request tag: a
 * list response appends items to cartModels and builds a new adapter, while a delete response
 * clears the list, resets the totals and calls onRefresh to fetch the cart again. Selection lives
 * in each ShoppingCartModel's chosen flag, which both the delete and the buy handlers read.
 */
package com.brabevia.mimi.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.R;
import com.brabevia.mimi.adapters.ShoppingCartAdapter;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.model.ShoppingCartModel;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车
 *
 */
public class MyShoppingCartFragment extends BaseListFragment implements View.OnClickListener, XListView.IXListViewListener {

	/**
	 * The two tags let userDoInUI tell list responses from delete responses.
	 */
	private static final int ASYNC_GET_SHOPPING_CART = 10000;
	private static final int ASYNC_GET_SHOPPING_CART_DEL = 10001;
	private TitleBarViewControllerNew titleBarViewControllerNew;
	@ViewInject(R.id.title_bar)
	private View title_bar;
	@ViewInject(R.id.tv_total_price)
	private TextView tv_total_price;
	@ViewInject(R.id.tv_total_count)
	private TextView tv_total_count;
	@ViewInject(R.id.btn_buy)
	private Button btn_buy;
	@ViewInject(R.id.rl_bottom)
	private RelativeLayout rl_bottom;
	@ViewInject(R.id.loadfailed)
	private LinearLayout loadfailed;

	@ViewInject(R.id.loadfailed_msg)
	private TextView loadfailed_msg;
	
	@ViewInject(android.R.id.list)
	private XListView xListView;
	private PageModel pageModel = new PageModel();
	/**
	 * Shared by the adapter and both click handlers; list responses append to it and a successful
	 * delete clears it.
	 */
	private List<ShoppingCartModel> cartModels = new ArrayList<ShoppingCartModel>();
	private ShoppingCartAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.shopping_cart_list, null);
		ViewUtils.inject(this, view);
		initTitleBar();
		initListener();
		// With both gestures off, list requests happen only when this class calls onRefresh or
		// onLoadMore.
		xListView.setPullRefreshEnable(false);
		xListView.setPullLoadEnable(false);
		onLoadMore();
		
		return view;
	}

	private void initTitleBar() {
		titleBarViewControllerNew = new TitleBarViewControllerNew(title_bar);
		titleBarViewControllerNew.goneAllViews();
		titleBarViewControllerNew.back.setVisibility(View.VISIBLE);
		titleBarViewControllerNew.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		titleBarViewControllerNew.title.setVisibility(View.VISIBLE);
		titleBarViewControllerNew.title.setText("购物车");
		// 这里设置了第一个生效
		titleBarViewControllerNew.popup_btn1.setImageResource(R.drawable.my_trends_del_btn);
		titleBarViewControllerNew.popup_btn1.setVisibility(View.VISIBLE);
		// Collects the checked items first and returns without a dialog when none are checked.
		titleBarViewControllerNew.popup_btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<ShoppingCartModel> cartModels1 = new ArrayList<ShoppingCartModel>();
				for (int i = 0; i < cartModels.size(); i++) {
					if (cartModels.get(i).isIs_chose()) {
						cartModels1.add(cartModels.get(i));
					}
				}
				if(cartModels1.size() ==0){
					return ;
				}
				AlertDialog.Builder buider = new AlertDialog.Builder(getActivity());
				buider.setTitle("确定要删除勾选的商品吗？");
				// The negative button has no action of its own; the dialog just closes.
				buider.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				buider.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Ids are joined with a trailing '@', e.g. items 5 and 9 give "5@9@".
						String ids = "";
						for (ShoppingCartModel temp : cartModels1) {
							ids +=temp.getId()+"@";
						}
						RequestParams paramsDel = new RequestParams();
						paramsDel.addBodyParameter("id", ids);
						loadData(ASYNC_GET_SHOPPING_CART_DEL, HttpRequest.HttpMethod.POST, "http://demo.app.example/mobile/cart/del",paramsDel, true, false);
					}
				});
				Dialog dialog = buider.create();
				dialog.show();

			}
		});

	}

	private void initListener() {
		btn_buy.setOnClickListener(this);
	}

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTaskHandler, CommonRespInfo resp) {
		if (async_tag == ASYNC_GET_SHOPPING_CART) {
			if (commonHandleHttpError(httpTaskHandler, resp)) {
				// Beyond the shared error check, the response code must be "1"; any other code
				// changes nothing on screen.
				if ("1".equals(resp.respCode)) {
					pageModel = JSON.parseObject(resp.data, PageModel.class);
					List<ShoppingCartModel> temps = JSON.parseArray(pageModel.getList(), ShoppingCartModel.class);
					// The empty state here depends on this response alone and also hides the
					// bottom bar holding the totals and buy button.
					if(temps.size() == 0){
						xListView.setVisibility(View.GONE);
						loadfailed.setVisibility(View.VISIBLE);
						loadfailed_msg.setText("购物车还是空的哦~");
						rl_bottom.setVisibility(View.GONE);
					}else{
						xListView.setVisibility(View.VISIBLE);
						loadfailed.setVisibility(View.GONE);
						rl_bottom.setVisibility(View.VISIBLE);
					}
					
					// A new adapter is built for every list response and handed the total labels
					// along with the shared list.
					cartModels.addAll(temps);
					adapter = new ShoppingCartAdapter(cartModels, tv_total_price, tv_total_count, getActivity());
					xListView.setAdapter(adapter);
					adapter.notifyDataSetInvalidated();
				}
			}
		} else if (async_tag == ASYNC_GET_SHOPPING_CART_DEL) {
			if (commonHandleHttpError(httpTaskHandler, resp)) {
				if ("1".equals(resp.respCode)) {
					// The whole local list is dropped rather than only the deleted entries, the
					// totals are reset to an empty count and "￥0.00", and onRefresh reloads the
					// full cart.
					cartModels.clear();
					adapter.notifyDataSetChanged();
					showToast("删除成功！");
					tv_total_count.setText("");
					tv_total_price.setText("￥0.00");
					onRefresh();
				}
			}
		}
	}

	/**
	 * Sends no parameters, so it always requests the whole cart; onLoadMore issues the same
	 * request.
	 */
	@Override
	public void onRefresh() {
		RequestParams requestParams = new RequestParams();
		loadData(ASYNC_GET_SHOPPING_CART, HttpRequest.HttpMethod.POST, "http://demo.app.example/mobile/cart/list", requestParams, true, false);
	
	}

	@Override
	public void onLoadMore() {
		RequestParams requestParams = new RequestParams();
		loadData(ASYNC_GET_SHOPPING_CART, HttpRequest.HttpMethod.POST, "http://demo.app.example/mobile/cart/list", requestParams, true, false);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.btn_buy:
			// Buying currently only gathers the checked items and logs their record names under
			// the tag "111".
			List<ShoppingCartModel> cartModels1 = new ArrayList<ShoppingCartModel>();
			for (int i = 0; i < cartModels.size(); i++) {
				if (cartModels.get(i).isIs_chose()) {
					cartModels1.add(cartModels.get(i));
				}
			}
			for (int i = 0; i < cartModels1.size(); i++) {
				Log.i("111", cartModels1.get(i).getRecordName());
			}
			break;

		default:
			break;
		}
	}

}
