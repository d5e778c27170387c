/*
 * Callback receiving a Message result and supplying a BaseCanvas to callers.
 */
package unnamed;

public interface ResultListener {
   void onResult(Message msg);

   BaseCanvas getCanvas();
}
