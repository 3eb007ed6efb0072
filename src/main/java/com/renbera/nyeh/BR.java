/*
 * Integer ids for data binding variables: 0 and 1.
 */
package com.renbera.nyeh;

public class BR {
  public static final int _all = 0;

  public static final int m = 1;
}
