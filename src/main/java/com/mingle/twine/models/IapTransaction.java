/*
 * Filled through its setters after a store purchase, then serialized by Gson under the server's
 * key names. Only the token and the product type can be read back.
 */
package com.mingle.twine.models;

import com.google.gson.annotations.SerializedName;

/** A store purchase of one product, sent to the server to be verified. */
public class IapTransaction {
    @SerializedName("package_name")
    private String packageName;
    @SerializedName("product_id")
    private String productId;
    /**
     * The store order id goes out under the key transaction_id, and the purchase token below it
     * under product_token.
     */
    @SerializedName("transaction_id")
    private String orderId;
    @SerializedName("product_token")
    private String purchaseToken;
    @SerializedName("country_code")
    private String countryCode;
    /**
     * The product type is sent under the plain key type.
     */
    @SerializedName("type")
    private String productType;

    public void setPackageName(String packageName) { this.packageName = packageName; }
    public void setProductId(String productId) { this.productId = productId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public void setPurchaseToken(String purchaseToken) { this.purchaseToken = purchaseToken; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
    public void setProductType(String productType) { this.productType = productType; }
    public String getPurchaseToken() { return purchaseToken; }
    public String getProductType() { return productType; }
}
