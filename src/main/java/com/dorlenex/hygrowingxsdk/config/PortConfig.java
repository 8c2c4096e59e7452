/*
 * Two mutable static port numbers shared across the whole process.
 */
package com.dorlenex.hygrowingxsdk.config;

public class PortConfig {

    public static int primaryPort = 10000;
    public static int secondaryPort = 10001;
}
