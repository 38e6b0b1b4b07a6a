package com.cyratix.taoguo.server;

/** Tests alone may settle a payment without paying: what the pay platform's notice would do. */
public final class Payments {

    private Payments() {
    }

    /**
     * Marks the payment with this pay_sn paid: the unpaid orders under it (to 待发货), a freight coupon
     * purchase (the coupons are granted) or a delivery note (its due amount). False if nothing was due.
     */
    public static boolean markPaid(ShopServer server, String paySn) {
        synchronized (server) {
            return server.state().markPaid(paySn);
        }
    }
}
