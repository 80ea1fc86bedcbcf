// Stand-in for the Micro-Manager host API.
package org.micromanager;

public class PropertyMaps {
   public static PropertyMap.Builder builder() {
      return new PropertyMap.Builder();
   }
}
