package com.lanrato.riversdk.core.constant;

/**
 * Base of a channel's constants class.
 */
public class ChannelConstants {
}
