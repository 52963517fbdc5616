/*
 * Lets the user book a KTV room at one store, either as a paid order or as a shopping-cart entry,
 * depending on the "tag" intent extra. On creation it requests the store's room types and the
 * user's recommender list. When rooms arrive, the first type is preselected, the date picker opens
 * and the form listeners are attached; an empty room list leaves the form inert instead. Choosing
 * a room or a date clears the chosen time slot and requests that room's slots for the date into
 * roomTime, which feeds the slot dialog; picking a slot sets timeId, cost and the hour cap
 * timeNumber used by the plus and minus buttons. Every server reply returns through userDoInUI,
 * keyed by the request codes passed to loadData.
 */
package com.brabevia.mimi.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.ExitApplication;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.SweetAlert.SweetAlertDialog;
import com.brabevia.mimi.adapters.RecommendMenAdapter;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.FriendModel;
import com.brabevia.mimi.model.KTVRoomModel;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.model.PayOrderModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.util.CustomDatePickerDialog;
import com.brabevia.mimi.util.HorizontalListView;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class KTVOrderFragment extends BaseFragment {
    /**
     * Horizontal strip of room types, filled by mAdapter; which type is selected is held in arr,
     * not in the view.
     */
    @ViewInject(R.id.set_seat)
    private HorizontalListView roomType;
    @ViewInject(R.id.arrive_time)
    private LinearLayout ll_arrive_time;// 到店时间
    @ViewInject(R.id.tv_arrive_time)
    private TextView tv_arrive_time;
    @ViewInject(R.id.phone)
    private TextView phone;// 手机号
    @ViewInject(R.id.tv_store_name)
    private TextView name;// 店名
    @ViewInject(R.id.choose_time)
    private LinearLayout ll_choose_time;// 选择时间
    @ViewInject(R.id.tv_choose_time)
    private TextView tv_choose_time;// 选择的钟点
    @ViewInject(R.id.num)
    private TextView num;// 数量
    @ViewInject(R.id.price)
    private TextView price;
    @ViewInject(R.id.arrive_hour)
    private LinearLayout arrive_hour;// 到店小时
    @ViewInject(R.id.tv_arrive_hour)
    private TextView tv_arrive_hour;// 到店的哪个小时
    @ViewInject(R.id.btn_minus)
    private Button cut;// 减少钟点
    @ViewInject(R.id.add)
    private Button add;// 增加钟点
    @ViewInject(R.id.salesman_num)
    private EditText salesman_num;// 推荐人手机号码
    @ViewInject(R.id.btn_select_man)
    private Button select;// 选择推荐人
    @ViewInject(R.id.submit)
    private Button submit;// 提交订单
    /**
     * List inside the slot dialog; it is looked up again each time that dialog is built, so it
     * only points at the latest dialog.
     */
    private ListView lv;
    private ListView lv_salesmen;
    /**
     * Request codes: each loadData call passes one, and userDoInUI picks its branch by comparing
     * against them, so the values must stay distinct.
     */
    private static final int ASYNC_GET_ORDER = 1002;
    private MiMiApplication mimiApplication;
    /**
     * Parsed from the order reply; only its order id is read afterwards.
     */
    private PayOrderModel order;
    private static final int ASYNC_GET_ROOM = 1000;
    private static final int ASYNC_GET_ROOM_TIME = 1001;
    private static final int GET_MY_RECOMMEND_LIST = 1004;

    /**
     * Recommenders from the friend-list reply; it stays empty until that reply arrives, so the
     * select button shows a toast before then.
     */
    private List<FriendModel> friend = new ArrayList<FriendModel>();
    private PageModel page = new PageModel();
    private static final int ASYNC_ADD_TO_SHOPPING_CART = 1003;
    @ViewInject(R.id.topbar)
    private View titleBarView;
    private TitleBarViewControllerNew titleBarViewController;

    /**
     * An empty string means no slot is chosen. A room click or a new date resets it, and cart
     * submission refuses to send while it is empty.
     */
    private String timeId = "";// 消费时间
    /**
     * Most hours allowed for the chosen slot. The plus button stops the counter at this value, and
     * a value of 1 leaves the counter unchanged.
     */
    private int timeNumber = 1;// 最大消费时间
    /**
     * Replaced wholesale by the room reply; its indexes line up one-to-one with arr.
     */
    private List<KTVRoomModel> rooms = new ArrayList<KTVRoomModel>();
    /**
     * Slots for the selected room and date. When it is empty, the slot row offers to phone the
     * store instead of listing slots.
     */
    private List<KTVRoomModel> roomTime = new ArrayList<KTVRoomModel>();
    /**
     * Shared by the date and hour pickers: the date picker writes year, month and day into it,
     * while opening the hour picker resets it to the current time, so a later date dialog opens at
     * today rather than at the last picked date.
     */
    private Calendar cal = Calendar.getInstance();
    /**
     * "add_to_shoppingcart" switches the title, button text and submit path to cart mode. Null or
     * any other value means order mode, because equals is called on the literal.
     */
    private String tag = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pay_ktv, null);
        ViewUtils.inject(this, view);
        mimiApplication = MiMiApplication.getInstance();
        // Read before initTitleBar and the submit label, because both depend on it.
        tag = getActivity().getIntent().getStringExtra("tag");
        if ("add_to_shoppingcart".equals(tag)) {
            submit.setText("加入购物车");
        }
        // initView needs the injected views, so ViewUtils.inject must run first. The room request
        // forwards the storeId extra, and no click listeners exist until its reply, so the form
        // does nothing until then.
        initData();
        initView();
        initTitleBar();
        RequestParams params = new RequestParams();
        params.addBodyParameter("storeId", getActivity().getIntent()
                .getStringExtra("storeId"));
        loadData(ASYNC_GET_ROOM, HttpRequest.HttpMethod.POST,
                "http://demo.example/mobile/room/getRoom", params, false, true);
        ExitApplication exitApplication=ExitApplication.getInstance();
        exitApplication.addActivity(getActivity());
        return view;
    }

    /**
     * Requests the recommender list with a fixed parameter; the reply, handled under
     * GET_MY_RECOMMEND_LIST, fills page and friend.
     */
    private void initData() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("tp", "5");
        loadData(GET_MY_RECOMMEND_LIST, HttpRequest.HttpMethod.POST,
                "http://demo.example/mobile/friend/friendList", params, false, false);
    }

    /**
     * Each branch acts only when commonHandleHttpError returns true. Because the request codes
     * differ, at most one branch matches a given reply even though they are written as separate
     * ifs.
     */
    @SuppressWarnings({"unchecked"})
    @Override
    public void userDoInUI(int async_tag, Object result,
                           HttpTask httpTask, CommonRespInfo commonRespInfo) {
        if (async_tag == ASYNC_GET_ROOM) {
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                rooms = MiMiApplication
                        .getGlobalGson()
                        .fromJson(
                                commonRespInfo.data,
                                new TypeToken<List<KTVRoomModel>>() {
                                }.getType());
                // For three rooms, arr becomes [true, false, false]. arr is built before the
                // adapter is set because getView indexes it, and before the date picker opens
                // because updateDate scans it to find roomId.
                if (rooms.size() != 0) {
                    arr = new boolean[rooms.size()];
                    arr[0] = true;
                    for (int i = 1; i < rooms.size(); i++) {
                        arr[i] = false;
                    }
                    roomType.setAdapter(mAdapter);
                    selectArriveTime();//默认选择到店日期
                    addListener();
                } else {
                    showToast("未获取到相关房间信息，请联系商家哦");
                    closeListener();
                }
            }
        }
        if (async_tag == ASYNC_GET_ROOM_TIME) {
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                // The slot adapter reads roomTime directly each time it draws, and the slot dialog
                // creates a fresh list on each opening, so the new slots appear the next time the
                // dialog is shown.
                roomTime = MiMiApplication
                        .getGlobalGson()
                        .fromJson(
                                commonRespInfo.data,
                                new TypeToken<List<KTVRoomModel>>() {
                                }.getType());
                roomTime.size();
            }
        }
        if (async_tag == ASYNC_GET_ORDER) {
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                // The reply is parsed before respCode is checked; the confirm screen opens only
                // for code "1", and it receives the new order id and an "async" extra of "4".
                order = JSON.parseObject(commonRespInfo.data, PayOrderModel.class);
                if (commonRespInfo.respCode.equals("1")) {
                    Intent intent = new Intent(getActivity(), FragmentContainerActivity.class);
                    intent.putExtra("FRAGMENT_CLASS_NAME", PayConfirmFragment.class.getName());
                    intent.putExtra("orderId", order.getOrderId());
                    intent.putExtra("async", "4");
                    startActivity(intent);
                }
            }
        }
        if (async_tag == ASYNC_ADD_TO_SHOPPING_CART) {
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                // Code "1" shows the server message and closes the screen; any other code only
                // shows the message. When the error check fails but a response exists, its message
                // is still shown.
                if ("1".equals(commonRespInfo.respCode)) {
                    showToast(commonRespInfo.respMsg);
                    getActivity().finish();
                } else {
                    showToast(commonRespInfo.respMsg);
                }
            } else if (commonRespInfo != null) {
                showToast(commonRespInfo.respMsg);
            }
        } else if (async_tag == GET_MY_RECOMMEND_LIST) {
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                if (commonRespInfo.respCode.equals("1")) {
                    // The page's list is parsed a second time into FriendModel entries, so friend
                    // is replaced only on code "1"; a failed reply leaves the old list in place.
                    page = JSON.parseObject(commonRespInfo.data, PageModel.class);
                    friend = JSON.parseArray(page.getList(), FriendModel.class);
                }
            }
        }
    }

    /**
     * Sent as recordId or objectId on submit. It is set by a room click or by updateDate from arr,
     * and stays null until one of those runs.
     */
    private String roomId;
    /**
     * One button per room type, inflated anew on every call instead of reusing convertView. The
     * background shows the selected or unselected drawable according to arr[position].
     */
    private BaseAdapter mAdapter = new BaseAdapter() {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pay_room_type_item, null);
            final Button btn = (Button) convertView.findViewById(R.id.room);
            if (arr[position]) {
                btn.setBackgroundResource(R.drawable.choose_room_true);
            } else {
                btn.setBackgroundResource(R.drawable.choose_room_false);
            }
            btn.setText(rooms.get(position).getTypeName());
            // Switching rooms invalidates the chosen slot, hour count and price, so they are reset
            // before this room's slots are requested for the date currently shown.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    tv_choose_time.setText("请选择消费时段");
                    tv_arrive_hour.setText("请选择到店时间");
                    num.setText("1");
                    price.setText("");
                    timeId = "";
                    cost = 0;
                    // Marks only the clicked position; clicking position 2 of three rooms gives
                    // [false, false, true].
                    for (int i = 0; i < arr.length; i++) {
                        if (i == position) {
                            arr[i] = true;
                        } else {
                            arr[i] = false;
                        }
                    }
                    // Redraws the strip so every button's background matches the new arr.
                    notifyDataSetChanged();
                    RequestParams params = new RequestParams();
                    roomId = rooms.get(position).getId();
                    params.addBodyParameter("roomId", roomId);
                    // The date text in tv_arrive_time is in yyyy-MM-dd form, from getSystemTime or
                    // updateDate.
                    params.addBodyParameter("gd", tv_arrive_time.getText()
                            .toString());
                    params.addBodyParameter("storeId", getActivity().getIntent()
                            .getStringExtra("storeId"));
                    loadData(ASYNC_GET_ROOM_TIME,
                            HttpRequest.HttpMethod.POST,
                            "http://demo.example/mobile/room/getRoomTime", params,
                            true, false);
                }
            });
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
            return rooms.size();
        }
    };

    /**
     * Rows for the slot dialog, built from roomTime, each showing the slot name, its time range
     * and the hourly price with a currency sign.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pay_select_time_item, null);
            TextView timeName = (TextView) convertView.findViewById(R.id.tv_time_name);
            TextView time = (TextView) convertView.findViewById(R.id.tv_time);
            TextView roomPrice = (TextView) convertView.findViewById(R.id.tv_room_price);
            timeName.setText(roomTime.get(position).getTimeName());
            time.setText(roomTime.get(position).getTime());
            roomPrice.setText("￥" + roomTime.get(position).getPrice() + "/小时");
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
            return roomTime.size();
        }
    };
    /**
     * One flag per room, with exactly one set after the room reply or a room click. It is created
     * only when the room list is not empty.
     */
    private boolean[] arr;

    /**
     * Concatenating with an empty string makes a missing storeName extra show as the text "null"
     * instead of failing.
     */
    private void initView() {
        String storeName = getActivity().getIntent().getStringExtra("storeName");
        name.setText("" + storeName);
        // The date field starts at today, so until a date is picked that is the date sent as "gd"
        // and on submit.
        phone.setText(mimiApplication.getUser_2().getPhone());
        // 到店时间
        tv_arrive_time.setText(getSystemTime());
    }

    /**
     * Opens at the date in cal, which holds the last picked date unless the hour picker has since
     * reset it to now.
     */
    private void selectArriveTime() {
        //到店日期
        new CustomDatePickerDialog(getActivity(), listener, cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), "请选择到店日期")
                .show();
    }

    // 处理选择日期
    private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

        // 日期设置完毕后更新日期
        @Override
        public void onDateSet(DatePicker view, int year, int month,
                              int dayOfMonth) {
            // DatePicker months are zero-based, like Calendar.MONTH, so the picked values can be
            // copied across unchanged.
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // 更新日期
            updateDate();
        }
    };

    // 更新日期
    protected void updateDate() {
        // 日期格式化
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // A new date invalidates the slot list, so the slot choice, hour count, price, timeId and
        // cost are reset the same way as on a room click, and a stale slot cannot be submitted for
        // a different day.
        tv_arrive_time.setText(df.format(cal.getTime()));
        tv_choose_time.setText("请选择消费时段");
        tv_arrive_hour.setText("请选择到店时间");
        num.setText("1");
        price.setText("");
        timeId = "";
        cost = 0;
    //加载房间时段信息
        RequestParams params = new RequestParams();
        // Finds roomId from the flagged position. This relies on arr being non-null, which holds
        // because the date picker is only reachable after a non-empty room reply.
        for (int i = 0; i < arr.length; i++) {
            if (arr[i]) {
                roomId = rooms.get(i).getId();
            }
        }
        params.addBodyParameter("roomId", roomId);
        params.addBodyParameter("gd", tv_arrive_time.getText()
                .toString());
        params.addBodyParameter("storeId", getActivity().getIntent()
                .getStringExtra("storeId"));
        loadData(ASYNC_GET_ROOM_TIME, HttpRequest.HttpMethod.POST,
                "http://demo.example/mobile/room/getRoomTime", params, true, false);
    }

    /**
     * The title follows the mode in tag, and the back arrow closes the hosting activity.
     */
    private void initTitleBar() {
        this.titleBarViewController = new TitleBarViewControllerNew(titleBarView);
        titleBarViewController.back.setVisibility(View.VISIBLE);
        if ("add_to_shoppingcart".equals(tag)) {
            titleBarViewController.title.setText("加入购物车");
        } else {
            titleBarViewController.title.setText("支付订单");
        }
        titleBarViewController.title.setVisibility(View.VISIBLE);
        titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getActivity().finish();
            }
        });
    }

    /**
     * 获取系统时间
     *
     * @return String yyyy-MM-dd
     */
    private String getSystemTime() {
        // Same pattern as updateDate, so both writers of tv_arrive_time produce a four-digit year,
        // a two-digit month and a two-digit day joined by hyphens.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);

    }

    /**
     * Attached only after a non-empty room reply; closeListener clears most of these listeners
     * again.
     */
    private void addListener() {
        ll_arrive_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectArriveTime();
            }
        });
        ll_choose_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no slots loaded, a dialog offers to dial the storeTel extra. ACTION_CALL
                // places the call directly and needs the CALL_PHONE permission.
                if (roomTime.isEmpty()) {
                    // 有房间显示钟点房价格
                    // 没房间则打电话
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getActivity().getIntent().getStringExtra("storeTel"))
                            .setContentText("木有房间,打电话给KTV?")
                            .setConfirmText("拨打")
                            .setConfirmClickListener(
                                    new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            // 隐式意图（协议开启手机服务）
                                            Intent calintent = new Intent(
                                                    Intent.ACTION_CALL,
                                                    Uri.parse("tel:"
                                                            + getActivity().getIntent().getStringExtra("storeTel")));
                                            // NEW_TASK lets the dialer start from this listener.
                                            calintent
                                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            getActivity().startActivity(
                                                    calintent);
                                            sweetAlertDialog.dismiss();
                                        }
                                    }).setCancelText("不了").showCancelButton(true)
                            .setCancelClickListener(
                                    new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                        }
                                    }).show();
                } else {
                    // 弹出钟点房列表
                    final AlertDialog builder = new AlertDialog.Builder(getActivity())
                            .create();
                    // The custom layout is set on the window after show(), once the dialog has
                    // installed its own content, so the replacement is the layout that stays.
                    builder.show();
                    Window window = builder.getWindow();
                    window.setContentView(R.layout.pay_select_time_list);
                    lv = (ListView) window.findViewById(R.id.lv);
                    lv.setAdapter(adapter);
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            // Choosing a slot restarts the hour count at 1 and shows the
                            // single-hour price; a price of "88" becomes cost 88.0 and is shown as
                            // "88.0".
                            num.setText("1");
                            timeNumber = roomTime.get(position).getTimeNumber();
                            tv_choose_time.setText(roomTime.get(position).getTimeName() + ":" + roomTime.get(position).getTime());
                            timeId = roomTime.get(position).getTimeId();
                            cost = Double.parseDouble(roomTime.get(position).getPrice());
                            price.setText(cost + "");
                            builder.dismiss();
                        }
                    });
                }
            }
        });
        // Opening the picker resets cal to now, so the 24-hour time picker starts at the current
        // hour and minute.
        arrive_hour.setOnClickListener(new View.OnClickListener() {
            private TimePickerDialog dialog;

            @Override
            public void onClick(View v) {
                // 选择小时
                cal.setTimeInMillis(System.currentTimeMillis());
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int minute = cal.get(Calendar.MINUTE);
                dialog = new TimePickerDialog(getActivity(),
                        new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker picker, int hour,
                                                  int min) {
                                // Only the minute is padded: hour 21, minute 7 gives "21:07",
                                // while hour 9, minute 30 gives "9:30".
                                if (min < 10) {
                                    tv_arrive_hour.setText(hour + ":0" + min);
                                } else {
                                    tv_arrive_hour.setText(hour + ":" + min);
                                }
                            }
                        }, hour, minute, true);
                dialog.show();
            }
        });

        // The counter never goes below 1: from "3" it becomes "2" and the price becomes cost times
        // 2, while "1" stays "1" at the single-hour price.
        cut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 减少小时数
                if (num.getText().equals("1")) {
                    num.setText("1");
                    calTotal(1);
                } else {
                    int count = Integer.parseInt(num
                            .getText().toString());
                    count--;
                    num.setText(count + "");
                    calTotal(count);
                }

            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The placeholder text still being shown means no slot has been picked, so
                // timeNumber and cost do not yet describe one.
                if (tv_choose_time.getText().equals("请选择消费时段")) {
                    showToast("请选择消费时段");
                } else {
                    // 增加小时数
                    if (timeNumber == 1) {
                        calTotal(1);
                    } else {
                        // With timeNumber 3, the count goes from "2" to "3"; a further press keeps
                        // "3", shows a toast and recomputes the same total.
                        if (num.getText().equals(timeNumber + "")) {
                            num.setText(timeNumber + "");
                            showToast("已选择最长消费时间");
                            calTotal(timeNumber);
                        } else {
                            int count = Integer.parseInt(num
                                    .getText().toString());
                            count++;
                            num.setText(count + "");
                            calTotal(count);
                        }
                    }
                }
            }
        });
        // Cart mode needs both an arrival hour and a slot, and sends date, slot and hour. Order
        // mode checks only the arrival hour, so timeId may be sent empty; it also sends the hour
        // count, a fixed count of one room and the recommender phone.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("add_to_shoppingcart".equals(tag)) {// 加入购物车
                    if (tv_arrive_hour.getText().equals("请选择到店时间")) {
                        showToast("请选择到店时间");
                    } else {
                        if ("".equals(timeId)) {
                            showToast("请选择消费时段");
                        } else {
                            RequestParams params = new RequestParams();
                            params.addBodyParameter("tableName", "mm_store_ktv");
                            params.addBodyParameter("recordId", roomId);
                            params.addBodyParameter("orderDate", tv_arrive_time.getText().toString());
                            params.addBodyParameter("timeBucket", timeId);
                            params.addBodyParameter("orderTime", tv_arrive_hour.getText().toString());
                            loadData(ASYNC_ADD_TO_SHOPPING_CART,
                                    HttpRequest.HttpMethod.POST,
                                    "http://demo.example/mobile/cart/addToCart", params, true, true);
                        }
                    }
                } else {
                    if (tv_arrive_hour.getText().equals("请选择到店时间")) {
                        showToast("请选择到店时间");
                    } else {
                        RequestParams params = new RequestParams();
                        params.addBodyParameter("objectType", "mm_store_ktv");
                        params.addBodyParameter("objectId", roomId);
                        params.addBodyParameter("objectCount", "1");
                        params.addBodyParameter("targetDate", tv_arrive_time.getText().toString());
                        params.addBodyParameter("timeId", timeId);
                        params.addBodyParameter("customerTime", num.getText().toString());
                        params.addBodyParameter("shopTime", tv_arrive_hour.getText().toString());
                        params.addBodyParameter("sellerNo", salesman_num.getText().toString());
                        loadData(ASYNC_GET_ORDER, HttpRequest.HttpMethod.POST,
                                "http://demo.example/mobile/order", params, true, true);
                    }
                }
            }
        });
        // Reuses the slot-list layout with a new title; picking an entry copies that friend's
        // phone into the recommender field.
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (friend.isEmpty()) {
                    showToast("对不起,没有历史推荐人哦");
                } else {
                    final AlertDialog builder = new AlertDialog.Builder(getActivity())
                            .create();
                    builder.show();
                    Window window = builder.getWindow();
                    window.setContentView(R.layout.pay_select_time_list);
                    TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
                    tv_title.setText("选择历史推荐人");
                    lv_salesmen = (ListView) window.findViewById(R.id.lv);
                    RecommendMenAdapter recommendMenAdapter = new RecommendMenAdapter(getActivity(), friend);
                    lv_salesmen.setAdapter(recommendMenAdapter);
                    lv_salesmen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            salesman_num.setText(friend.get(position).getFriendPhone());
                            builder.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Hourly price of the chosen slot; it is 0 whenever no slot is chosen.
     */
    private double cost;

    /**
     * Shows cost times count, for example 88.0 times 3 gives "264.0"; with no slot chosen cost is
     * 0, so the total shows "0.0".
     */
    protected void calTotal(int count) {
        if (roomTime != null) {
            double total = cost * count;
            price.setText(total + "");
        }
    }

    /**
     * Removes the click listeners from the date, slot and hour rows and from the minus, plus and
     * submit buttons; the recommender button is not touched here.
     */
    private void closeListener() {
        ll_arrive_time.setOnClickListener(null);
        ll_choose_time.setOnClickListener(null);
        arrive_hour.setOnClickListener(null);
        cut.setOnClickListener(null);
        add.setOnClickListener(null);
        submit.setOnClickListener(null);
    }

}
