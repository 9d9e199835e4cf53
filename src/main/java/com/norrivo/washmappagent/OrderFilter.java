/*
 * Holds the shared job-list period query, starting at today.
 */
package com.norrivo.washmappagent;

public class OrderFilter {

    public static String FILTER_STRING = "tab=today";
}
