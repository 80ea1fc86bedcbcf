// Stand-in for the Micro-Manager host API: remembers a window's location in java.util.prefs.
package org.micromanager.internal.utils;

import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.prefs.Preferences;

public class WindowPositioning {
   public static void setUpLocationMemory(final Window window, Class<?> c, String key) {
      final Preferences node = Preferences.userNodeForPackage(WindowPositioning.class)
            .node(key == null ? c.getName() : c.getName() + "-" + key);
      window.setLocation(node.getInt("x", window.getX()), node.getInt("y", window.getY()));
      window.addComponentListener(new ComponentAdapter() {
         @Override
         public void componentMoved(ComponentEvent e) {
            node.putInt("x", window.getX());
            node.putInt("y", window.getY());
         }
      });
   }
}
