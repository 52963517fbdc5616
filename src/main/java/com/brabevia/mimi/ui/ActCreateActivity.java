/*
 * Keeps the store and the optional product returned by two picker screens started for a result,
 * and on submit posts them with the typed fields in one request. The product picker depends on the
 * store: it will not open before a store is chosen, and a change of store drops the product. Only
 * the name and store are checked here. The other fields are sent trimmed as typed, and the reply
 * is judged by the base class's error handling.
 */
package com.brabevia.mimi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.R;
import com.brabevia.mimi.fragment.ProductListFragmentNew;
import com.brabevia.mimi.fragment.ToBeSalemanSelectStoreFragment;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.ProductModel;
import com.brabevia.mimi.model.StoreModel;
import com.brabevia.mimi.util.G;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

/**
 * Form for a marketer to create a personal activity (opened from MyActActivityNew's "创建"): the
 * activity takes place at a store picked with ToBeSalemanSelectStoreFragment and may sell one of
 * that store's products, picked with ProductListFragmentNew (fromTag "actCreate"); a product makes
 * the sign-up go through paying for it (see ActDetailFragmentNew). Times are "yyyy-MM-dd HH:mm".
 * A successful post closes the form; the created list reloads when it resumes.
 */
public class ActCreateActivity extends BaseActivity {

	/**
	 * Matched only against asyncNum in userDoInUI, so it does not clash with the request codes,
	 * which also start at 1.
	 */
	private static final int ASYNC_CREATE_ACT = 1;
	private static final int REQUEST_SELECT_STORE = 1;
	private static final int REQUEST_SELECT_PRODUCT = 2;

	@ViewInject(R.id.view_title_bar_ref)
	private View titleBarView;
	private TitleBarViewControllerNew titleBarViewController;
	@ViewInject(R.id.et_act_name)
	private EditText actName;
	@ViewInject(R.id.et_act_desc)
	private EditText actDesc;
	@ViewInject(R.id.et_start_time)
	private EditText startTime;
	@ViewInject(R.id.et_end_time)
	private EditText endTime;
	@ViewInject(R.id.et_apply_end_time)
	private EditText applyEndTime;
	@ViewInject(R.id.et_max_reg_number)
	private EditText maxRegNumber;
	@ViewInject(R.id.tv_select_store)
	private TextView store;
	@ViewInject(R.id.tv_select_product)
	private TextView product;
	@ViewInject(R.id.btn_submit)
	private Button submitButton;
	/**
	 * Set only from picker results. selectedProduct is cleared when the store changes, so a kept
	 * product was picked for the current store.
	 */
	private StoreModel selectedStore;
	private ProductModel selectedProduct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_create);
		ViewUtils.inject(this);
		initTitleBar();

		store.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(ActCreateActivity.this,
						ToBeSalemanSelectStoreFragment.class);
				intent.putExtra("selectedStore", selectedStore);
				startActivityForResult(intent, REQUEST_SELECT_STORE);
			}
		});
		product.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedStore == null) {
					showToast("请选择活动店铺");
					return;
				}
				Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(ActCreateActivity.this,
						ProductListFragmentNew.class);
				// storeId and tel travel as plain extras, which FragmentContainerActivity merges
				// into the fragment's arguments.
				intent.putExtra("fromTag", "actCreate");
				intent.putExtra("storeId", selectedStore.getId());
				intent.putExtra("tel", selectedStore.getTel());
				startActivityForResult(intent, REQUEST_SELECT_PRODUCT);
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/**
	 * Titled 创建活动; back closes the form.
	 */
	private void initTitleBar() {
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		titleBarViewController.title.setText("创建活动");
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or a result without data leaves the current choices untouched.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_SELECT_STORE) {
			StoreModel picked = (StoreModel) data.getSerializableExtra(ToBeSalemanSelectStoreFragment.TAG_RESULT_SELECTED_STORE);
			// 换了店铺，原来店铺的商品不再适用
			if (selectedStore == null || !TextUtils.equals(selectedStore.getId(), picked.getId())) {
				selectedProduct = null;
				product.setText("");
			}
			// Assigned after the comparison, which needs the old store. Picking store 7 again
			// while store 7 is set keeps the product; picking store 8 clears it.
			selectedStore = picked;
			store.setText(picked.getStoreName());
		} else if (requestCode == REQUEST_SELECT_PRODUCT) {
			// A result with no product clears the choice and the label, so the activity is then
			// sent without a product.
			selectedProduct = (ProductModel) data.getSerializableExtra("selectProduct");
			product.setText(selectedProduct == null ? "" : selectedProduct.getProductName());
		}
	}

	private void submit() {
		// The name is checked trimmed, so a name of only spaces counts as empty and is refused.
		if (TextUtils.isEmpty(actName.getText().toString().trim())) {
			showToast("请填写活动名称");
			return;
		}
		if (selectedStore == null) {
			showToast("请选择活动店铺");
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("actName", actName.getText().toString().trim());
		params.addBodyParameter("actDesc", actDesc.getText().toString().trim());
		// Times and the maximum are sent without local format or range checks; an empty field goes
		// as an empty string.
		params.addBodyParameter("startTime", startTime.getText().toString().trim());
		params.addBodyParameter("endTime", endTime.getText().toString().trim());
		params.addBodyParameter("applyEndTime", applyEndTime.getText().toString().trim());
		params.addBodyParameter("maxRegNumber", maxRegNumber.getText().toString().trim());
		params.addBodyParameter("storeId", selectedStore.getId());
		// With no product chosen, productId is sent as "0" rather than left out.
		params.addBodyParameter("productId", selectedProduct == null ? "0" : selectedProduct.getId());
		// The reply comes back in userDoInUI tagged ASYNC_CREATE_ACT.
		loadData(ASYNC_CREATE_ACT, HttpRequest.HttpMethod.POST, G.Host.ACT_CREATE_NEW, params, true, false);
	}

	@Override
	public void userDoInUI(int asyncNum, Object result, HttpTask httpTask, CommonRespInfo commInfo) {
		// Only when commonHandleHttpError returns true is the server message shown and the form
		// closed; otherwise the form stays open with its input.
		if (asyncNum == ASYNC_CREATE_ACT && commonHandleHttpError(httpTask, commInfo)) {
			showToast(commInfo.respMsg);
			finish();
		}
	}
}
