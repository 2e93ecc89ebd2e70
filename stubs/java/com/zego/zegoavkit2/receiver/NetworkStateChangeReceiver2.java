package com.zego.zegoavkit2.receiver;

/**
 * Stand-in for the network state receiver of the audio/video kit that ZIMImpl's constructor looks
 * up by name. On the test class path it lets ZIMImpl skip borrowing that kit's class loader,
 * which Robolectric's class loader can't lend.
 */
public class NetworkStateChangeReceiver2 {
}
