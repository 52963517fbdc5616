/*
 * Lets the user rate and review one order. onCreateView reads orderId from the host activity's
 * intent, then requests the order's item so its image, name and price can be shown. The three
 * sub-rating bars share one listener that keeps the overall bar at their truncated average.
 * Submitting posts all four ratings as whole numbers together with the review text. userDoInUI
 * dispatches on the two request tags, and a successful submission closes the screens.
 */
package com.brabevia.mimi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.ExitApplication;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.RedPacketModel;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

public class MyOrderToEvaluateFragment extends BaseFragment {
	private static final int ASYNC_GET_ORDER_INFO = 1001;
	private static final int ASYNC_SUBMIT_COMMENT = 1002;
	private BitmapUtils mBitmapUtils = MiMiApplication.getGlobalBitmapUtils();
	private TitleBarViewControllerNew titleBarViewControllerNew;
	/**
	 * Item details parsed from the first response; null until that response succeeds.
	 */
	private RedPacketModel mObj;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_price)
	private TextView tv_price;
	@ViewInject(R.id.iv_image)
	private ImageView iv_image;
	@ViewInject(R.id.topbar)
	private View titleBarView;
	@ViewInject(R.id.rb_environment)
	private RatingBar rb_environment;
	@ViewInject(R.id.rb_server)
	private RatingBar rb_server;
	@ViewInject(R.id.rb_cost)
	private RatingBar rb_cost;
	@ViewInject(R.id.et_evaluate)
	private EditText et_evaluate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@ViewInject(R.id.btn_submit_comment)

	private Button btn_submit_comment;

	/**
	 * Overall rating bar that autoRating writes; no listener is attached to it, so setting it
	 * triggers no further recalculation.
	 */
	@ViewInject(R.id.rb_auto)
	private RatingBar rb_auto;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_order_to_evaluate, null);
		ViewUtils.inject(this, view);
		initTiltleBar();
		rb_environment.setOnRatingBarChangeListener(orbc);
		rb_server.setOnRatingBarChangeListener(orbc);
		rb_cost.setOnRatingBarChangeListener(orbc);
		// Stored in a field so the submit click sends the same order id as the initial request.
		orderId = getActivity().getIntent().getStringExtra("orderId");
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderId", orderId);
		loadData(ASYNC_GET_ORDER_INFO, HttpRequest.HttpMethod.POST,
				"https://demo.shop.example/mobile/order/comment", params, true, true);

		btn_submit_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only a blank or whitespace-only review is rejected; ratings of zero are still
				// submitted.
				if ("".equals(et_evaluate.getText().toString().trim())) {
					showToast("请输入点评价内容吧！");
				} else {
					RequestParams params = new RequestParams();
					params.addBodyParameter("orderId", orderId);
					// Each float rating is truncated by the int cast, e.g. 3.5 stars is sent as
					// "3".
					params.addBodyParameter("ePoint",
							(int) rb_environment.getRating() + "");
					params.addBodyParameter("sPoint", (int) rb_server.getRating()
							+ "");
					params.addBodyParameter("cPoint", (int) rb_cost.getRating() + "");
					params.addBodyParameter("allPoint", (int) rb_auto.getRating() + "");
					// The text is sent untrimmed, even though the emptiness check above trims it.
					params.addBodyParameter("commentDesc", et_evaluate.getText()
							.toString());
					loadData(ASYNC_SUBMIT_COMMENT, HttpRequest.HttpMethod.POST,
							"https://demo.shop.example/mobile/order/postComment", params, true, true);
				}
			}
		});

		return view;
	}

	private void initTiltleBar() {
		titleBarViewControllerNew = new TitleBarViewControllerNew(titleBarView);
		titleBarViewControllerNew.goneAllViews();
		titleBarViewControllerNew.back.setVisibility(View.VISIBLE);
		titleBarViewControllerNew.back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		titleBarViewControllerNew.title.setText("评价");
		titleBarViewControllerNew.title.setVisibility(View.VISIBLE);
	}

	RatingBar.OnRatingBarChangeListener orbc = new RatingBar.OnRatingBarChangeListener() {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			// Any of the three sub-ratings triggers a recalculation; other ids fall through
			// unchanged.
			switch (ratingBar.getId()) {
			case R.id.rb_environment:
				autoRating();
				break;
			case R.id.rb_server:
				autoRating();
				break;
			case R.id.rb_cost:
				autoRating();
				break;
			default:
				break;
			}

		}
	};

	private void autoRating() {
		// The cast applies to the sum before dividing, so integer division truncates: 3.5 + 4 + 4
		// = 11.5 becomes 11, and 11 / 3 = 3.
		rb_auto.setRating((int) (rb_environment.getRating()
				+ rb_server.getRating() + rb_cost.getRating()) / 3);
	}

	private String orderId;

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
			CommonRespInfo commonRespInfo) {
		if (async_tag == ASYNC_GET_ORDER_INFO) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				// On failure a toast shows the server message, but only when a response object
				// exists.
				mObj = JSON.parseObject(commonRespInfo.data,
						RedPacketModel.class);
				mBitmapUtils.display(iv_image, mObj.getImgUrl());
				tv_name.setText(mObj.getObjectName());
				tv_price.setText("￥" + mObj.getObjectPrice());
			} else if (commonRespInfo != null)
				showToast(commonRespInfo.respMsg);
		} else if (async_tag == ASYNC_SUBMIT_COMMENT) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				showToast("评价成功！");
				// After finishAllActivity on the ExitApplication instance, the host activity is
				// finished as well.
				ExitApplication application = ExitApplication.getInstance();
				application.finishAllActivity();
				getActivity().finish();
			}

		}

	}

}
