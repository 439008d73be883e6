/*
 * Specializes AdVm for FeedRequest and FeedWrapper, adding no members of its own.
 */
package com.brivaza.adbase.feed

import app.feed.FeedRequest
import app.feed.FeedWrapper
import com.brivaza.adbase.base.AdVm

class FeedVm : AdVm<FeedRequest, FeedWrapper>() {

}
