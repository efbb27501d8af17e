/*
 * Declares an empty public class with no fields or methods.
 */
package com.landera.smartlife.bean;

public class BlueThoothBean {

}
