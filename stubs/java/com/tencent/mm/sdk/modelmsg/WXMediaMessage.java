/*
 * Stand-in for the WeChat SDK (not served): a message with its body and thumbnail.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    /**
     * Typed WXImageObject here; the SDK's field takes any IMediaObject.
     */
    public WXImageObject mediaObject;
    public byte[] thumbData;
}
