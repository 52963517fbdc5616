package com.brabevia.mimi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.brabevia.mimi.fragment.ProductListFragmentNew;
import com.brabevia.mimi.fragment.ToBeSalemanSelectStoreFragment;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.ProductModel;
import com.brabevia.mimi.model.StoreModel;
import com.brabevia.mimi.util.G;

/**
 * Form for a marketer to create a personal activity (opened from MyActActivityNew's "创建"): the
 * activity takes place at a store picked with ToBeSalemanSelectStoreFragment and may sell one of
 * that store's products, picked with ProductListFragmentNew (fromTag "actCreate"); a product makes
 * the sign-up go through paying for it (see ActDetailFragmentNew). Times are "yyyy-MM-dd HH:mm".
 * A successful post closes the form; the created list reloads when it resumes.
 */
public class ActCreateActivity extends BaseActivity {

	private static final int ASYNC_CREATE_ACT = 1;
	private static final int REQUEST_SELECT_STORE = 1;
	private static final int REQUEST_SELECT_PRODUCT = 2;

	private EditText actName;
	private EditText actDesc;
	private EditText startTime;
	private EditText endTime;
	private EditText applyEndTime;
	private EditText maxRegNumber;
	private TextView store;
	private TextView product;
	private StoreModel selectedStore;
	private ProductModel selectedProduct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		form.setPadding(padding, padding, padding, padding);

		TextView title = new TextView(this);
		title.setText("创建活动");
		title.setTextSize(20);
		form.addView(title);

		actName = addField(form, "活动名称");
		actDesc = addField(form, "活动介绍");
		startTime = addField(form, "开始时间 (yyyy-MM-dd HH:mm)");
		endTime = addField(form, "结束时间 (yyyy-MM-dd HH:mm)");
		applyEndTime = addField(form, "报名截止时间 (yyyy-MM-dd HH:mm)");
		maxRegNumber = addField(form, "人数上限");
		maxRegNumber.setInputType(InputType.TYPE_CLASS_NUMBER);

		store = addChoice(form, "选择活动店铺", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(ActCreateActivity.this,
						ToBeSalemanSelectStoreFragment.class);
				intent.putExtra("selectedStore", selectedStore);
				startActivityForResult(intent, REQUEST_SELECT_STORE);
			}
		});
		product = addChoice(form, "选择活动商品（可不选）", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedStore == null) {
					showToast("请选择活动店铺");
					return;
				}
				Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(ActCreateActivity.this,
						ProductListFragmentNew.class);
				intent.putExtra("fromTag", "actCreate");
				intent.putExtra("storeId", selectedStore.getId());
				intent.putExtra("tel", selectedStore.getTel());
				startActivityForResult(intent, REQUEST_SELECT_PRODUCT);
			}
		});

		Button submit = new Button(this);
		submit.setText("发布");
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		form.addView(submit);

		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(form);
		setContentView(scrollView);
	}

	private EditText addField(LinearLayout form, String hint) {
		EditText field = new EditText(this);
		field.setHint(hint);
		form.addView(field);
		return field;
	}

	private TextView addChoice(LinearLayout form, String hint, View.OnClickListener listener) {
		TextView choice = new TextView(this);
		choice.setHint(hint);
		choice.setTextSize(16);
		choice.setPadding(0, 20, 0, 20);
		choice.setOnClickListener(listener);
		form.addView(choice);
		return choice;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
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
			selectedStore = picked;
			store.setText(picked.getStoreName());
		} else if (requestCode == REQUEST_SELECT_PRODUCT) {
			selectedProduct = (ProductModel) data.getSerializableExtra("selectProduct");
			product.setText(selectedProduct == null ? "" : selectedProduct.getProductName());
		}
	}

	private void submit() {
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
		params.addBodyParameter("startTime", startTime.getText().toString().trim());
		params.addBodyParameter("endTime", endTime.getText().toString().trim());
		params.addBodyParameter("applyEndTime", applyEndTime.getText().toString().trim());
		params.addBodyParameter("maxRegNumber", maxRegNumber.getText().toString().trim());
		params.addBodyParameter("storeId", selectedStore.getId());
		params.addBodyParameter("productId", selectedProduct == null ? "0" : selectedProduct.getId());
		loadData(ASYNC_CREATE_ACT, HttpRequest.HttpMethod.POST, G.Host.ACT_CREATE_NEW, params, true, false);
	}

	@Override
	public void userDoInUI(int asyncNum, Object result, HttpTask httpTask, CommonRespInfo commInfo) {
		if (asyncNum == ASYNC_CREATE_ACT && commonHandleHttpError(httpTask, commInfo)) {
			showToast(commInfo.respMsg);
			finish();
		}
	}
}
