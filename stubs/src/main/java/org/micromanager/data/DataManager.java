// Stand-in for the Micro-Manager host API.
package org.micromanager.data;

public class DataManager {
   public void notifyPipelineChanged() {
      // In Micro-Manager this call makes the application refresh its processing pipeline; this
      // stub only prints a line.
      System.out.println("Pipeline changed");
   }
}
