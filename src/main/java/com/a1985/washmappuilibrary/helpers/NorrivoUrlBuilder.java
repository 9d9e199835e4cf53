package com.a1985.washmappuilibrary.helpers;

/**
 * Where the backend is. A setting: the default is the backend on this machine, as the README's
 * start command serves it.
 */
public class NorrivoUrlBuilder {
    public static String baseUrl = "http://127.0.0.1:8080/";
}
