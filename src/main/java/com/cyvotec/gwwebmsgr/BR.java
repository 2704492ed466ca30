/*
 * Three fixed integer constants, numbered zero to two, used as ids.
 */
package com.cyvotec.gwwebmsgr;

public class BR {
  public static final int _all = 0;
  public static final int fragment = 1;
  public static final int viewmodel = 2;
}
