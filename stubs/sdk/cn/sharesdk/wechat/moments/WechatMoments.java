// Stand-in for ShareSDK (social share): name of the WechatMoments platform.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
