/*
 * Implements d_2 by delegating every member to the object ua.m_2.a.
 */
package ta

class v0_2 : d_2<Any?> by ua.m_2.a
