package com.evrato.idphoto.base

/**
 * Base of the view models that fetch with coroutines in viewModelScope and publish through
 * LiveData; it adds nothing to BaseViewModel.
 */
open class SmartViewModel : BaseViewModel()
