/*
 * Shopping cart screen. On view creation it requests the first page of cart items, appends them to
 * carts, and shows each with quantity controls and a locally computed order total. The title bar's
 * right button drives an edit mode in which rows show checkboxes. With items checked, that button
 * asks for confirmation and posts their ids for deletion; a respCode 1 reply removes the checked
 * rows locally and ends edit mode. Both requests go through BaseListFragment.loadData and return
 * in userDoInUI, told apart by ASYNC_GET_CARTLIST and ASYNC_DELETE. Quantity changes stay local,
 * and the pay button only shows a not-yet-open toast.
 */
package com.brabevia.mimi.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.CartModel;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.ui.MainActivity;
import com.brabevia.mimi.viewcontroller.TitleBarViewController;
import com.brabevia.mimi.widget.XListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CartFragment extends BaseListFragment implements View.OnClickListener,XListView.IXListViewListener{
    /**
     * Holds the last page envelope from the server. It is null until the first list reply, which
     * makes onLoadMore ask for page 1.
     */
    private PageModel page;
    @ViewInject(R.id.tv_order_total)
    private TextView tvOrderTotal;
    @ViewInject(R.id.btn_to_pay)
    private Button btnToPay;
    private static final int ASYNC_GET_CARTLIST = 0;
    private static final int ASYNC_DELETE = 1;
    @ViewInject(android.R.id.list)
    private XListView mListView;
    @ViewInject(R.id.view_title_bar_ref)
    private View titleBarView;
    private TitleBarViewController titleBarViewController;

    /**
     * Holds every loaded item. The adapter, the totals and the delete request all read from it,
     * and the checked state lives on each CartModel rather than in the row views.
     */
    private List<CartModel> carts = new ArrayList<CartModel>();
    /**
     * True while rows show checkboxes instead of quantity controls. getView reads it on each bind,
     * so every change is followed by notifyDataSetChanged.
     */
    private boolean editModel;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cart_fragment, null);
        ViewUtils.inject(this, view);
        // Pull refresh and pull load are both off, so the onLoadMore call below fills the list.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);
        setListAdapter(productsAdapter);
        initTitleBar();
        btnToPay.setOnClickListener(this);
        onLoadMore();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()== R.id.btn_to_pay){
            showToast("亲，购物车结算暂未开放哦！");
        }
    }

    private BaseAdapter productsAdapter = new BaseAdapter() {
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a holder is created and injected once per inflated view, then
            // rebound to whichever position is shown.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.cart_item, null);
                CartFragment.ProductViewHolder holder = new CartFragment.ProductViewHolder(convertView);
                convertView.setTag(holder);
            }
            CartFragment.ProductViewHolder holder = (CartFragment.ProductViewHolder) convertView.getTag();
            holder.position = position;
            CartModel cart = carts.get(position);
            // Line totals are recalculated on every bind, e.g. discount 12.5 with count 3 gives
            // 37.5.
            cart.setTotalPrice(cart.getDiscount() * cart.count);
            // holder.cart is set before setChecked below, so a checked-change listener left on a
            // recycled row writes to the item now bound, not the previous one.
            holder.cart = cart;
            // The icon is decoded from base64 on every bind; nothing caches the bitmap.
            holder.ivProductIcon.setImageBitmap(getBitmap(cart.getImgData()));
            holder.cbSelected.setSelected(cart.isSelected());

            holder.tvProductTitle.setText(cart.getRecordName());
            holder.etNum.setText(String.valueOf(cart.count));
            holder.tvTotal.setText("￥" + cart.getTotalPrice());
            // Edit mode hides the quantity controls and shows the checkbox; the checkbox listener
            // is attached only in this branch.
            if (editModel) {
                holder.cbSelected.setVisibility(View.VISIBLE);
                holder.ivReduce.setVisibility(View.GONE);
                holder.ivAdd.setVisibility(View.GONE);
                holder.etNum.setVisibility(View.GONE);
                holder.tv1.setVisibility(View.GONE);
                holder.cbSelected.setChecked(cart.isSelected());
                holder.cbSelected.setOnCheckedChangeListener(holder);

            } else {
                holder.cbSelected.setVisibility(View.GONE);
                holder.ivReduce.setVisibility(View.VISIBLE);
                holder.ivAdd.setVisibility(View.VISIBLE);
                holder.etNum.setVisibility(View.VISIBLE);
                holder.tv1.setVisibility(View.VISIBLE);
            }
            holder.ivAdd.setOnClickListener(holder);
            holder.ivReduce.setOnClickListener(holder);
            return convertView;
        }

        public long getItemId(int position) {
            return 0;
        }

        public Object getItem(int position) {
            return null;
        }

        public int getCount() {
            return carts.size();
        }
    };

    class ProductViewHolder implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
        @ViewInject(R.id.iv_product_icon)
        public ImageView ivProductIcon;
        @ViewInject(R.id.iv_reduce)
        public ImageView ivReduce;
        @ViewInject(R.id.et_num)
        public EditText etNum;
        @ViewInject(R.id.iv_add)
        public ImageView ivAdd;
        @ViewInject(R.id.tv_product_title)
        public TextView tvProductTitle;
        @ViewInject(R.id.tv_total)
        public TextView tvTotal;
        @ViewInject(R.id.cb_selected)
        public CheckBox cbSelected;
        @ViewInject(R.id.tv1)
        public TextView tv1;

        public View view;
        public int position;
        public CartModel cart;


        public ProductViewHolder(View view) {
            this.view = view;
            ViewUtils.inject(this, view);
        }

        /**
         * Quantity changes touch only the local CartModel. Each one rebinds the rows so line
         * totals refresh, then recomputes the order total. Reduce stops at 1: a count of 1 drops
         * to 0 and is set back to 1.
         */
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_add) {
                cart.count++;
                productsAdapter.notifyDataSetChanged();
                caculateOrderTotal();
            } else if (id == R.id.iv_reduce) {
                cart.count--;
                if(cart.count<1){
                    cart.count=1;
                }
                productsAdapter.notifyDataSetChanged();
                caculateOrderTotal();
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // The right title button's label follows the selection, reading delete when something
            // is checked and cancel when nothing is, which matches what the title bar click
            // handler will do.
            cart.setSelected(isChecked);
            if (hasSelectedSth()) {
                titleBarViewController.btnRight1.setText("删除");
            } else {
                titleBarViewController.btnRight1.setText("取消");
            }
        }
    }

    /**
     * Sums discount times count over every item, checked or not. For example, 12.5 x 3 and 10 x 1
     * give 47.5, shown in the double's string form.
     */
    private void caculateOrderTotal() {
        double total = 0;
        for (CartModel cart : carts) {
            total += cart.getDiscount() * cart.count;
        }
        tvOrderTotal.setText(total + "");
    }

    @Override
    public void userDoInUI(int async_tag, Object result, HttpTask httpTask, BaseListFragment.CommonRespInfo commonRespInfo) {
        // The reply's data is a page object whose list field is itself JSON text, so it is parsed
        // in two steps. Items are appended, not replaced, and page is kept for the next page
        // number.
        if (async_tag == ASYNC_GET_CARTLIST) {
            if(commonHandleHttpError(httpTask, commonRespInfo) && commonRespInfo != null){
                page =  JSON.parseObject(commonRespInfo.data,PageModel.class);
                List<CartModel> list = JSON.parseArray(page.getList(),CartModel.class);
                carts.addAll(list);
                productsAdapter.notifyDataSetChanged();
                caculateOrderTotal();
            }
        }
        else if(async_tag==ASYNC_DELETE){
            // Deletion is applied locally only for respCode 1, although commonHandleHttpError also
            // accepts 7. Checked items are removed through the iterator, which avoids
            // ConcurrentModificationException, and then edit mode ends.
            if(commonHandleHttpError(httpTask,commonRespInfo) && commonRespInfo != null && commonRespInfo.respCode.equals("1")){
                for (Iterator<CartModel> iterator = carts.iterator(); iterator.hasNext(); ) {
                    CartModel item = iterator.next();
                    if(item.isSelected()){
                        iterator.remove();
                    }
                }
                productsAdapter.notifyDataSetChanged();
                caculateOrderTotal();
                editModel = false;
                titleBarViewController.btnRight1.setText("编辑");
            }
        }
    }

    /**
     * Returns true if at least one item is checked, and false for an empty cart; the loop does not
     * stop at the first match.
     */
    public boolean hasSelectedSth() {
        boolean flag = false;
        for (CartModel cart : carts) {
            if (cart.isSelected())
                flag = true;
        }
        return flag;
    }

    /**
     * Decodes a base64 image string into a bitmap. BitmapFactory returns null for bytes it cannot
     * decode, which leaves the ImageView empty, and Base64.decode throws IllegalArgumentException
     * on malformed base64.
     */
    public Bitmap getBitmap(String iconBase64) {
        byte[] bitmapArray;
        bitmapArray = Base64.decode(iconBase64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
    }

    private void initTitleBar() {
        titleBarViewController = new TitleBarViewController(titleBarView);
        titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);
        titleBarViewController.tvTitle.setText("我的购物车");
        titleBarViewController.tvTitle.setVisibility(View.VISIBLE);
        titleBarViewController.ivBack.setVisibility(View.VISIBLE);
        //返回功能部分
        titleBarViewController.ivBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Back switches the main screen to tab index 0.
                MainActivity.setCurrSelectionByIndex(0);
            }
        });

        //编辑功能部分
        titleBarViewController.btnRight1.setText("编辑");
        editModel = false;
        // The button has three outcomes. Outside edit mode it enters edit mode; in edit mode with
        // checked items it asks to confirm deletion; in edit mode with none checked it just leaves
        // edit mode.
        titleBarViewController.btnRight1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editModel) {
                    if (hasSelectedSth()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("您确定要删除这些商品？");
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            // ids is a field of this listener, and a new listener is built for
                            // each dialog, so ids from an earlier confirmation do not carry over.
                            String ids = "";
                            private String id;
                            public void onClick(DialogInterface dialog, int which) {
                                for (CartModel cart : carts) {
                                    if (cart.isSelected()) {
                                        id = cart.getId();
                                        ids += id+ "@";
                                    }
                                }
                                // hasSelectedSth guaranteed at least one id, so lastIndexOf finds
                                // an @. For example, ids a and b build a@b@, which is trimmed to
                                // a@b.
                                ids = ids.substring(0, ids.lastIndexOf("@"));//去除最后一个@
                                RequestParams requestParams = new RequestParams();
                                requestParams.addBodyParameter("id", ids);
                                // The delete request shows a loading dialog the user cannot
                                // dismiss, so the reply cannot be dropped by cancelling it.
                                loadData(ASYNC_DELETE, HttpRequest.HttpMethod.POST, "https://demo.cartshop.example/mobile/cart/del", requestParams, true,false);
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        editModel = false;
                        titleBarViewController.btnRight1.setText("编辑");
                        productsAdapter.notifyDataSetChanged();
                    }
                } else {
                    titleBarViewController.btnRight1.setText("取消");
                    editModel = true;
                    productsAdapter.notifyDataSetChanged();
                }
            }
        });
        titleBarViewController.btnRight1.setVisibility(View.VISIBLE);
    }

    public void onRefresh() {
    }

    /**
     * Requests the next page of the cart. The loading dialog appears only while the cart is empty,
     * and the page number is 1 until a page reply has been stored, then page.getNextPage().
     */
    public void onLoadMore() {
        RequestParams requestParams = new RequestParams();
        boolean display = false;
        if (carts.size() > 0) {
            display = false;
        } else {
            display = true;
        }
        requestParams.addBodyParameter("page", page == null ? "1" : (page.getNextPage()+""));
        loadData(ASYNC_GET_CARTLIST, HttpRequest.HttpMethod.POST, "https://demo.cartshop.example/mobile/cart/list", requestParams, display,true);
    }

}
