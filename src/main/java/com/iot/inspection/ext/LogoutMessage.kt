/*
 * Declares an empty singleton object with no members or state.
 */
package com.iot.inspection.ext

object LogoutMessage
