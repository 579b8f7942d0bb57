/*
 * Replacement server part: the payment API behind RenneMexPay (jobs J10-J14).
 */
package com.next.pay.server;

class PayApi {

    static void register(ReplacementServer server) {
    }
}
