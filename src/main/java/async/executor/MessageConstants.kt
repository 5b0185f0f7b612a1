@file:JvmName("MessageConstants")

package async.executor

/**
 * Message code on which [MainThreadHandler] runs its callback.
 */
val messageWhat = 1
