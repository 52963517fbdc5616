/*
 * Shows shopping cart rows and keeps a running price total and chosen-row count, which it writes
 * into two TextViews supplied by the caller. Rows are built once and reused through a ViewHolder
 * kept in the tag. Each bind attaches new listeners to the row's checkbox and its minus and add
 * buttons, and these capture the row's position. The totals are never recomputed from the list;
 * each listener adjusts them by the change it makes. Both totals start at zero, so any is_chose
 * state already set when the list arrives is not counted unless the caller sets the public total
 * and totalCount fields.
 */
package com.brabevia.mimi.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.model.ShoppingCartModel;
import com.brabevia.mimi.util.PhotoUtil;

import java.text.DecimalFormat;
import java.util.List;

public class ShoppingCartAdapter extends BaseAdapter {
    private List<ShoppingCartModel> cartModels;
    private TextView tv_total_price;
    private TextView tv_total_count;
    private Context context;
    /**
     * Sum of discount times count over the chosen rows, held as a float and public so callers can
     * read or seed it.
     */
    public float total;
    /**
     * Counts chosen rows, not units: checking a row whose count is 3 adds 1 here.
     */
    public int totalCount = 0;
    /**
     * Always two decimals and at least one integer digit. For example, 12.5 formats as "12.50" and
     * 0 as "0.00".
     */
    private DecimalFormat df = new DecimalFormat("##0.00");

    /**
     * Leaves the list, the two total views and the context all null.
     */
    public ShoppingCartAdapter() {
    }

    public ShoppingCartAdapter(List<ShoppingCartModel> cartModels, TextView tv_total_price, TextView tv_total_count, Context context) {
        this.cartModels = cartModels;
        this.tv_total_price = tv_total_price;
        this.tv_total_count = tv_total_count;
        this.context = context;
    }

    @Override
    public int getCount() {
        // There is no null check on the list here, unlike the product adapters.
        return cartModels.size();
    }

    @Override
    public Object getItem(int position) {
        return cartModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.shopping_cart_item, null);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.tv_store_name.setText(cartModels.get(position).getStoreName());

        // Store type codes 1–3 pick the label; code 3 and unknown codes use the layout's own background.
        if ("1".equals(cartModels.get(position).getStoreType())) {
            holder.tv_type.setBackgroundResource(R.drawable.act_blue_bg);
            holder.tv_type.setText("KTV");

        } else if ("2".equals(cartModels.get(position).getStoreType())) {
            holder.tv_type.setBackgroundResource(R.drawable.boy_bg);
            holder.tv_type.setText("商务KTV");
        } else if ("3".equals(cartModels.get(position).getStoreType())) {
          holder.tv_type.setBackgroundDrawable(holder.typeBg);
          holder.tv_type.setText("酒吧");

        } else {
            holder.tv_type.setBackgroundDrawable(holder.typeBg);
            holder.tv_type.setText(holder.typeText);
        }

