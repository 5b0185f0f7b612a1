/*
 * Chooses where CacheFile.write puts a value: insert, append, or overwrite at a slot index.
 */
package io.tpro.timelineview

internal sealed class CacheAppendMode {
    class InsertMode(val index: Int) : CacheAppendMode()
    object AppendMode : CacheAppendMode()
    class OverwriteMode(val index: Int) : CacheAppendMode()
}
