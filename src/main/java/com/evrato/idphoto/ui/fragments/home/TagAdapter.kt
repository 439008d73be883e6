package com.evrato.idphoto.ui.fragments.home

/**
 * The app's base for the tag adapters of the flow layout.
 */
abstract class TagAdapter<T>(datas: List<T>) : com.zhy.view.flowlayout.TagAdapter<T>(datas)
