/*
 * Checked IOException subtype for read failures, with an optional message.
 */
package unnamed;

import java.io.IOException;

public final class ReadException extends IOException {
   public ReadException() {
   }

   public ReadException(String message) {
      super(message);
   }
}
