/*
 * Declares no members, so it can serve only as a type.
 */
package io.tpro.timelineview

interface RenderMarker {
}
