/*
 * Stand-in for the card-reader SDK's driver entry (the real SDK, with its device drivers, can't be had).
 * The stand-in device needs no driver, so an entry carries nothing.
 */
package com.rennemex.jfpalpay_v2_dl.bean;

public class DLBean {
}
