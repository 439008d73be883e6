/*
 * Screen that only supplies its layout id and leaves view and data setup empty.
 */
package com.evrato.idphoto.ui.activities

import com.evrato.idphoto.base.BaseActivty

class ClothesUnlockActivity : BaseActivty() {
    override fun getLayoutId(): Int {
        return 2131427360
    }

    override fun initView() {
    }

    override fun initData() {
    }
}
