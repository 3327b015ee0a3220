/*
 * Holds one product's id, price and description parsed from a product info reply.
 */
package com.solterel.lib;

class  productInfo
{
    public String productId;
    public String price;
    public String description;
    public productInfo(String pid,String price,String des)
    {
        productId = pid;
        this.price = price;
        this.description = des;
    }

}
