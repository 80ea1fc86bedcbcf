// Stand-in for the Micro-Manager host API.
package org.micromanager.data;

import org.micromanager.PropertyMap;
import org.micromanager.Studio;
import org.scijava.plugin.SciJavaPlugin;

public interface ProcessorPlugin extends SciJavaPlugin {
   void setContext(Studio studio);

   ProcessorConfigurator createConfigurator(PropertyMap settings);

   ProcessorFactory createFactory(PropertyMap settings);

   String getName();

   String getHelpText();

   String getVersion();

   String getCopyright();
}
