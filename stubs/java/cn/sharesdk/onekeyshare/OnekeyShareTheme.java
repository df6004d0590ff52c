// Stands in for ShareSDK OnekeyShare's cn.sharesdk.onekeyshare.OnekeyShareTheme (ShareSDK is not on Maven Central).
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC
}
