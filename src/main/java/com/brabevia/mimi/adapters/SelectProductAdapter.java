/*
 * Shows products in a list so that one can be picked, with rows built once and reused through a
 * ViewHolder kept in each view's tag. Each row shows the same product details as the plain product
 * list, plus an image that switches between chosen and not chosen. The chosen product is the one
 * most recently passed to update(), which stores it and redraws the visible rows. The commission
 * label is shown only for users whose marketer field parses above zero, and the user is re-read on
 * every bind.
 */
package com.brabevia.mimi.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.model.ProductModel;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.util.CustomUtils;
import com.brabevia.mimi.util.PhotoUtil;

import java.util.List;

public class SelectProductAdapter extends BaseAdapter {
    private BitmapUtils mBitmapUtils = MiMiApplication.getGlobalBitmapUtils();
    private List<ProductModel> mList;
    /**
     * Kept for inflating row layouts in getView.
     */
    private Context context;
    /**
     * Null means no product is chosen. Rows compare against it by id, not by reference, so a
     * different ProductModel object with the same id still counts as chosen.
     */
    private ProductModel selectedProduct;

    public SelectProductAdapter(Context context, List<ProductModel> list) {
        mList = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View conertView, ViewGroup parent) {
        if (conertView == null) {
            // View.inflate with a null root, so the layout's root layout parameters come from the
            // list view when the row is attached.
            conertView = View.inflate(context, R.layout.act_select_product_item, null);
            ViewHolder holder = new ViewHolder(conertView);
            conertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) conertView.getTag();
        ProductModel product = mList.get(position);
        holder.tv_act_product_name.setText(product.getProductName());
        holder.tv_act_product_price.setText("￥" + product.getDiscount());
        holder.tv_act_product_oldprice.setText("￥" + product.getPrice());
        holder.tv_act_product_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.tv_act_product_store.setText("【" + product.getStoreName() + "】");
        holder.act_product_sellcount.setText("已售出：" + product.getOrderCount() + "件");

        // TextUtils.equals also returns true when both ids are null. A chosen product without an
        // id therefore marks every row that also lacks one.
        if (selectedProduct != null && TextUtils.equals(product.getId(), selectedProduct.getId())) {
            holder.iv_act_product_select.setImageResource(R.drawable.act_product_choose_true);
        } else {
            holder.iv_act_product_select.setImageResource(R.drawable.act_product_choose_false);
        }

        // Coupon text is shown only when non-empty and hidden otherwise, so a recycled row does
        // not keep a previous coupon. The background is drawn at alpha 150 out of 255.
        if (!TextUtils.isEmpty(product.getUseCoupon())) {
            holder.tv_coupon.setVisibility(View.VISIBLE);
            holder.tv_coupon.setText(product.getUseCoupon());
            holder.tv_coupon.getBackground().setAlpha(150);
        } else {
            holder.tv_coupon.setVisibility(View.GONE);
        }
        // The image URL goes through CustomUtils.get4b3Img. A successful load is shown with
        // corners rounded by MiMiApplication.ROUND_CORNER_PIXELS; a failed one shows default_img.
        mBitmapUtils.display(holder.iv_img, CustomUtils.get4b3Img(product.getImgUrl()), new BitmapLoadCallBack<View>() {
            @Override
            public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                ((ImageView) container).setImageBitmap(PhotoUtil.toRoundCorner(bitmap, MiMiApplication.ROUND_CORNER_PIXELS));
            }

            @Override
            public void onLoadFailed(View container, String uri, Drawable drawable) {
                ((ImageView) container).setImageResource(R.drawable.default_img);
            }
        });
        // Read on every bind, so a change of user or marketer status appears after the next
        // redraw. A null user or a null marketer field hides the label. Integer.parseInt throws
        // NumberFormatException on non-numeric text, and "0" or a negative value hides the label.
        UserModel user = MiMiApplication.getInstance().getUser_2();
        if (user != null && user.getIsMarketer() != null) {
            if (Integer.parseInt(user.getIsMarketer()) > 0) {
                // An empty commission string hides the label and clears its text. A non-empty one
                // is shown over a background at alpha 150.
                if (!"".equals(product.getCommissionString())) {
                    holder.tv_comment.setVisibility(View.VISIBLE);
                    holder.tv_comment.setText(product.getCommissionString());
                    holder.tv_comment.getBackground().setAlpha(150);
                } else {
                    holder.tv_comment.setVisibility(View.GONE);
                    holder.tv_comment.setText("");
                }
            } else {
                holder.tv_comment.setVisibility(View.GONE);
            }
        } else {
            holder.tv_comment.setVisibility(View.GONE);
        }
        return conertView;
    }

    /**
     * Passing null clears the choice. notifyDataSetChanged makes every visible row re-run getView,
     * so the previous row's indicator switches back to not chosen.
     */
    public void update(ProductModel selectedProduct) {
        this.selectedProduct = selectedProduct;
        notifyDataSetChanged();
    }

    class ViewHolder {
        @ViewInject(R.id.iv_img)
        private ImageView iv_img;
        @ViewInject(R.id.tv_act_product_name)
        private TextView tv_act_product_name;
        @ViewInject(R.id.tv_act_product_price)
        private TextView tv_act_product_price;
        @ViewInject(R.id.tv_act_product_oldprice)
        private TextView tv_act_product_oldprice;
        @ViewInject(R.id.tv_act_product_store)
        private TextView tv_act_product_store;
        @ViewInject(R.id.act_product_sellcount)
        private TextView act_product_sellcount;
        @ViewInject(R.id.iv_act_product_select)
        private ImageView iv_act_product_select;

        @ViewInject(R.id.txt_comment)
        private TextView tv_comment;
        @ViewInject(R.id.tv_coupon)
        private TextView tv_coupon;

        private ViewHolder(View view) {
            ViewUtils.inject(this, view);
        }
    }
}
