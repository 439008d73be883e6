package splashad

/** The splash ad request: `SplashAdParams(codeId, container, null, null)`. */
typealias SplashAdParams = admodel.AdRequest
