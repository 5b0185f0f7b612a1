/*
 * Certificate file names for the production and rocks servers.
 */
package com.garmevex.dictate.certificate

enum class PemFileName(val fileName: String) {
    TPRO_PEM("tpro.pem"),
    TPRO_ROCKS_PEM("tpro_rocks.pem")
}
