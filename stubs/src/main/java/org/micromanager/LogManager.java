// Stand-in for the Micro-Manager host API: logs to standard error.
package org.micromanager;

public class LogManager {
   public void logError(String message) {
      System.err.println(message);
   }

   public void logError(Throwable e, String message) {
      System.err.println(message);
      e.printStackTrace();
   }

   public void showError(Throwable e, String message) {
      // Micro-Manager's showError also shows the user an error dialog; this stub only prints to
      // standard error.
      logError(e, message);
   }
}