        holder.tv_name.setText(cartModels.get(position).getRecordName());
        // The discount string is shown as stored, without the ¥ prefix the total uses.
        holder.tv_price.setText(cartModels.get(position).getDiscount());
        holder.tv_num.setText(cartModels.get(position).getCount());
        // Uses the application's banner BitmapUtils, with the item's image data string as the load
        // URI. The loaded bitmap gets rounded corners, and a failed load shows default_img.
        MiMiApplication.getGlobalBannerBitmapUtils().display(holder.iv_img, cartModels.get(position).getImgData(), new BitmapLoadCallBack<View>() {
            @Override
            public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                ((ImageView) container).setImageBitmap(PhotoUtil.toRoundCorner(bitmap, MiMiApplication.ROUND_CORNER_PIXELS));
            }

            @Override
            public void onLoadFailed(View container, String uri, Drawable drawable) {
                ((ImageView) container).setImageResource(R.drawable.default_img);
            }
        });
        // A reused row shows this row's own choice. A click listener, not a checked-change one,
        // so only taps move the totals. It is set again on every getView so it captures this
        // row's position.
        holder.cb_is_chose.setChecked(cartModels.get(position).isIs_chose());
        holder.cb_is_chose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs, the CheckBox has already toggled, so isChecked is the
                // new state. With discount "12.5" and count "2", checking adds 25.0 to total and 1
                // to totalCount, and unchecking removes the same amounts. Non-numeric discount or
                // count text throws NumberFormatException.
                if (((CompoundButton) v).isChecked()) {
                    totalCount++;
                    float price = Float.parseFloat(cartModels.get(position).getDiscount());
                    int num = Integer.parseInt(cartModels.get(position).getCount());
                    total += price * num;
                    tv_total_price.setText("￥" + df.format(total));
                    tv_total_count.setText("总共" + totalCount + "件商品");
                    // Storing the choice on the model lets a reused row restore it through
                    // setChecked on the next bind.
                    cartModels.get(position).setIs_chose(true);
                } else {
                    totalCount--;
                    float price = Float.parseFloat(cartModels.get(position).getDiscount());
                    int num = Integer.parseInt(cartModels.get(position).getCount());
                    total -= price * num;
                    // Float subtraction can leave a small negative remainder, so the total is
                    // clamped to zero and shows as "0.00".
                    if (total < 0) {
                        total = 0;
                    }
                    tv_total_price.setText("￥" + df.format(total));
                    tv_total_count.setText("总共" + totalCount + "件商品");
                    cartModels.get(position).setIs_chose(false);
                }
            }
        });
        // Final copies let the anonymous listeners reach this row's views; they point to whichever
        // row the views belonged to at bind time.
        final TextView tv_num = holder.tv_num;
        final CheckBox cb_is_chose = holder.cb_is_chose;
        holder.btn_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count never drops below 1: at 1, num becomes 0 and nothing changes. For a
                // chosen row with price 12.5, going from 3 to 2 lowers total by 12.5. totalCount
                // stays the same because it counts rows, not units.
                int num = Integer.parseInt(cartModels.get(position).getCount());
                num--;
                if (num > 0) {
                    tv_num.setText(num + "");

                    cartModels.get(position).setCount(num + "");
                    if (cb_is_chose.isChecked()) {
                        float price = Float.parseFloat(cartModels.get(position).getDiscount());
                        total -= price;
                        tv_total_price.setText("￥" + df.format(total));
                    }
                }

            }
        });

        holder.btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is capped at 99: at 99, num becomes 100 and the click is ignored. For
                // a chosen row, each accepted step adds one unit price to total.
                int num = Integer.parseInt(cartModels.get(position).getCount());
                num++;
                if (num <= 99) {
                    tv_num.setText(num + "");

                    cartModels.get(position).setCount(num + "");
                    if (cb_is_chose.isChecked()) {
                        float price = Float.parseFloat(cartModels.get(position).getDiscount());
                        total += price;
                        tv_total_price.setText("￥" + df.format(total));
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input. BitmapFactory returns null
     * when the decoded bytes are not an image, and in that case the size is not logged.
     */
    public Bitmap getBitmap(String iconBase64) {

        byte[] bitmapArray;
        bitmapArray = Base64.decode(iconBase64, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        if (bitmap != null) {
            Log.i("111", bitmap.getWidth() + "; " + bitmap.getHeight());

        }

        return bitmap;

    }

    /**
     * Holds one row's views; typeBg and typeText store the type label's layout-defined background
     * and text.
     */
    class ViewHolder {
        @ViewInject(R.id.cb_is_chose)
        private CheckBox cb_is_chose;
        @ViewInject(R.id.iv_img)
        private ImageView iv_img;
        @ViewInject(R.id.tv_store_name)
        private TextView tv_store_name;
        @ViewInject(R.id.btn_minus)
        private Button btn_minus;
        @ViewInject(R.id.tv_name)
        private TextView tv_name;
        @ViewInject(R.id.tv_num)
        private TextView tv_num;
        @ViewInject(R.id.tv_price)
        private TextView tv_price;
        @ViewInject(R.id.btn_add)
        private Button btn_add;
        @ViewInject(R.id.tv_type)
        private TextView tv_type;
        private Drawable typeBg;
        private CharSequence typeText;

        private ViewHolder(View view) {
            ViewUtils.inject(this, view);
            // Captured at inflation, before any bind changes tv_type. A reused row with store type
            // 3 or an unknown type can then return to the layout's own background and text.
            typeBg = tv_type.getBackground();
            typeText = tv_type.getText();
        }
    }
}
