// Stand-in for the Micro-Manager host API: the user profile, kept in java.util.prefs.
package org.micromanager;

import java.util.prefs.Preferences;

import org.micromanager.propertymap.MutablePropertyMapView;

public class UserProfile {
   private final Preferences root_;

   public UserProfile(Preferences root) {
      root_ = root;
   }

   public MutablePropertyMapView getSettings(Class<?> c) {
      return new MutablePropertyMapView(root_.node(c.getName()));
   }
}
