/*
 * Process-wide singleton that, once register adds it to the process lifecycle, pauses event
 * flushing and session tracking when the app as a whole pauses and resumes both when it resumes.
 * Only the resume and pause handlers do any work; the other handlers are empty.
 */
package sh.whisper.eventtracker;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

class AppLifecycleObserver implements LifecycleObserver {

  private static final AppLifecycleObserver INSTANCE = new AppLifecycleObserver();

  private AppLifecycleObserver() {
  }

  static AppLifecycleObserver getInstance() {
    return INSTANCE;
  }

  /**
   * Uses ProcessLifecycleOwner, so events reflect the whole app rather than one activity; the
   * registry ignores a second add of the same observer.
   */
  void register() {
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
  public void onCreate(LifecycleOwner owner) {
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onStart(LifecycleOwner owner) {
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  public void onResume(LifecycleOwner owner) {
    EventTracker.getInstance().resumeFlushing();
    SessionManager.getInstance().onResume();
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
  public void onPause(LifecycleOwner owner) {
    // pauseFlushing cancels the pending periodic flush, so queued events stay in memory until the
    // next resume or a full queue.
    EventTracker.getInstance().pauseFlushing();
    SessionManager.getInstance().onPause();
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  public void onStop(LifecycleOwner owner) {
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  public void onDestroy(LifecycleOwner owner) {
  }
}
