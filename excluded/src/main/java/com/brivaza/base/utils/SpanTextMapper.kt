/*
 * Maps a SpanPart to its text, so it can be passed wherever a SpanPart-to-CharSequence function is
 * expected.
 */
package com.brivaza.base.utils

import helpers.SpanPart

internal object SpanTextMapper : (SpanPart) -> CharSequence {
    override fun invoke(part: SpanPart): CharSequence {
        return part.text
    }
}
