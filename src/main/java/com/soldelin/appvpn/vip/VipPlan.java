package com.soldelin.appvpn.vip;

/**
 * A VIP product as GetVipPlanAdapter shows it; the price is in micros of priceCurr.
 */
public class VipPlan {
    public String productId;
    public String title;
    public long priceAmountMicros;
    public String priceCurr;
    public boolean isPurchased;
}
