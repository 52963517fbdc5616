/*
 * Lets a circle manager accept or refuse one user's join request. onCreateView reads the circle
 * and the applicant from the arguments and shows the applicant's verification message. Either
 * button posts an operations request with the group id, the user id and a status value. The
 * request's tag then selects which CircleMemberFragment result code is returned to the caller
 * before the screen closes.
 */
package com.brabevia.mimi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.CircleModel;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

/**
 *  管理员处理用户申请事件
 * 
 */
public class CircleProcessJoinFragment extends BaseFragment implements View.OnClickListener{
	
	public static final String TAG_ARG_CIRCLE = "TAG_ARG_CIRCLE";
	public static final String TAG_ARG_OPERATE_USER = "TAG_ARG_OPERATE_USER";
	@ViewInject(R.id.view_title_bar_ref)
	private View titleBarView ;
	private TitleBarViewControllerNew titleBarViewController;

    @ViewInject(R.id.btn_agree)
    private Button btnAgree;
    
    @ViewInject(R.id.btn_refuse)
    private Button btnRefuse;
    
    @ViewInject(R.id.et_verify_msg)
    private EditText etVerifyMsg;
 

	/**
	 * Separate tags let userDoInUI tell which button produced the response it receives.
	 */
	private final static int  ASYNC_NUM_GROUP_OPERATIONS_AGREE = 10001;//操作圈内成员:同意,拒绝
	private final static int  ASYNC_NUM_GROUP_OPERATIONS_REFUSE =10002;
	
	private CircleModel mCircle;
	
	private UserModel mOperateUser;
	
	/**
	 * Both TAG_ARG_CIRCLE and TAG_ARG_OPERATE_USER must be present in the arguments. A missing
	 * applicant throws when its verify message is read, and a missing circle throws on the first
	 * button press.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.circle_process_join, null);
		ViewUtils.inject(this, view);
		
		initTitleBar();
		Bundle args = getArguments();
        mCircle = (CircleModel) args.getSerializable(TAG_ARG_CIRCLE);
        mOperateUser = (UserModel) args.getSerializable(TAG_ARG_OPERATE_USER);
        etVerifyMsg.setText(mOperateUser.getVerifyMsg());
        
		btnRefuse.setOnClickListener(this);
		btnAgree.setOnClickListener(this);
        
		return view;
	}

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
                           CommonRespInfo commonRespInfo) {
		if (async_tag == ASYNC_NUM_GROUP_OPERATIONS_AGREE) {
			// The caller gets RESULT_CODE_ARGEE for an approved request and RESULT_CODE_REFUSE for
			// a refused one. Any response to the tag closes the screen.
			getActivity().setResult(CircleMemberFragment.RESULT_CODE_ARGEE);
			getActivity().finish();
		} else if(async_tag == ASYNC_NUM_GROUP_OPERATIONS_REFUSE) {
			getActivity().setResult(CircleMemberFragment.RESULT_CODE_REFUSE);
			getActivity().finish();
		}
	}

	/**
	 * The two requests are identical except for their tag and the status value: "5" for refuse,
	 * "0" for agree.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.btn_refuse == id) {
			RequestParams params = new RequestParams();
        	params.addBodyParameter("groupId", mCircle.getId());
        	params.addBodyParameter("uid", mOperateUser.getId());
        	params.addBodyParameter("status", "5");
        	loadData(ASYNC_NUM_GROUP_OPERATIONS_REFUSE, HttpRequest.HttpMethod.POST, "http://app.example/mobile/group/operations", params, true, false);
		} else if (R.id.btn_agree == id){
			RequestParams params = new RequestParams();
       	   params.addBodyParameter("groupId", mCircle.getId());
       	   params.addBodyParameter("uid", mOperateUser.getId());
       	   params.addBodyParameter("status", "0");
       	loadData(ASYNC_NUM_GROUP_OPERATIONS_AGREE, HttpRequest.HttpMethod.POST, "http://app.example/mobile/group/operations", params, true, false);
		}
	}
	/**
	 * Back closes the screen without setting a result, unlike the agree and refuse paths.
	 */
	public void initTitleBar() {
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
        titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);
        titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.title.setText("圈内成员");
		titleBarViewController.title.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

}
