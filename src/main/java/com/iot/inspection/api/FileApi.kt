/*
 * Declares FileApi as an interface with no members.
 */
package com.iot.inspection.api

interface FileApi
