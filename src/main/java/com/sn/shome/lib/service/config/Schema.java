/*
 * Holds the array of schema versions, which has the single entry 1.
 */
package com.sn.shome.lib.service.config;

/**
 * Schema versions this app writes into its private XML files ("schema" element, one "i ver"
 * entry each). A file listing version 1 is read with the schema 2 rules.
 */
public class Schema {
    public static final int[] VERSIONS = {1};
}
