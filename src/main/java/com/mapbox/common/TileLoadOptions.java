/*
 * Immutable value object holding three tile request settings, built through the nested Builder.
 * The builder starts from false, false and NetworkRestriction.NONE and lets callers override each
 * value, and build rejects a null restriction before calling the private constructor. equals,
 * hashCode and toString all cover the same three fields. toBuilder copies them back into a fresh
 * builder, so a changed copy can be made without touching the original.
 */
package com.mapbox.common;

import com.mapbox.bindgen.RecordUtils;

import java.io.Serializable;
import java.util.Objects;

/**
 * TileLoadOptions class represents options used to configure a tile download request.
 *
 */
@SuppressWarnings("serial")
public final class TileLoadOptions implements Serializable {

  private final boolean criticalPriority;

  private final boolean acceptExpired;

  private final NetworkRestriction networkRestriction;

  /**
   * Private, so every instance passes through Builder.build and its null check on
   * networkRestriction.
   */
  private TileLoadOptions(
      boolean criticalPriority, boolean acceptExpired, NetworkRestriction networkRestriction) {

    this.criticalPriority = criticalPriority;

    this.acceptExpired = acceptExpired;

    this.networkRestriction = networkRestriction;
  }

  public boolean getCriticalPriority() {
    return criticalPriority;
  }

  public boolean getAcceptExpired() {
    return acceptExpired;
  }

  public NetworkRestriction getNetworkRestriction() {
    return networkRestriction;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Uses an exact class comparison rather than instanceof; the class is final, so both give the
    // same result here.
    if (o == null || getClass() != o.getClass()) return false;
    TileLoadOptions other = (TileLoadOptions) o;
    if (criticalPriority != other.criticalPriority) {
      return false;
    }
    if (acceptExpired != other.acceptExpired) {
      return false;
    }
    // Objects.equals tolerates null, though build never lets networkRestriction be null.
    if (!Objects.equals(networkRestriction, other.networkRestriction)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares, so equal options always get equal hash
    // codes.
    return Objects.hash(
        criticalPriority,
        acceptExpired,
        networkRestriction
        );
  }

  /**
   * For example, options.toBuilder().acceptExpired(true).build() yields a new object that differs
   * only in acceptExpired, and the original stays unchanged.
   */
  public Builder toBuilder() {
    return new Builder()
        .criticalPriority(criticalPriority)
        .acceptExpired(acceptExpired)
        .networkRestriction(networkRestriction);
  }

  @Override
  public String toString() {
    return "[criticalPriority: "
        + RecordUtils.fieldToString(criticalPriority)
        + ", acceptExpired: "
        + RecordUtils.fieldToString(acceptExpired)
        + ", networkRestriction: "
        + RecordUtils.fieldToString(networkRestriction)
        + "]";
  }

  public static final class Builder {
    /**
     * Helper {@link Builder} class for creating customized {@link TileLoadOptions} object
     */

    private boolean criticalPriority = false;

    private boolean acceptExpired = false;

    private NetworkRestriction networkRestriction = NetworkRestriction.NONE;

    public Builder() {}

    public Builder criticalPriority(boolean criticalPriority) {
      this.criticalPriority = criticalPriority;
      return this;
    }

    public Builder acceptExpired(boolean acceptExpired) {
      this.acceptExpired = acceptExpired;
      return this;
    }

    public Builder networkRestriction(NetworkRestriction networkRestriction) {
      this.networkRestriction = networkRestriction;
      return this;
    }

    /**
     * Constructs specified instance of TileLoadOptions
     *
     * @return the configured TileLoadOptions
     */
    public TileLoadOptions build() {

      // Throws NullPointerException with this message if networkRestriction(null) was called; the
      // two booleans need no check.
      Objects.requireNonNull(networkRestriction, "networkRestriction shouldn't be null");

      return new TileLoadOptions(criticalPriority, acceptExpired, networkRestriction);
    }
  }
}
