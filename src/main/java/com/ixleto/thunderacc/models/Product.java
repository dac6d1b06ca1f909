/*
 * Gson model of a shop product, plus the coupon arithmetic. Both promotion methods go through
 * discount, which works in BigDecimal and rounds to two places, so the shown discount and the
 * charged price come from the same rounded figure. getType maps the server's level string onto
 * Preference.MEMBERSHIP.
 */
package com.ixleto.thunderacc.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ixleto.thunderacc.cache.Preference;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A membership for sale. Descriptions are HTML. A coupon is a promotion type, "percent" (value is
 * the percentage off) or "amount" (value is the sum off, at most the price), and its value.
 */
public class Product implements Serializable {
    public static final String PROMOTION_PERCENT = "percent";
    public static final String PROMOTION_AMOUNT = "amount";

    @SerializedName("productID")
    private String productID;
    @SerializedName("productNameCN")
    private String productNameCN;
    @SerializedName("productNameEN")
    private String productNameEN;
    @SerializedName("descriptionCN")
    private String descriptionCN;
    @SerializedName("descriptionEN")
    private String descriptionEN;
    @SerializedName("unitCN")
    private String unitCN;
    @SerializedName("unitEN")
    private String unitEN;
    @SerializedName("price")
    private double price;
    @SerializedName("currency")
    private String currency;
    /**
     * The level the membership gives: "4" silver, "6" gold, "8" platinum, as in the login reply.
     */
    @SerializedName("vip_level")
    private String vipLevel;

    public String getProductID() {
        return productID;
    }

    public String getProductNameCN() {
        return productNameCN;
    }

    public String getProductNameEN() {
        return productNameEN;
    }

    public String getDescriptionCN() {
        return descriptionCN;
    }

    public String getDescriptionEN() {
        return descriptionEN;
    }

    public String getUnitCN() {
        return unitCN;
    }

    public String getUnitEN() {
        return unitEN;
    }

    public double getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Only "8" and "6" are matched. "4", any other value and null all give SILVER.
     */
    public Preference.MEMBERSHIP getType() {
        if ("8".equals(vipLevel)) {
            return Preference.MEMBERSHIP.PLATINUM;
        } else if ("6".equals(vipLevel)) {
            return Preference.MEMBERSHIP.GOLD;
        }
        return Preference.MEMBERSHIP.SILVER;
    }

    public double getDiscountByPromotionRounded(String promotionType, String promotionValue) {
        return discount(promotionType, promotionValue).doubleValue();
    }

    /**
     * Example: price 30 with percent "15" gives a discount of 4.50, so the price is 30 - 4.50 =
     * 25.50. With amount "50" the discount is capped at 30 and the price is 0.00.
     */
    public double getPriceByPromotionRounded(String promotionType, String promotionValue) {
        return BigDecimal.valueOf(price).subtract(discount(promotionType, promotionValue))
                .setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private BigDecimal discount(String promotionType, String promotionValue) {
        // valueOf goes through Double.toString, so a price of 19.99 stays exactly 19.99, not the
        // binary fraction that new BigDecimal(double) would give.
        BigDecimal full = BigDecimal.valueOf(price);
        BigDecimal discount = BigDecimal.ZERO;
        // An empty or null type or value means no coupon, so the discount stays zero. An unknown
        // type also leaves it at zero.
        if (!TextUtils.isEmpty(promotionType) && !TextUtils.isEmpty(promotionValue)) {
            // A value that is not a decimal number throws NumberFormatException out to the caller.
            BigDecimal value = new BigDecimal(promotionValue);
            if (PROMOTION_PERCENT.equals(promotionType)) {
                // Dividing by 100 always terminates, so divide without a scale cannot throw here.
                // Example: 19.99 × 15 / 100 = 2.9985.
                discount = full.multiply(value).divide(BigDecimal.valueOf(100));
            } else if (PROMOTION_AMOUNT.equals(promotionType)) {
                discount = value;
            }
        }
        // The cap keeps the discount from exceeding the price, so a positive coupon never takes
        // the price below zero. HALF_UP turns 2.9985 into 3.00.
        return discount.min(full).setScale(2, RoundingMode.HALF_UP);
    }
}
