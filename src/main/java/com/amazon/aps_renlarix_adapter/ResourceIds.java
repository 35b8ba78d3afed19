package com.amazon.aps_renlarix_adapter;

/**
 * Resource IDs of this module, kept non-final.
 */
public final class ResourceIds {

  private ResourceIds(){

  }

  public static final class string {

    /**
     * Left non-final so the value is read from R at runtime and not inlined as a constant.
     */
    public static int app_name = R.string.app_name;

    private string() {

    }
  }
}
