/*
 * Declares an empty Thread subclass with no behaviour of its own.
 */
package com.renvitro.app.core.androidpn.client;

public class ReconnectionThread extends Thread {
}
