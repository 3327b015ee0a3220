/* Stand-in for the payment and login SDK (com.idsky.single.pack): only the members this project calls; see README. */
package com.idsky.single.pack.entity;

/** Outcome of a payment: code 0 means paid, any other code means not paid. */
public class PayResult {
    public int code;
    public String msg;
    public String paymentType;
    public String methodId;
    public String productId;
}
