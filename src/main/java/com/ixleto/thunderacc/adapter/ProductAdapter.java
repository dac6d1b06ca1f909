/*
 * Shows a list of Product items as item_product rows. onBindViewHolder reads the product at each
 * position and picks a badge image from its type. It picks the Chinese or English name,
 * description and unit through LanguageUtils.isChinese, renders the description as HTML, and sets
 * price and currency the same way for both languages. The ViewHolder looks up its six views once,
 * so each bind only sets content.
 */
package com.ixleto.thunderacc.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleto.thunderacc.R;
import com.ixleto.thunderacc.models.Product;
import com.ixleto.thunderacc.utils.LanguageUtils;

import java.util.List;

public class ProductAdapter extends BaseListAdapter<ProductAdapter.ViewHolder, Product> {
    private static final String TAG = ProductAdapter.class.getSimpleName();
    protected View rootView;
    private Context context;

    public ProductAdapter(Context context, List<Product> items) {
        super(context, items, R.layout.item_product);
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflateView(parent));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Product data = getData(position);
        // Only SILVER, GOLD and PLATINUM set an image. Any other type leaves imageBadge as it was,
        // which on a reused holder is the previous product's badge.
        switch (data.getType()){
            case SILVER:
                holder.imageBadge.setImageResource(R.drawable.ic_badge_silver);
                break;
            case GOLD:
                holder.imageBadge.setImageResource(R.drawable.ic_badge_gold);
                break;
            case PLATINUM:
                holder.imageBadge.setImageResource(R.drawable.ic_badge_platinum);
                break;
        }
        // The language check runs on every bind, so rows bound after a language change use the new
        // language. Price and currency below are set the same way in both branches.
        if (LanguageUtils.isChinese()){
            holder.textName.setText(data.getProductNameCN());
            // Descriptions are HTML and are rendered to styled text. API 24 and above take the
            // flagged fromHtml overload with legacy mode, and older levels fall back to the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.textDescription.setText(Html.fromHtml(data.getDescriptionCN(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.textDescription.setText(Html.fromHtml(data.getDescriptionCN()));
            }
            holder.textUnit.setText(data.getUnitCN());
        } else {
            holder.textName.setText(data.getProductNameEN());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.textDescription.setText(Html.fromHtml(data.getDescriptionEN(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.textDescription.setText(Html.fromHtml(data.getDescriptionEN()));
            }
            holder.textUnit.setText(data.getUnitEN());
        }
        // The price goes through String.valueOf with no locale or decimal formatting. The currency
        // is shown in its own view.
        holder.textPrice.setText(String.valueOf(data.getPrice()));
        holder.textCurrency.setText(data.getCurrency());
    }

    @Override
    public View inflateView(ViewGroup parent) {
        return super.inflateView(parent);
    }

    class ViewHolder extends BaseListAdapter.ViewHolder {
        protected ImageView imageBadge;
        protected TextView textName, textDescription, textPrice, textCurrency, textUnit;

        ViewHolder(View itemView) {
            super(ProductAdapter.this.getContext(), itemView);
            imageBadge = itemView.findViewById(R.id.imageBadge);
            textName = itemView.findViewById(R.id.textName);
            textPrice = itemView.findViewById(R.id.textPrice);
            textCurrency = itemView.findViewById(R.id.textCurrency);
            textUnit = itemView.findViewById(R.id.textUnit);
            textDescription = itemView.findViewById(R.id.textDescription);
        }
    }
}
