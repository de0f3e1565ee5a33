/*
 * Provides static helpers for error logging, sleeping and checking whether a classpath resource
 * exists. Each helper catches its own exceptions and prints them instead of throwing.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class SystemUtil {
   // Prints the message together with the current stack trace
   public static void logError(String message) {
      try {
         throw new Exception(message);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void sleep(long millis) {
      try {
         // An interrupt ends the sleep early, and the trace is printed instead of being passed on.
         // The thread's interrupted status is cleared by the exception.
         Thread.sleep(millis);
      } catch (InterruptedException e) {
         e.printStackTrace();
      }
   }

   public static boolean resourceExists(String path) {
      InputStream stream;
      // The stream is opened only to test that the resource is there. A failure to close it is
      // printed, and the resource still counts as found.
      if((stream = path.getClass().getResourceAsStream(path)) != null) {
         try {
            stream.close();
         } catch (IOException e) {
            e.printStackTrace();
         }

         return true;
      } else {
         return false;
      }
   }
}
