/*
 * Holds any value, null included, as a public JVM field with no getter.
 */
package app.sync

internal class ValueBox(@JvmField val value: Any?)
