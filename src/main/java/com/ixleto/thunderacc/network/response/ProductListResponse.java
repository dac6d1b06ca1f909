/*
 * Gson reply model adding the productList array. The getter returns the parsed list itself, or
 * null when the key is absent.
 */
package com.ixleto.thunderacc.network.response;

import com.google.gson.annotations.SerializedName;
import com.ixleto.thunderacc.models.Product;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductListResponse extends BaseResponse implements Serializable {

    @SerializedName("productList")
    private ArrayList<Product> productList;

    public ArrayList<Product> getProductList() {
        return productList;
    }

}
