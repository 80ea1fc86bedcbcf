// Stand-in for the microscope's device layer: its native library is not served, so this subclass of
// the real core touches no native object and knows only a camera list.
package org.micromanager.internal;

import mmcorej.CMMCore;
import mmcorej.StrVector;

public class StandInCore extends CMMCore {
   private final String[] cameras_;

   /** The first camera is the current one. */
   public StandInCore(String... cameras) {
      super(0, false);
      cameras_ = cameras;
   }

   @Override
   public String getCameraDevice() {
      return cameras_.length == 0 ? "" : cameras_[0];
   }

   @Override
   public StrVector getAllowedPropertyValues(String label, String propName) throws Exception {
      // Only the Core device's Camera property is answered here, while the real core returns
      // allowed values for any device's properties.
      if (!label.equals("Core") || !propName.equals("Camera")) {
         throw new Exception("No property " + propName + " on device " + label);
      }
      return new StrVector(0, false) {
         @Override
         public long size() {
            return cameras_.length;
         }

         @Override
         public String get(int i) {
            return cameras_[i];
         }
      };
   }
}
