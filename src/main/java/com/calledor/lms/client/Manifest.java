/*
 * Exposes the app's custom permission name as a string constant for code.
 */
package com.calledor.lms.client;

public final class Manifest
{
    public static final class permission
    {
        public static final String JPUSH_MESSAGE = "com.calledor.lms.client.permission.JPUSH_MESSAGE";
    }
}
