/*
 * Sealed base for parser tokens, with two kinds of subclass. Singleton objects stand for
 * punctuation and EOF, and j_2 instances carry a parsed value. Equality, hashing and text form are
 * defined here, so value tokens compare by their content rather than by identity.
 */
package com.beust.klaxon.c0

internal sealed class h_2 {
    /**
     * Collapses every value token, including i_2 itself, to the shared i_2 token and returns
     * structural tokens unchanged, so any value kind can be compared as one token kind.
     */
    fun a(): h_2 {
        fun isValueToken(t: h_2?) = t is j_2<*>

        return if (isValueToken(this)) i_2 else this
    }

    /**
     * Identity equality holds first; failing that, two value tokens are equal when their b()
     * values are equal, so j_2(3) equals another j_2(3), while singletons equal only themselves.
     */
    override fun equals(other: Any?): Boolean {
        fun isValueToken(t: Any?) = (t is j_2<*>)
        return super.equals(other) || (isValueToken(this) && isValueToken(other) &&
                (this as j_2<*>).b() == (other as j_2<*>).b())
    }

    /**
     * The hash depends only on the runtime class, so every instance of one class shares a hash and
     * equals decides among them.
     */
    override fun hashCode(): Int {
        return this.javaClass.hashCode()
    }

    /**
     * For value tokens, strings are quoted and other values use their own toString: j_2("id")
     * gives "id" with quotes and j_2(3) gives 3.
     */
    override fun toString() : String {
        return when (this) {
            is j_2<*> -> if (this.b() is String) "\"${this.b()}\""
                else this.b().toString()
            is i_2 -> "a value"
            is d_2 -> "{"
            is f_2 -> "}"
            is e_2 -> "["
            is g_2 -> "]"
            is b -> ","
            is a -> ":"
            is c -> "EOF"
        }
    }
}
