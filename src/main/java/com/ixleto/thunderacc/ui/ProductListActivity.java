/*
 * Starts with an empty list and asks API.getProductList for products, signing with the device
 * token. When the products arrive, it fills the same list the adapter holds.
 */
package com.ixleto.thunderacc.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixleto.thunderacc.R;
import com.ixleto.thunderacc.adapter.ProductAdapter;
import com.ixleto.thunderacc.base.BaseAppCompatActivity;
import com.ixleto.thunderacc.models.Product;
import com.ixleto.thunderacc.network.API;
import com.ixleto.thunderacc.utils.ApiUtils;
import com.ixleto.thunderacc.widgets.DividerItemDecoration;

import java.util.ArrayList;

/**
 * The membership shop: lists the server's products; a tapped product opens its checkout.
 */
public class ProductListActivity extends BaseAppCompatActivity {
    /**
     * Shared by reference with the adapter, so it must be updated in place and never replaced.
     */
    private final ArrayList<Product> mProducts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initToolbar(R.string.products);

        ProductAdapter adapter = new ProductAdapter(this, mProducts);
        // getData reads the list at tap time, so the product opened is the one in that row now.
        adapter.setOnItemClickedListener(position -> PayActivity.start(this, adapter.getData(position)));
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
        recyclerView.setAdapter(adapter);

        String token = ApiUtils.getToken(this);
        String signature = ApiUtils.getSignature("android", token, "YOUR_SIGNING_KEY");
        // Only a success callback is given, so if the request fails the list stays empty.
        API.getProductList(this, token, signature, products -> {
            // Cleared first, so a second delivery replaces the rows instead of adding to them.
            // notifyDataSetChanged then redraws every row.
            mProducts.clear();
            mProducts.addAll(products);
            adapter.notifyDataSetChanged();
        });
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ProductListActivity.class));
    }
}
