// Stand-in for the Micro-Manager host API.
package org.micromanager.data;

import org.micromanager.PropertyMap;

public class Metadata {
   private final String camera_;
   private final PropertyMap scopeData_;

   public Metadata(String camera, PropertyMap scopeData) {
      camera_ = camera;
      scopeData_ = scopeData;
   }

   public String getCamera() {
      return camera_;
   }

   public PropertyMap getScopeData() {
      return scopeData_;
   }
}
