/*
 * Lazily creates one shared logger tagged ChaPingDisplay on first access.
 */
package com.brivaza.adbase.chaping

import logging.Logger

val ChaPingDisplayLogger by lazy{
    Logger.create("ChaPingDisplay", false)
}
