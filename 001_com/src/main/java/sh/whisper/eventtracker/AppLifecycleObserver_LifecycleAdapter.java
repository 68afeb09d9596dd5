/*
 * Lets the lifecycle library deliver events to AppLifecycleObserver without reflection:
 * callMethods maps each Lifecycle.Event to the matching handler and returns after the first match.
 * A call with onAny set returns at once, because the observer has no handler for any event. When a
 * MethodCallsLogger is passed, a handler runs only if the logger approves that method name;
 * without a logger every match runs.
 */
package sh.whisper.eventtracker;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppLifecycleObserver_LifecycleAdapter implements GeneratedAdapter {
  /**
   * The single observer that every event is forwarded to; set once in the constructor.
   */
  final AppLifecycleObserver mReceiver;

  AppLifecycleObserver_LifecycleAdapter(AppLifecycleObserver receiver) {
    this.mReceiver = receiver;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = (logger) != null;
    if (onAny) {
      return;
    } else {
      if ((event) == (Lifecycle.Event.ON_CREATE)) {
        if (!hasLogger || (logger.approveCall("onCreate", 2))) {
          mReceiver.onCreate(owner);
        }
        return;
      }
    }
    if ((event) == (Lifecycle.Event.ON_START)) {
      if (!hasLogger || (logger.approveCall("onStart", 2))) {
        mReceiver.onStart(owner);
      }
      return;
    }
    if ((event) == (Lifecycle.Event.ON_RESUME)) {
      if (!hasLogger || (logger.approveCall("onResume", 2))) {
        mReceiver.onResume(owner);
      }
      return;
    }
    if ((event) == (Lifecycle.Event.ON_PAUSE)) {
      if (!hasLogger || (logger.approveCall("onPause", 2))) {
        mReceiver.onPause(owner);
      }
      return;
    }
    if ((event) == (Lifecycle.Event.ON_STOP)) {
      if (!hasLogger || (logger.approveCall("onStop", 2))) {
        mReceiver.onStop(owner);
      }
      return;
    }
    if ((event) == (Lifecycle.Event.ON_DESTROY)) {
      if (!hasLogger || (logger.approveCall("onDestroy", 2))) {
        mReceiver.onDestroy(owner);
      }
      return;
    }
  }
}
