/*
 * Holds a static catalogue of pay packages, built when the class loads, each with a display name
 * and an integer price, looked up by integer id through the shared SparseArray.
 */
package com.lanritro.libchannel.pay;

import android.util.SparseArray;

/**
 * Function: 支付礼包类
 */

public class PayItem {
    public String name;
    public int priceRmb;
    public String desc;


    /**
     * Keys are sparse, with 7, 9 and 10 absent, so get on those ids returns null and callers must
     * check.
     */
    public static SparseArray<PayItem> payItems = new SparseArray<>();


    static {

        payItems.put(1, new PayItem("佣兵礼包", 600));
        payItems.put(2, new PayItem("武器礼包", 600));
        payItems.put(3, new PayItem("套装礼包", 600));
        payItems.put(4, new PayItem("技能礼包", 600));

        payItems.put(5, new PayItem("超值礼包", 800));
        payItems.put(6, new PayItem("复活礼包", 800));

         payItems.put(8, new PayItem("翻牌礼包",600));
        payItems.put(11, new PayItem("满级礼包", 600));
        payItems.put(12, new PayItem("道具礼包", 200));
        payItems.put(13,new PayItem("生命礼包",400));
    }


    public PayItem(String name, int priceRmb) {
        this.name = name;
        this.priceRmb = priceRmb;
    }
}
