/*
 * Java-side proxy for a native callback; run and finalize are implemented natively against the
 * stored peer handle.
 */
package com.mapbox.common;

final class ConfigurationServiceStartUpdateConfigNative implements ConfigurationServiceStartUpdateConfig {

  private long peer;

  @Override
  public native void run(ConfigurationServiceError error);

  @Override
  protected native void finalize() throws Throwable;

  /**
   * Private and never called from Java here, so instances come through JNI with a native handle.
   */
  private ConfigurationServiceStartUpdateConfigNative(long peer) {
    this.peer = peer;
  }
}
