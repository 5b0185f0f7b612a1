/*
 * Empty marker interface with no members for types to implement.
 */
package com.garmevex.dictate.ui.base

interface Marker
