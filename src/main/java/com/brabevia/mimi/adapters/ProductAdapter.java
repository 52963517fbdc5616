/*
 * Shows product rows in a list, building each row view once and caching its looked-up child views
 * in a ViewHolder stored in the view's tag, so recycled rows skip the lookups. getView fills in
 * the title, store, sales count, current and struck-through old price, and an optional coupon
 * badge. A commission label appears only when the current user's marketer field parses to a number
 * above zero. The product image loads asynchronously through the application-wide BitmapUtils and
 * is shown with rounded corners, or a default drawable if loading fails.
 */
package com.brabevia.mimi.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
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

public class ProductAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * The application's global BitmapUtils instance, shared with the other adapters here rather
     * than created per adapter.
     */
    private BitmapUtils mBitmapUtils = MiMiApplication.getGlobalBitmapUtils();
    private List<ProductModel> mList;

    public ProductAdapter(Context context, List<ProductModel> list) {
        mInflater = LayoutInflater.from(context);
        // The caller's list is held by reference, so later changes to it appear once the caller
        // calls notifyDataSetChanged.
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getItem and getView are never asked for a position.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // There is no bounds or null check; the list view only asks for positions below getCount.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not tied to a product and shift when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.common_item, null);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        // Every row view reaching here was inflated in the branch above, so its tag is always a
        // ViewHolder.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        ProductModel product = mList.get(position);
        // The hint and rating bar are hidden on every bind, because this list never uses them.
        holder.tv_hint.setVisibility(View.GONE);
        holder.rb_store_ratingbar.setVisibility(View.GONE);

        // The coupon badge is shown only for non-empty coupon text; otherwise it is set to GONE so
        // a recycled row does not keep the previous product's badge. An alpha of 150 out of 255
        // makes its background partly transparent.
        if (!TextUtils.isEmpty(product.getUseCoupon())) {
            holder.tv_coupon.setVisibility(View.VISIBLE);
            holder.tv_coupon.setText(product.getUseCoupon());
            holder.tv_coupon.getBackground().setAlpha(150);
        } else {
            holder.tv_coupon.setVisibility(View.GONE);
        }

        holder.tv_title.setText(product.getProductName());
        holder.tv_text2.setText("已售出：" + product.getOrderCount() + "件");

        // A null user or a null marketer field counts as 0, meaning not a marketer.
        // Integer.parseInt throws NumberFormatException on non-numeric text; for example, "1"
        // shows commissions and "0" hides them.
        int isMarketer = 0;
        UserModel user = MiMiApplication.getInstance().getUser_2();
        if (user == null) {
            isMarketer = 0;
        } else {
            if (user.getIsMarketer() != null) {
                isMarketer = Integer.parseInt(user.getIsMarketer());
            }
        }

        if (user != null && isMarketer > 0) {
            // An empty commission string hides the label and clears its text, so a recycled row
            // shows nothing stale.
            if (!"".equals(product.getCommissionString())) {
                holder.tv_comment.setVisibility(View.VISIBLE);
                holder.tv_comment.setText(product.getCommissionString());
                holder.tv_comment.getBackground().setAlpha(50);
            } else {
                holder.tv_comment.setVisibility(View.GONE);
                holder.tv_comment.setText("");
            }
        } else {
            holder.tv_comment.setVisibility(View.GONE);
        }

        holder.tv_text1.setText("【" + product.getStoreName() + "】");
        holder.tv_price.setText("￥" + product.getDiscount());
        holder.tv_oldprice.setText("￥" + product.getPrice());
        // Paint.setFlags replaces the paint's whole flag set with strike-through alone.
        holder.tv_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        // The image URL is first passed through CustomUtils.get4b3Img. The callback receives the
        // loaded bitmap and rounds its corners by MiMiApplication.ROUND_CORNER_PIXELS.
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
        return convertView;
    }

    class ViewHolder {
        @ViewInject(R.id.tv_title)
        private TextView tv_title;
        @ViewInject(R.id.tv_text1)
        private TextView tv_text1;
        @ViewInject(R.id.tv_text2)
        private TextView tv_text2;
        @ViewInject(R.id.tv_price)
        private TextView tv_price;
        @ViewInject(R.id.tv_oldprice)
        private TextView tv_oldprice;
        @ViewInject(R.id.rb_store_ratingbar)
        private RatingBar rb_store_ratingbar;
        @ViewInject(R.id.tv_hint)
        private TextView tv_hint;
        @ViewInject(R.id.iv_img)
        private ImageView iv_img;
        @ViewInject(R.id.txt_comment)
        private TextView tv_comment;
        @ViewInject(R.id.tv_coupon)
        private TextView tv_coupon;

        private ViewHolder(View view) {
            ViewUtils.inject(this, view);
        }
    }
}
