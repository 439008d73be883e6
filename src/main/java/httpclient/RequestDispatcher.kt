package httpclient

/**
 * The dispatcher of the app's OkHttp client (RetrofitUtils). OkHttp's Dispatcher is final, so this
 * is its name here; cancelAll() cancels every queued and running call.
 */
typealias RequestDispatcher = okhttp3.Dispatcher
