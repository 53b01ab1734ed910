/*
 * Plain public string fields for one product entry, with no accessors or checks.
 */
package com.dalvitix.gson;

public class Products {
    public String price;
    public String sellingprice;
    public String discount;
    public String pro_name;
    public String product_link;
    public String pro_img;
}
