package com.calledor.lms.client.entity.userinfo;

/**
 * Desktop item of the login answer; the app reads none of its fields.
 */
public class DesktopItem {
}
