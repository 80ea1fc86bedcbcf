// Stand-in for the Micro-Manager host API: one class's settings in the user profile.
package org.micromanager.propertymap;

import java.util.prefs.Preferences;

public class MutablePropertyMapView {
   private final Preferences node_;

   public MutablePropertyMapView(Preferences node) {
      node_ = node;
   }

   public String getString(String key, String defaultValue) {
      return node_.get(key, defaultValue);
   }

   public boolean getBoolean(String key, boolean defaultValue) {
      return node_.getBoolean(key, defaultValue);
   }

   public void putString(String key, String value) {
      node_.put(key, value);
   }

   public void putBoolean(String key, boolean value) {
      node_.putBoolean(key, value);
   }
}
