/*
 * Puts each ProductDetailModel on the shared row that ListRowAdapter inflates, recycles and passes
 * to fill.
 */
package com.brabevia.mimi.adapters;

import android.content.Context;

import com.brabevia.mimi.model.ProductDetailModel;

import java.util.List;

/**
 * Free-delivery list rows: first picture, product name, store, closing time and price.
 */
public class FreeDeliveryAdapter extends ListRowAdapter<ProductDetailModel> {

	public FreeDeliveryAdapter(Context context, List<ProductDetailModel> list) {
		super(context, list);
	}

	@Override
	protected String fill(Row row, ProductDetailModel product) {
		row.tv_title.setText(product.getProductName());
		row.tv_text1.setText("【" + product.getStoreName() + "】");
		// All four texts are rewritten on every call, so a recycled row keeps nothing from an
		// earlier product.
		row.tv_text2.setText("截止时间：" + product.getEndTimeStr());
		row.tv_price.setText("￥" + product.getDiscount());
		return firstImage(product.getImages());
	}
}
