// Stand-in for the Micro-Manager host API.
package org.micromanager.data;

import org.micromanager.PropertyMap;

public interface ProcessorConfigurator {
   void showGUI();

   void cleanup();

   PropertyMap getSettings();
}
