// Stand-in for the Micro-Manager host API (the host program is not served): only what the plug-in calls.
package org.micromanager;

import java.util.prefs.Preferences;

import mmcorej.CMMCore;

import org.micromanager.data.DataManager;

public class Studio {
   private final CMMCore core_;
   private final UserProfile profile_;
   private final LogManager logs_ = new LogManager();
   private final DataManager data_ = new DataManager();

   /** The profile keeps one preferences node per class under profileRoot. */
   public Studio(CMMCore core, Preferences profileRoot) {
      core_ = core;
      profile_ = new UserProfile(profileRoot);
   }

   public CMMCore core() {
      return core_;
   }

   public UserProfile profile() {
      return profile_;
   }

   public LogManager logs() {
      return logs_;
   }

   public DataManager data() {
      return data_;
   }
}
