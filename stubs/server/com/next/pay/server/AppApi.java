/*
 * Replacement server part: the app API behind Request (jobs J1, J6).
 */
package com.next.pay.server;

class AppApi {

    static void register(ReplacementServer server) {
    }
}
