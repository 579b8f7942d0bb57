/*
 * Replacement server part: meta and page files (job J4).
 */
package com.next.pay.server;

class MetaApi {

    static void register(ReplacementServer server) {
    }
}
