/*
 * Declares Logger, an empty trait with no members, in com.elneren.util.
 */
package com.elneren.util

trait Logger
